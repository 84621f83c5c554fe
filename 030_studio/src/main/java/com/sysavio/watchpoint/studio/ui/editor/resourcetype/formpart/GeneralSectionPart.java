/*
 * Edits the general properties of a resource type in a two-column grid of labels and text fields,
 * with extra fields contributed by plugins through an extension point and placed between the
 * schema and version rows. populateSectionData copies the name, system ID, version and the schema
 * file name from project preferences into the widgets. commit copies the name, system ID and every
 * extension field back into the resource type. Extension fields are loaded and created only while
 * building the controls, so populate, commit and permission calls all work on that same list.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.FormPartDirtyModifyListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.eventhandler.TextTrimFocusListener;
import com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart.fields.IResourceTypeGeneralPageInputField;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.ProjectPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.widgets.FormToolkit;

public class GeneralSectionPart extends ResourceTypeSectionPart {

	/**
	 * Extension point id whose contributions each supply a class implementing
	 * IResourceTypeGeneralPageInputField.
	 */
	private static final String RT_GENERAL_PAGE_FIELDS_EXT_NAME = "org.jbpm.gd.jpdl.resourceTypeGeneralPageFields";
	
    Label nameLabel;
	Label systemIdLabel;
	Label schemaFileLabel;
	Label versionLabel;
	Text nameText;
	Text systemIdText;
	Text schemaFileText;
	Text versionText;
	/**
	 * Plugin-contributed fields, filled by loadExtensionControls and shared by populate, commit
	 * and permission calls.
	 */
	List<IResourceTypeGeneralPageInputField> extFields = new ArrayList<IResourceTypeGeneralPageInputField>();
	
	public GeneralSectionPart(IEditorPart parentPart, Composite parent, FormToolkit toolkit, int style) {
		super(parentPart, parent, toolkit, style);
	}

	/**
	 * Runs the base commit first, then writes back only the name, system ID and extension values;
	 * schema and version are never written.
	 */
	public void commit(boolean onSave) {
		super.commit(onSave);
		ResourceType resourceType = getResourceType();
		if (resourceType != null) {
			resourceType.setName(nameText.getText());
			resourceType.setSystemId(systemIdText.getText());
            for (IResourceTypeGeneralPageInputField extField : extFields) {
                extField.setObjectValues(resourceType);
            }
		}
	}

	protected void createSectionClientControls(IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		nameLabel = toolkit.createLabel(sectionClient, "Name: ");
		nameText = toolkit.createText(sectionClient, "");
		nameText.setTextLimit(50);
		nameText.addFocusListener(new TextTrimFocusListener());
		// Each edit is reported to this part through the modify listener.
		nameText.addModifyListener(new FormPartDirtyModifyListener(this));

		systemIdLabel = toolkit.createLabel(sectionClient, "System ID: ");
		// Read-only, yet its text is still copied back in commit.
		systemIdText = toolkit.createText(sectionClient, "", SWT.SINGLE | SWT.READ_ONLY);
		systemIdText.setTextLimit(10);

		schemaFileLabel = toolkit.createLabel(sectionClient, "Schema: ");
		schemaFileText = toolkit.createText(sectionClient, "");
		schemaFileText.setEditable(false);

        // Load the general page field extensions.
        loadExtensionControls();

		// Create controls from the loaded extensions.
		createExtensionControls(sectionClient);
		
		versionLabel = toolkit.createLabel(sectionClient, "Resource Type Version: ");
		versionText = toolkit.createText(sectionClient, "", SWT.SINGLE | SWT.READ_ONLY);
	}

	private void loadExtensionControls() {

		IConfigurationElement[] configurationElements = Platform.getExtensionRegistry()
				.getConfigurationElementsFor(RT_GENERAL_PAGE_FIELDS_EXT_NAME);
		// Cleared first so building the controls again does not add each contribution twice.
		extFields.clear();

		for (int i = 0; i < configurationElements.length; i++) {
			try {
                Object classObject = configurationElements[i].createExecutableExtension("class");
                IResourceTypeGeneralPageInputField extField = (IResourceTypeGeneralPageInputField) classObject;
                extFields.add(extField);
            } catch (CoreException e) {
                // A contribution whose class cannot be created is reported and skipped; the others
                // still load.
                Utility.reportError("Error loading extension point resource type general fields.", e);
            }
		}
	}

	private void createExtensionControls(Composite parent) {

		IResourceTypeGeneralPageInputField current;
        GridData labelData, controlData;

		for (int i = 0; i < extFields.size(); i++) {
            current = extFields.get(i);
			labelData = createLabelGridData();
			controlData = createGridData();
			// Each field gets fresh label and control grid data and adds its own widgets to the
			// two-column grid.
			current.createControls(parent, labelData, controlData);
			current.setFormPartDirtyModifyListener(new FormPartDirtyModifyListener(this));
		}
	}

	protected void initializeSectionClientLayout(IManagedForm managedForm) {
		// Two columns: labels on the left, inputs on the right, with rows in creation order.
		sectionClient.setLayout(createGridLayout(2, false));
		nameLabel.setLayoutData(createLabelGridData());
		systemIdLabel.setLayoutData(createLabelGridData());
		systemIdText.setLayoutData(createGridData());
		schemaFileLabel.setLayoutData(createGridData());
		versionLabel.setLayoutData(createLabelGridData());
		versionText.setLayoutData(createGridData());
        
		GridData gridData = createGridData();
		gridData.widthHint = 300;
		schemaFileText.setLayoutData(gridData);
		
		gridData = createGridData();
		gridData.widthHint = 200;
		nameText.setLayoutData(gridData);
	}

	protected void populateSectionData() {
		ResourceType resourceType = getResourceType();
        for (IResourceTypeGeneralPageInputField extField : extFields) {
            // initValues runs for every field even when there is no resource type.
            extField.initValues();
        }
        if (resourceType != null) {
			nameText.setText(formatValue(resourceType.getName(), true));
			systemIdText.setText(formatValue(resourceType.getSystemId(), true));
			String schema = getResourceTypeSchema(resourceType);
			
			// Both null and the preference default "" show the placeholder and disable the field.
			if (schema != null && !schema.isEmpty()) {
				schemaFileText.setText(schema);
				schemaFileText.setEnabled(true);
			} else {
				schemaFileText.setText("No schema file defined.");
				schemaFileText.setEnabled(false);
			}
            versionText.setText(Integer.toString(resourceType.getVersion()));

            // populate extension values.
			for (IResourceTypeGeneralPageInputField extField : extFields) {
				extField.setCurrentValue(resourceType);
			}
		} else {
			nameText.setText("");
			systemIdText.setText("");
		}
	}

	private String getResourceTypeSchema(ResourceType rt) {
		// The project is looked up by the name the resource type derives for it.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(rt.determineNameForProject());
		String schemaFileName = null;
		
		try {
			boolean projectWasOpened = false;
			if (!project.isOpen()) {
				project.open(null);
				// Remembers that the project was closed so it can be closed again after reading,
				// leaving the workspace as it was.
				projectWasOpened = true;
			}
			
			schemaFileName = ProjectPreferencesUtil.getProjectPreference(project, "schemaFileName", "");
			
			if (projectWasOpened) {
				project.close(null);
			}
			
		} catch (CoreException e) {
			// On failure the error is reported and the name read so far, possibly null, is
			// returned.
			Utility.reportError("Error loading the schema file name.", e);
		}
		
		return schemaFileName;
	}

	protected void setWidgetPermissions() {
		// Only the name and extension fields follow the edit state; the system ID, schema and
		// version fields stay non-editable.
		boolean isEditable = isInputEditable();
		nameText.setEditable(isEditable);
        for (IResourceTypeGeneralPageInputField extField : extFields) {
            extField.setWidgetPermission(isEditable);
        }
	}
}
