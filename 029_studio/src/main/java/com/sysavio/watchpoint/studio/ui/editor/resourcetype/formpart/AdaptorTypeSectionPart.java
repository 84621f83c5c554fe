package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Manages the Adaptor section of the content in the WatchPoint Studio Resource Type Editor form page.
 */
public class AdaptorTypeSectionPart extends ResourceTypeSectionPart {

    Label typeLabel;
    CCombo typeCombo;

    /**
     * Holds the enum values in the same order as the combo items, so a combo selection index maps
     * directly to an entry here; populateSectionData rebuilds both together to keep them aligned.
     */
    private List<AdaptorType> adaptorTypes = new ArrayList<>();

    /**
     * Class constructor.
     *
     * @param parentPart  the editor part containing this section part.
     * @param parent  the Composite that is the parent of this section part.
     * @param toolkit  the FormToolkit for design-time form widget construction.
     * @param style  the style bits for the superclass Section.
     */
    public AdaptorTypeSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
        super(parentPart, parent, toolkit, style);
    }

    /**
     * Get the type of adaptor configured.
     *
     * @return AdaptorType representing the type of adaptor configured.
     */
    public AdaptorType getAdaptorType() {
        // A combo with no selection returns -1, which is mapped to NONE rather than used as a list
        // index.
        int selectedIndex = typeCombo.getSelectionIndex();
        AdaptorType selectedType = AdaptorType.NONE;
        if (selectedIndex != -1) {
            selectedType = adaptorTypes.get(selectedIndex);
        }
        return selectedType;
    }

    /**
     * Get the CCombo for editing the adaptor type.
     *
     * @return the CCombo.
     */
    public CCombo getTypeCombo() {
        return typeCombo;
    }

    @Override
    public void commit(boolean onSave) {
        super.commit(onSave);

        ResourceType resType = getResourceType();
        if (resType != null) {
            // Same index-to-type mapping as getAdaptorType; NONE is stored when nothing is
            // selected, so the resource type never receives a null adaptor type from this section.
            int selectedIndex = typeCombo.getSelectionIndex();
            AdaptorType selectedType = AdaptorType.NONE;
            if (selectedIndex != -1) {
                selectedType = adaptorTypes.get(selectedIndex);
            }
            resType.setAdaptorType(selectedType);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#createSectionClientControls(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {

        FormToolkit toolkit = managedForm.getToolkit();

        typeLabel = toolkit.createLabel(sectionClient, "Adaptor Type: ");

        // READ_ONLY stops free text entry, so the combo text always matches one of the listed
        // display names and the selection index stays meaningful.
        int style = toolkit.getBorderStyle() | SWT.READ_ONLY;
        typeCombo = new CCombo(sectionClient, style);
        toolkit.adapt(typeCombo, true, true);
        // Any change of selection, including the select call during population, goes through this
        // listener to mark the part dirty.
        typeCombo.addModifyListener(new FormPartDirtyModifyListener(this));
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#initializeSectionClientLayout(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {

        sectionClient.setLayout(createGridLayout(2, false));

        //
        // Adaptor Type section controls.
        //
        typeLabel.setLayoutData(createLabelGridData());
        typeCombo.setLayoutData(createGridData());
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#populateSectionData()
     */
    @Override
    protected void populateSectionData() {

        ResourceType resType = getResourceType();

        // Both the combo items and the backing list are cleared before refilling so repeated
        // population does not append duplicates and the indexes stay in step.
        typeCombo.removeAll();
        adaptorTypes.clear();
        for (AdaptorType type : AdaptorType.values()) {
            adaptorTypes.add(type);
            typeCombo.add(getAdaptorTypeDisplayName(type));
        }
        // Falls back to NONE when there is no resource type or its adaptor type is not among the
        // enum values, such as a null value.
        int selectedIndex = adaptorTypes.indexOf(AdaptorType.NONE);
        if (resType != null) {
            selectedIndex = adaptorTypes.indexOf(resType.getAdaptorType());
            if (selectedIndex == -1) {
                selectedIndex = adaptorTypes.indexOf(AdaptorType.NONE);
            }
        }
        typeCombo.select(selectedIndex);
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#setWidgetPermissions()
     */
    @Override
    protected void setWidgetPermissions() {

        boolean isEditable = isInputEditable();

        typeCombo.setEnabled(isEditable);
    }

    /**
     * Get the display name for the specified AdaptorType.
     *
     * @param type  the AdaptorType.
     * @return the display name.
     */
    private String getAdaptorTypeDisplayName(AdaptorType type) {

        // Unlisted enum values show their toString text, so a newly added constant still appears
        // in the combo without a case here.
        String name = type.toString();
        switch (type) {
        case CUSTOM:
            name = "Custom";
            break;
        case DEFAULT:
            name = "Default";
            break;
        case NONE:
            name = "None";
            break;
        default:
            break;
        }
        return name;
    }

}
