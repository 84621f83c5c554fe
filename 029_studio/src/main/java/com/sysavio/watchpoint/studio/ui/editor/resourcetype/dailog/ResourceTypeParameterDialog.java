package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.StatusDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog class provides a generic framework for constructing a
 * dialog box that contains two text fields: a label and value pair.
 * The use case for this dialog is for entry and editing of parameters
 * that require a string label and string value pair as data.
 * <p>
 * This dialog lays each of the label and text field input elements
 * out in a <code>org.eclipse.swt.layout.GridLayout</code>.
 * </p>
 *
 */
public class ResourceTypeParameterDialog extends StatusDialog {

    /*
     *  Swt Container.
     */
    protected Composite formComposite;
    
    /*
     * Swt controls.
     */
    protected Label nameLabel;
    protected Label valueLabel;
    protected Text nameText;
    protected Text valueText;

    
	/*
	 * Validation Services.
	 */
    protected IInputValidator nameValidator;
    protected IInputValidator valueValidator;
    
    /*
     * Validating modify listeners sometimes get events before the Swt controls
     * have been populated. To avoid accidental dialog validation overwrites,
     * the following boolean is used to guard data values to enable responses
     * to events only if the data fields are fully loaded.
     */
    protected boolean isValidating = true;
    
	/*
	 * Plugin id, used for error status message composition.
	 */
	protected String pluginId;
	
	// Class Data
	//
	
	/**
	 * Input parameter name.
	 */
	private String inputParameterName = null;
	
	/**
	 * Input parameter value.
	 */
	private String inputParameterValue = null;
	
	/**
	 * Output parameter name.
	 */
	private String outputParameterName = null;
	
	/**
	 * Output parameter value.
	 */
	private String outputParameterValue = null;
	
	/**
	 * Name field error message.
	 */
	private String nameErrorMessage = null;
	
	/**
	 * Value field error message.
	 */
	private String valueErrorMessage = null;
	
	// Constructors
	//
	
    /**
     * This constructor is used by the Create New Parameter action.
     * @param parent Parent Swt shell object.
     * @param pluginId Plugin id.
     */
    public ResourceTypeParameterDialog(Shell parent, String pluginId) {

        // A null name and value leave both fields empty when the dialog opens.
        this(parent, pluginId, null, null);
        
    } // constructor
    
    /**
     * This constructor is used by the Edit Parameter action.
     * @param parent Parent Swt shell object.
     * @param pluginId Plugin id.
     * @param parameterName Parameter name.
     * @param parameterValue Parameter value.
     */
    public ResourceTypeParameterDialog(Shell parent, String pluginId, 
    		String parameterName, String parameterValue) {
    	
        super(parent);
        setTitle("Resource Type Parameter Editor");
        this.pluginId = pluginId;
        inputParameterName = parameterName;
        inputParameterValue = parameterValue;
        
    } // constructor

    // Public Section
	//
    
    /**
     * Set parameter name validator.
     * @param validator Parameter name validator.
     */
    public void setParameterNameValidator(IInputValidator validator) {
    	nameValidator = validator;
    } // setParameterNameValidator
    
    /**
     * Set parameter value validator.
     * @param validator Parameter value validator.
     */
    public void setParameterValueValidator(IInputValidator validator) {
    	valueValidator = validator;
    } // setParameterValueValidator
    
    /**
     * Get parameter name.
     * @return Parameter name.
     */
    public String getParameterName() {
    	return outputParameterName;
    } // getParameterName
    
    /**
     * Get parameter value.
     * @return Parameter value.
     */
    public String getParameterValue() {
    	return outputParameterValue;
    } // getParameterValue
    
    // Methods
	//
	
    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
	@Override
	protected Control createDialogArea(Composite parent) {
		
    	// The controls must exist before they are laid out, and the layout must be set before the
    	// data is loaded, so these three calls keep this order.
    	Composite composite = (Composite)super.createDialogArea(parent);

		createDialogControls(composite);
		initializeDialogLayouts(composite);
		populateInitialData();
    	return composite;
	
	} // createDialogArea

    /*
     * (non-Javadoc)
     * @see org.eclipse.jface.dialogs.Dialog#okPressed()
     */
	@Override
	protected void okPressed() {
		// validate data.
		validateParameterName();
		// This check runs the name validator again, so an error message set on focus loss is
		// always replaced by a fresh result before the status is read.
		validateParameterData();

		IStatus currentStatus = this.getStatus();
		// The values are copied out only when no error is shown, so on a failed check the dialog
		// stays open and the getters keep their old values.
		if (currentStatus != null && currentStatus.matches(IStatus.ERROR) == false) {	
			// set values.
			outputParameterName = nameText.getText().trim();
			outputParameterValue = valueText.getText();
			super.okPressed();
		} // if
		
	} // okPressed

    /**
     * Create dialog controls method.  Creates and adds the 
     * necessary Swt container and widgets for allowing the user 
     * to input parameter data.
     * @param dialogComposite Swt dialog parent composite object.
     */
    protected void createDialogControls(Composite dialogComposite) {
    	    
        // create parameter input elements.

        formComposite = new Composite(dialogComposite, SWT.NONE);
        // The default window orientation is combined into each widget style, so labels and fields
        // follow right-to-left locales.
        int rtlStyle = Window.getDefaultOrientation();
    	
    	// name
        nameLabel = new Label(formComposite, rtlStyle);
        nameLabel.setText("Name: ");
        nameText = new Text(formComposite, SWT.BORDER|SWT.SINGLE|rtlStyle);
        // The limit is 50 characters for a name and 256 for a value, enforced by the widget as the
        // user types.
        nameText.setTextLimit(50);
        nameText.addFocusListener(new ValidatingFocusListener());
        nameText.addModifyListener(new ValidatingModifyListener());

    	// value
        valueLabel = new Label(formComposite, rtlStyle);
        valueLabel.setText("Value: ");
        valueText = new Text(formComposite, SWT.BORDER|SWT.MULTI|SWT.H_SCROLL|SWT.V_SCROLL|rtlStyle);
        valueText.setTextLimit(256);
        valueText.addFocusListener(new ValidatingFocusListener());
        valueText.addModifyListener(new ValidatingModifyListener());
        
    } // createDialogControls

