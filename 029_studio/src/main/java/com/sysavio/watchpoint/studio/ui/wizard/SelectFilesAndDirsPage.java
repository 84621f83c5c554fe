/*
 * Provides a wizard page where the user builds a list of file paths and, optionally, folder paths.
 * createControl lays out a label, a multi-select list and a row of buttons in a FormLayout. The
 * buttons open native file or folder dialogs and append the chosen paths to the list, or remove
 * the selected entries. The label text must be set before createControl because it is copied into
 * the widget then, while filter extensions are read each time the file dialog opens. getItems
 * reads the list widget, so it is only usable after createControl has run.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import java.io.File;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;

public class SelectFilesAndDirsPage extends WizardPage {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	private String[] filterExtensions;

	/**
	 * When false, no Add Folder button is created, so only files can be added.
	 */
	private boolean dirsAllowed;

	private String labelText;

	/**
	 * Holds the chosen paths in the order they were added; it is created in
	 * createFilesAndDirsControl and is null before that.
	 */
	private List listBox;

	public SelectFilesAndDirsPage(String pageName, boolean dirsAllowed) {
		super(pageName);

		this.dirsAllowed = dirsAllowed;

		// Normalizes the label to the empty string so the Label widget is never given null.
		setLabel(null);
	}

	public void setFilterExtensions(String[] filterExtensions) {
		// Patterns handed unchanged to the file dialog; null means no filter is set on it.
		this.filterExtensions = filterExtensions;
	}

	public String[] getFilterExtensions() {
		return filterExtensions;
	}

	public void setLabel(String label) {
		// A null label is stored as the empty string, so getLabel never returns null.
		labelText = label != null ? label : EMPTY_STRING;
	}

	public String getLabel() {
		return labelText;
	}

	public String[] getItems() {
		// Returns the list contents at call time; duplicates are kept because the add handlers
		// never check for existing entries.
		return listBox.getItems();
	}

	/**
	 * Creates the top level control for this dialog page under the given parent
	 * composite.
	 * 
	 * @param parent
	 *            the parent composite
	 */
	public void createControl(Composite parent) {
		// Create the top level composite for the page.
		initializeDialogUnits(parent);

		Composite composite = createClientArea(parent);

		// Create the file and dir composite.
		createFilesAndDirsControl(composite);

		// Registers the composite as this page's control; the wizard shows this control for the
		// page.
		setControl(composite);

		// Runs after all widgets exist so the dialog font reaches every child.
		Dialog.applyDialogFont(composite);
	}

	/**
	 * Creates a new composite
	 */
	private Composite createClientArea(Composite parent) {
		// Create composite to contain the page widgets
		Composite composite = new Composite(parent, SWT.NONE);

		// Zero margins let the child widgets sit flush with the page edges.
		FormLayout layout = new FormLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);

		return composite;
	}

	/**
	 * Creates the label, the list of selected paths and the add / remove buttons.
	 */
	private void createFilesAndDirsControl(Composite parent) {
		// Create label
		Label label = new Label(parent, SWT.NONE);
		// The text is copied once here; later setLabel calls do not update the widget.
		label.setText(labelText);

		// SWT.MULTI lets Remove delete several selected entries at once.
		listBox = new List(parent, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);

		Button addFilesButton = new Button(parent, SWT.PUSH);
		addFilesButton.setText("Add Files");
		addFilesButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Each returned path is appended; an empty array adds nothing.
				for (String filePath : getFilePathsFromUser()) {
					listBox.add(filePath);
				}
			}
		});

		Button addDirButton = null;
		if (dirsAllowed) {
			addDirButton = new Button(parent, SWT.PUSH);
			addDirButton.setText("Add Folder");
			addDirButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					String dirPath = getDirPathFormUser();

					// Skips a null result from a cancelled folder dialog and any blank path.
					if (dirPath != null && dirPath.trim().length() > 0) {
						listBox.add(dirPath);
					}
				}
			});
		}

		Button removeButton = new Button(parent, SWT.PUSH);
		removeButton.setText("Remove");
		removeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Removes all selected indices in one call; with no selection the index array is
				// empty and nothing changes.
				listBox.remove(listBox.getSelectionIndices());
			}
		});

		// Layout label widget
		FormData labelFD = new FormData();
		labelFD.left = new FormAttachment(0);
		label.setLayoutData(labelFD);

		// Layout listBox widget
		FormData listBoxFD = new FormData();
		// The list is stretched between the label and the button row: 10 px below the label, 10 px
		// short of the right edge and 10 px above Add Files, so it takes all remaining height.
		listBoxFD.top = new FormAttachment(label, 10);
		listBoxFD.left = new FormAttachment(0);
		listBoxFD.right = new FormAttachment(100, -10);
		listBoxFD.bottom = new FormAttachment(addFilesButton, -10);
		listBox.setLayoutData(listBoxFD);

		// Layout add files button widget
		FormData addFileButtonFD = new FormData();
		// The buttons are pinned to the bottom edge and chained left to right.
		addFileButtonFD.bottom = new FormAttachment(100);
		addFileButtonFD.left = new FormAttachment(0);
		addFilesButton.setLayoutData(addFileButtonFD);

		// Layout add dir button widget
		if (addDirButton != null) {
			FormData addDirButtonFD = new FormData();
			addDirButtonFD.bottom = new FormAttachment(100);
			addDirButtonFD.left = new FormAttachment(addFilesButton, 5);
			addDirButton.setLayoutData(addDirButtonFD);
		}

		// Layout remove button widget
		FormData removeButtonFD = new FormData();
		removeButtonFD.bottom = new FormAttachment(100);
		// Remove follows the last add button: 5 px right of Add Folder when it exists, otherwise 5
		// px right of Add Files.
		removeButtonFD.left = new FormAttachment(addDirButton != null ? addDirButton : addFilesButton, 5);
		removeButton.setLayoutData(removeButtonFD);
	}

	private String[] getFilePathsFromUser() {
		// The dialog is system modal and parented on the active shell.
		FileDialog fileDialog = new FileDialog(Display.getCurrent().getActiveShell(), SWT.MULTI
				| SWT.SYSTEM_MODAL);
		fileDialog.setText("Select File(s)");

		if (filterExtensions != null) {
			fileDialog.setFilterExtensions(filterExtensions);
		}

		fileDialog.open();

		// Each chosen name is joined to the dialog's folder; for example folder /tmp with names
		// a.class and b.class gives /tmp/a.class and /tmp/b.class on a system whose separator is a
		// slash.
		String[] filePaths = new String[fileDialog.getFileNames().length];
		int index = 0;
		for (String fileName : fileDialog.getFileNames()) {
			filePaths[index++] = fileDialog.getFilterPath() + File.separator + fileName;
		}

		return filePaths;
	}

	private String getDirPathFormUser() {
		DirectoryDialog dirDialog = new DirectoryDialog(Display.getCurrent().getActiveShell(),
				SWT.SYSTEM_MODAL);
		dirDialog.setText("Select Folder");

		// Returns the chosen folder path, or null when the dialog is cancelled.
		return dirDialog.open();
	}
}
