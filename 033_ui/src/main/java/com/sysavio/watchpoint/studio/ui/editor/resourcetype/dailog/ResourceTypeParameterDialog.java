/*
 * Shows a modal dialog for editing one name/value parameter, with optional validators for each
 * field. Validation runs on every edit and whenever a field loses focus, and the status line shows
 * the first error it finds. OK copies the trimmed name and the raw value into output fields only
 * when no error remains, so the getters return null until the user presses OK successfully.
 * Validators are read each time validation runs, so set them before opening the dialog for them to
 * apply from the first edit.
 */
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

public class ResourceTypeParameterDialog extends StatusDialog {

	protected Composite formComposite;	
	protected Label nameLabel;
	protected Label valueLabel;
	protected Text nameText;
	protected Text valueText;
	
	protected IInputValidator nameValidator;
	protected IInputValidator valueValidator;
	protected String pluginId;	
	
	/**
	 * Goes false while populateInitialData fills the fields, so the modify events fired by setText
	 * do not run the validators on the initial values; every validate method returns at once while
	 * this is false.
	 */
	protected boolean isValidating = true;
	private String inputParameterName = null;
	private String inputParameterValue = null;
	/**
	 * Stays null until okPressed accepts the input, and also after a cancel.
	 */
	private String outputParameterName = null;
	private String outputParameterValue = null;
	private String nameErrorMessage = null;
	private String valueErrorMessage = null;
	
	/**
	 * Constructor
	 *
	 */
	public ResourceTypeParameterDialog(Shell parent, String pluginId)  {
		// Passes null name and value, so both fields open empty.
		this(parent, pluginId, null, null);
	}
	
	/**
	 * Constructor
	 *
	 */
	public ResourceTypeParameterDialog(Shell parent, String pluginId, String parameterName, String parameterValue)  {
		super(parent);
		this.setTitle("Resource Type Parameter Editor");
		
		this.pluginId = pluginId;
		this.inputParameterName = parameterName;
		this.inputParameterValue = parameterValue;
	}
	
	public void setParameterNameValidator(IInputValidator validator) {
		nameValidator = validator;
	}
	
	public void setParameterValueValidator(IInputValidator validator) {
		valueValidator = validator;
	}
	
	public String getParameterName() {
		return outputParameterName;
	}
	
	public String getParameterValue() {
		return outputParameterValue;
	}
	
