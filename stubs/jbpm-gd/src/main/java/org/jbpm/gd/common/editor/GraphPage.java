/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.gef.AccessibleEditPart;
import org.eclipse.gef.ui.palette.PaletteViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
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

	/** the palette at the left of the diagram */
	public void createPartControl(Composite parent) {
		SashForm form = new SashForm(parent, SWT.HORIZONTAL);
		PaletteViewer palette = new PaletteViewer() {
			// GEF 3.2 checks these with JFace's org.eclipse.jface.util.Assert, which today's JFace no longer has:
			// the palette's parts stay out of the accessibility support
			public void registerAccessibleEditPart(AccessibleEditPart part) {
			}

			public void unregisterAccessibleEditPart(AccessibleEditPart part) {
			}
		};
		palette.createControl(form);
		editor.getEditDomain().setPaletteViewer(palette);
		editor.getEditDomain().setPaletteRoot(new DiagramPalette(editor));
		GraphicalViewer viewer = editor.getGraphicalViewer();
		viewer.initControl(form);
		form.setWeights(new int[] { 1, 5 });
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

