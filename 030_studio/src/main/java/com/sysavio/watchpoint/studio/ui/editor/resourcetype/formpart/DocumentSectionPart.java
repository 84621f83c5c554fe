/*
 * Builds a read-only summary of one resource type inside a form section: a bold connection-type
 * line, the flattened description, a table of the type's messages and, below it, one separator,
 * name and description per node. createSectionClientControls reads the resourceType field, so
 * setResourceType must be called first. The layout step then sizes the widgets created there,
 * using the labels array of separators, and populateSectionData hands the section input to the
 * table viewer. The table gets its rows from MessageContentProvider, which wraps each message in a
 * MessageInput, and its text from MessageLabelProvider, and is sorted by message name. Every font
 * made here is disposed along with the section client.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.jpdl.model.Description;

/**
 * The table section for messaging
 */
public class DocumentSectionPart extends ResourceTypeSectionPart {
	/**
	 * Column positions; each must match both the index the column is inserted at and the case in
	 * MessageLabelProvider.getColumnText that fills it.
	 */
	private static final int MESSAGE_UID_INDEX = 0;
	private static final int MESSAGE_NAME_INDEX = 1;
	private static final int MESSAGE_DESCRIPTION_INDEX = 2;

	/**
	 * Node set of the current resource type, read again from resourceType in the layout step.
	 */
	private Set<NodeDefinitionDTO> nodes = null;
	/**
	 * Set through setResourceType and read directly by the control and layout steps, so it must be
	 * non-null by then.
	 */
	private ResourceType resourceType = null;

	TableViewer messagesTableViewer;
	Table messagesTable;
	TableColumn nameColumn;
	TableColumn uidColumn;
	TableColumn descriptionColumn;

	Label connectionLabel;
	Label msgLabel;
	Label msgDetailLabel;
	Label nameLabel;
	Label descriptionLabel;
	Label resourcedescLabel;
	/**
	 * Holds only the separator placed before each node, in name order; the layout loop indexes it
	 * up to the node count, so its length must stay equal to that count.
	 */
	Label[] labels;

