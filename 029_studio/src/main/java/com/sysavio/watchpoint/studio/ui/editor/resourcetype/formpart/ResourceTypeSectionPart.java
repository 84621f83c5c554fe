package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditorInput;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.SectionPart;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

/**
 * <code>ResourceTypeSectionPart</code> provides a base to be extended by any Resource Type editor section used by the
 * {@link ResourceTypeEditorFormPage} page.
 * 
 */
abstract class ResourceTypeSectionPart extends SectionPart {

    private static final Logger logger = Logger.getLogger(ResourceTypeSectionPart.class);

    // The GUI section client and input model references.
    protected Composite sectionClient;
    protected IAdaptable input;

    // Flag indicating whether the dirty state of the whole section should be tracked
    protected boolean allowMarkDirty = false;

    // The parent editor part.
    protected IEditorPart editorPart;

    /**
     * Class constructor.
     * 
     * @param parentPart an {@link IEditorPart} object.
     * @param parent the parent Composite.
     * @param toolkit the FormToolkit object.
     * @param style flag used to construct the section.
     */
    public ResourceTypeSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {

        super(parent, toolkit, style);
        editorPart = parentPart;
    }

    /**
     * Initialize this section.
     * 
     * @param form the IManagedForm object.
     */
    @Override
    public void initialize(IManagedForm form) {

        super.initialize(form);
        createSectionControls(form);
        initializeSectionLayout(form);

        // Dirty tracking stays off until the controls exist, so building and filling them cannot
        // mark the section dirty.
        allowMarkDirty = true;
    }

    /**
     * Refresh the section controls.
     */
    @Override
    public void refresh() {

        super.refresh();

        // Filling the widgets from the model fires the same listeners the user's edits do, so
        // markDirty is suppressed during the refresh and turned back on afterwards.
        allowMarkDirty = false;
        populateSectionData();
        setWidgetPermissions();
        allowMarkDirty = true;
    }

    /**
     * Mark this section as dirty.
     */
    @Override
    public void markDirty() {

        // While the flag is false, markDirty calls are dropped and not queued, so they are not
        // applied later.
        if (allowMarkDirty) {
            super.markDirty();
        }
    }

    /**
     * Set the input for this section.
     * 
     * @param input an ResourceTypeEditorInput object.
     */
    @Override
    public boolean setFormInput(Object input) {

        if (input instanceof ResourceTypeEditorInput) {
            this.input = (ResourceTypeEditorInput) input;
            // The new input is not shown right away; marking the part stale lets the form call
            // refresh, and that is where populateSectionData runs.
            markStale();

            return true;

        } else {

            // Any other input type is refused, and the earlier input stays in place.
            return false;
        }
    }

    /**
     * Create the section controls.
     * 
     * @param managedForm the {@link IManagedForm} parent object.
     */
    protected void createSectionControls(IManagedForm managedForm) {

        FormToolkit toolkit = managedForm.getToolkit();
        Section section = getSection();

        sectionClient = toolkit.createComposite(section, SWT.WRAP);
        toolkit.paintBordersFor(sectionClient);

        section.setClient(sectionClient);

        createSectionClientControls(managedForm);
    }

    /**
     * Create the section client controls.
     * 
     * @param managedForm the {@link IManagedForm} parent object.
     */
    protected abstract void createSectionClientControls(IManagedForm managedForm);

    /**
     * Initialize the section layout.
     * 
     * @param managedForm the IManagedForm object.
     */
    protected void initializeSectionLayout(IManagedForm managedForm) {

        sectionClient.setLayoutData(createGridData());
        initializeSectionClientLayout(managedForm);
    }

    /**
     * Initialize the section client layout.
     * 
     * @param managedForm the IManagedForm object.
     */
    protected abstract void initializeSectionClientLayout(IManagedForm managedForm);

