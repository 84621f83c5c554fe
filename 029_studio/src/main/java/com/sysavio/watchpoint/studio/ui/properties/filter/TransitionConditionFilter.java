/*
 * Selects transitions leaving a Decision node: the element must be a Transition whose source is a
 * Decision, and all other elements are rejected.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

public class TransitionConditionFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		if (!(modelElement instanceof Transition))
			return false;

		Transition transition = (Transition) modelElement;

		return transition.getSource() instanceof Decision;
	}

}
