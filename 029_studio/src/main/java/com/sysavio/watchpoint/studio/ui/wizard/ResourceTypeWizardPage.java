/*
 * Lays out the name, system ID, description and connection type controls, and fills the combo from
 * the resource type service. A single modify listener runs validate on every edit. validate sets
 * or clears the page error message and refreshes the wizard buttons, and isPageComplete reads that
 * message. The getters turn empty text into null, and the connection type is found by looking up
 * the combo's visible text in a map filled at the same time as the combo.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.UIValidator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Presents the UI for the Create Resource Type Wizard.
 *
 */
public class ResourceTypeWizardPage extends WizardPage {

	//Controls
	private Text nameText;
	private Text systemIDText;
	private Text descText;
	private Combo connTypeCombo;	
	
	/**
	 * One listener instance is attached to all four controls, so any edit re-checks every field.
	 */
	private ModifyListener validationListener;
	private IResourceTypeService rtService;
	
	/**
	 * Maps a combo label to its ConnectionType. If two types share a name, the later one
	 * overwrites the earlier, and getConnectionType returns that later one.
	 */
	private Map<String, ConnectionType> connTypesNameObjMap = new HashMap<String, ConnectionType>();
	
	/**
	 * Keeps validate from running while createControl is still building and filling the controls.
	 * validate calls getContainer().updateButtons.
	 */
	private boolean validationEnabled = false;
	
	/**
	 * Constructor for ResourceTypeWizardPage.
	 */
	public ResourceTypeWizardPage() {
		super("Resource Type");
		setTitle("Create Resource Type");
		setDescription("Create a new Resource Type");				
		
		this.validationListener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		
		rtService = ServiceFactory.createFactory().createResourceTypeService();
	}
	
	public String getResourceTypeName() {
		return convertEmptyToNull(nameText.getText());
	}
	
	public String getResourceTypeSystemID() {
		return convertEmptyToNull(systemIDText.getText());		
	}
	
	public String getResourceTypeDescription() {
		return convertEmptyToNull(descText.getText());
	}
	
	public ConnectionType getConnectionType() {
		// Returns null when the combo is empty, which happens when the service returned no
		// connection types.
		return connTypesNameObjMap.get(connTypeCombo.getText());
	}
	
