package com.sysavio.watchpoint.studio.debugger.util;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * Helpers of the debugger's launch tabs.
 */
public class DebuggerUtils {

	private static final Logger logger = Logger.getLogger(DebuggerUtils.class);

	/**
	 * Parses the template at a workspace path (such as "/project/template/processdefinition.xml").
	 * Returns null when the path names no file or the file is not a valid template.
	 */
	public static WorkflowTemplate parseWorkspaceTemplate(String templatePath) {
		try {
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(templatePath));
			if (!file.exists()) {
				return null;
			}
			String xml = new String(FileUtil.readFile(file.getContents()), file.getCharset());
			return SemanticElementUtil.createWorkflowTemplate(xml);
		} catch (Exception e) {
			logger.debug("Template could not be parsed: " + templatePath, e);
			return null;
		}
	}
}