	// ===========================================================================
	// Windows Overrides
	// ===========================================================================
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createDialogArea(Composite parent) {
		// Order matters: the controls must exist before layout reads the value field's scroll bar
		// and before populateInitialData writes into them.
		Composite composite = (Composite)super.createDialogArea(parent);
		createDialogControls(composite);
		initializeDialogLayouts(composite);
		populateInitialData();
		return composite;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.Dialog#okPressed()
	 */
	protected void okPressed() {		
		// Both fields are revalidated here because a field that was never edited has not been
		// checked yet.
		validateParameterName();
		validateParameterData();
		IStatus currentStatus = this.getStatus();
		// While there is an error the dialog stays open and the outputs keep their old values.
		if ( (currentStatus != null) && (!currentStatus.matches(IStatus.ERROR)) ) {
			// The name is stored trimmed, while the value keeps its whitespace and line breaks.
			this.outputParameterName = nameText.getText().trim();
			this.outputParameterValue = valueText.getText();
			super.okPressed();
		}
	}
	
	// ===========================================================================
	// Internal Methods
	// ===========================================================================	
	protected void createDialogControls(Composite parent) {
		formComposite = new Composite(parent, SWT.NONE);
		
		int orientation = Window.getDefaultOrientation();		
		nameLabel = new Label(formComposite, orientation);
		nameLabel.setText("Name: ");
		nameText = new Text(formComposite, SWT.SINGLE | SWT.BORDER | orientation);
		nameText.setTextLimit(50);
		nameText.addFocusListener(new ValidatingFocusListener());
		nameText.addModifyListener(new ValidatingModifyListener());
		
		valueLabel = new Label(formComposite, orientation);
		valueLabel.setText("Value: ");
		valueText = new Text(formComposite, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER | orientation);
		valueText.addFocusListener(new ValidatingFocusListener());
		valueText.addModifyListener(new ValidatingModifyListener());
	}
	
	protected void initializeDialogLayouts(Composite parent) {		
		GridLayout layout = new GridLayout(2, false);		
		layout.marginRight = 2;
		layout.marginLeft = 2;
		layout.marginBottom = 2;
		layout.marginTop = 2;
		layout.verticalSpacing = 10;
		formComposite.setLayout(layout);
				
		this.nameLabel.setLayoutData(createGridData()); 
		GridData layoutData = createGridData();
		// Adds the width of the value field's vertical scroll bar, which falls outside that
		// field's own 220-pixel hint, so both text fields come out the same overall width.
		layoutData.widthHint = 220 + valueText.getVerticalBar().getSize().x;
		nameText.setLayoutData(layoutData);
		
		this.valueLabel.setLayoutData(createGridData());
		layoutData = createGridData();
		layoutData.widthHint = 220;
		layoutData.heightHint = 60;
		valueText.setLayoutData(layoutData);				
	}
	
	protected void populateInitialData() {
		isValidating = false;
		String name = "", value = "";
		// A null input becomes an empty string; the name is trimmed, for example " id " becomes
		// "id", and the value is kept as given.
		if (inputParameterName != null) name = inputParameterName.trim();
		if (inputParameterValue != null) value = inputParameterValue;		
					
		this.nameText.setText(name);
		this.valueText.setText(value);
		// Validation is off here, so the errors are cleared by hand and an OK status is posted.
		this.nameErrorMessage = null;
		this.valueErrorMessage = null;	
		this.updateStatus();
		isValidating = true;
	}

	private GridData createGridData() {
		return new GridData(SWT.BEGINNING, SWT.BEGINNING, false, false);
	}
	
	private void validateParameterData() {
		// Rechecks both fields; it is called only from okPressed.
		if (!isValidating) return;
		String name = nameText.getText().trim();
		nameErrorMessage = validateData(this.nameValidator, name);
		valueErrorMessage = validateData(this.valueValidator, valueText.getText());			
		this.updateStatus();		
	}
	
	private void validateParameterName() {
		if (!isValidating) return;
		String name = nameText.getText().trim();
		nameErrorMessage = validateData(this.nameValidator, name);
		this.updateStatus();		
	}
	
	private void validateParameterValue() {
		if (!isValidating) return;
		String value = valueText.getText();
		valueErrorMessage = validateData(valueValidator, value);
		this.updateStatus();
	}
	
	private String validateData(IInputValidator validator, String data) {
		String newError = null;
		if (validator != null) {
			// Under the IInputValidator contract, null means valid; otherwise the validator
			// returns the message to show.
			newError = validator.isValid(data);
		}
		// With no validator set, any text counts as valid.
		return newError;
	}
	
	private void updateStatus() {
		IStatus newStatus = Status.OK_STATUS;
		// The name error wins, so when both fields fail only the name message is shown until the
		// name is valid.
		if (this.nameErrorMessage != null) {
			newStatus = new Status(IStatus.ERROR, pluginId, this.nameErrorMessage);
		} else if (this.valueErrorMessage != null) {
			newStatus = new Status(IStatus.ERROR, pluginId, this.valueErrorMessage);
		}
		this.updateStatus(newStatus);
	}
	
	// ===========================================================================
	// Custom Class Listeners
	// ===========================================================================
	private class ValidatingFocusListener extends FocusAdapter {
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.FocusAdapter#focusLost(org.eclipse.swt.events.FocusEvent)
		 */
		public void focusLost(FocusEvent e) {
			if (e.getSource() == ResourceTypeParameterDialog.this.nameText) {
				String name = ResourceTypeParameterDialog.this.nameText.getText();
				// setText is called only when trimming changes the text, and that call fires the
				// modify listener, which validates once before the explicit call below.
				if (!name.trim().equals(name)) {
					ResourceTypeParameterDialog.this.nameText.setText(name.trim());					
				}
				ResourceTypeParameterDialog.this.validateParameterName();
			} else if (e.getSource() == ResourceTypeParameterDialog.this.valueText) {
				ResourceTypeParameterDialog.this.validateParameterValue();
			}
		}				
	}
	
	private class ValidatingModifyListener implements ModifyListener {
		/* (non-Javadoc)
		 * @see org.eclipse.swt.events.ModifyListener#modifyText(org.eclipse.swt.events.ModifyEvent)
		 */
		public void modifyText(ModifyEvent e) {
			// Only the changed field is revalidated, so the other field's last error stays in
			// place and can still block the status.
			if (e.getSource() == ResourceTypeParameterDialog.this.nameText) {
				ResourceTypeParameterDialog.this.validateParameterName();
			} else if (e.getSource() == ResourceTypeParameterDialog.this.valueText) {
				ResourceTypeParameterDialog.this.validateParameterValue();
			}
		}		
	}	
}
