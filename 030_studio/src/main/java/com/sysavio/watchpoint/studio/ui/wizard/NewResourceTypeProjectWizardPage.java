package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.util.UIValidator;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.wizard.resource.fields.IResourceTypeInputField;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * NewResourceTypeProjectWizardPage is a WizardPage component that presents a form to the user that represents various attributes
 * required for creating a new Resource Type Project.
 */
public class NewResourceTypeProjectWizardPage extends WizardPage
{
	/** The Name field */
	private Text nameText;

	/** The System ID field */
	private Text systemIDText;

	/** The Schema File Path text field */
	private Text schemaPath;

	/** The Select File button */
	private Button selectFile;

	/** The Validation Listener that is used to Validate the form */
	private ModifyListener validationListener;

	/** The Selection Listener that is used to select the Schema File */
	private SelectionListener selectFileListener;

	/**
	 * The ResourceType service
	 * @see IResourceTypeService
	 */
	private IResourceTypeService rtService;

	/** Validation Enabled Indicator */
	private boolean validationEnabled = false;

	/** Resource Type Extension Input Fields */
	private List<IResourceTypeInputField> extFields = new ArrayList<>();
	
	/** Initialize the ResourceType Project Wizard Page */
	public NewResourceTypeProjectWizardPage()
	{
		// The page name passed here is the key the wizard uses to look this page up.
		super("Resource Type");
		setTitle("Create Resource Type");
		setDescription("Create a new Resource Type");

		// Define the Validation Listener
		this.validationListener = new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				// validate() does nothing until createControl has finished, so changes made while
				// the controls are being built raise no errors.
				validate();
			}
		};

		// Determine if there is a Schema Extension, so if so, "plugin" it in
		final IConfigurationElement[] configurationElements = Platform.getExtensionRegistry().getConfigurationElementsFor("org.jbpm.gd.jpdl.resourceTypeShemaProvider");

		// Define the Selection Listener
		this.selectFileListener = new SelectionListener()
		{
			@Override
			public void widgetDefaultSelected(SelectionEvent event)
			{
				// Do Nothing for this
			}

			@Override
			public void widgetSelected(SelectionEvent event)
			{
				// Check to see if an extension is registered
				if (configurationElements.length == 1)
				{
					// A schema provider is used only when exactly one extension is registered.
					// With none or several, the plain file dialog below is used.
					IConfigurationElement element = configurationElements[0];
					boolean providerFailed = false;
					try
					{
						try
						{
							// Any failure while creating or running the provider is reported, and
							// the plain file dialog below is used instead.
							Object classObject = element.createExecutableExtension("class");
							if (classObject instanceof IResourceTypeSchemaProvider)
							{
								IResourceTypeSchemaProvider schemaProvider = ((IResourceTypeSchemaProvider) classObject);
								String filePath = schemaProvider.getSchemaFilePath(getShell());
								// A null or empty result from the provider, such as a cancel,
								// leaves the existing path in place.
								if ((filePath != null) && !"".equals(filePath))
									schemaPath.setText(filePath);
							}
						}
						catch (Exception e)
						{
							// Failures of the extension are reported.
							providerFailed = true;
							Utility.reportError("Error running the resource type schema provider.", new Exception(e));
						}
					}
					catch (Throwable e)
					{
						// Failures of the extension are reported.
						providerFailed = true;
						Utility.reportError("Error running the resource type schema provider.", new Exception(e));
					}

					// The file dialog is shown only when the single registered provider failed.
					if (!providerFailed)
						return;
				}

				// If no Schema Provider Extension exists, default to the 
				// the basic file dialog selection.
				FileDialog dlg = new FileDialog(selectFile.getShell());
				dlg.setText("Open");
				String[] filterExt =
				{"*.xsd"};
				dlg.setFilterExtensions(filterExt);
				// open() returns null when the user cancels, and the current path is then kept.
				String path = dlg.open();

				if (path == null)
					return;

				// Setting the text fires the modify listener, which revalidates the .xsd suffix.
				schemaPath.setText(path);
			}
		};

		// Get the ResourceType Service
		this.rtService = ServiceFactory.createFactory().createResourceTypeService();
	}

	/**
	 * Get the name attribute of the resource type
	 * @return name
	 * @see #setResourceTypeName(String)
	 */
	public String getResourceTypeName()
	{
		// An empty field is returned as null, never as "".
		return convertEmptyToNull(this.nameText.getText());
	}
	
	/**
	 * Set the name attribute of the resource type
	 * @param rtName the name to set
	 * @see #getResourceTypeName()
	 */
	public void setResourceTypeName(String rtName)
	{
		// This fires the validation listener like any user edit would.
		this.nameText.setText(rtName);
	}
	
	/**
	 * Set the default values of the ResourceType object.  If no connection type
	 * is set, the "URL" connection type is assigned.
	 * @param resourceType
	 */
	private void setDefaultValues(ResourceType resourceType)
	{
		if (resourceType.getConnectionType() == null)
		{
			// This runs only when no extension field has already set a connection type. If the
			// service returns nothing, it stays null.
			List<ConnectionType> connTypes = this.rtService.getAllConnectionTypes();
			if ((connTypes == null) || connTypes.isEmpty())
				return;
			
			// Every connection type named exactly "URL" is assigned in turn. If there is none, the
			// connection type stays null.
			for (ConnectionType connType:connTypes)
			{
				// Default it to URL
				if (connType.getName().equals("URL"))
					resourceType.setConnectionType(connType);
			}
		}
	}
	
	/**
	 * Get the ResourceType Object that is required to be created. 
	 * @return ResourceType
	 */
	public ResourceType getResourceTypeObject()
	{
		ResourceType rt = new ResourceType();
		rt.setCreateDate(new Date());
		rt.setName(getResourceTypeName());
		rt.setSystemId(getResourceTypeSystemID());
		rt.setVersion(1);
		// The adaptor type is set only when a schema path has been chosen.
		if (getFile() != null)
			rt.setAdaptorType(AdaptorType.DEFAULT);
		
		// Extension fields write their values before the defaults are applied, so a connection
		// type they set is never overwritten.
		for (IResourceTypeInputField extField:extFields)
			extField.setObjectValues(rt);
		
		setDefaultValues(rt);
		
		return rt;
	}
	
	/**
	 * Get the System ID of the resource type
	 * @return system Id
	 */
	public String getResourceTypeSystemID()
	{
		return convertEmptyToNull(this.systemIDText.getText());
	}

	/** 
	 * Get the currently selected file path
	 * @return selected File
	 */
	public String getSelectedFilePath()
	{
		return schemaPath.getText();
	}

	/**
	 * Get the currently selected file
	 * @return selected file object
	 */
	public File getFile()
	{
		String filePath = schemaPath.getText();
		// An empty path gives null. A non-empty path is wrapped without checking that the file
		// exists.
		if (filePath.length() == 0)
			return null;
		File file = new File(filePath);
		return file;
	}

	@Override
	public boolean isPageComplete()
	{
		// Complete when no error message is set and the name text
		// contains some text
		if ((getErrorMessage() == null) && (nameText.getText().length() > 0))
			return true;
		return false;
	}

	/**
	 * Load the extension controls that are registered to the 
	 * {@code org.jbpm.gd.jpdl.resourceTypeFields} extension point.
	 * Once that are loaded, we will create the controls.
	 */
	private void loadExtensionControls()
	{
		// Get the Extension Registry and Load the Extension Point for Resource Type Fields
		final IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor("org.jbpm.gd.jpdl.resourceTypeFields");
		// The list is cleared first so that loading a second time does not add the same fields
		// twice.
		this.extFields.clear();
		
		// Cycle through each extension filed
		for (int i=0; (i < configurationElements.length); i++)
		{
			try
			{
				Object classObject = configurationElements[i].createExecutableExtension("class");
				// Only CoreException is reported and skipped. Any other failure from this cast or
				// creation is not caught here.
				IResourceTypeInputField extField = ((IResourceTypeInputField) classObject);
				this.extFields.add(extField);
			}
			catch (CoreException e)
			{
				Utility.reportError("Error loading extension point resource type wizard fields.", e);
			}
		}
	}
	
	@Override
	public void createControl(Composite parent)
	{
		initializeDialogUnits(parent);

		Composite composite = createClientArea(parent);
		createCustomControls(composite);	// Create the core components
		
		// Core controls must exist before the extension area, because that area is attached below
		// schemaPath.
		loadExtensionControls();	// Load the Extension controls
		createExtensionControls(composite);	// Create the extensions components

		// Extension values are initialised before listeners are attached and validation is
		// enabled, so setup does not trigger error messages.
		setValuesAndState();
		setExtFieldsValidationListener();

		// Enable validation
		validationEnabled = true;

		// setControl must receive the composite that holds every control. Only then is the page
		// shown by the wizard.
		setControl(composite);
		Dialog.applyDialogFont(composite);
	}
	
	/**
	 * Create the basic ResourceType Client Area Components.
	 * @param parent the composite parent
	 * @return parent composite object
	 */
	private Composite createClientArea(Composite parent)
	{
		// Initialize a Composite object, Tie the Form Layout, 
		// and Assign that to the client area
		Composite composite = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		return composite;
	}

	/**
	 * Create the Extension Area.  A Simple composite placeholder.
	 * @param parent
	 * @return extension composite
	 */
	private Composite createExtensionArea(Composite parent)
	{
		Composite extensionArea = new Composite(parent, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		extensionArea.setLayout(layout);
		FormData extensionAreaFD = new FormData();
		// The extension area sits 10 pixels below the schema row.
		extensionAreaFD.top = new FormAttachment(schemaPath, 10);
		extensionAreaFD.left = new FormAttachment(0, 0);
		extensionAreaFD.right = new FormAttachment(100, 0);
		extensionArea.setLayoutData(extensionAreaFD);

		return extensionArea;
	}
	
	/**
	 * Create the Extensions Controls that were loaded up.
	 * @param parent the extension parent composite
	 */
	private void createExtensionControls(Composite parent)
	{
		Composite extensionArea = createExtensionArea(parent);
		
		// Cycle through each extension field
		for (int i=0; (i < this.extFields.size()); i++)
		{
			IResourceTypeInputField current = this.extFields.get(i);
			FormData defaultFD = new FormData();
			defaultFD.right = new FormAttachment(100, 0);
			defaultFD.left = new FormAttachment(0, 0);
			
			// If this is the first item, then we do not need to attach this to anything
			if (i == 0)
				current.createControls(extensionArea, defaultFD).setLayoutData(defaultFD);
			else
			{
				// Each field after the first is attached 10 pixels below the composite of the
				// field before it. The first field sits at the top of the extension area.
				IResourceTypeInputField previous = this.extFields.get((i-1));
				Composite previousComposite = previous.getComposite();
				defaultFD.top = new FormAttachment(previousComposite, 10);
				this.extFields.get(i).createControls(extensionArea, defaultFD).setLayoutData(defaultFD);
			}
		}
	}

	/**
	 * Create the Core Components of this form.  This will design the core layout and add them to
	 * the Form Layout object.
	 * @param parent the parent composite
	 */
	private void createCustomControls(Composite parent)
	{
		// Create the Name Controls
		Label nameLabel = new Label(parent, SWT.NONE);
		nameLabel.setText("Name : ");
		nameText = new Text(parent, SWT.BORDER);
		nameText.addModifyListener(validationListener);
		
		// Create the System ID Controls
		Label systemIDLabel = new Label(parent, SWT.NONE);
		systemIDLabel.setText("System ID : ");
		systemIDText = new Text(parent, SWT.BORDER);
		// The System ID is limited to 2 characters. Validation also requires them to be
		// alphanumeric.
		systemIDText.setTextLimit(2);
		systemIDText.addModifyListener(validationListener);
		
		// Create the Schema Controls
		Label schemaLabel = new Label(parent, SWT.NONE);
		schemaLabel.setText("Schema : ");
		schemaPath = new Text(parent, SWT.BORDER);
		// The schema path is read-only and can be set only through the "..." button.
		schemaPath.setEditable(false);
		schemaPath.addModifyListener(validationListener);
		selectFile = new Button(parent, SWT.NONE);
		selectFile.setText("...");
		selectFile.addSelectionListener(selectFileListener);

		// Create the Name Form Data
		FormData nameTextFD = new FormData();
		// Input fields start at 30% of the width plus 2 pixels, leaving the left part for the
		// labels.
		nameTextFD.left = new FormAttachment(30, 2);
		nameTextFD.right = new FormAttachment(100, -10);
		nameText.setLayoutData(nameTextFD);
		
		// Create the System ID Form Data
		FormData systemIDLabelFD = new FormData();
		systemIDLabelFD.top = new FormAttachment(nameText, 10);
		systemIDLabel.setLayoutData(systemIDLabelFD);
		FormData systemIDTextFD = new FormData();
		systemIDTextFD.top = new FormAttachment(nameText, 10);
		systemIDTextFD.left = new FormAttachment(30, 2);
		systemIDTextFD.right = new FormAttachment(100, -10);
		systemIDText.setLayoutData(systemIDTextFD);

		// Create the Schema Form Data
		FormData schemaLabelFD = new FormData();
		schemaLabelFD.top = new FormAttachment(systemIDText, 10);
		schemaLabel.setLayoutData(schemaLabelFD);
		FormData schemaPathFD = new FormData();
		schemaPathFD.top = new FormAttachment(systemIDText, 10);
		schemaPathFD.left = new FormAttachment(30, 2);
		// The schema text ends 5 pixels to the left of the button so the two share one row.
		schemaPathFD.right = new FormAttachment(selectFile, -5);
		schemaPath.setLayoutData(schemaPathFD);
		FormData selectFileFD = new FormData();
		// The button uses 8 instead of 10 pixels so that it lines up with the taller text field.
		selectFileFD.top = new FormAttachment(systemIDText, 8);
		selectFileFD.right = new FormAttachment(100, -10);
		selectFile.setLayoutData(selectFileFD);
	}
	
	/**
	 * Set the Extension Fields Validation Listeners.
	 */
	private void setExtFieldsValidationListener()
	{
		for (IResourceTypeInputField extField:extFields)
			extField.setValidationListener(validationListener);
	}
	
	/**
	 * Set the values and state of this form.
	 */
	private void setValuesAndState()
	{
		for (IResourceTypeInputField extField:extFields)
			extField.initValues();
	}

	@Override
	public void setVisible(boolean visible)
	{
		// Every time the page is shown, the name is overwritten with the project name and locked.
		// The cast assumes the page belongs to a NewResourceTypeProjectWizard.
		String projName = ((NewResourceTypeProjectWizard) getWizard()).getProjectName();
		nameText.setText(projName);
		nameText.setEnabled(false);
		super.setVisible(visible);
	}

	/**
	 * Validate the Core Values and set the error message when appropriate if any errors occur.
	 */
	private void validate()
	{
		// Validation is skipped until createControl enables it.
		if (!validationEnabled)
			return;
		
		String errorMessage = null;

		// Check if the schema does ends with a "xsd".
		errorMessage = (!schemaPath.getText().equals("") && !schemaPath.getText().endsWith(".xsd")) ? "Schema must be a .xsd file" : null;
		if (errorMessage != null)
		{
			updateErrorMessage(errorMessage);
			return;
		}

		// Validate name
		errorMessage = UIValidator.validateValue("Name", nameText.getText(),
				UIValidator.Validation.NOT_BLANK, UIValidator.Validation.TRIMMED,
				UIValidator.Validation.MAX_STRING_LENGTH);
		// Only the first failing check is reported. The remaining checks are not run.
		if (errorMessage != null)
		{
			updateErrorMessage(errorMessage);
			return;
		}
		
		// Validate the System Id
		errorMessage = UIValidator.validateValue("System ID", systemIDText.getText(),
				UIValidator.Validation.NOT_BLANK, UIValidator.Validation.TRIMMED,
				UIValidator.Validation.ALPHA_NUMERIC);
		if (errorMessage != null)
		{
			updateErrorMessage(errorMessage);
			return;
		}

		// Cycle through the Extension Fields, and attempt to validate them
		// if any errors occur, then report the errors.
		for (IResourceTypeInputField extField:extFields)
		{
			errorMessage = extField.validate();
			if (errorMessage != null)
			{
				updateErrorMessage(errorMessage);
				return;
			}
		}
		
		// No errors occurred, so reset the error state.
		updateErrorMessage(null);
	}

	/**
	 * Update the error message of the wizard window.
	 * @param errorMessage the error message to apply.
	 */
	private void updateErrorMessage(String errorMessage)
	{
		setErrorMessage(errorMessage);
		// updateButtons makes the wizard ask isPageComplete again, so Finish and Next follow the
		// error state.
		getContainer().updateButtons();
	}
	
	/**
	 * Helper method to indicate if a value should really be null.
	 * @param str the string value
	 * @return null if it is an empty string, or the original string 
	 * if it contains data.
	 */
	private String convertEmptyToNull(String str)
	{
		// The string must not be null. A length of 0 maps to null.
		return (str.length() == 0) ? null : str;
	}
}
