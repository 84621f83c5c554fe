/*
 * Shows one message's name, UID, direction and description, and lets the user edit only the name
 * and description. Input arrives through setFormInput as a MessageInput and the widgets are filled
 * by populateSectionData. commit writes the name and description back into the message and flags
 * the master part stale so it can reflect the change. UID and direction are display-only: the UID
 * text is created read-only and the type combo is disabled.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.AbstractFormPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

class MessageDetailsSectionPart extends ResourceTypeSectionPart {

    Label nameLabel;
    Label uidLabel;
    Label typeLabel;
    Label descriptionLabel;
    
    Text nameText;
    Text uidText;
    Text descriptionText;
    /**
     * Shows "Incoming" or "Outgoing" for the message direction; commit never reads it.
     */
    CCombo typeCombo;

    
	private static final String INCOMING_TYPE = "Incoming";
	private static final String OUTGOING_TYPE = "Outgoing";
    /**
     * Set by MessageDetailsPage after construction; while null, commit skips flagging the master
     * part.
     */
    private AbstractFormPart masterPart;

	public void setMessageMasterPart(AbstractFormPart part) {
		this.masterPart = part;
    }

	public MessageDetailsSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
    	super(parentPart, parent, toolkit, style);
    }

    @Override
    public boolean setFormInput(Object input) {
    	if (input instanceof MessageInput ) {
    		// Stored in the inherited input field; markStale flags the widgets as out of date so
    		// the form refreshes them from the new message.
    		this.input = (MessageInput) input;    		
    		markStale();
    		return true;
    	}
    	// Any other object, null included, is rejected and the current input stays.
    	return false;
    }
    
    @Override
    public void commit(boolean onSave) {
    	super.commit(onSave);
    	
    	// The UID and type are not written back, matching their read-only widgets.
    	Message message = getMessage();
    	if( message != null) {
	    	message.setName(nameText.getText());
	    	message.setDescription( descriptionText.getText());
	    	
	    	if ( masterPart != null) {
	    		masterPart.markStale();
	    	}
	    }
    	
    } 

	@Override
	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		
		nameLabel = toolkit.createLabel(sectionClient,"Name: ");
		nameText = toolkit.createText(sectionClient, "");
		nameText.setTextLimit(50);
		nameText.addFocusListener(new TextTrimFocusListener());
		nameText.addModifyListener(new FormPartDirtyModifyListener(this));
		
		uidLabel = toolkit.createLabel(sectionClient, "UID: ");
		// Read-only and limited to 10 characters, yet it still gets the trim and dirty listeners.
		uidText = toolkit.createText(sectionClient, "", SWT.READ_ONLY);
		uidText.setTextLimit(10);
		uidText.addFocusListener(new TextTrimFocusListener());
		uidText.addModifyListener(new FormPartDirtyModifyListener(this));
		
		typeLabel = toolkit.createLabel(sectionClient, "Type: ");
        final int typeStyle = SWT.READ_ONLY | toolkit.getBorderStyle();
		typeCombo = new CCombo(sectionClient, typeStyle);
		toolkit.adapt(typeCombo, true, true);
		typeCombo.setEnabled(false);
		// Items in index order: 0 is Incoming, 1 is Outgoing. The combo is disabled, so the user
		// never picks either one.
		typeCombo.add( INCOMING_TYPE, 0);
		typeCombo.add( OUTGOING_TYPE, 1);
		
				
		descriptionLabel = toolkit.createLabel(sectionClient, "Description: ");
		final int descriptionStyle = SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI;
		// A multi-line scrolling field; unlike the single-line texts it gets no
		// TextTrimFocusListener.
		descriptionText = toolkit.createText(sectionClient, "", descriptionStyle);
		descriptionText.setTextLimit(256);
		descriptionText.addModifyListener(new FormPartDirtyModifyListener(this));
		
	}

	@Override
	protected void initializeSectionClientLayout(IManagedForm managedForm) {

		// Two columns combined with the label-then-control creation order give four rows: name,
		// UID, type, description.
		sectionClient.setLayout( createGridLayout(2, false));
		nameLabel.setLayoutData( createLabelGridData());
		uidLabel.setLayoutData( createLabelGridData());
		typeLabel.setLayoutData( createLabelGridData());
		descriptionLabel.setLayoutData( createLabelGridData());
		uidText.setLayoutData( createGridData());
		typeCombo.setLayoutData( createGridData());

		GridData nameData = createGridData();
		nameData.widthHint =  150;
		nameText.setLayoutData( nameData);

		GridData descriptionDisplayData = createGridData();
		descriptionDisplayData.widthHint =  200;
		descriptionDisplayData.heightHint = 60;

		descriptionText.setLayoutData(descriptionDisplayData);
	}

	@Override
	protected void populateSectionData() {
		Message message = getMessage();
    	if(  message != null) {
    		nameText.setText( formatValue(message.getName(), true));
    		uidText.setText( formatValue(message.getUid(), true));
    		// isIncoming true shows "Incoming" and false shows "Outgoing".
    		typeCombo.setText( message.isIncoming() ? INCOMING_TYPE: OUTGOING_TYPE);
    		// formatValue is called with false for the description, while the name and UID pass
    		// true.
    		descriptionText.setText( formatValue(message.getDescription(), false));
    	} else {
    		// With no message, every field is cleared so no values from the previous message
    		// remain.
    		nameText.setText("");
    		uidText.setText("");
    		typeCombo.setText("");
    		descriptionText.setText("");
    	}		
	}

	@Override
	protected void setWidgetPermissions() {
		// Only the name and description follow editability; the UID and type stay locked either
		// way.
		boolean enableControl = isInputEditable();
		nameText.setEditable(enableControl);
		descriptionText.setEditable(enableControl);
	}
	
}
