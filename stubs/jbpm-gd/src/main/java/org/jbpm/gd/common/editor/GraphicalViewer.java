/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.draw2d.FigureCanvas;
import org.eclipse.gef.editparts.ScalableFreeformRootEditPart;
import org.eclipse.gef.ui.parts.ScrollingGraphicalViewer;
import org.eclipse.swt.widgets.Composite;

/** the diagram viewer of an editor: a scrolling GEF viewer on the editor's edit domain and command stack */
public abstract class GraphicalViewer extends ScrollingGraphicalViewer {

	private final Editor editor;

	public GraphicalViewer(Editor editor) {
		this.editor = editor;
	}

	public Editor getEditor() {
		return editor;
	}

	public void initControl(Composite parent) {
		createControl(parent);
		setRootEditPart(new ScalableFreeformRootEditPart());
		initEditPartFactory();
		setEditDomain(editor.getEditDomain());
		getControl().setBackground(ColorConstants.listBackground);
	}

	public FigureCanvas getFigureCanvas() {
		return (FigureCanvas) getControl();
	}

	/** sets the edit part factory of the diagram */
	protected abstract void initEditPartFactory();
}

