package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.wizard.MessageWizard;

import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * The Class MessageMasterSectionPart is used in a MasterDetailsBlock as a master part.
 * It contains a table of all the Messages for the selected Resource Type, that is, the current Resource Type being
 * edited in the Resource Type editor. It also contains 2 buttons: Create and Delete. When the Create button is
 * selected, a Message Wizard dialog is launched to prompt the user for data to create a new Message. <p>
 * 
 * See the MessageWizard class for details about the child Pages of the data entry wizard. <p>
 * 
 * When the Delete button is selected, the selected Message is deleted. Since the
 * Delete operation is expected to be immediate, the Message is immediately deleted through the service.<p>
 * 
 * The table selection is registered with the ManagedForm, and therefore active for the Details Part of the
 * MasterDetailsBlock. For the selection listener, see the class MessageSelectionChangedListener.
 */
public class MessageMasterSectionPart extends ResourceTypeSectionPart {

	/** The Message UID index. */
	private final static int MESSAGE_UID_INDEX = 0;
	/** The Message NAME index. */
	private final static int MESSAGE_NAME_INDEX = MESSAGE_UID_INDEX + 1;
	
	
	/** The messages table viewer. */
	TableViewer messagesTableViewer;
	
	/** The messages table. */
	Table messagesTable;
	
	/** The name column. */
	TableColumn nameColumn;
	
	/** The uid column. */
	TableColumn uidColumn;
	
	/** The button composite. */
	Composite buttonComposite;
	
	/** The create button. */
	Button createButton;
	
	/** The delete button. */
	Button deleteButton;

	/** The create info label directs the user to define an Adaptor Configuration first. */
	Label createInfoLabel;
	
	/** The info label. */
	Label infoLabel;
	
