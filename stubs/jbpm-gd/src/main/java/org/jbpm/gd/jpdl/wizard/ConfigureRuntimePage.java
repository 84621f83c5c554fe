/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.wizard;

import java.io.File;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

/**
 * A wizard page that names a jBPM runtime and finds its folder; the subclass gives the texts. A folder is a runtime
 * when it (or its lib folder) holds a jbpm jar.
 */
public class ConfigureRuntimePage extends WizardPage {

	private Text nameText;
	private Text locationText;

	public ConfigureRuntimePage(String title) {
		super("configureRuntimePage");
		setTitle(title);
	}

	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		Link link = new Link(composite, SWT.NONE);
		setDownloadJbpmRuntimeLinkText(link);
		link.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				Program.launch(getDownloadJbpmRuntimeLinkUrl());
			}
		});
		Group group = new Group(composite, SWT.NONE);
		setLocateJbpmRuntimeGroupText(group);
		group.setLayout(new GridLayout(3, false));
		group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(group, SWT.NONE).setText("Name:");
		nameText = new Text(group, SWT.BORDER);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		new Label(group, SWT.NONE);
		new Label(group, SWT.NONE).setText("Location:");
		locationText = new Text(group, SWT.BORDER);
		locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button browse = new Button(group, SWT.PUSH);
		browse.setText("Search...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String folder = new DirectoryDialog(getShell()).open();
				if (folder != null) {
					locationText.setText(folder);
				}
			}
		});
		ModifyListener listener = new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validate();
			}
		};
		nameText.addModifyListener(listener);
		locationText.addModifyListener(listener);
		setControl(composite);
		validate();
	}

	private void validate() {
		String message = null;
		File location = new File(locationText.getText().trim());
		if (nameText.getText().trim().length() == 0) {
			message = getEnterNameMessage();
		} else if (locationText.getText().trim().length() == 0) {
			message = getEnterLocationMsg();
		} else if (!location.isDirectory()) {
			setErrorMessage(getUnexistingLocationMsg());
			setPageComplete(false);
			return;
		} else if (!isRuntime(location)) {
			setErrorMessage(getInvalidLocationMsg());
			setPageComplete(false);
			return;
		}
		setErrorMessage(null);
		setMessage(message != null ? message : getContinueMsg());
		setPageComplete(message == null);
	}

	private static boolean isRuntime(File location) {
		for (File folder : new File[] { location, new File(location, "lib") }) {
			String[] names = folder.list();
			if (names != null) {
				for (String name : names) {
					if (name.startsWith("jbpm") && name.endsWith(".jar")) {
						return true;
					}
				}
			}
		}
		return false;
	}

	public String getRuntimeName() {
		return nameText.getText().trim();
	}

	public String getRuntimeLocation() {
		return locationText.getText().trim();
	}

	protected void setDownloadJbpmRuntimeLinkText(Link link) {
		link.setText("");
	}

	protected String getDownloadJbpmRuntimeLinkUrl() {
		return "";
	}

	protected void setLocateJbpmRuntimeGroupText(Group group) {
		group.setText("");
	}

	protected String getEnterNameMessage() {
		return "";
	}

	protected String getEnterLocationMsg() {
		return "";
	}

	protected String getContinueMsg() {
		return "";
	}

	protected String getUnexistingLocationMsg() {
		return "";
	}

	protected String getInvalidLocationMsg() {
		return "";
	}
}

