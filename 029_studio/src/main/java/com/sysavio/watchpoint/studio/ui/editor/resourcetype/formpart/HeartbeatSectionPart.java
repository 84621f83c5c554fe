/*
 * Edits the heartbeat settings of a resource type: whether heartbeats are required, a strategy
 * class name, a heartbeat connection type and a parameter map. The Requires Heartbeats check box
 * sits above a group that holds the other controls, and its state decides whether those controls
 * are enabled. populateSectionData refills the connection type combo from
 * getAvailableConnectionTypes, keeping a ConnectionType list in the same order, and then loads the
 * resource type's values, handing the parameters to a ParametersCompositeContainer. commit reads
 * everything back and resolves the combo selection by index. setWidgetPermissions and the check
 * box's selection listener both end by calling updateConfigControlAccess, which applies the check
 * box state to the group's controls and also requires editable input for the combo.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Manages the Resource Type Heartbeat section display.
 */
public class HeartbeatSectionPart extends ResourceTypeSectionPart {

    Label classLabel;
    Label connectionTypeLabel;
    Label parametersLabel;
    Button requiredButton;
    Group configGroup;
    Text classText;
    CCombo connectionTypeCombo;
    Composite parametersComposite;
    ParametersCompositeContainer parametersContainer;

    /**
     * Parallel to the combo's items: item i in the combo is the ConnectionType at index i here,
     * and commit relies on that.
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
    public HeartbeatSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
        super(parentPart, parent, toolkit, style);
    }

    /**
     * Writes all four heartbeat values after the superclass commit. The strategy class and
     * parameters are written even when the check box is cleared, so values entered earlier stay in
     * the resource type.
     */
    @Override
    public void commit(boolean onSave) {
        super.commit(onSave);

        ResourceType resType = getResourceType();
        if (resType != null) {
            resType.setHeartbeatRequired(requiredButton.getSelection());
            resType.setHeartbeatStrategyClass(classText.getText());

            // Example: selecting the second combo item gives index 1 and stores
            // connectionTypes.get(1); with nothing selected the index is -1 and null is stored.
            int selectedIndex = connectionTypeCombo.getSelectionIndex();
            ConnectionType selectedType = null;
            if (selectedIndex != -1) {
                selectedType = connectionTypes.get(selectedIndex);
            }
            resType.setHeartbeatConnectionType(selectedType);

            Map<String, String> paramMap = parametersContainer.getParameters();
            resType.setHeartbeatParameters(paramMap);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#createSectionClientControls(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {

        FormToolkit toolkit = managedForm.getToolkit();

        requiredButton = toolkit.createButton(sectionClient, "Requires Heartbeats", SWT.CHECK | SWT.LEFT);
        // The check box has no modify listener; its ButtonSelectionListener both updates the
        // group's enablement and marks the part dirty.
        requiredButton.addSelectionListener(new ButtonSelectionListener());
        // The strategy class, connection type and parameter controls are created inside
        // configGroup rather than directly in sectionClient, so they sit together below the check
        // box.
        configGroup = new Group(sectionClient, SWT.NONE);
        toolkit.adapt(configGroup);
        toolkit.paintBordersFor(configGroup);

        classLabel = toolkit.createLabel(configGroup, "Heartbeat Strategy Class: ");
        classText = toolkit.createText(configGroup, "");
        classText.setTextLimit(256);
        classText.addFocusListener(new TextTrimFocusListener());
        classText.addModifyListener(new FormPartDirtyModifyListener(this));

        connectionTypeLabel = toolkit.createLabel(configGroup, "Heartbeat Connection Type: ");
        int style = SWT.READ_ONLY | toolkit.getBorderStyle();
        connectionTypeCombo = new CCombo(configGroup, style);
        toolkit.adapt(connectionTypeCombo, true, true);
        connectionTypeCombo.addModifyListener(new FormPartDirtyModifyListener(this));

        parametersLabel = toolkit.createLabel(configGroup, "Heartbeat Parameters: ");
        parametersComposite = toolkit.createComposite(configGroup);
        toolkit.paintBordersFor(parametersComposite);
        // The parameter editor builds its controls in parametersComposite, inside the group.
        parametersContainer = new ParametersCompositeContainer(editorPart, this, toolkit, parametersComposite);
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#initializeSectionClientLayout(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {

        // One column stacks the check box above the group; the group gets its own two-column grid
        // for its label and control pairs.
        sectionClient.setLayout(createGridLayout(1, false));

        //
        // Heartbeat controls.
        //
        requiredButton.setLayoutData(createGridData());
        configGroup.setLayoutData(createGridData());
        configGroup.setLayout(createGridLayout(2, false));
        classLabel.setLayoutData(createLabelGridData());
        connectionTypeLabel.setLayoutData(createLabelGridData());
        parametersLabel.setLayoutData(createLabelGridData());
        connectionTypeCombo.setLayoutData(createGridData());
        GridData classNameData = createGridData();
        // Uses the shared class name width, matching the custom and default adaptor class fields.
        classNameData.widthHint = getDefaultClassNameTextWidth();
        classText.setLayoutData(classNameData);
        parametersComposite.setLayoutData(createGridData());
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#populateSectionData()
     */
    @Override
    protected void populateSectionData() {

        ResourceType resType = getResourceType();
        boolean isEditable = isInputEditable();

        List<ConnectionType> conTypeList = getAvailableConnectionTypes();
        // A null list keeps the previous combo items and connectionTypes, so they remain aligned.
        if (conTypeList != null) {
            connectionTypes.clear();
            connectionTypes.addAll(conTypeList);
            connectionTypeCombo.removeAll();
            for (ConnectionType type : connectionTypes) {
                connectionTypeCombo.add(type.getName());
            }
        }

        //
        // Setup Heartbeat section data.
        //
        if (resType != null) {
            // SWT does not raise a selection event when setSelection is called from code, so
            // loading the stored flag does not run ButtonSelectionListener.
            requiredButton.setSelection(resType.isHeartbeatRequired());
            String hbsClass = resType.getHeartbeatStrategyClass();
            classText.setText(formatValue(hbsClass, true));

            ConnectionType currConType = resType.getHeartbeatConnectionType();
            String currConTypeName = currConType != null ? currConType.getName() : null;
            connectionTypeCombo.setText(formatValue(currConTypeName, false));

            Map<String, String> paramsMap = resType.getHeartbeatParameters();
            parametersContainer.setInput(paramsMap, isEditable);
        } else {
            // Without a resource type the check box is cleared, the class field and combo text are
            // emptied, and the container gets a null map.
            requiredButton.setSelection(false);
            classText.setText("");
            connectionTypeCombo.setText("");
            parametersContainer.setInput(null, isEditable);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#setWidgetPermissions()
     */
    @Override
    protected void setWidgetPermissions() {

        boolean isEditable = isInputEditable();

        // setEnabled on the combo here is overridden by updateConfigControlAccess, which must run
        // last; the combo ends up enabled only when the input is editable and the box is checked.
        requiredButton.setEnabled(isEditable);
        classText.setEditable(isEditable);
        connectionTypeCombo.setEnabled(isEditable);
        updateConfigControlAccess();
    }

    /**
     * Disable the config controls (according to isInputEditable flag) if the
     * required button is not checked.
     */
    private void updateConfigControlAccess() {

        // Example: editable input with the box cleared disables the group, the class field, the
        // combo and the parameter container; checking the box enables all four.
        boolean isRequired = requiredButton.getSelection();

        configGroup.setEnabled(isRequired);
        classText.setEnabled(isRequired);
        // Only the combo combines both flags; the class field's editability is set separately in
        // setWidgetPermissions.
        connectionTypeCombo.setEnabled(isInputEditable() && isRequired);
        parametersContainer.setEnabled(isRequired);
    }

    /**
     * Handle the widget selection of the required button.
     */
    private void handleRequiredButtonSelected() {
        //
        // Make sure we only handle input changes when editable to avoid the
        // initial population which sets the required button's selection state.
        //
        if (!isInputEditable()) {
            return;
        }
        updateConfigControlAccess();
        configGroup.redraw();
    }

    //***********************************************************************//
    //                    Widget Selection Listener                          //
    //***********************************************************************//

    private class ButtonSelectionListener implements SelectionListener {

        /**
         * This path updates enablement only; unlike widgetSelected it does not mark the part
         * dirty.
         */
        @Override public void widgetDefaultSelected(SelectionEvent event) {

            handleRequiredButtonSelected();
        }

        @Override public void widgetSelected(SelectionEvent event) {

            handleRequiredButtonSelected();
            // markDirty runs only while the part is still clean; later clicks just update
            // enablement.
            if (!isDirty()) {
                markDirty();
            }
        }

    }
}
