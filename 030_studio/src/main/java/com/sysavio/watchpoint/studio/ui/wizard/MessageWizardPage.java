/*
 * Collects a message's name, description, direction, UID choice, timeout and request element for
 * the message wizard. createControl builds the widgets, and the getters then read them when the
 * page is used. Values given earlier, the combo items and the resource type's system ID, are
 * stored in fields so that createControl can apply them. getMessageObject turns the name,
 * description, direction and UID choice into a new Message.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.Message;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * The page of the message wizard: the message's name, description and direction, its UID (generated, or typed),
 * its timeout and, for requests, the schema element that it sends.
 */
public class MessageWizardPage extends WizardPage {

	private Text nameText;
	private Text descriptionText;
	private Button incomingButton;
	private Button generateUidButton;
	private Text uidText;
	private Text timeoutText;
	private Combo requestElementCombo;
	/**
	 * Holds the items until the combo exists; it starts empty so that createControl never passes
	 * null to setItems.
	 */
	private String[] comboElements = new String[0];
	/**
	 * Read only while createControl builds the UID checkbox label, so setRtSystemId must come
	 * before createControl to show up.
	 */
	private String rtSystemId;

	public MessageWizardPage() {
		super("messageWizardPage");
		setTitle("Message");
		setDescription("Define a message of the resource type.");
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		// Two columns: every label is followed by its control. The UID field's empty label keeps
		// it in the second column, under the checkbox.
		composite.setLayout(new GridLayout(2, false));
		nameText = createText(composite, "Name:");
		descriptionText = createText(composite, "Description:");
		new Label(composite, SWT.NONE).setText("Direction:");
		incomingButton = new Button(composite, SWT.CHECK);
		incomingButton.setText("Incoming (sent by the resource to the workflow)");
		new Label(composite, SWT.NONE).setText("UID:");
		generateUidButton = new Button(composite, SWT.CHECK);
		generateUidButton.setText("Generate the UID" + (rtSystemId != null ? " (resource type " + rtSystemId + ")" : ""));
		// The checkbox starts ticked, so the UID field starts disabled; the listener below keeps
		// the field enabled only while generation is off.
		generateUidButton.setSelection(true);
		uidText = createText(composite, "");
		uidText.setEnabled(false);
		generateUidButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				uidText.setEnabled(!generateUidButton.getSelection());
			}
		});
		timeoutText = createText(composite, "Timeout:");
		timeoutText.setText("00:10:00");
		new Label(composite, SWT.NONE).setText("Request element:");
		requestElementCombo = new Combo(composite, SWT.READ_ONLY);
		requestElementCombo.setItems(comboElements);
		requestElementCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		setControl(composite);
	}

	private static Text createText(Composite parent, String label) {
		new Label(parent, SWT.NONE).setText(label);
		Text text = new Text(parent, SWT.BORDER);
		text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		return text;
	}

	/**
	 * Trimmed text; this getter and the others that read a text field need createControl to have
	 * run first.
	 */
	public String getMessageName() {
		return nameText.getText().trim();
	}

	/** a new message as the page describes it; without a generated UID it carries the typed one */
	public Message getMessageObject() {
		Message message = new Message();
		message.setName(getMessageName());
		message.setDescription(descriptionText.getText().trim());
		message.setIncoming(incomingButton.getSelection());
		message.setUIDGenerationRequired(generateUidButton.getSelection());
		// A typed UID is set only when generation is off; otherwise the message carries no UID,
		// only the flag.
		if (!generateUidButton.getSelection()) {
			message.setUid(uidText.getText().trim());
		}
		return message;
	}

	/** the selected schema element of the request, or null */
	public String getSelectedRequestElement() {
		// -1 stands for "no combo yet" as well as "nothing selected", so either case gives null.
		int index = requestElementCombo == null ? -1 : requestElementCombo.getSelectionIndex();
		return index < 0 ? null : requestElementCombo.getItem(index);
	}

	public String getTimeout() {
		return timeoutText.getText().trim();
	}

	/**
	 * Stored for a later createControl and, if the combo already exists, applied to it at once.
	 */
	public void setComboElements(String[] elements) {
		comboElements = elements;
		if (requestElementCombo != null) {
			requestElementCombo.setItems(elements);
		}
	}

	public void setRtSystemId(String systemId) {
		this.rtSystemId = systemId;
	}

	/**
	 * A null message clears the error and completes the page; any other message shows the error
	 * and blocks completion.
	 */
	public void updateErrorMessage(String message) {
		setErrorMessage(message);
		setPageComplete(message == null);
	}
}

