/*
 * The caller sets the fields through the setters before opening the dialog. createDialogArea then
 * copies them into the widgets, updateEnablement recomputes which widgets are enabled whenever
 * Constant is clicked, and okPressed copies the widgets back into the fields for the getters. The
 * reference check box and tree come from the base class: createControls builds them, and
 * fillAffectedMessages reads them on OK.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.ui.properties.DataType;

import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Adds or modifies a parameter of a message (a node definition) of a resource type: a variable
 * (name, data type, direction, composite key, description) or a constant (name, value). The modes
 * set by the caller lock what may not change: modifying a constant edits only its value, modifying
 * a composite key keeps it one, and a super-state has no direction. The values are read after the
 * dialog closes with OK.
 */
public class ResourceTypeMessageDialog extends ResourceTypeMessageReferencesTreeBase {

	private String messageName;
	/**
	 * These defaults suit add mode: an empty name, description and constant, and the Java type of
	 * STRING as the data type.
	 */
	private String name = "";
	private String description = "";
	private String datatype = DataType.STRING.getJavaMatchingType();
	private String constant = "";
	private boolean consButtonSelection;
	private boolean composite;
	private boolean outgoing;
	private boolean superstate;
	private boolean addMode;
	private boolean modifyVariableMode;
	private boolean modifyConstantMode;
	private boolean modifyCompKeyMode;

	private Text nameText;
	private Text descriptionText;
	private Combo datatypeCombo;
	private Text constantText;
	private Button constantButton;
	private Button compositeButton;
	private Button outgoingButton;

	public ResourceTypeMessageDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		// The title reads addMode and messageName when the shell is configured, so both must be
		// set before the dialog is opened.
		String action = addMode ? "Add" : "Modify";
		shell.setText(action + " Message Parameter" + (messageName != null ? " - " + messageName : ""));
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite container = (Composite) super.createDialogArea(parent);
		container.setLayout(new GridLayout(2, false));

		new Label(container, SWT.NONE).setText("Name:");
		nameText = new Text(container, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		nameText.setText(name);

		constantButton = new Button(container, SWT.CHECK);
		constantButton.setText("Constant");
		constantButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		// Modify-constant mode checks the box even when consButtonSelection was never set.
		constantButton.setSelection(consButtonSelection || modifyConstantMode);

		new Label(container, SWT.NONE).setText("Value:");
		constantText = new Text(container, SWT.BORDER);
		constantText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		constantText.setText(constant == null ? "" : constant);

		new Label(container, SWT.NONE).setText("Data type:");
		// Because the combo is not read-only, a data type that is not in the list can be typed.
		datatypeCombo = new Combo(container, SWT.DROP_DOWN);
		datatypeCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Because the set is a LinkedHashSet, a Java type shared by several DataTypes is listed
		// once, in the order of the enum.
		Set<String> types = new LinkedHashSet<String>();
		for (DataType type : DataType.values()) {
			types.add(type.getJavaMatchingType());
		}
		datatypeCombo.setItems(types.toArray(new String[types.size()]));
		// The null checks here and for the constant and description are needed because SWT's
		// setText rejects null.
		datatypeCombo.setText(datatype == null ? "" : datatype);

		outgoingButton = new Button(container, SWT.CHECK);
		outgoingButton.setText("Outgoing (read by the message)");
		outgoingButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		outgoingButton.setSelection(outgoing);

		compositeButton = new Button(container, SWT.CHECK);
		compositeButton.setText("Composite key");
		compositeButton.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, false, false, 2, 1));
		compositeButton.setSelection(composite);

		new Label(container, SWT.NONE).setText("Description:");
		descriptionText = new Text(container, SWT.BORDER | SWT.MULTI | SWT.WRAP | SWT.V_SCROLL);
		GridData descriptionData = new GridData(GridData.FILL_BOTH);
		descriptionData.heightHint = 60;
		descriptionText.setLayoutData(descriptionData);
		descriptionText.setText(description == null ? "" : description);

		// The listener is added and updateEnablement is called only after every widget exists,
		// since updateEnablement touches all of them.
		constantButton.addListener(SWT.Selection, e -> updateEnablement());
		createControls(container);
		updateEnablement();
		return container;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		Button preview = createButton(parent, IDialogConstants.DETAILS_ID, "Preview", false);
		preview.addListener(SWT.Selection, e -> showReferencesTree());
		// Preview is disabled when there are no references. getReferences never returns null,
		// because initReferences replaces a null map with an empty one.
		preview.setEnabled(!getReferences().isEmpty());
		// The super call adds OK and Cancel after Preview, so Preview comes first in the button
		// bar.
		super.createButtonsForButtonBar(parent);
	}

	private void updateEnablement() {
		// Example: with Constant checked, only Name (unless locked) and Value stay editable, while
		// data type, outgoing, composite and description are disabled.
		boolean isConstant = constantButton.getSelection();
		// a constant being modified stays one, a variable being modified stays one
		constantButton.setEnabled(!modifyConstantMode && !modifyVariableMode);
		nameText.setEnabled(!modifyConstantMode);
		constantText.setEnabled(isConstant);
		datatypeCombo.setEnabled(!isConstant);
		// A super-state has no direction, so outgoing stays disabled for it even for a variable.
		outgoingButton.setEnabled(!isConstant && !superstate);
		// Composite-key mode locks the composite check box so that a composite key stays one.
		compositeButton.setEnabled(!isConstant && !modifyCompKeyMode);
		descriptionText.setEnabled(!isConstant);
	}

	@Override
	protected void okPressed() {
		// Name, description and data type are trimmed, but the constant's value is kept exactly as
		// typed.
		name = nameText.getText().trim();
		description = descriptionText.getText().trim();
		datatype = datatypeCombo.getText().trim();
		constant = constantText.getText();
		consButtonSelection = constantButton.getSelection();
		composite = compositeButton.getSelection();
		outgoing = outgoingButton.getSelection();
		// The check box is read here because updateReferences otherwise keeps its initial value of
		// true.
		updateReferences = updateReferencesButton.getSelection();
		// This must run before super.okPressed closes the dialog, because it reads the check
		// states of the tree's widgets.
		fillAffectedMessages();
		super.okPressed();
	}

	public String getName() { return name; }
	/**
	 * Mapping null to an empty string keeps createDialogArea's unguarded nameText.setText safe.
	 */
	public void setName(String name) { this.name = name == null ? "" : name; }
	public String getDescription() { return description; }
	public void setDescription(String description) { this.description = description; }
	public String getDatatype() { return datatype; }
	public void setDatatype(String datatype) { this.datatype = datatype; }
	public String getConstant() { return constant; }
	public void setConstant(String constant) { this.constant = constant; }
	public boolean getConsButtonSelection() { return consButtonSelection; }
	public boolean isComposite() { return composite; }
	public void setComposite(boolean composite) { this.composite = composite; }
	public boolean isOutgoing() { return outgoing; }
	public void setOutgoing(boolean outgoing) { this.outgoing = outgoing; }
	public void setSuperstate(boolean superstate) { this.superstate = superstate; }
	public void setMessageName(String messageName) { this.messageName = messageName; }
	public void setAddMode(boolean addMode) { this.addMode = addMode; }
	public void setModifyVariableMode(boolean mode) { this.modifyVariableMode = mode; }
	public void setModifyConstantMode(boolean mode) {
		this.modifyConstantMode = mode;
		// Turning constant mode on also marks the parameter as a constant, so the box starts
		// checked.
		if (mode) {
			consButtonSelection = true;
		}
	}
	public void setModifyCompKeyMode(boolean mode) { this.modifyCompKeyMode = mode; }
}
