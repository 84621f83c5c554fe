package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the new node definition wizard: the node definition's name, its resource type and its type. A
 * message node definition is made with its message (the resource type editor's Messages page), so the page
 * offers the super state.
 */
public class NewNodeDefinitionWizardPage extends WizardPage {

	private static final String[] TYPES = { NodeDefinitionType.SuperState.name() };

	private List<ResourceType> resourceTypes;
	private Text nameText;
	private Combo resourceTypeCombo;
	private Combo typeCombo;

	public NewNodeDefinitionWizardPage() {
		super("newNodeDefinitionWizardPage");
		setTitle("Node Definition");
		setDescription("A node definition of a resource type, written to its project's resources/node folder.");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		new Label(composite, SWT.NONE).setText("Name:");
		nameText = new Text(composite, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		resourceTypes = ServiceFactory.createFactory().createResourceTypeService().getResourceTypeList();
		resourceTypeCombo = ResourceGroupWizardPage.createResourceTypeCombo(composite, resourceTypes);
		new Label(composite, SWT.NONE).setText("Type:");
		typeCombo = new Combo(composite, SWT.READ_ONLY);
		typeCombo.setItems(TYPES);
		typeCombo.select(0);
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		nameText.addModifyListener(listener);
		resourceTypeCombo.addModifyListener(listener);
		setControl(composite);
	}

	/** the wizard finishes when the page shows no error and the name is set */
	private void validate() {
		String message = null;
		if (getNodeDefinitionName().length() > 0) {
			// the name is the name of the node definition's file
			IStatus status = ResourcesPlugin.getWorkspace().validateName(getNodeDefinitionName() + ".xml", IResource.FILE);
			if (!status.isOK()) {
				message = status.getMessage();
			} else if (getResourceType() == null) {
				message = "Select the resource type of the node definition.";
			}
		}
		setErrorMessage(message);
		getContainer().updateButtons();
	}

	public String getNodeDefinitionName() {
		return nameText == null ? "" : nameText.getText().trim();
	}

	public ResourceType getResourceType() {
		int index = resourceTypeCombo == null ? -1 : resourceTypeCombo.getSelectionIndex();
		return index < 0 ? null : resourceTypes.get(index);
	}

	/** the name of the node definition's {@link NodeDefinitionType} */
	public String getType() {
		return typeCombo.getText();
	}
}
