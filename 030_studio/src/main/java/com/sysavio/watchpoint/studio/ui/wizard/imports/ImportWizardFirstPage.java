/*
 * Picks the folder to import from and loads its items through the given data provider. The folder
 * lives in an editable combo that lists folders remembered in the dialog settings. A base
 * directory set before the combo exists is kept in a field and used as the starting text. Every
 * change to the combo runs validate(), which completes the page only for an existing folder.
 * saveSettings puts the chosen folder first among the remembered ones.
 */
package com.sysavio.watchpoint.studio.ui.wizard.imports;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.imports.ImportDataProvider;
import com.sysavio.watchpoint.studio.ui.wizard.AbstractWizardPage;

import java.io.File;
import java.util.Collection;
import java.util.Collections;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Label;

/**
 * The first page of an import: the folder to import from. The page remembers the folders used
 * before (in the wizard's dialog settings) and loads the items of the chosen folder through the
 * import's data provider, for the list page that follows.
 */
public class ImportWizardFirstPage extends AbstractWizardPage {

	private static final String SETTINGS_DIRECTORIES = "importDirectories";

	/**
	 * The most folders kept, the chosen one included.
	 */
	private static final int MAX_REMEMBERED = 10;

	private final ImportDataProvider provider;

	private Combo directoryCombo;

	/**
	 * Holds the folder until the combo exists, and after the combo is disposed; while the combo is
	 * alive its text is used instead.
	 */
	private String baseDirectory;

	public ImportWizardFirstPage(String pageName, ImportDataProvider provider) {
		super(pageName);
		this.provider = provider;
		setTitle("Import");
		setMessage("Select the folder to import from");
	}

	public ImportDataProvider getProvider() {
		return provider;
	}

	/** The folder chosen on the page. */
	public String getBaseDirectory() {
		// Reads the live combo text while the control exists, otherwise the stored field, which
		// may be null.
		return directoryCombo != null && !directoryCombo.isDisposed() ? directoryCombo.getText().trim() : baseDirectory;
	}

	public void setBaseDirectory(String baseDirectory) {
		this.baseDirectory = baseDirectory;
		if (directoryCombo != null && !directoryCombo.isDisposed()) {
			directoryCombo.setText(baseDirectory == null ? "" : baseDirectory);
		}
	}

	/** The items of the folder that can be imported; none when the folder cannot be read. */
	public Collection<? extends IWatchPointDTO> loadModel(String location) {
		// A null path or one that is not a directory gives an empty list without calling the
		// provider.
		if (location == null || !new File(location).isDirectory()) {
			return Collections.emptyList();
		}
		// The location has to be set on the provider before getItems, which reads from it.
		provider.setImportLocation(location);
		return provider.getItems();
	}

	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		container.setLayout(new GridLayout(3, false));
		new Label(container, SWT.NONE).setText("Import from:");
		directoryCombo = new Combo(container, SWT.DROP_DOWN);
		directoryCombo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The listener is added before the starting text is set, so setting that text also runs
		// validate.
		directoryCombo.addModifyListener(e -> validate());
		Button browse = new Button(container, SWT.PUSH);
		browse.setText("Browse...");
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(getShell());
				// Opens the dialog at the folder typed so far.
				dialog.setFilterPath(getBaseDirectory());
				String chosen = dialog.open();
				if (chosen != null) {
					directoryCombo.setText(chosen);
				}
			}
		});
		IDialogSettings settings = getDialogSettings();
		String[] remembered = settings == null ? null : settings.getArray(SETTINGS_DIRECTORIES);
		if (remembered != null) {
			directoryCombo.setItems(remembered);
		}
		// A preset base directory wins over the remembered folders; otherwise the most recent
		// remembered folder, at index 0, is shown.
		if (baseDirectory != null) {
			directoryCombo.setText(baseDirectory);
		} else if (remembered != null && remembered.length > 0) {
			directoryCombo.setText(remembered[0]);
		}
		setControl(container);
		Dialog.applyDialogFont(container);
		// Also covers the case where no starting text was set, so the listener never ran: the page
		// then starts incomplete.
		validate();
	}

	private void validate() {
		String directory = getBaseDirectory();
		// An empty field blocks the page without an error, so an empty page opens without a red
		// message.
		if (directory == null || directory.length() == 0) {
			setErrorMessage(null);
			setPageComplete(false);
		} else if (!new File(directory).isDirectory()) {
			setErrorMessage("Specified Folder does not exist");
			setPageComplete(false);
		} else {
			setErrorMessage(null);
			setPageComplete(true);
		}
	}

	/** The chosen folder goes first in the remembered ones. */
	@Override
	public void saveSettings(IDialogSettings settings) {
		// Nothing is saved when there are no settings or no folder chosen.
		if (settings == null || getBaseDirectory() == null || getBaseDirectory().length() == 0) {
			return;
		}
		java.util.List<String> directories = new java.util.ArrayList<String>();
		directories.add(getBaseDirectory());
		String[] remembered = settings.getArray(SETTINGS_DIRECTORIES);
		if (remembered != null) {
			for (String directory : remembered) {
				// Skips duplicates and stops at the limit. For example, chosen B with remembered
				// A, B, C gives B, A, C.
				if (!directories.contains(directory) && directories.size() < MAX_REMEMBERED) {
					directories.add(directory);
				}
			}
		}
		settings.put(SETTINGS_DIRECTORIES, directories.toArray(new String[directories.size()]));
	}
}
