/*
 * Opens a double-clicked resource type or node definition in the editor that fits it. The
 * selection's first element picks the editor ID, and open() turns the element's path into a
 * workspace file and hands it to the IDE.
 */
package com.sysavio.watchpoint.studio.ui.view.resourcetype.actions;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Opens what is double-clicked in the Project Explorer's resource type content: a resource type in the resource
 * type editor, a node definition in the node definition editor.
 */
public class ProjectExplorerDoubleClickListener implements IDoubleClickListener {

    private static final String RESOURCE_TYPE_EDITOR_ID = "com.sysavio.watchpoint.studio.ui.editor.ResourceTypeEditor";
    private static final String NODE_DEFINITION_EDITOR_ID = "com.sysavio.jpdl.nodedefinitioneditor";

    /**
     * Only the first element counts when several are selected; any other element type, or a
     * selection that is not structured, does nothing.
     */
    public void doubleClick(DoubleClickEvent event) {
        if (!(event.getSelection() instanceof IStructuredSelection)) {
            return;
        }
        Object element = ((IStructuredSelection) event.getSelection()).getFirstElement();
        if (element instanceof ResourceType) {
            open(((ResourceType) element).getPath(), RESOURCE_TYPE_EDITOR_ID);
        } else if (element instanceof NodeDefinitionDTO) {
            open(((NodeDefinitionDTO) element).getPath(), NODE_DEFINITION_EDITOR_ID);
        }
    }

    /**
     * The path is read as a full workspace path, such as "/Project/file", and resolved against the
     * workspace root; a null path or a file that does not exist is ignored silently.
     */
    private void open(String path, String editorId) {
        if (path == null) {
            return;
        }
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path));
        if (!file.exists()) {
            return;
        }
        try {
            // Opens the file on the active page and activates the editor; PartInitException is
            // caught and reported with the path, so the double-click never throws.
            IDE.openEditor(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage(), new FileEditorInput(file),
                    editorId, true);
        } catch (PartInitException e) {
            Utility.reportError("Failed to open " + path + ".", e);
        }
    }
}

