package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.util.Utility;
import org.eclipse.gef.EditPart;
import org.eclipse.jface.viewers.IFilter;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.NotationElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * The base of the property tab filters: finds the semantic element that a selected object shows, and the template
 * or node definition (the container) of the diagram it is in, then lets the subclass decide.
 */
public abstract class WPPropertyFilter implements IFilter {

	/** the template or node definition of the diagram of the element being tested, or null */
	protected NodeElementContainer container;

	public boolean select(Object toTest) {
		SemanticElement element = null;
		container = null;
		if (toTest instanceof EditPart) {
			EditPart editPart = (EditPart) toTest;
			Object model = editPart.getModel();
			element = model instanceof NotationElement ? ((NotationElement) model).getSemanticElement()
					: model instanceof SemanticElement ? (SemanticElement) model : null;
			EditPart contents = editPart.getRoot() != null ? editPart.getRoot().getContents() : null;
			if (contents != null && contents.getModel() instanceof NotationElement) {
				SemanticElement root = ((NotationElement) contents.getModel()).getSemanticElement();
				container = root instanceof NodeElementContainer ? (NodeElementContainer) root : null;
			}
		} else if (toTest instanceof SemanticElement) {
			element = (SemanticElement) toTest;
			container = Utility.getNodeElementContainer(Utility.getActiveEditor());
		}
		return element != null && selectModelElement(element);
	}

	protected abstract boolean selectModelElement(SemanticElement modelElement);
}

