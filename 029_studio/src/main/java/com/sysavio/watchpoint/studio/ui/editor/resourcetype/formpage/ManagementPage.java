package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.HeartbeatSectionPart;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.InitializationSectionPart;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Resource Type management form editor page implementation.
 */
public class ManagementPage extends ResourceTypeFormPage {

    // Page Constants
    //
    
	/**
	 * Parent tab folder page name.
	 */
    private static final String PAGE_TITLE = "Management";
    
    /**
     * Parent form header title.
     */
    private static final String PAGE_HEADER = "Management Configuration";
    
    /**
     * Parent tab folder page identifier.
     */
    public static final String PAGE_ID = "ResourceType.ManagementPage";
    
    // Members
	//
    
    /*
     * Form part sections.
     */
    protected InitializationSectionPart initializationPart;
    protected HeartbeatSectionPart heartbeatPart;
    
    // Constructors
    //
    
    /**
     * Class constructor.
     * @param editor Form editor.
     */
    public ManagementPage(ResourceTypeEditor editor) {
        // The page id is the one a caller uses to find or activate this page in the editor.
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
        form.setText(PAGE_HEADER);
        Composite formBody = form.getBody();
        FormToolkit toolkit = managedForm.getToolkit();
        
        int style = getDefaultSectionStyle();

        // The sections appear in the order they are created: initialization first, then heartbeat.
        initializationPart = new InitializationSectionPart(this, formBody, toolkit, style);
        initializationPart.getSection().setText("Initialization Configuration");
        // Both parts are added to the managed form so that setInput, dirty state and commit reach
        // them.
        managedForm.addPart(initializationPart);

        heartbeatPart = new HeartbeatSectionPart(this, formBody, toolkit, style);
        heartbeatPart.getSection().setText("Heartbeat Configuration");
        managedForm.addPart(heartbeatPart);
        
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
        
        // With one column the two sections are stacked vertically, each filling the width through
        // createSectionGridData.
        formBody.setLayout(createGridLayout(1, false));
        
        // form parts.

        initializationPart.getSection().setLayoutData(createSectionGridData());
        heartbeatPart.getSection().setLayoutData(createSectionGridData());
    	
    } // initializePageLayout
    
} // ManagementPage