	public DocumentSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
		super(parentPart, parent, toolkit, style);
	}

	@Override
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		Display display = getSection().getDisplay();
		// Each new Font holds a native resource; it is disposed together with the section
		// client.
		FontData fontdata = new FontData("Arial", 10, SWT.BOLD);
		Font font = createSectionFont(display, fontdata);

		//Add connection type
		connectionLabel = toolkit
				.createLabel(sectionClient, "Connection Type: " + resourceType.getConnectionType().getName());
		connectionLabel.setFont(font);

		//Add resource type description
		fontdata = new FontData("Arial", 10, SWT.NONE);
		font = createSectionFont(display, fontdata);
		resourcedescLabel = toolkit.createLabel(sectionClient, getDescription(), SWT.WRAP);
		resourcedescLabel.setFont(font);

		//Add Summary Label
		fontdata = new FontData("Arial", 11, SWT.BOLD);
		font = createSectionFont(display, fontdata);
		msgLabel = toolkit.createLabel(sectionClient, "Summary");
		msgLabel.setFont(font);

		// Add Messages Table
		initializeMessagesTable(managedForm);
		
		//Add Node Details Label
		msgDetailLabel = toolkit.createLabel(sectionClient, "Node Details");
		// Reuses the 11-point bold font created for the Summary heading.
		msgDetailLabel.setFont(font);
		
		//Add Node Details
		nodes = resourceType != null ? resourceType.getNodes() : null;
		if (nodes == null) {
			// With no nodes, labels stays null; the layout step later reads
			// resourceType.getNodes() again and skips the node labels.
			return;
		}
		
		// Sorts by name so node details appear alphabetically; nodes with the same name are all
		// kept.
		List<NodeDefinitionDTO> sorted = new ArrayList<NodeDefinitionDTO>(nodes);
		Collections.sort(sorted, new Comparator<NodeDefinitionDTO>() {
			public int compare(NodeDefinitionDTO o1, NodeDefinitionDTO o2) {
				// Compares names with String.compareTo, which is case-sensitive, so "Zeta" sorts
				// before "alpha".
				return o1.getName().compareTo(o2.getName());
			}
		});

		int i = 0;
		// Sized from the node set, which matches the number of sorted nodes.
		labels = new Label[nodes.size()];
		for (NodeDefinitionDTO dto : sorted) {			
			//Seperate the nodes into rows
			labels[i++] = new Label(sectionClient, SWT.HORIZONTAL | SWT.SEPARATOR);		
			// Parses the node's XML; when parsing fails this is null, the name stays empty and
			// only the message description, if any, is shown.
			NodeDefinition node = convertoNode(dto);
			String name = "";
			String description = "";

			if (node != null) {
				name = node.getName();
			}
						
			//get description if node is a message node
			if (dto.getType() == NodeDefinitionType.MessageNode) {
				// Takes the first message the set iterates; a message node is expected to hold at
				// least one, since next() on an empty set throws.
				String msg = dto.getMessages().iterator().next().getDescription();
				if (msg != null) {
					description = msg + System.getProperty("line.separator");	
				}
			}
			
			Description desc = node != null ? node.getDescription() : null;
			if (desc != null) {
				// For a message with description "Ping" and a node description "Checks reach", the
				// text becomes "Ping", a line separator, then "Checks reach".
				description += desc.getDescription();	
			}
			
			// Adds the bold-italic name and plain description labels after the separator, giving
			// three grid rows per node.
			createNodeDetails(managedForm, name, description);
		}
	}

	private void initializeMessagesTable(IManagedForm managedForm) {
		/* ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		   + Messages table and its columns
		   ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		FormToolkit toolkit = managedForm.getToolkit();
		int style = SWT.SINGLE;
		// SWT.SINGLE lets the user select at most one row.
		messagesTable = toolkit.createTable(sectionClient, style);
		toolkit.paintBordersFor(messagesTable);
	
		
		//add UID Column
		uidColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_UID_INDEX);
		uidColumn.setText("UID");
		uidColumn.setToolTipText("UID");
		uidColumn.setResizable(true);
		uidColumn.setMoveable(false);
		uidColumn.setWidth(110);
		
		//add Name Column
		nameColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_NAME_INDEX);
		nameColumn.setText("Name");
		nameColumn.setToolTipText("Name");
		nameColumn.setResizable(true);
		nameColumn.setMoveable(false);
		nameColumn.setWidth(220);

		//add Description Column
		descriptionColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_DESCRIPTION_INDEX);
		descriptionColumn.setText("Description");
		descriptionColumn.setToolTipText("Description");
		descriptionColumn.setResizable(true);
		descriptionColumn.setMoveable(false);
		descriptionColumn.setWidth(1024);

		//set the table
		messagesTable.setHeaderVisible(true);
		messagesTable.setLinesVisible(true);

		/* ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++
		   + Set up the viewer/content/label providers.
		   ++++++++++++++++++++++++++++++++++++++++++++++++++++++++++ */
		messagesTableViewer = new TableViewer(messagesTable);
		messagesTableViewer.setLabelProvider(new MessageLabelProvider());
		messagesTableViewer.setContentProvider(new MessageContentProvider());

		// A plain ViewerComparator orders rows by the text from MessageLabelProvider.getText, that
		// is by message name.
		messagesTableViewer.setComparator(new ViewerComparator());

	}

	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		// One column, so every widget created earlier stacks vertically in creation order.
		sectionClient.setLayout(createGridLayout(1, false));

		GridData gridData = new GridData(SWT.BEGINNING, SWT.FILL, false, false);
		gridData.minimumHeight = 100;
		gridData.heightHint = 200;
		gridData.minimumWidth = 800;
		gridData.widthHint = 800;
		messagesTable.setLayoutData(gridData);

		// Width the table has at this moment, used as the width hint for the connection label and
		// the node separators.
		int labelWidth = messagesTable.getSize().x;
		
		// Set Layout for the connection label
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.widthHint = labelWidth;
		connectionLabel.setLayoutData(gridData);
		
		// Set Layout for the resourcedescription label
		gridData = new GridData(SWT.NONE, SWT.BEGINNING, true, false);
		gridData.widthHint = 900;
		resourcedescLabel.setLayoutData(gridData);
		
		//Set Layout for Node Details
		nodes = resourceType.getNodes();
		// Re-reads the nodes and walks them by index; labels was built from the same node set in
		// the control step, so the two counts agree.
		for (int i = 0; nodes != null && i < nodes.size(); i++) {	
			// Set Layout for a single node label
			gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
			gridData.widthHint = labelWidth;
			gridData.horizontalSpan = 2;
			labels[i].setLayoutData(gridData);
		}
	}
	
	protected void populateSectionData() {
		// input is held by the base section part; the content provider only yields rows when it is
		// a ResourceTypeEditorInput.
		messagesTableViewer.setInput(input);
	}

	protected void setWidgetPermissions() {
		// This might go unused.  
	}
	
	private class MessageLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof MessageInput)) {
				return null;
			}
			MessageInput input = (MessageInput) element;
			Message message = input.getMessage();
			if (message == null) {
				return null;
			}
			// Starts empty so an index outside the three columns shows an empty cell; null fields
			// stay null and the others are trimmed.
			String label = "";
			switch (columnIndex) {
				case MESSAGE_UID_INDEX :
					label = message.getUid();
					break;
				case MESSAGE_NAME_INDEX :
					label = message.getName();
					break;
				case MESSAGE_DESCRIPTION_INDEX :
					label = message.getDescription();
					break;
			}
			if (label != null) {
				label = label.trim();
			}
			return label;			
		}

		public String getText(Object element) {
			if (!(element instanceof MessageInput)) {
				return null;
			}
			MessageInput input = (MessageInput) element;
			Message message = input.getMessage();
			if (message == null) {
				return null;
			}
			// This name is what ViewerComparator compares when sorting rows.
			return message.getName();
		}
	}

	private class MessageContentProvider implements IStructuredContentProvider {
		public Object[] getElements(Object inputElement) {
			Object[] elements = null;
			// Any other input, including null, produces no rows.
			if (inputElement instanceof ResourceTypeEditorInput) {
				ResourceTypeEditorInput input = (ResourceTypeEditorInput) inputElement;
				ResourceType resourceType = input.getResourceType();
				// The input's edit state is copied into every MessageInput row.
				boolean isEditable = input.canEdit();
				Set<Message> messages = resourceType != null ? resourceType.getMessages() : null;
				if (messages != null) {
					elements = new Object[messages.size()];
					int counter = 0;
					for (Message message : messages) {
						elements[counter++] = new MessageInput(message, isEditable);
					}
					return elements;
				}
			} else {
				elements = new Object[0];
			}
			return elements;
		}

		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Do nothing
		}

		public void dispose() {
			// Do nothing
		}
	}

	private String getDescription() {

		// A missing description is passed through as null without tokenizing.
		String description = resourceType.getDescription();
		if (description == null) {
			return description;
		}
		// Replaces runs of tabs, line breaks and form feeds with a single space; for example
		// "a\nb" becomes "a b".
		StringTokenizer token = new StringTokenizer(resourceType.getDescription(), "\t\n\r\f");
		StringBuilder builder = new StringBuilder();
		while (token.hasMoreTokens()) {
			if (builder.length() > 0) {
				builder.append(' ');
			}
			builder.append(token.nextToken());
		}
		return builder.toString();
	}

	private void createNodeDetails(IManagedForm managedForm, String name, String description) {
		FormToolkit toolkit = managedForm.getToolkit();
		Display display = getSection().getDisplay();
		FontData fontdata = new FontData("Arial", 9, SWT.BOLD | SWT.ITALIC);
		Font font = createSectionFont(display, fontdata);
		nameLabel = toolkit.createLabel(sectionClient, name);
		nameLabel.setFont(font);
				
		fontdata = new FontData("Arial", 9, SWT.NONE);
		font = createSectionFont(display, fontdata);
		descriptionLabel = toolkit.createLabel(sectionClient, description);
		descriptionLabel.setFont(font);	
	}

	
	/**
	 * Registers one dispose listener per font, so each node's two fonts are released when the
	 * section client is disposed rather than when their labels are.
	 */
	private Font createSectionFont(Display display, FontData fontdata) {
		final Font font = new Font(display, fontdata);
		sectionClient.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		return font;
	}

	protected NodeDefinition convertoNode(NodeDefinitionDTO node) {
		NodeDefinition element = null;
		try {
			// Any exception while turning the XML into a node definition yields null; callers
			// treat that as a node without a name or description.
			element = SemanticElementUtil.createNodeDefinition(node.getXml());
		} catch (Exception e) {
			// ignore to catch invalid xml
		}
		return element;
	}

	/**
	 * Set the currently selected resource type.
	 */
	public void setResourceType(ResourceType rtype) {
		resourceType = rtype;
	}
}