	/**
	 * Instantiates a new message master section part.
	 *
	 * @param parentPart the parent part
	 * @param parent the parent
	 * @param toolkit the toolkit
	 * @param style the style
	 */
	public MessageMasterSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
		super(parentPart, parent, toolkit, style);
	}

	/**
	 * Called by the base class to create the Section client controls (widgets).
	 * Do not instantiate any classes that require access to data provided by an input element - these should be created
	 * in the populateSectionData method. <p>
	 * 
	 * The table is created
	 *
	 * @param managedForm the managed form
	 */
	@Override
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		
		// The table must exist before the button composite so it is the first cell of the
		// two-column grid, with the buttons to its right.
		initializeMessagesTable(managedForm);
				
		this.buttonComposite = toolkit.createComposite(sectionClient);
		toolkit.paintBordersFor(buttonComposite);
				
		this.createButton = toolkit.createButton(buttonComposite, "Create...", SWT.PUSH );
		this.deleteButton = toolkit.createButton(buttonComposite, "Delete", SWT.PUSH );

		createButton.addSelectionListener(new ButtonPressListener());
		deleteButton.addSelectionListener(new ButtonPressListener());

		// define the text and attach this label to the Table bottom
		String createInfoText = "* Messages cannot be created if no Adaptor Configuration is saved."; //$NON-NLS-1$
		this.createInfoLabel = toolkit.createLabel(sectionClient, createInfoText, SWT.WRAP); //$NON-NLS-1$

		// define the text and attach this label to the Table bottom
		String infoText = "* Messages that are created or deleted are instantly saved, and do not require saving the Resource Type."; //$NON-NLS-1$
		this.infoLabel = toolkit.createLabel(sectionClient, infoText, SWT.WRAP); //$NON-NLS-1$
	}
	
	/**
	 * Initialize the messages table.
	 *
	 * @param managedForm the managed form
	 */
	private void initializeMessagesTable(IManagedForm managedForm) {
		
		FormToolkit toolkit = managedForm.getToolkit();

        int style = SWT.SINGLE | SWT.FULL_SELECTION | 
        		SWT.V_SCROLL | SWT.H_SCROLL;
        	    
		this.messagesTable = toolkit.createTable(sectionClient, style);
		toolkit.paintBordersFor(messagesTable);		

		this.uidColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_UID_INDEX); //$NON-NLS-1$
		uidColumn.setText("Message UID"); //$NON-NLS-1$
		uidColumn.setToolTipText("Message UID"); //$NON-NLS-1$
		uidColumn.setResizable(true);
		uidColumn.setMoveable(false);
		uidColumn.setWidth(110);

		this.nameColumn = new TableColumn(messagesTable, SWT.LEFT, MESSAGE_NAME_INDEX); //$NON-NLS-1$
		nameColumn.setText("Message Name"); //$NON-NLS-1$
		nameColumn.setToolTipText("Message Name"); //$NON-NLS-1$
		nameColumn.setResizable(true);
		nameColumn.setMoveable(false);
		nameColumn.setWidth(220);
		
		messagesTable.setHeaderVisible(true);
		messagesTable.setSortColumn(nameColumn);
		messagesTable.setSortDirection(SWT.DOWN);
		messagesTable.setTopIndex(0);
		messagesTable.setLinesVisible(true);
		
		messagesTableViewer = new TableViewer(messagesTable);
		messagesTableViewer.setLabelProvider(new MessageLabelProvider());
		messagesTableViewer.setContentProvider(new MessageContentProvider());
		messagesTableViewer.addSelectionChangedListener(new MessageSelectionChangedListener());
		// The default comparator sorts rows by getText, that is the raw Message name, whatever the
		// sort indicator on the name column shows.
		messagesTableViewer.setComparator(new ViewerComparator());
	}
		
	/**
	 * Called by the base class to initialize the layout of the Section client.
	 *
	 * @param managedForm the managed form
	 */
	@Override
	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		sectionClient.setLayout(createGridLayout(2, false));
		
		GridData gridData;
		
		gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// The minimum height keeps the table from collapsing to nothing when the section is
		// squeezed.
		gridData.minimumHeight = 150;
		messagesTable.setLayoutData(gridData);
		buttonComposite.setLayoutData(createGridData());

		RowLayout rl = new RowLayout(SWT.VERTICAL);
		rl.fill = true;
		rl.pack = false;
		rl.marginBottom = 0;
		rl.marginTop = 0;
		rl.marginRight = 0;
		rl.marginLeft = 0;
		rl.spacing = 5;
		
		buttonComposite.setLayout(rl);
		createButton.setLayoutData(new RowData());
		deleteButton.setLayoutData(new RowData());

		// now make the labels wrap at the table width plus the button composite width.
		int labelWidth = messagesTable.getSize().x + buttonComposite.getSize().x;
		
		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.widthHint = labelWidth;
		// Each label spans both grid columns, so it runs under the table and the button column.
		gridData.horizontalSpan = 2;
		createInfoLabel.setLayoutData(gridData);

		gridData = new GridData(SWT.FILL, SWT.BEGINNING, true, false);
		gridData.widthHint = labelWidth;
		gridData.horizontalSpan = 2;
		infoLabel.setLayoutData(gridData);
	}

	/**
	 * Called by the base class to populate the Section data.
	 * The table is loaded with data.
	 */
	@Override
	protected void populateSectionData() {
		
		// The content provider wraps each Message in a new MessageInput on every call, so an input
		// change rebuilds all rows.
		messagesTableViewer.setInput(input);
		
		// Here we fire a selection change because a selection may already have been made, so that the
		// Details part, which listens to changes made from this part, shows it again.
		
		ISelection  selection = messagesTableViewer.getSelection();
		// The selection is re-fired only when non-empty, so an empty table leaves the details part
		// showing whatever it last had.
		if (!selection.isEmpty()) {
			getManagedForm().fireSelectionChanged(this, selection);			
		}
	}
	
	/**
	 * Called by the base class to initialize the widget permissions.
	 */
	@Override
	protected void setWidgetPermissions() {

		// Both buttons are first set from editability alone. updateButtonStatus then narrows them
		// only when the input is editable, so read-only input keeps both disabled.
		boolean isEditable = this.isInputEditable();
		this.createButton.setEnabled(isEditable);
		this.deleteButton.setEnabled(isEditable);
		updateButtonStatus();
	}

	/**
	 * Update button status whenever a selection is made.
	 */
	private void updateButtonStatus() {

		if (!isInputEditable())
			return;

		this.createButton.setEnabled(isCreateAllowed());
		this.deleteButton.setEnabled(isDeleteAllowed());
	}

	/**
	 * Checks if is create allowed.
	 *
	 * @return true, if is creation of a new message is allowed. Used to update the Create button entry.
	 */
	private boolean isCreateAllowed() {

		// only allow create if input is editable
		if (!isInputEditable())
			return false;

		ResourceTypeEditorInput adapter = null;
		AdaptorType adaptorType = null;
		// Create is allowed only from the persisted resource type's adaptor type. Unsaved editor
		// changes to the adaptor do not enable Create until they are saved.
		adapter = (ResourceTypeEditorInput) this.input.getAdapter(ResourceTypeEditorInput.class);
		if (adapter != null && adapter.getPersistedResourceType() != null) {
			adaptorType = adapter.getPersistedResourceType().getAdaptorType();
		}
		// A missing adaptor type and AdaptorType.NONE are treated alike. Either one keeps Create
		// disabled, matching the info label under the table.
		if ((adaptorType == null) || (adaptorType == AdaptorType.NONE)) {
			return false;
		}
		return true;
	}

	/**
	 * Checks if is delete allowed.
	 *
	 * @return true, if is deletion of an existing selected message is allowed. Used to update the Delete button entry.
	 */
	private boolean isDeleteAllowed() {

		// only allow delete if input is editable
		if (!isInputEditable())
			return false;

		IStructuredSelection selection = getTableSelection();
		// Only the first element counts, and the table is SWT.SINGLE, so there is at most one
		// selected Message to delete.
		Object selectedObject = selection.getFirstElement();
		if (selectedObject == null) {
			return false;
		}
		return true;
	}

	/**
	 * Gets the table selection.
	 *
	 * @return the table selection
	 */
	private IStructuredSelection getTableSelection() {
		ISelection selection = this.messagesTableViewer.getSelection();
		return (IStructuredSelection)selection;
	}

	/**
	 * Creates the new message.
	 */
	private void createNewMessage() {
	
		// check to see that this action is still allowed - return if not
		if (!isCreateAllowed()) {
			// Permissions may have changed since the button was enabled, so the buttons are
			// refreshed before giving up.
			updateButtonStatus();
			return;
		}
		
		ResourceTypeEditorInput adapter = null;
		adapter = (ResourceTypeEditorInput) this.input.getAdapter(ResourceTypeEditorInput.class);
		if (adapter == null || adapter.getPersistedResourceType() == null) {
			// no resource type found
			return;
		}
		
		// launch the new Message Wizard dialog to create a Message
		Shell shell = getSection().getShell();
		// The wizard gets only the persisted id. A resource type without a saved id cannot reach
		// this point because of the null check above.
		long resourceTypeId = adapter.getPersistedResourceType().getId();
		MessageWizard messageWizard = new MessageWizard(resourceTypeId);
		WizardDialog dialog = new WizardDialog(shell, messageWizard);
		dialog.open();
		
		// if it was cancelled, there is nothing to do, otherwise the new Message was created
		// and we add it to this ResourceType
		if (dialog.getReturnCode() == WizardDialog.OK) {
			Message message = messageWizard.getMessage();
			adapter.addCreatedMessage(message);
			// The input (adapter) has been changed, so the part is marked stale
			this.markStale();
		}
	}
	
	/**
	 * Delete the selected message.
	 */
	private void deleteSelectedMessage() {

		// check to see that this action is still allowed - return if not
		if (!isDeleteAllowed()) {
			updateButtonStatus();
			return;
		}
		
		ResourceTypeEditorInput adapter = null;
		adapter = (ResourceTypeEditorInput) this.input.getAdapter(ResourceTypeEditorInput.class);
		if (adapter == null || adapter.getPersistedResourceType() == null) {
			// no resource type found
			return;
		}
		
		IStructuredSelection selection = getTableSelection();
		Object selectedObject = selection.getFirstElement();
		if (selectedObject instanceof MessageInput) {
			MessageInput messageInput = (MessageInput) selectedObject;
			Message message = messageInput.getMessage();
			try {
				ServiceFactory factory = ServiceFactory.createFactory();
				IResourceTypeService resourceTypeService = factory.createResourceTypeService();
				// The service deletes the Message first. Only if that succeeds is it removed from
				// the editor input, so a failure leaves the table unchanged.
				resourceTypeService.deleteMessage(message.getId());
				// remove this message from the input as well
				adapter.removeDeletedMessage(message);
				// finally, mark the part stale
				this.markStale();
			} catch (Exception ex) {
				// report then return
				Utility.reportError("Error while deleting the selected Message.", ex);     //$NON-NLS-1$
				// On failure the error is reported and the part is not marked stale, so the row
				// stays visible.
				return;
			}

		}
	}

	/**
	 * The listener used when a new selection is made in the table. It updates the buttons and
	 * passes the selection on to the managed form.
	 */
	private class MessageSelectionChangedListener implements ISelectionChangedListener {
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
		 */
		@Override
		public void selectionChanged(SelectionChangedEvent event) {
			ISelection selection = event.getSelection();
			IManagedForm managedForm = getManagedForm();
			// Buttons are updated before the selection is forwarded, so the Delete state already
			// matches the new row when the details page reacts.
			updateButtonStatus();
			managedForm.fireSelectionChanged(MessageMasterSectionPart.this, selection);
		}
	}

	/**
	 * Handle button presses by creating a new Message or deleting the selected Message.
	 */
	private class ButtonPressListener extends SelectionAdapter {
		
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionAdapter#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent event) {
			// One listener class serves both buttons and tells them apart by comparing the event
			// source with the stored button fields.
			if (event.getSource() == MessageMasterSectionPart.this.createButton) {
				createNewMessage();
			} else if (event.getSource() == MessageMasterSectionPart.this.deleteButton) {
				deleteSelectedMessage();
			} 
		}
	}

	/**
	 * The label provider is used to provide a text label or image for the columns 
	 * of the table in this master block.
	 */
	private class MessageLabelProvider extends LabelProvider implements ITableLabelProvider {
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
		 */
		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
		 */
		@Override
		public String getColumnText(Object element, int columnIndex) {
			
			// We expect the element to be of type MessageInput
			if (!(element instanceof MessageInput)) {
				// Returning null for an unexpected element or a missing Message leaves the cell
				// blank.
				return null;
			}
			
			MessageInput input = (MessageInput)element;
			Message message = input.getMessage();
			if (message == null) {
				return null;
			}
			// Any column index other than the two known ones keeps this empty label.
			String label = "";
			switch (columnIndex) {
			case MESSAGE_UID_INDEX:
				label = message.getUid();
				break;
			case MESSAGE_NAME_INDEX:
				label = message.getName();
				break;
			}
			if (label != null) {
				// Labels are trimmed, so surrounding whitespace in a stored uid or name is never
				// shown.
				label = label.trim();
			}
			return label;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.LabelProvider#getText(java.lang.Object)
		 */
		@Override
		public String getText(Object element) {

			// We expect the element to be of type MessageInput
			if (!(element instanceof MessageInput)) {
				return null;
			}
			
			MessageInput input = (MessageInput)element;
			Message message = input.getMessage();
			if (message == null) {
				return null;
			}
			// getText gives the untrimmed name, which the default ViewerComparator uses to sort
			// rows by name.
			return message.getName();
		}
		
	}
	
	/**
	 * The Class MessageContentProvider provides the array of Messages available
	 * for a specified Resource Type.
	 */
	private class MessageContentProvider implements
			IStructuredContentProvider {
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
		 */
		@Override
		public void dispose() {
		}
	
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
		 */
		@Override
		public void inputChanged(Viewer viewer, Object oldInput,
				Object newInput) {
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
		 */
		@Override
		public Object[] getElements(Object inputElement) {
	
			// Null is returned when the input is a ResourceTypeEditorInput whose resource type or
			// message set is null. Any other input type gives an empty array.
			Object[] elements = (Object[]) null;			
			if (inputElement instanceof ResourceTypeEditorInput) {
				ResourceTypeEditorInput input = (ResourceTypeEditorInput) inputElement;
				ResourceType resourceType = input.getResourceType();
				// The editability of the whole input is copied into each row's MessageInput when
				// it is created, so a later edit-state change shows only after the rows are
				// rebuilt.
				boolean isEditable = input.canEdit();
				Set<Message> messages = (resourceType != null) ? resourceType.getMessages() : null;
				
				if (messages != null) {
					elements = new Object[messages.size()];
					int counter = 0;
					for (Message message : messages) {
						elements[counter++] = new MessageInput(message, isEditable);
					}
					return elements;
				} 
				
			} else {
				// show empty inputs
				elements = new Object[0];
			}
			return elements;
		}
	}

}
