package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpage;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.ResourceTypeEditor;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.AdaptorTypeSectionPart;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.CustomAdaptorSectionPart;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.DefaultAdaptorSectionPart;

import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;

/**
 * Resource Type adaptor form editor page implementation.
 * Note that depending on the user selection in the adaptor
 * type field, the controls within the config section
 * will change via a stack layout, whereas the controls
 * within the type section will remain the same.
 */
public class AdaptorPage extends ResourceTypeFormPage {

    // Page Constants
    //
    
	/**
	 * Parent tab folder page name.
	 */
    private static final String PAGE_TITLE = "Adaptor";
    
    /**
     * Parent form header title.
     */
    private static final String PAGE_HEADER = "Adaptor Configuration";
    
    /**
     * Parent tab folder page identifier.
     */
    public static final String PAGE_ID = "ResourceType.AdaptorPage";
    
    // Members
	//
    
    /*
     * Form part sections.
     */
    AdaptorTypeSectionPart typePart;
    /**
     * Both configuration sections share configComposite, and its stack layout shows at most one of
     * them at a time.
     */
    DefaultAdaptorSectionPart defaultPart;
    CustomAdaptorSectionPart customPart;
    
    /*
     * The composite being dynamically managed in the create
     * method and managed via the layout for changing sub-forms.
     */
    Composite configComposite;
    
    /*
     * The stack layout being used on the control composite.
     */
    StackLayout configLayout;
    
    // Constructors
    //
    
    /**
     * Class constructor.
     * @param editor Form editor.
     */
    public AdaptorPage(ResourceTypeEditor editor) {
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
        
        typePart = new AdaptorTypeSectionPart(this, formBody, toolkit, style);
        typePart.getSection().setText("Adaptor Type");
        // Each part is added to the managed form so that setInput and the dirty and commit
        // handling reach it.
        managedForm.addPart(typePart);
        
        // This composite takes the place of a single section in the form body, so switching the
        // section inside it leaves the type section unmoved.
        configComposite = toolkit.createComposite(formBody);
        toolkit.paintBordersFor(configComposite);
        
        defaultPart = new DefaultAdaptorSectionPart(this, configComposite, toolkit, style);
        defaultPart.getSection().setText("Default Adaptor Configuration");
        managedForm.addPart(defaultPart);
        
        customPart = new CustomAdaptorSectionPart(this, configComposite, toolkit, style);
        customPart.getSection().setText("Custom Adaptor Configuration");
        managedForm.addPart(customPart);
        
        // add listener.
        typePart.getTypeCombo().addSelectionListener(new TypeSelectionListener());
        
    } // createPageControls

    /**
     * Initialize page layout method.  Creates and initializes
     * the Swt grid layout manager.
     */
    @Override
	protected void initializePageLayout() {
    	
    	// All form sections should be created with 1 column and expand
    	// horizontal enable. The 'hidden' sub-composite should be spread
    	// out exactly in the same manner.
    	
        Composite formBody = getManagedForm().getForm().getBody();
        
        formBody.setLayout(createGridLayout(1, false));
        
        // form parts.

        typePart.getSection().setLayoutData(createSectionGridData());
        configComposite.setLayoutData(createSectionGridData());
        configLayout = new StackLayout();
        // Nothing is shown until populatePageData picks a section from the loaded adaptor type.
        configLayout.topControl = null;
        configComposite.setLayout(configLayout);
        
    } // initializePageLayout

    /**
     * Populate page data method.
     */
    @Override
	protected void populatePageData() {
    	
    	// call super method.
    	super.populatePageData();
    	
    	// This must run after super.populatePageData, because the type combo only holds the stored
    	// adaptor type once the input has been set.
    	handleTypeSelection();

    } // populatePageData
    
    // Other Methods
	//

    private void handleTypeSelection() {

    	AdaptorType adaptorType = typePart.getAdaptorType();
    	if (adaptorType == null) {
    		// A missing type is handled like NONE, which hides both configuration sections.
    		adaptorType = AdaptorType.NONE;
    	} // if

    	Control topControl = null;
    	switch (adaptorType) {
    	case CUSTOM:
        	topControl = customPart.getSection();
        	break;
    	case DEFAULT:
        	topControl = defaultPart.getSection();
        	break;
        default:
        	topControl = null;
    	} // switch
    	
    	// The composite is laid out again only when the visible section changes, because the stack
    	// layout does not redraw on its own when topControl is set.
    	if (configLayout.topControl != topControl) {
       		configLayout.topControl = topControl;
        	configComposite.layout();
    	} // if
    	
    } // handleTypeSelection
    
	// Inner Classes
	//
	
	/**
	 * Type combo selection listener.
	 */
	class TypeSelectionListener implements SelectionListener {

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetDefaultSelected(SelectionEvent event) {
			// Both selection callbacks do the same thing, so pressing Enter in the combo and
			// picking an item both update the visible section.
			handleTypeSelection();
		} // widgetDefaultSelected

		/*
		 * (non-Javadoc)
		 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
		 */
		@Override
		public void widgetSelected(SelectionEvent event) {
			handleTypeSelection();
		} // widgetSelected
		
	} // class TypeSelectionListener
	
} // AdaptorPage
