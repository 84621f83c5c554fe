/*
 * Edits a single value of the resource type used by the default adaptor: the name of a message
 * identifier class. The name is entered in a text field capped at 256 characters, with a wrapped
 * note under it saying that a blank value selects the default implementation. populateSectionData
 * loads the stored name into the field, edits go to a FormPartDirtyModifyListener, and commit
 * writes the field text back to the resource type.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Manages the Resource Type's adaptor default implementation section's content.
 */
public class DefaultAdaptorSectionPart extends ResourceTypeSectionPart {

    /**
     * These fields are set by createSectionClientControls and dereferenced by the layout,
     * population, commit and permission methods, so that method must run first.
     */
    Label messageIdentifierLabel;
    Label defaultMessageLabel;
    Text messageIdentifierText;

    /**
     * Class constructor.
     *
     * @param parentPart  the editor part containing this section part.
     * @param parent  the Composite that is the parent of this section part.
     * @param toolkit  the FormToolkit for design-time form widget construction.
     * @param style  the style bits for the superclass Section.
     */
    public DefaultAdaptorSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
        super(parentPart, parent, toolkit, style);
    }

    /**
     * After the superclass commit, the field text is stored unchanged. A blank field stores an
     * empty string, which the note in the form describes as choosing the default implementation.
     * Nothing is written when there is no resource type.
     */
    @Override
    public void commit(boolean onSave) {
        super.commit(onSave);

        ResourceType resType = getResourceType();
        if (resType != null) {
            String messageIdClassNameValue = messageIdentifierText.getText();
            resType.setMessageIdentificationClassName(messageIdClassNameValue);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#createSectionClientControls(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {

        FormToolkit toolkit = managedForm.getToolkit();

        //
        // Default Adaptor - Message Identifier Class
        String labelName = "Message Identifier Class: ";
        messageIdentifierLabel = toolkit.createLabel(sectionClient, labelName);
        messageIdentifierText = toolkit.createText(sectionClient, "");
        messageIdentifierText.setTextLimit(256);
        messageIdentifierText.addFocusListener(new TextTrimFocusListener());
        messageIdentifierText.addModifyListener(new FormPartDirtyModifyListener(this));
        // This unnamed empty label fills the first column of the second grid row, so the note
        // created next lands in the second column, directly under the text field.
        toolkit.createLabel(sectionClient, "");
        labelName = "* Leave blank in order to use default Message Identifier implementation.";
        // SWT.WRAP lets the note break across lines instead of widening the two-column grid.
        defaultMessageLabel = toolkit.createLabel(sectionClient, labelName,  SWT.WRAP);
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#initializeSectionClientLayout(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {

        // Two columns, filled in creation order: label and field, then spacer and note.
        sectionClient.setLayout(createGridLayout(2, false));

        //
        // Default Adaptor configuration controls.
        //
        messageIdentifierLabel.setLayoutData(createLabelGridData());
        // The spacer label gets no layout data here, so the grid gives it default cell settings.
        defaultMessageLabel.setLayoutData(createLabelGridData());
        GridData messageIdClassNameData = createGridData();
        // The shared class name width matches the class name fields in the custom adaptor and
        // heartbeat sections.
        messageIdClassNameData.widthHint = getDefaultClassNameTextWidth();
        messageIdentifierText.setLayoutData(messageIdClassNameData);
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#populateSectionData()
     */
    @Override
    protected void populateSectionData() {

        ResourceType resType = getResourceType();
        // Clearing the field when there is no resource type keeps a previous input's class name
        // from showing.
        if (resType != null) {
            String messageIdClassNameValue = resType.getMessageIdentificationClassName();
            messageIdentifierText.setText(formatValue(messageIdClassNameValue, true));
        } else {
            messageIdentifierText.setText("");
        }

    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#setWidgetPermissions()
     */
    @Override
    protected void setWidgetPermissions() {

        boolean isEditable = isInputEditable();

        // Only editability is toggled; the field stays enabled, so its text remains selectable.
        messageIdentifierText.setEditable(isEditable);
    }

}