	@Override
	public boolean isPageComplete() {
		// Only checks that the name is non-empty. The other fields count through the error message
		// that validate sets. Example: with name "ab" and an empty system ID, validate sets the
		// System ID error, so this returns false.
		if (getErrorMessage() == null && nameText.getText().length() > 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createControl(Composite parent) {
		initializeDialogUnits(parent);
		Composite composite = createClientArea(parent);
		createCustomControls(composite);
		setValuesAndState();		
		// Turned on only after setValuesAndState, so filling and selecting in the combo does not
		// trigger validation.
		validationEnabled = true;
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}
	
	/**
	 * Create the composite that contains all the contents of the page
	 * @param parent the parent composite
	 * @return the composite that contains all the contents of the page 
	 */
	private Composite createClientArea(Composite parent) {
        Composite composite = new Composite(parent, SWT.NONE);

        // all property controls must be on the composite created by createClientArea()
        FormLayout layout = new FormLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);
        
        return composite;
	}
	
	/**
	 * Create all the custom controls for the ResourceTypeWizardPage
	 * @param parent the parent composite
	 */
	private void createCustomControls(Composite parent) {
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Name : ");		
		nameText = new Text(parent, SWT.BORDER);		
		// The limits are 50 characters for the name, 2 for the system ID and 256 for the
		// description. They cap user input before any validation runs.
		nameText.setTextLimit(50);
		nameText.addModifyListener(validationListener);
		
		Label systemIDLabel = new Label(parent, SWT.NONE);
		systemIDLabel.setText("System ID : ");		
		systemIDText = new Text(parent, SWT.BORDER);
		systemIDText.setTextLimit(2);
		systemIDText.addModifyListener(validationListener);
		
		Label descLabel = new Label(parent, SWT.NONE);
		descLabel.setText("Description : ");
		descText = new Text(parent, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
		descText.setTextLimit(256);		
		descText.addModifyListener(validationListener);
		
		Label connTypeLabel = new Label(parent, SWT.NONE);
		connTypeLabel.setText("Connection Type : ");
		connTypeCombo = new Combo(parent, SWT.DROP_DOWN | SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
		connTypeCombo.addModifyListener(validationListener);

		FormData nameTextFD = new FormData();
		nameTextFD.left = new FormAttachment(30, 2);
		nameTextFD.right = new FormAttachment(100, -10);
		nameText.setLayoutData(nameTextFD);
		
		FormData systemIDLabelFD = new FormData();
		systemIDLabelFD.top = new FormAttachment(nameText, 10);		
		systemIDLabel.setLayoutData(systemIDLabelFD);
		
		FormData systemIDTextFD = new FormData();
		systemIDTextFD.top = new FormAttachment(nameText, 10);
		systemIDTextFD.left = new FormAttachment(30, 2);
		systemIDTextFD.right = new FormAttachment(100, -10);
		systemIDText.setLayoutData(systemIDTextFD);
		
		FormData descLabelFD = new FormData();
		descLabelFD.top = new FormAttachment(systemIDText, 10);		
		descLabel.setLayoutData(descLabelFD);
		
		FormData descTextFD = new FormData();
		descTextFD.left = new FormAttachment(30, 2);
		descTextFD.top = new FormAttachment(systemIDText, 10);
		descTextFD.right = new FormAttachment(100, -10);
		// The description fills the space between the system ID row and the combo. Because the
		// combo is pinned to the bottom edge, the description grows and shrinks with the page
		// height.
		descTextFD.bottom = new FormAttachment(connTypeCombo, -10);
		descText.setLayoutData(descTextFD);
		
		FormData connTypeLabelFD = new FormData();
		connTypeLabelFD.top = new FormAttachment(descText, 10);		
		connTypeLabel.setLayoutData(connTypeLabelFD);

		FormData connTypeComboFD = new FormData();
		connTypeComboFD.left = new FormAttachment(30, 2);
		connTypeComboFD.right = new FormAttachment(100, -10);
		// The combo has no top attachment. It sits 10 pixels above the bottom of the page.
		connTypeComboFD.bottom = new FormAttachment(100, -10);		
		connTypeCombo.setLayoutData(connTypeComboFD);
	}

	private void setValuesAndState() {
		List<ConnectionType> connTypes = rtService.getAllConnectionTypes();
		// For a null or empty list the combo stays empty, and select(0) is skipped.
		if (connTypes == null || connTypes.isEmpty())
			return;		
		
		for (ConnectionType connType: connTypes) {
			connTypeCombo.add(connType.getName());
			connTypesNameObjMap.put(connType.getName(), connType);
		}
		
		// by default select the first option
		connTypeCombo.select(0);
	}

	/**
	 * Validate the contents of the Create Resource Type dialog.
	 * Sets the error message accordingly.
	 */
	private void validate() {
		if (!validationEnabled) {
			return;
		}
		
		// Fields are checked in order (name, system ID, description), and only the first error
		// found is shown. The description is only checked for trimming, so it may be left empty.
		String errorMessage = null;
		
		// validate nameText
		errorMessage = UIValidator.validateValue("Name", nameText.getText(), 
				UIValidator.Validation.NOT_BLANK, UIValidator.Validation.TRIMMED);
		if (errorMessage != null) {
			updateErrorMessage(errorMessage);
			return;
		}
		
		// validate systemIDText
		errorMessage = UIValidator.validateValue("System ID", systemIDText.getText(), 
				UIValidator.Validation.NOT_BLANK, UIValidator.Validation.TRIMMED, UIValidator.Validation.ALPHA_NUMERIC);
		if (errorMessage != null) {
			updateErrorMessage(errorMessage);
			return;
		}
		
		// validate descText
		errorMessage = UIValidator.validateValue("Description", descText.getText(), 
				UIValidator.Validation.TRIMMED);
		if (errorMessage != null) {
			updateErrorMessage(errorMessage);
			return;
		}

		// Clearing the message when all fields pass is what lets isPageComplete return true again.
		updateErrorMessage(null);
	}

	/**
	 * Update the error message
	 * @param errorMessage the error message
	 */
	private void updateErrorMessage(String errorMessage) {
		setErrorMessage(errorMessage);		
		// Makes the wizard call isPageComplete again, so the Finish button follows the new error
		// state.
		getContainer().updateButtons();
	}
	
	private String convertEmptyToNull(String value) {
		// value must not be null. Only exactly empty text becomes null, so whitespace such as "  "
		// is returned unchanged.
		return (value.length() == 0) ? null : value;
	}	
}
