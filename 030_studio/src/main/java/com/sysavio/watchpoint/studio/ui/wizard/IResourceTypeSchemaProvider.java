package com.sysavio.watchpoint.studio.ui.wizard;

import org.eclipse.swt.widgets.Shell;

/**
 * Used by Resource Type forms to provide a schema file path.
 */
public interface IResourceTypeSchemaProvider {
    /**
     * Provide a schema file path. A shell should be provided for UI to occur on. May return 
     * null.
     * 
     * @param shell - the shell to do UI on
     * @return the path to the file object, or null if there is no selection.
     */
    String getSchemaFilePath(Shell shell);
}
