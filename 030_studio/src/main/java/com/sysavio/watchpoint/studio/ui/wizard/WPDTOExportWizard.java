/*
 * Runs a four-page export wizard for one DTO: an export folder page, then class, resource and
 * library selection pages. On finish it saves each page's settings and puts the chosen folder and
 * the three path lists into a map under fixed keys. It then calls the subclass's export. Success
 * shows a message and lets the wizard close; any exception is reported and the wizard stays open.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public abstract class WPDTOExportWizard<WPO extends IWatchPointDTO> extends Wizard
{
	private WPO dtoObject;
	
	private ExportSelectDirPage exportDirPage;
	private SelectFilesAndDirsPage classesPage;
	private SelectFilesAndDirsPage resourcesPage;
	private SelectFilesAndDirsPage librariesPage;
	

	/**
	 * The folder page is built here so its suffix can be set at once; the three file pages are
	 * created only in addPages.
	 */
	public WPDTOExportWizard(WPO dto, String name, String suffix, String title)
	{
		this.dtoObject=dto;
		this.exportDirPage = new ExportSelectDirPage(title);
		this.exportDirPage.setTitle(title);
		this.exportDirPage.setDescription("Select the export folder");
		this.exportDirPage.setSuffix(suffix);
		
		IDialogSettings rootsettings = WatchPointStudioPlugin.getDefault().getDialogSettings();
		super.setDialogSettings(getSettings(rootsettings, name));
	}

	/**
	 * Reuses the section with this name if it exists, otherwise adds one, so later wizards with
	 * the same name see the saved values.
	 */
	public IDialogSettings getSettings(IDialogSettings rootsettings, String name)
	{
		IDialogSettings settings = rootsettings.getSection(name);
		if (settings == null)
		{
			settings = rootsettings.addNewSection(name);
		}
		return settings;
	}

	@Override
	public boolean performFinish()
	{
		// Settings are saved before exporting, so the chosen values are kept even when the export
		// fails.
		saveSettings();
		Map<String, Object> exportInputAttrs = new HashMap<String, Object>();
		exportInputAttrs.put("exportFolderPath", exportDirPage.getSelectedDir());		
		// These pages exist only after addPages has run, so finishing depends on that order.
		// Arrays.asList wraps each item array in a fixed-size list.
		exportInputAttrs.put("classFilePathList", Arrays.<String>asList(classesPage.getItems()));
		exportInputAttrs.put("resourceFilePathList", Arrays.<String>asList(resourcesPage.getItems()));
		exportInputAttrs.put("jarFilePathList", Arrays.<String>asList(librariesPage.getItems()));

		
		try
		{
			export(this.dtoObject, exportInputAttrs);
			MessageDialog.openInformation(super.getShell(), "Export", "Export was successful.");
			return true;
		}
		catch (Exception x)
		{
			Utility.reportError("Export Failed", x);
			return false;
		}
	}

	@Override
	public void addPages()
	{
		addPage(this.exportDirPage);
		
		classesPage = new SelectFilesAndDirsPage("Classes", true);
		classesPage.setTitle("Classes");
		classesPage.setDescription("Select classes to include in export");
		classesPage.setLabel("Class Files and Directories:");
		addPage(classesPage);
		
		resourcesPage = new SelectFilesAndDirsPage("Resources", true);
		resourcesPage.setTitle("Resources");
		resourcesPage.setDescription("Select resources to include in export");
		resourcesPage.setLabel("Resource Files and Directories:");
		addPage(resourcesPage);
		
		librariesPage = new SelectFilesAndDirsPage("Libraries", false);
		librariesPage.setTitle("Libraries");
		librariesPage.setDescription("Select libraries to include in export");
		librariesPage.setLabel("Library Files:");
		addPage(librariesPage);
	}
	
	/**
	 * Subclasses do the real export here and signal failure by throwing, which performFinish turns
	 * into an error report.
	 */
	protected abstract void export(WPO dtoObject, Map<String, Object> exportInputAttrs) throws ExportFailureException;

	protected void saveSettings()
	{
		IDialogSettings settings = getDialogSettings();
		for (IWizardPage page : getPages())
		{
			// Only pages of this type persist anything; other pages are skipped.
			if (page instanceof AbstractWizardPage)
			{
				((AbstractWizardPage) page).saveSettings(settings);
			}
		}
	}
}
