package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.GeneralSectionPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Resource Type general form editor page implementation.
 */
public class GeneralPage extends ResourceTypeFormPage {

    // Page Constants
    //
    
	/**
	 * Parent tab folder page name.
	 */
    private static final String PAGE_TITLE = "General";
    
    /**
     * Parent tab folder page identifier.
     */
    public static final String PAGE_ID = "ResourceType.GeneralPage";
    
    // Members
	//
    
    protected GeneralSectionPart generalSectionPart;
    
    // Constructors
    //
    
    /**
     * Class constructor.
     * @param editor Form editor.
     */
    public GeneralPage(ResourceTypeEditor editor) {
        super(editor, PAGE_ID, PAGE_TITLE);
    } // constructor
    
    // Form Methods
	//
	
	/**
	 * Create page controls.
	 */
    @Override
	protected void createPageControls() {

    	// instantiate parts.
    	
    	IManagedForm managedForm = getManagedForm();
    	
        ScrolledForm form = managedForm.getForm();
        // This page uses its tab title as the form header, while the other pages set a separate
        // header text.
        form.setText(PAGE_TITLE);
        Composite formBody = form.getBody();
        FormToolkit toolkit = managedForm.getToolkit();
        
        int style = getDefaultSectionStyle();

        // The section is parented to the form body, whose one-column grid layout is set later in
        // initializePageLayout.
        generalSectionPart = new GeneralSectionPart(this, formBody, toolkit, style);
        generalSectionPart.getSection().setText("General Information");
        // Adding the part lets the managed form pass the editor input to it and track its dirty
        // state.
        managedForm.addPart(generalSectionPart);
        
    } // createPageControls
    
    /**
     * Initialize page layout method.  Creates and initializes
     * the Swt grid layout manager.
     */
    @Override
	protected void initializePageLayout() {

    	// All form sections should be created with 1 column and expand
    	// horizontal enable.
    	
        Composite formBody = getManagedForm().getForm().getBody();
        
        // A single column places the section full width, below the form header.
        formBody.setLayout(createGridLayout(1, false));
        
        // form parts.

        generalSectionPart.getSection().setLayoutData(createSectionGridData());
    	
    } // initializePageLayout
    
} // GeneralPage
