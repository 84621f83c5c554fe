/*
 * Drives the export of one DTO through four wizard pages: an export folder, then lists of class,
 * resource and library paths. On finish it gathers the page selections into a map of named inputs
 * and hands them, with the DTO, to the subclass's export method. It then shows a success message
 * or reports the failure. The list pages are created only in addPages, so performFinish relies on
 * addPages having run first.
 */
package com.sysavio.watchpoint.studio.ui.wizard;

import com.sysavio.watchpoint.studio.dto.IWatchPointDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.wizard.Wizard;

public abstract class WPDTOExportWizard<WPO extends IWatchPointDTO> extends Wizard {

	private WPO dtoObject;

	/**
	 * <code>ExportSelectDirPage</code> object used by the wizard.
	 */
	private ExportSelectDirPage exportDirPage;

	private SelectFilesAndDirsPage classesPage;

	private SelectFilesAndDirsPage resourcesPage;

	private SelectFilesAndDirsPage librariesPage;

	public WPDTOExportWizard(WPO dtoObject) {
		this.dtoObject = dtoObject;

		// The folder page is built in the constructor; the three list pages are built in addPages.
		exportDirPage = new ExportSelectDirPage("Export Folder");
		exportDirPage.setTitle("Export Folder");
		exportDirPage.setDescription("Select the export folder");
		exportDirPage.setLabel("Folder:");
	}

	/**
	 * Subclasses do the actual export and receive the keys exportFolderPath, deleteFolderContents,
	 * classFilePathList, resourceFilePathList and jarFilePathList.
	 */
	protected abstract void export(WPO dtoObject, Map<String, Object> exportInputAttrs)
			throws ExportFailureException;

	public boolean performFinish() {
		Map<String, Object> exportInputAttrs = new HashMap<String, Object>();
		exportInputAttrs.put("exportFolderPath",
				exportDirPage.getSelectedDir());
		// deleteFolderContents is fixed to true; the wizard offers no choice for it.
		exportInputAttrs.put("deleteFolderContents", true);
		// Arrays.asList wraps each page's item array as a fixed-size list.
		exportInputAttrs.put("classFilePathList", Arrays
				.asList(classesPage.getItems()));
		exportInputAttrs.put("resourceFilePathList", Arrays
				.asList(resourcesPage.getItems()));
		exportInputAttrs.put("jarFilePathList", Arrays
				.asList(librariesPage.getItems()));

		try {
			export(dtoObject, exportInputAttrs);

			MessageDialog.openInformation(super.getShell(), "Export",
					"Export was successful.");

			return true;
		} catch (Exception e) {
			Utility.reportError("Export Failed", e);
			return false;
		}
	}

	/**
	 * Adds the wizard pages.
	 */
	public void addPages() {
		// Pages appear in the order they are added: folder, classes, resources, libraries.
		addPage(exportDirPage);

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

		// Passing false hides the folder button, so the libraries page accepts only files.
		librariesPage = new SelectFilesAndDirsPage("Libraries", false);
		librariesPage.setTitle("Libraries");
		librariesPage.setDescription("Select libraries to include in export");
		librariesPage.setLabel("Library Files:");

		addPage(librariesPage);
	}
}
