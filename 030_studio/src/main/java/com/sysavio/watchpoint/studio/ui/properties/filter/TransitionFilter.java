package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Selects a transition (its condition) for its property section.
 */
public class TransitionFilter extends WPPropertyFilter {

	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof org.jbpm.gd.jpdl.model.Transition;
	}
}
