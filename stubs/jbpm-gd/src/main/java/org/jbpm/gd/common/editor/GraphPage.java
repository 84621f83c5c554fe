/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.part.EditorPart;

/** the diagram page of an editor */
public class GraphPage extends EditorPart {

	private final Editor editor;

	public GraphPage(Editor editor) {
		this.editor = editor;
	}

	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	public void createPartControl(Composite parent) {
		GraphicalViewer viewer = editor.getGraphicalViewer();
		viewer.initControl(parent);
		viewer.setContents(editor.getRootContainer());
		editor.getSelectionSynchronizer().addViewer(viewer);
		getSite().setSelectionProvider(viewer);
	}

	public GraphicalViewer getDesignerModelViewer() {
		return editor.getGraphicalViewer();
	}

	public void setFocus() {
		if (editor.getGraphicalViewer().getControl() != null) {
			editor.getGraphicalViewer().getControl().setFocus();
		}
	}

	public void doSave(IProgressMonitor monitor) {
	}

	public void doSaveAs() {
	}

	public boolean isDirty() {
		return false;
	}

	public boolean isSaveAsAllowed() {
		return false;
	}
}

