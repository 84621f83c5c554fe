/*
 * Builds the form that creates, shows or edits a resource group, and exposes each field through a
 * getter the wizard reads. The Mode sets the title, whether the clear-image check box appears,
 * whether the resource type can change and whether every control is disabled. The group, when
 * given, fills the fields. Page completion follows isComplete, which needs a name and a selected
 * resource type, except in VIEW mode, where the page is complete from the start.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceFactory;

import java.util.List;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the resource group wizard: the group's name, resource type, functional type, allocation, image and
 * protection key. It shows the given group when viewing or editing; when viewing nothing can be changed.
 */
public class ResourceGroupWizardPage extends WizardPage {

	public enum Mode {
		CREATE("Create Resource Group"), VIEW("View Resource Group"), EDIT("Edit Resource Group");

		private final String title;

		private Mode(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}
	}

	private final Mode mode;
	private final ResourceGroup group;
	private List<ResourceType> resourceTypes;
	private Text nameText;
	private Combo resourceTypeCombo;
	private Text functionalTypeText;
	private Button internalButton;
	private Text allocationStrategyText;
	private Text imageFileText;
	private Button clearImageButton;
	private Text protectionKeyText;

	public ResourceGroupWizardPage(Mode mode, ResourceGroup group) {
		super("resourceGroupWizardPage");
		this.mode = mode;
		this.group = group;
		setTitle(mode.getTitle());
		setDescription("A resource group of a resource type.");
	}

	/** a labelled read-only combo of the given resource types, each shown as "name [system id]", in their order */
	static Combo createResourceTypeCombo(Composite composite, List<ResourceType> resourceTypes) {
		new Label(composite, SWT.NONE).setText("Resource Type:");
		Combo combo = new Combo(composite, SWT.READ_ONLY);
		combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		for (ResourceType type : resourceTypes) {
			combo.add(type.getName() + " [" + type.getSystemId() + "]");
		}
		return combo;
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(2, false));
		nameText = createText(composite, "Name:");
		// The list is fetched once per page and kept, so its indices stay matched to the combo
		// items.
		resourceTypes = ServiceFactory.createFactory().createResourceTypeService().getResourceTypeList();
		resourceTypeCombo = createResourceTypeCombo(composite, resourceTypes);
		functionalTypeText = createText(composite, "Functional Type:");
		new Label(composite, SWT.NONE).setText("Allocation:");
		internalButton = new Button(composite, SWT.CHECK);
		internalButton.setText("Internally acquired");
		allocationStrategyText = createText(composite, "Allocation Strategy Class:");
		imageFileText = createText(composite, "Image File:");
		// The clear-image check box exists only outside CREATE mode. Its label carries the group's
		// current image file name, or is just Clear when there is none.
		if (mode != Mode.CREATE) {
			new Label(composite, SWT.NONE).setText("Current Image:");
			clearImageButton = new Button(composite, SWT.CHECK);
			clearImageButton.setText("Clear " + (group.getImageFileName() != null ? group.getImageFileName() : ""));
		}
		protectionKeyText = createText(composite, "Protection Key:");
		if (group != null) {
			nameText.setText(valueOf(group.getName()));
			// indexOf compares with the resource type's equals; with no match it gives -1, which
			// Combo.select ignores, leaving no type selected.
			resourceTypeCombo.select(resourceTypes.indexOf(group.getResourceType()));
			functionalTypeText.setText(valueOf(group.getFunctionalType()));
			internalButton.setSelection(group.isInternallyAcquired());
			allocationStrategyText.setText(valueOf(group.getAllocationStrategyClassName()));
			// Only the key's name is shown; getProtectionKey later builds a new key from this
			// text.
			protectionKeyText.setText(group.getProtectionKey() != null ? valueOf(group.getProtectionKey().getName()) : "");
		}
		// a group stays in its resource type's project
		resourceTypeCombo.setEnabled(mode == Mode.CREATE);
		if (mode == Mode.VIEW) {
			// Disables every child, labels included, so nothing can be changed in VIEW mode.
			for (org.eclipse.swt.widgets.Control control : composite.getChildren()) {
				control.setEnabled(false);
			}
		}
		// Only the name and the resource type feed isComplete, so only they get the listener.
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				setPageComplete(isComplete());
			}
		};
		nameText.addModifyListener(listener);
		resourceTypeCombo.addModifyListener(listener);
		// Set once here because the listeners are added after the initial values and do not fire
		// for them; VIEW is complete whatever the fields hold.
		setPageComplete(mode == Mode.VIEW || isComplete());
		setControl(composite);
	}

	private boolean isComplete() {
		return getResourceGroupName().length() > 0 && getResourceType() != null;
	}

	private static Text createText(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	/**
	 * SWT's Text.setText rejects null, so absent group values become empty strings.
	 */
	private static String valueOf(String value) {
		return value != null ? value : "";
	}

	public String getResourceGroupName() {
		return nameText.getText().trim();
	}

	public ResourceType getResourceType() {
		int index = resourceTypeCombo.getSelectionIndex();
		return index < 0 ? null : resourceTypes.get(index);
	}

	public String getFunctionalType() {
		return functionalTypeText.getText();
	}

	public boolean isAllocationStyleInternal() {
		return internalButton.getSelection();
	}

	public String getAllocationStrategy() {
		return allocationStrategyText.getText();
	}

	public String getImageFile() {
		return imageFileText.getText().trim();
	}

	public boolean isClearCurrentImage() {
		// The check box is null in CREATE mode, which reads as false.
		return clearImageButton != null && clearImageButton.getSelection();
	}

	/** a key of the typed name, or null when none is typed */
	public ProtectionKey getProtectionKey() {
		// A blank or whitespace-only entry yields null; otherwise a new key carrying only the
		// trimmed name is returned.
		String name = protectionKeyText.getText().trim();
		if (name.length() == 0) {
			return null;
		}
		ProtectionKey key = new ProtectionKey();
		key.setName(name);
		return key;
	}
}
