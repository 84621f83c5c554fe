package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.util.TimeoutValidation;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.common.xml.XmlAdapter;

/**
 * The form part that is to be used by the MessageDetailsPage.  This is the
 * part that contains the actual UI edit controls.
 *
 */

class MessageDetailsSectionPart extends ResourceTypeSectionPart {

	Label nameLabel;
	Label uidLabel;
	Label typeLabel;
	Label descriptionLabel;
	Label timeoutLabel;
	
	Text nameText;
	Text uidText;
	Text descriptionText;
	Text timeoutText;
		
	private static final String INCOMING_TYPE = "Incoming";
	private static final String OUTGOING_TYPE = "Outgoing";

	CCombo typeCombo;
	
	ResourceTypeEditorInput resourceTypeInput;
	private AbstractFormPart masterPart;

	public MessageDetailsSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int sectionStyle) {
		super(parentPart, parent, toolkit, sectionStyle);
	}
	
	public void setMessageMasterPart(AbstractFormPart part) {
		masterPart = part;
	}
	/**
	 * Sets the input to this form for display purposes.
	 * 
	 * @param input - the input to be editing.
	 */
	public boolean setFormInput(Object input) {
		// Only MessageInput values are accepted; anything else, null included, leaves the current
		// input and returns false.
		if (input instanceof MessageInput) {
			this.input = (MessageInput)input;
			// Marking stale defers repopulating the controls until the form next refreshes.
			markStale();
			return true;
		}
		return false;
	}

	
	/**
	 * Commits the data of the model of the form.
	 * 
	 * @param onSave - indicates if this is at the end of the save process or not.
	 */
	public void commit(boolean onSave) {
		super.commit(onSave);
		// Add the data to the data model.
		
		
		Message message = getMessage();
		if (message == null) {
			return;
		}
		
		// Update the message DTO.
		message.setName(nameText.getText());
		message.setDescription(descriptionText.getText());
		
		// Get the associated node definition.
		NodeDefinitionDTO dto = getNodeDefinition(message);
		if (dto != null) {
			// Update the node definition. 
			NodeDefinition node = getNodeDefinition(dto);
			SemanticElementFactory factory = ((SemanticElement)node).getFactory();
			XmlAdapter adapter = Utility.getAdapterFromString(dto.getXml(), factory);
			node.setId(dto.getId());
			adapter.initialize(node);
			// The timeout is checked before the node is written; an invalid value shows an error
			// and aborts, leaving the name and description already set on the message but the
			// node, file and resource type unchanged.
			if(TimeoutValidation.isTimeoutExpressionValid(timeoutText.getText())) {
				node.setDueDate(timeoutText.getText());
			}else {
				// Display.getCurrent only works on the UI thread, so commit has to run there.
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error", "Timeout field wrong format. (e.g. 01T00:10:20, 00:10:20)");
				return;
			}
			
			// Write the node defintion back to the DTO.
			String xml = Utility.getXMLFromDocument(adapter.getNode().getOwnerDocument());
			dto.setXml(xml);
		
			// Update the resource type to have the latest node definition.
			ResourceType rt = resourceTypeInput.getResourceType();
			
			// Iterates over a copy because removing from the node set while iterating over it
			// directly would fail.
			Set<NodeDefinitionDTO> tempCopy = new HashSet<NodeDefinitionDTO>(rt.getNodes());
			for (NodeDefinitionDTO nodeDTO : tempCopy) {
				// Nodes are matched by name, so every existing node with the same name is replaced
				// by this one.
				if (nodeDTO.getName().equals(dto.getName())) {
					rt.getNodes().remove(nodeDTO);
				}
			}
			
			rt.getNodes().add(dto);
			
			// The node definition is also written out to the file system, not only kept in the
			// resource type.
			INodeDefinitionService nodeDefinitionService = ServiceFactory.createFactory().createNodeDefinitionService();
			nodeDefinitionService.updateNodeDefinitionInFileSystem(dto);
			if (masterPart != null) {
				// The master part lists the messages and is made stale so it rereads the updated
				// node.
				masterPart.markStale();
			}
		}
	}
	
	/**
	 * Returns the node definition associated with the message.
	 * 
	 * @param message - the message.
	 * @return the associated node definition DTO with the message passed in.
	 */
	private NodeDefinitionDTO getNodeDefinition(Message message) {
		// Get the node definition.
		Set<NodeDefinitionDTO> nodes = message.getResourceType().getNodes();
		
		for (NodeDefinitionDTO n : nodes) {
			// Only message nodes are checked, and they are matched by UID rather than by name.
			if (n.getType() == NodeDefinitionType.MessageNode) {
				try {
					NodeDefinition node = SemanticElementUtil.createNodeDefinition(n.getXml());							
					if (message.getUid().equals(node.getUid())) {
						return n;
					}
				}
				catch(Exception e) {
					 // Ignore.
				}
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the node definition of the node definition dto.
	 * 
	 * @param dto - the DTO to extract information from.
	 * @return the extracted node definition.
	 */
	private NodeDefinition getNodeDefinition(NodeDefinitionDTO dto) {		
		try {
			NodeDefinition node = SemanticElementUtil.createNodeDefinition(dto.getXml());							
			return node;
		}
		catch(Exception e) {
			// Parse failures surface as an unchecked exception without the original cause.
			throw new RuntimeException();
		}
	}
	
	/**
	 * Creates the controls on the form's client area.
	 * 
	 * @param managedForm - the form that is displaying these controls.
	 */
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		
		nameLabel = toolkit.createLabel(sectionClient, "Name: ");
		nameText = toolkit.createText(sectionClient, "");
		nameText.setTextLimit(50);
		nameText.addFocusListener(new TextTrimFocusListener());
		nameText.addModifyListener(new FormPartDirtyModifyListener(this));
		
		uidLabel = toolkit.createLabel(sectionClient, "UID: ");
		// The UID is shown read-only and limited to 10 characters.
		uidText = toolkit.createText(sectionClient, "", SWT.READ_ONLY);
		uidText.setTextLimit(10);
		uidText.addFocusListener(new TextTrimFocusListener());
		uidText.addModifyListener(new FormPartDirtyModifyListener(this));
	
		typeLabel = toolkit.createLabel(sectionClient, "Type: ");
		int style = SWT.READ_ONLY | toolkit.getBorderStyle();
		typeCombo = new CCombo(sectionClient, style);
		toolkit.adapt(typeCombo, true, true);
		// The type is only displayed; it is never committed back to the message.
		typeCombo.setEnabled(false);

		typeCombo.add(INCOMING_TYPE, 0);
		typeCombo.add(OUTGOING_TYPE, 1);
		
		timeoutLabel = toolkit.createLabel(sectionClient, "Time Out: ");
		timeoutText = toolkit.createText(sectionClient, "", SWT.NONE);
		// Limited to 11 characters, the length of the longest example format 01T00:10:20.
		timeoutText.setTextLimit(11);
		timeoutText.addFocusListener(new TextTrimFocusListener());
		timeoutText.addModifyListener(new FormPartDirtyModifyListener(this));
		
		descriptionLabel = toolkit.createLabel(sectionClient, "Description: ");
		style = SWT.MULTI | SWT.V_SCROLL | SWT.H_SCROLL;
		descriptionText = toolkit.createText(sectionClient, "", style);
		descriptionText.setTextLimit(255);
		descriptionText.addModifyListener(new FormPartDirtyModifyListener(this));
	}
	
	/**
	 * Initializes the layout of the controls created.
	 * 
	 * @param managedForm - the form that is displaying these controls laid out.
	 */
	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		sectionClient.setLayout(createGridLayout(2, false));
		nameLabel.setLayoutData(createLabelGridData());
		uidLabel.setLayoutData(createLabelGridData());
		typeLabel.setLayoutData(createLabelGridData());
		timeoutLabel.setLayoutData(createLabelGridData());
		descriptionLabel.setLayoutData(createLabelGridData());
		
		uidText.setLayoutData(createGridData());
		timeoutText.setLayoutData(createGridData());
		typeCombo.setLayoutData(createGridData());
		GridData gridData = createGridData();
		gridData.widthHint = 150;
		nameText.setLayoutData(gridData);

		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.heightHint = 250;
		descriptionText.setLayoutData(gridData);
	}
	
	/**
	 * Populates the data on to the form part that may be used on the page.
	 */
	protected void populateSectionData() {
		MessageInput messageDetailsInput = (MessageInput) input;
		Message message = (messageDetailsInput!=null)?messageDetailsInput.getMessage():null;

		if (message != null) {
			nameText.setText(formatValue(message.getName(), true));
			// The name is always disabled once a message is loaded, so it can be viewed but not
			// renamed here.
			nameText.setEnabled(false);
			uidText.setText(formatValue(message.getUid(), true));
			
			String type = (message.isIncoming() ? INCOMING_TYPE : OUTGOING_TYPE);
			typeCombo.setText(type);
			descriptionText.setText(formatValue(message.getDescription(), false));

			// The timeout comes from the MessageInput, not the message, so it is blank unless set
			// on the input.
			if(messageDetailsInput.getTimeout() != null) {
				timeoutText.setText(messageDetailsInput.getTimeout());
			}else {
				timeoutText.setText("");
			}
		}
		else {
			nameText.setText("");
			uidText.setText("");
			timeoutText.setText("");
			typeCombo.setText("");
			descriptionText.setText("");
		}
	}

	/**
	 * Sets the widget permissions for the widgets to be set as editable or not based
	 * on the editable state of the current input being edited.
	 */
	protected void setWidgetPermissions() {
		boolean isEditable = isInputEditable();
		
		nameText.setEditable(isEditable);
		descriptionText.setEditable(isEditable);
	}
	
	
	public void setResourceTypeInput(ResourceTypeEditorInput input) {
		resourceTypeInput = input;
	}
}
