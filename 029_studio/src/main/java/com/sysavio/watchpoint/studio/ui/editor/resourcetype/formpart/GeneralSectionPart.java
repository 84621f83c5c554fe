/*
 * Edits the general properties of a resource type: its name, description and connection type, and
 * shows its system ID without letting it be edited. populateSectionData first refills the
 * connection type combo from getAvailableConnectionTypes, keeping a parallel list of
 * ConnectionType objects in the same order as the combo items, and then copies the resource type's
 * values into the widgets. commit reads the widgets back and uses the combo's selected index to
 * look up the ConnectionType in that list. The editable fields and the combo report changes
 * through FormPartDirtyModifyListener, and setWidgetPermissions toggles them by isInputEditable.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Manages the Resource Type General section display.
 */
public class GeneralSectionPart extends ResourceTypeSectionPart {

    Label nameLabel; // Resource Type Name
    Label systemIdLabel; // Resource Type System ID
    Label descriptionLabel; // Resource Type Description
    Label connectionTypeLabel; // Resource Type Connection Type;
    Text nameText;
    Text systemIdText;
    Text descriptionText;
    CCombo connectionTypeCombo;

    /**
     * Holds the ConnectionType for each combo item at the same index; the combo stores only
     * display names, so commit needs this list to turn a selection back into an object.
     */
    private List<ConnectionType> connectionTypes = new ArrayList<>();

    /**
     * Class constructor.
     *
     * @param parentPart  the editor part containing this section part.
     * @param parent  the Composite that is the parent of this section part.
     * @param toolkit  the FormToolkit for design-time form widget construction.
     * @param style  the style bits for the superclass Section.
     */
    public GeneralSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
        super(parentPart, parent, toolkit, style);
    }

    /**
     * Runs the superclass commit, then writes all four values together; with no resource type
     * nothing is written.
     */
    @Override
    public void commit(boolean onSave) {
        super.commit(onSave);

        ResourceType resType = getResourceType();
        if (resType != null) {
            String resTypeName = nameText.getText();
            // The system ID field is read-only in the form, so this writes back the text
            // populateSectionData last put there.
            String resTypeId = systemIdText.getText();
            String resTypeDescription = descriptionText.getText();
            // Example: with combo items built from connectionTypes [A, B], selecting B gives index
            // 1 and stores connectionTypes.get(1); with nothing selected the index is -1 and the
            // connection type is set to null.
            int selectedIndex = connectionTypeCombo.getSelectionIndex();
            ConnectionType selectedConnectionType = null;
            if (selectedIndex != -1) {
                selectedConnectionType = connectionTypes.get(selectedIndex);
            }
            resType.setName(resTypeName);
            resType.setSystemId(resTypeId);
            resType.setDescription(resTypeDescription);
            resType.setConnectionType(selectedConnectionType);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#createSectionClientControls(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {

        FormToolkit toolkit = managedForm.getToolkit();

        nameLabel = toolkit.createLabel(sectionClient, "Name: ");
        nameText = toolkit.createText(sectionClient, "");
        // Name input is capped at 50 characters.
        nameText.setTextLimit(50);
        nameText.addFocusListener(new TextTrimFocusListener());
        nameText.addModifyListener(new FormPartDirtyModifyListener(this));

        systemIdLabel = toolkit.createLabel(sectionClient, "System ID: ");
        // The system ID is display-only: created READ_ONLY with a 10-character limit, given no
        // focus or modify listener, and not touched by setWidgetPermissions.
        systemIdText = toolkit.createText(sectionClient, "", SWT.SINGLE | SWT.READ_ONLY);
        systemIdText.setTextLimit(10);

        descriptionLabel = toolkit.createLabel(sectionClient, "Description: ");
        // The description is multi-line with both scroll bars and a 256-character cap; unlike the
        // name it gets no focus listener.
        descriptionText = toolkit.createText(sectionClient, "", SWT.V_SCROLL | SWT.H_SCROLL | SWT.MULTI);
        descriptionText.setTextLimit(256);
        descriptionText.addModifyListener(new FormPartDirtyModifyListener(this));

        connectionTypeLabel = toolkit.createLabel(sectionClient, "Connection Type: ");
        // READ_ONLY limits the combo to its listed items, so the user cannot type a name that has
        // no entry in connectionTypes.
        int style = SWT.READ_ONLY | toolkit.getBorderStyle();
        connectionTypeCombo = new CCombo(sectionClient, style);
        toolkit.adapt(connectionTypeCombo, true, true);
        connectionTypeCombo.addModifyListener(new FormPartDirtyModifyListener(this));
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#initializeSectionClientLayout(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {

        // Two columns filled in creation order put each label to the left of its control, giving
        // rows for name, system ID, description and connection type.
        sectionClient.setLayout(createGridLayout(2, false));

        nameLabel.setLayoutData(createLabelGridData());
        systemIdLabel.setLayoutData(createLabelGridData());
        descriptionLabel.setLayoutData(createLabelGridData());
        connectionTypeLabel.setLayoutData(createLabelGridData());

        systemIdText.setLayoutData(createGridData());
        connectionTypeCombo.setLayoutData(createGridData());

        GridData nameGridData = createGridData();
        // Fixed preferred sizes in pixels: the name field is 200 wide, and the description is 300
        // by 100 so that several of its lines show at once.
        nameGridData.widthHint = 200;
        nameText.setLayoutData(nameGridData);

        GridData descriptionData =  createGridData();
        descriptionData.widthHint = 300;
        descriptionData.heightHint = 100;
        descriptionText.setLayoutData(descriptionData);
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#populateSectionData()
     */
    @Override
    protected void populateSectionData() {

        ResourceType resType = getResourceType();
        List<ConnectionType> conTypeList = getAvailableConnectionTypes();
        // A null list leaves both the combo items and connectionTypes as they were, so the two
        // stay aligned in either case.
        if (conTypeList != null) {
            connectionTypes.clear();
            connectionTypes.addAll(conTypeList);
            connectionTypeCombo.removeAll();
            for (ConnectionType type : connectionTypes) {
                connectionTypeCombo.add(type.getName());
            }
        }
        //
        // Setup General Section.
        //
        if (resType != null) {
            nameText.setText(formatValue(resType.getName(), true));
            systemIdText.setText(formatValue(resType.getSystemId(), true));
            descriptionText.setText(formatValue(resType.getDescription(), false));
            ConnectionType currConType = resType.getConnectionType();
            String currConTypeName = currConType != null ? currConType.getName() : null;
            // The current connection type is shown by setting the combo text to its name rather
            // than by selecting an index; a null connection type passes a null name to
            // formatValue.
            connectionTypeCombo.setText(formatValue(currConTypeName, false));
        } else {
            // With no resource type every field and the combo text are cleared, but the combo's
            // items are kept.
            nameText.setText("");
            systemIdText.setText("");
            descriptionText.setText("");
            connectionTypeCombo.setText("");
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#setWidgetPermissions()
     */
    @Override
    protected void setWidgetPermissions() {

        boolean isEditable = isInputEditable();

        // The system ID field is left out here because it is created read-only.
        nameText.setEditable(isEditable);
        descriptionText.setEditable(isEditable);
        connectionTypeCombo.setEnabled(isEditable);
    }

}
