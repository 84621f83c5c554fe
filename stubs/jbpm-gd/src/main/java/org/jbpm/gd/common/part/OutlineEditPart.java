/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.part;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.eclipse.gef.editparts.AbstractTreeEditPart;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/** a tree item of the outline for a semantic element */
public class OutlineEditPart extends AbstractTreeEditPart {

	public OutlineEditPart(Object model) {
		setModel(model);
	}

	protected String getText() {
		Object model = getModel();
		if (model instanceof NamedElement && ((NamedElement) model).getName() != null) {
			return ((NamedElement) model).getName();
		}
		return model instanceof SemanticElement ? ((SemanticElement) model).getLabel() : String.valueOf(model);
	}

	protected List getModelChildren() {
		List<Object> children = new ArrayList<Object>();
		if (getModel() instanceof NodeElementContainer) {
			children.addAll(Arrays.asList(((NodeElementContainer) getModel()).getNodeElements()));
		}
		return children;
	}
}

