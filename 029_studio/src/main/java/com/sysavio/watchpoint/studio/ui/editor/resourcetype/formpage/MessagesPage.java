package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.MessagesMasterDetailsBlock;

import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Resource Type message responses form editor page implementation.
 */
public class MessagesPage extends ResourceTypeFormPage {

    // Page Constants
    //
    
	/**
	 * Parent tab folder page name.
	 */
    private static final String PAGE_TITLE = "Messages";
    
    /**
     * Parent tab folder page identifier.
     */
    public static final String PAGE_ID = "ResourceType.MessagesPage";
    
    // Members
	//
    
    MessagesMasterDetailsBlock messagesBlock;
    
    // Constructors
    //
    
    /**
     * Class constructor.
     * @param editor Form editor.
     */
    public MessagesPage(ResourceTypeEditor editor) {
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
        form.setText("Message Configuration");
        
        // The block creates and lays out its own master and details parts inside the managed form.
        messagesBlock = new MessagesMasterDetailsBlock(this);
		messagesBlock.createContent(managedForm);

    } // createPageControls
    
    /**
     * Initialize page layout method.  The messages block
     * lays out its own content, so nothing is done here.
     */
    @Override
	protected void initializePageLayout() {
    } // initializePageLayout
    
} // MessagesPage