    /**
     * Create a grid layout.
     * 
     * @param columnCount the number of columns in the grid
     * @param makeColumnsEqualWidth flag indicating whether equally sized columns are created
     * 
     * @return the newly created GridLayout object.
     */
    protected GridLayout createGridLayout(int columnCount, boolean makeColumnsEqualWidth) {

        GridLayout gridLayout = new GridLayout(columnCount, makeColumnsEqualWidth);

        gridLayout.marginRight = 2;
        gridLayout.marginLeft = 2;
        gridLayout.marginBottom = 2;
        gridLayout.marginTop = 2;

        return gridLayout;
    }

    /**
     * Create a new grid data object and set default values on each field.
     * 
     * @return the GridData object.
     */
    protected GridData createGridData() {

        return new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
    }

    /**
     * Create a new grid data for a label.
     * 
     * @return the GridData object.
     */
    protected GridData createLabelGridData() {

        GridData labelGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
        labelGridData.verticalIndent = 2;

        return labelGridData;
    }

    /**
     * Populate the section data from the input model.
     */
    protected abstract void populateSectionData();

    /**
     * Set the GUI element permissions according to the resource type object edit status.
     */
    protected abstract void setWidgetPermissions();

    /**
     * Return the {@link ResourceType} object associated with this section part.
     * 
     * @return the ResourceType object.
     */
    protected ResourceType getResourceType() {

        // This returns null when there is no input or the input cannot adapt to ResourceType, so
        // callers must handle null.
        return (input != null ? 
        		input.getAdapter(ResourceType.class) : null);
    }

    /**
     * Return the {@link Message} object associated with this section part, if the input provides one.
     * 
     * @return the Message object.
     */
    protected Message getMessage() {

        return (input != null ? 
        		input.getAdapter(Message.class) : null);
    }

    /**
     * Return the edit status of the input object.
     * 
     * @return true if the object can be edited; false otherwise.
     */
    protected boolean isInputEditable() {

        // The input counts as editable unless an IEditableElement adapter exists and refuses
        // editing, so an input without that adapter can be edited.
        boolean isEditable = true;

        if (input != null) {
            IEditableElement editableElement = input.getAdapter(IEditableElement.class);

            if (editableElement != null) {
                isEditable = editableElement.canEdit();
            }
        }

        return isEditable;
    }

    /**
     * Return default width in points of some widgets that contain text (queue/class name fields, etc.).
     * 
     * @return The default width of the text-based widgets (in points).
     */
    protected int getDefaultClassNameTextWidth() {

        return 380;
    }

    /**
     * Return a non-null value of the Text GUI widget value.
     * 
     * @param value The text content that should be prepared (trimmed if requested).
     * @param isTrimmed <code>true</code> if the data is to be trimmed; <code>false</code> otherwise.
     * 
     * @return The string representation of the text content (trimmed or untrimmed).
     */
    protected String formatValue(String value, boolean isTrimmed) {

        // A null value always becomes "", so the result is never null.
        String newValue = null;

        if (value == null) {
            newValue = "";

        } else if (isTrimmed) {
            newValue = value.trim();

        } else {
            newValue = value;
        }

        return newValue;
    }

    /**
     * Get a list of all available connection types from the resource type service.
     * 
     * @return a {@link List} object containing {@link ConnectionType} objects.
     */
    protected List<ConnectionType> getAvailableConnectionTypes() {

        List<ConnectionType> connectionTypeList = null;

        try {
            // Use the service interface to fetch the list of connection types.
            ServiceFactory serviceFactory = ServiceFactory.createFactory();
            IResourceTypeService service = serviceFactory.createResourceTypeService();

            connectionTypeList = service.getAllConnectionTypes();
            // A null list from the service is replaced with an empty one, but when the service
            // throws, the error is logged and null is returned, so callers must still check for
            // null.
            if (connectionTypeList == null) {
                connectionTypeList = new ArrayList<ConnectionType>();
            }

        } catch (Exception ex) {
            logger.error("Failed to get the list of available Connection Types.", ex);
        }

        return connectionTypeList;
    }
}