    /**
     * Initialize parameter layout method.  Creates and initializes
     * the Swt grid layout manager.
     * @param dialogComposite Swt dialog parent composite object.
     */
    protected void initializeDialogLayouts(Composite dialogComposite) {
    	
		// This layout is 2 columns with both columns aligned to the
    	// top left, and small margins, for dialog.
    	
    	GridLayout layout = new GridLayout(2, false);
        layout.marginRight = 2;
        layout.marginLeft = 2;
        layout.marginBottom = 2;
        layout.marginTop = 2;
        
        layout.verticalSpacing = 10;
    	formComposite.setLayout(layout);
    	
    	// set left hand labels.
    	
        nameLabel.setLayoutData(createGridData());
        
        GridData layoutData = createGridData();
        // The name field is widened by the scroll bar width so its right edge lines up with the
        // value field, whose 220 pixel hint leaves out its vertical bar.
        layoutData.widthHint = 220 + valueText.getVerticalBar().getSize().x;
        nameText.setLayoutData(layoutData);
        
        valueLabel.setLayoutData(createGridData());
        
        layoutData = createGridData();
        layoutData.widthHint = 220;
        layoutData.heightHint = 60;
        valueText.setLayoutData(layoutData);
        
    } // initializeDialogLayouts

    /**
     * Populates the text fields with the input parameter data
     * and resets the validation status.
     */
    protected void populateInitialData() {
    	
    	// Validation is switched off while setText fires modify events, so the initial text cannot
    	// set an error before the dialog is shown.
    	isValidating = false;
    	
    	String name = (inputParameterName != null) ? inputParameterName.trim() : "";
    	String value = (inputParameterValue != null) ? inputParameterValue : "";
    	
    	nameText.setText(name);
    	valueText.setText(value);
    	
    	// Both messages are cleared so the dialog opens with an OK status, even if the starting
    	// data would fail validation.
    	nameErrorMessage = null;
    	valueErrorMessage = null;
    	
    	updateStatus();

    	isValidating = true;
    	
    } // populateInitialData
    
    /**
     * Each control gets its own GridData, because SWT layout data objects must not be shared
     * between controls.
     */
    private GridData createGridData() {
    	GridData newGridData = new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
    	return newGridData;
    } // createGridData

    /**
     * Perform validation action.
     */
    private void validateParameterData() {
    	
    	// The guard makes this a no-op while populateInitialData is loading the fields.
    	if (!isValidating) {
    		return;
    	} // if
    
    	String name = nameText.getText().trim();
   	
		// Both fields are checked here, so an error in either one blocks OK.
		nameErrorMessage = validateData(nameValidator, name);
    	valueErrorMessage = validateData(valueValidator, valueText.getText());

		updateStatus();
		
    } // validateParameterData
    
    /**
     * Validate parameter name.
     */
    private void validateParameterName() {
    	
    	if (!isValidating) {
    		return;
    	} // if
    
    	String name = nameText.getText().trim();
   	
		nameErrorMessage = validateData(nameValidator, name);
		updateStatus();
		
    } // validateParameterName
    
    /**
     * Validate parameter value.
     */
    private void validateParameterValue() {
    	
    	if (!isValidating) {
    		return;
    	} // if
    
    	String value = valueText.getText();
		valueErrorMessage = validateData(valueValidator, value);
		updateStatus();
		
    } // validateParameterValue
  
    private String validateData(IInputValidator validator, String data) {
    	String newError = null;
    	// A missing validator accepts any input.
    	if (validator != null) {
    		newError = validator.isValid(data);
    	} // if
    	return newError;
    } // validateData
    
    /**
     * The name error takes precedence; the value error is shown only while the name is valid.
     */
    private void updateStatus() {
    	
    	IStatus status = Status.OK_STATUS;
    	if (nameErrorMessage != null) {
    		status = new Status(IStatus.ERROR, pluginId, nameErrorMessage);
    	}
    	else if (valueErrorMessage != null) {
    		status = new Status(IStatus.ERROR, pluginId, valueErrorMessage);
    	} // if
    	
    	updateStatus(status);
   	
    } // updateStatus

    // Inner Classes
	//
	
    private class ValidatingModifyListener implements ModifyListener {
    	
        public void modifyText(ModifyEvent event) {
        	// One listener instance serves both fields, so the event source decides which field is
        	// checked.
        	if (event.getSource() == nameText) {
        		validateParameterName();
        	} else if (event.getSource() == valueText) {
        		validateParameterValue();
        	} // if
        } // modifyText
        
    } // ValidatingModifyListener
    
    private class ValidatingFocusListener extends FocusAdapter {
    	public void focusLost(FocusEvent event) {
        	if (event.getSource() == nameText) {
        		String name = nameText.getText();
        		// Surrounding whitespace is removed from the name field when focus leaves it;
        		// setText only runs if trimming changes the text, so no extra modify event fires
        		// otherwise.
        		if (name.trim().equals(name) == false) {
        			nameText.setText(name.trim());
        		} // if
        		validateParameterName();
        	} else if (event.getSource() == valueText) {
        		validateParameterValue();
        	} // if
    	} // focusLost
    } // ValidatingFocusListener
    
} // ResourceTypeParameterDialog
