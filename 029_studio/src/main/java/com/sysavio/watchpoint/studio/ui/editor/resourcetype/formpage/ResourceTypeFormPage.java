package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.forms.widgets.Section;

/**
 * Resource Type specific abstract form page implementation.
 */
public abstract class ResourceTypeFormPage extends FormPage {

    // Constructors
	//
	
	/**
	 * Class constructor.
	 * @param editor Form editor.
	 * @param pageId Form page id.
	 * @param pageTitle Form page title.
	 */
    public ResourceTypeFormPage(ResourceTypeEditor editor, String pageId, String pageTitle) {
        super(editor, pageId, pageTitle);
    } // constructor
	
    // Form Methods
	//
	
	/**
	 * This method is the central point of content creation
	 * for the form editor.  It creates the form's parts,
	 * arranges the parts on the form and populates their data.
	 */
	@Override
	protected void createFormContent(IManagedForm managedForm) {
		
		// The template order is fixed: controls, then layout, then data, then permissions. Each
		// step relies on the widgets made by the step before it.
		super.createFormContent(managedForm);
		
		// create part control containers.
		
		createPageControls();

		// initialize the form parts's layouts.

		initializePageLayout();
		
		// populate initial input data into sections.

		populatePageData();
		
		// security
		
		setWidgetPermissions();
		
		ScrolledForm form = managedForm.getForm();
		// The form is packed after population, so its size matches the loaded content.
		form.pack();
		
	} // createFormContent

    /**
     * Create page controls method.
     */
	protected abstract void createPageControls();
	
    /**
     * Initialize page layout method.  Creates and initializes
     * the Swt grid layout manager.
     */
	protected abstract void initializePageLayout();
	
    /**
     * Populate page data method.  Called from within the 
     * create method to populate initial input data into 
     * the sections on a per resource type basis.
     */
	protected void populatePageData() {
		// Setting the input sends the editor input to every part added to the managed form.
		getManagedForm().setInput(getEditorInput());
	} // populatePageData
	
	/**
	 * Set widget permissions.
	 */
	protected void setWidgetPermissions() {
		// do nothing.
	} // setWidgetPermissions

	// Static Methods
	//
	
	/**
	 * This method returns the default form part section style.
	 * @return The default form part section style.
	 */
	public static int getDefaultSectionStyle() {
        // Sections start expanded, with a title bar and an indented client area.
        return Section.TITLE_BAR|Section.EXPANDED|Section.COMPACT|Section.CLIENT_INDENT;
	} // getDefaultSectionStyle
	
    /**
     * Create grid layout method.  Creates and initializes
     * the Swt grid layout manager.
     * @param columnCount Number of columns.
     * @param equalColumnWidths Set this to 'true' if the columns should 
     * be equally spaced or 'false' if not.
     */
    protected GridLayout createGridLayout(int columnCount, 
    		boolean equalColumnWidths) {

    	// create grid layout.

    	GridLayout gridLayout = new GridLayout(columnCount, equalColumnWidths);

    	// remove the large margin aspects of the grid layout.

    	gridLayout.marginRight = 0;
    	gridLayout.marginLeft = 0;
    	gridLayout.marginBottom = 0;
    	gridLayout.marginTop = 0;
    	// The margins are 10 pixels on each side from marginWidth and marginHeight alone, because
    	// the per-side margins are set to zero.
    	gridLayout.marginWidth = 10;
    	gridLayout.marginHeight = 10;
    	gridLayout.verticalSpacing = 15;

    	return gridLayout;

    } // createGridLayout

    /**
     * Create section grid data method.
     * @return A Swt grid data object that fills horizontally
     * and is aligned to the top.
     */
    protected GridData createSectionGridData() {

    	return new GridData(SWT.FILL, SWT.BEGINNING, true, false);

    } // createSectionGridData
    
    /**
     * This method returns the resource type being edited.
     * @return The resource type being edited.
     */
    protected ResourceType getResourceType() {
    	ResourceType resourceType = null;
    	IEditorInput input = getEditorInput();
    	if (input != null) {
    		// This returns null when there is no input or when the input does not adapt to
    		// ResourceType.
    		resourceType = input.getAdapter(ResourceType.class);
    	} // if
    	return resourceType;
    } // getResourceType

    /**
     * This method returns whether or not the resource type
     * being edited can be itself edited.
     * @return Can the resource type of the current editor
     * be edited?
     */
    protected boolean isInputEditable() {
    	
    	// Input that does not adapt to IEditableElement is treated as editable.
    	boolean isEditable = true;
    	
    	IEditorInput input = getEditorInput();
    	if (input != null) {
    		IEditableElement editableElement = input.getAdapter(IEditableElement.class);
    		if (editableElement != null) {
    			isEditable = editableElement.canEdit();
    		} // if
    	} // if
    	
    	return isEditable;

    } // isInputEditable

} // ResourceTypeFormPage
