/*
 * Edits the custom adaptor settings of the resource type returned by getResourceType: a class name
 * text field and a key/value parameter editor held by a ParametersCompositeContainer.
 * createSectionClientControls builds the widgets, initializeSectionClientLayout places them,
 * populateSectionData copies the resource type's class name and parameter map into them, and
 * commit writes them back. Edits to the class name field go to a FormPartDirtyModifyListener for
 * this part. setWidgetPermissions toggles only that field's editability, while the parameter
 * editor gets its editable flag from populateSectionData.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;

import java.util.Map;

import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

/**
 * Manages the Resource Type's adaptor custom implementation section's content.
 */
public class CustomAdaptorSectionPart extends ResourceTypeSectionPart {

    /**
     * These widget fields stay null until createSectionClientControls runs, and the layout,
     * population, commit and permission methods all dereference them, so those methods must run
     * after it.
     */
    Label classNameLabel;
    Label parametersLabel;
    Text classNameText;
    Composite parametersComposite;
    ParametersCompositeContainer parametersContainer;

    /**
     * Class constructor.
     *
     * @param parentPart  the editor part containing this section part.
     * @param parent  the Composite that is the parent of this section part.
     * @param toolkit  the FormToolkit for design-time form widget construction.
     * @param style  the style bits for the superclass Section.
     */
    public CustomAdaptorSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
        super(parentPart, parent, toolkit, style);
    }

    /**
     * Runs the superclass commit first, then copies the widget values into the resource type; with
     * no resource type nothing is written. The class name is stored as the field holds it, so an
     * empty field stores an empty string.
     */
    @Override
    public void commit(boolean onSave) {
        super.commit(onSave);

        ResourceType resType = getResourceType();
        if (resType != null) {
            String classNameValue = classNameText.getText();
            resType.setAdaptorClassName(classNameValue);
            // The scope is not read from any widget: every commit that has a resource type sets it
            // to APPLICATION.
            resType.setAdaptorScope(AdaptorScope.APPLICATION);
            // The parameters are fetched from the container on each commit, so this section keeps
            // no copy of its own.
            Map<String, String> paramMap = parametersContainer.getParameters();
            resType.setAdaptorParameters(paramMap);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#createSectionClientControls(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void createSectionClientControls(IManagedForm managedForm) {

        FormToolkit toolkit = managedForm.getToolkit();

        classNameLabel = toolkit.createLabel(sectionClient, "Adaptor Class: ");
        classNameText = toolkit.createText(sectionClient, "");
        // Class name input is capped at 256 characters.
        classNameText.setTextLimit(256);
        classNameText.addFocusListener(new TextTrimFocusListener());
        classNameText.addModifyListener(new FormPartDirtyModifyListener(this));
        parametersLabel = toolkit.createLabel(sectionClient, "Adaptor Parameters: ");
        parametersComposite = toolkit.createComposite(sectionClient);
        toolkit.paintBordersFor(parametersComposite);
        // The container builds its controls inside parametersComposite and is given this part and
        // the editor part; the composite holds its own cell in the section grid.
        parametersContainer = new ParametersCompositeContainer(editorPart,
                                                              this, toolkit, parametersComposite);
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#initializeSectionClientLayout(org.eclipse.ui.forms.IManagedForm)
     */
    @Override
    protected void initializeSectionClientLayout(IManagedForm managedForm) {

        // A two-column grid fills in creation order: the class name label and field form the first
        // row, and the parameters label and composite form the second.
        sectionClient.setLayout(createGridLayout(2, false));

        //
        // Custom Adaptor configuration controls.
        //
        classNameLabel.setLayoutData(createLabelGridData());
        parametersLabel.setLayoutData(createLabelGridData());
        GridData classNameData = createGridData();
        // The preferred width comes from the shared default, the same value the default adaptor
        // and heartbeat sections use for their class name fields.
        classNameData.widthHint = getDefaultClassNameTextWidth();
        classNameText.setLayoutData(classNameData);
        parametersComposite.setLayoutData(createGridData());
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#populateSectionData()
     */
    @Override
    protected void populateSectionData() {

        ResourceType resType = getResourceType();
        boolean isEditable = isInputEditable();
        // With no resource type the field is cleared and the container gets a null map, so values
        // from an earlier input do not stay on screen.
        if (resType != null) {
            //
            // Setup custom adaptor configuration section data.
            //
            String classNameValue = resType.getAdaptorClassName();
            classNameText.setText(formatValue(classNameValue, true));
            Map<String, String> adptParams = resType.getAdaptorParameters();
            // The editable flag reaches the parameter editor here at population time, because
            // setWidgetPermissions only covers the class name field.
            parametersContainer.setInput(adptParams, isEditable);
        } else {
            classNameText.setText("");
            parametersContainer.setInput(null, isEditable);
        }
    }

    /* (non-Javadoc)
     * @see com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.ResourceTypeSectionPart#setWidgetPermissions()
     */
    @Override
    protected void setWidgetPermissions() {

        boolean isEditable = isInputEditable();

        // Only editability changes; the field stays enabled, so its text can still be selected and
        // copied when the input is read-only.
        classNameText.setEditable(isEditable);
    }

}
