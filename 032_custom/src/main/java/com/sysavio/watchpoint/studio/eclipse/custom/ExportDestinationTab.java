/*
 * Builds the destination section of an export page: an editable directory combo, a browse button,
 * and a check box for auto-exporting resource groups. createControl must run before initialize,
 * because initialize enables the widgets, fills the combo from saved settings and then attaches
 * the listeners. Attaching them last means filling the combo does not call pageChanged on the
 * owning page. After that, edits to the combo notify the page, and validate and getDestination
 * read the combo's trimmed text. Subclasses supply the preference store, the preference keys and
 * the message strings.
 */
package com.sysavio.watchpoint.studio.eclipse.custom;

import java.io.File;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.pde.internal.ui.PDEUIMessages;
import org.eclipse.pde.internal.ui.SWTFactory;
import org.eclipse.pde.internal.ui.util.SWTUtil;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.DirectoryDialog;

public abstract class ExportDestinationTab extends AbstractExportTab {
	public final static String PLUGINS_FOLDER_NAME = "plugins"; //$NON-NLS-1$
	public final static String SUBSYSTEMS_FOLDER_NAME = "subsystems"; //$NON-NLS-1$

	protected static final String S_DESTINATION = "destination"; //$NON-NLS-1$

	protected Combo fDirectoryCombo;

	protected Button fBrowseDirectory;

	protected Button autoExportGroups;

	public ExportDestinationTab(BaseExportWizardPage baseExportWizardPage) {
		super(baseExportWizardPage);
	}

	public Control createControl(Composite parent) {

		Composite composite = SWTFactory.createComposite(parent, 2, 1, GridData.FILL_HORIZONTAL);

		// Path widget
		fDirectoryCombo = SWTFactory.createCombo(composite, SWT.BORDER, 1, null);
		((GridData) fDirectoryCombo.getLayoutData()).horizontalIndent = 15;
		fBrowseDirectory = SWTFactory.createPushButton(composite, PDEUIMessages.ExportWizard_browse, null);
		SWTUtil.setButtonDimensionHint(fBrowseDirectory);

		IPreferenceStore prefs = getIPreferenceStore();
		// The check box starts in the state stored under a subclass-supplied preference key; it
		// spans both grid columns.
		boolean exportRG = prefs.getBoolean(getAutoExportResourceGroupsString());
		autoExportGroups = SWTFactory.createCheckButton(composite, 
				getExportPageAutoExportResourceGroupsString(), null, 
				exportRG, 2);
		SWTUtil.setButtonDimensionHint(autoExportGroups);
		return composite;
	}

	/* 
	 * Initialize the page.
	 */
	public void initialize(IDialogSettings settings) {
		
		updateExportType();
		initializeCombo(settings, S_DESTINATION, fDirectoryCombo);
		hookListeners();
		
	}

	/**
	 * Builds a default path from the export directory preference. For example, "C:\export" on
	 * Windows becomes "C:\export\plugins\subsystems\". A null or empty preference yields ""
	 * unchanged.
	 */
	private String getSuggestedLocation() {
		IPreferenceStore prefs = getIPreferenceStore();
        String suggestedName = prefs.getString(getExportDirString());
        
        if (suggestedName == null || suggestedName.equals(""))
        	suggestedName = "";
        else
        {
        	suggestedName = suggestedName.trim();
        	if (!suggestedName.endsWith(File.separator))
        	{
        		suggestedName += File.separator;
        	}
        	suggestedName += PLUGINS_FOLDER_NAME + File.separator + SUBSYSTEMS_FOLDER_NAME + File.separator;
        }
               
		return suggestedName;
	}

	@Override
	protected void initializeCombo(IDialogSettings settings, String key, Combo combo) {
		super.initializeCombo(settings, key, combo);
		// Blank or invalid saved text is replaced by the suggestion, which may itself be "" when
		// no export directory preference is set.
		String suggestedLocation = getSuggestedLocation();
		
		//Make sure the entry is valid, if not, overwrite.
		if (!isValidLocation(combo.getText().trim()) || combo.getText().trim().isEmpty())
		{
			combo.setText(suggestedLocation);
		}
		//Append to history if need be
		boolean found = false;		
		// The suggestion is compared by exact string equality, so it enters the history at most
		// once per initialization.
		for (String item : combo.getItems())
			if (item.equals(suggestedLocation))
				found = true;
		if (!found)
		{
			combo.add(suggestedLocation);
			combo.setText(combo.getText()); //Set selected and correct cases automaticaly.
		}
		
	}
	
	protected void updateExportType() {
			fDirectoryCombo.setEnabled(true);
			fBrowseDirectory.setEnabled(true);
	}

	protected void hookListeners() {
		fDirectoryCombo.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				fPage.pageChanged();
			}});
		
		fBrowseDirectory.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				chooseDestination(fDirectoryCombo);
			}});

	}

	private void chooseDestination(Combo combo) {
		// The dialog opens at the current combo text, or at the workspace root location when that
		// text is blank.
		DirectoryDialog dialog = new DirectoryDialog(fPage.getShell(), SWT.SAVE);
		String path = combo.getText();
		if (path.trim().length() == 0) {
			path = ResourcesPlugin.getWorkspace().getRoot().getLocation().toString();
		}
		dialog.setFilterPath(path);
		dialog.setText(PDEUIMessages.ExportWizard_dialog_title);
		dialog.setMessage(PDEUIMessages.ExportWizard_dialog_message);
		String res = dialog.open();
		if (res != null) {
			// A chosen path goes to the top of the history only if it is not already listed, and
			// is then selected. Cancelling returns null and leaves the combo as it was.
			if (combo.indexOf(res) == -1) {
				combo.add(res, 0);
			}
			combo.setText(res);
		}
	}

	/**
	 * Only the directory combo is saved here; the check box state is not written to these
	 * settings.
	 */
	public void saveSettings(IDialogSettings settings) {
		saveCombo(settings, S_DESTINATION, fDirectoryCombo);
	}

	/**
	 * Returns null when the destination is acceptable, otherwise an error message. The blank check
	 * comes first, so an empty combo reports "no directory" rather than "invalid".
	 */
	public String validate() {
		if (fDirectoryCombo.getText().trim().length() == 0)
			return PDEUIMessages.ExportWizard_status_nodirectory;
		if (!isValidLocation(fDirectoryCombo.getText().trim()))
			return getInvaliddirectoryString();
		return null;
	}

	/**
	 * Relative text is resolved against the process working directory by File.getAbsolutePath.
	 */
	public String getDestination() {

		File dir = new File(fDirectoryCombo.getText().trim());
		return dir.getAbsolutePath();
	}

	public boolean getAutoExportGroups(){
		return autoExportGroups.getSelection();
	}
	
	abstract protected IPreferenceStore getIPreferenceStore();

	abstract protected String getAutoExportResourceGroupsString();
	
	abstract protected String getExportPageAutoExportResourceGroupsString();
	
	abstract protected String getInvaliddirectoryString();
	
	abstract protected String getExportDirString();
}
