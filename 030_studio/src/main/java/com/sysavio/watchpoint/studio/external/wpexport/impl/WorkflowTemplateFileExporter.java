package com.sysavio.watchpoint.studio.external.wpexport.impl;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.preferences.PreferenceConstants;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.io.File;
import java.util.Map;

/**
 * Exports a template in the form the workflow engine deploys: the template after the export post-processing
 * (expressions converted, super state names fixed, node definitions unwrapped) and its diagram, written as
 * NAME.jpdl and NAME.gpd into a folder named after the template. The folder is made under the export folder of
 * the input attributes (EXPORT_FOLDER_PATH), else under the studio's export directory preference; with neither,
 * the template is only post-processed.
 */
public class WorkflowTemplateFileExporter extends WorkflowTemplateExporter {

	public Map<String, Object> export(WorkflowTemplateDTO template, Map<String, Object> inputAttributes)
			throws ExportFailureException {
		Map<String, Object> model = createWorkflowTemplate(template.getXml().replaceAll("\r", ""));
		postProcess((WorkflowTemplate) SemanticElementUtil.getSemanticElement(model));
		String exportFolder = getExportFolder(inputAttributes);
		if (exportFolder == null || exportFolder.trim().length() == 0) {
			return model;
		}
		File folder = new File(exportFolder, template.getName());
		try {
			folder.mkdirs();
			FileUtil.writeDocument(SemanticElementUtil.getAdapter(model).getNode().getOwnerDocument(),
					new File(folder, template.getName() + WatchPointPluginConstants.JPDL_EXTENSION).getPath());
			if (template.getGpd() != null) {
				FileUtil.writeXml(template.getGpd(),
						new File(folder, template.getName() + WatchPointPluginConstants.GPD_EXTENSION).getPath());
			}
		} catch (Exception e) {
			throw new ExportFailureException("Failed to write the template " + template.getName() + " to " + folder, e);
		}
		return model;
	}

	private static String getExportFolder(Map<String, Object> inputAttributes) {
		Object folder = inputAttributes != null ? inputAttributes.get(ExporterInputAttributes.EXPORT_FOLDER_PATH) : null;
		if (folder != null) {
			return folder.toString();
		}
		WatchPointStudioPlugin plugin = (WatchPointStudioPlugin) WatchPointStudioPlugin.getDefault();
		return plugin != null ? plugin.getPreferenceStore().getString(PreferenceConstants.EXPORT_DIR) : null;
	}
}
