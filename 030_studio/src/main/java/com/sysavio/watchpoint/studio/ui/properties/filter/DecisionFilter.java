package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Selects a decision (its handler) for its property section.
 */
public class DecisionFilter extends WPPropertyFilter {

	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof org.jbpm.gd.jpdl.model.Decision;
	}
}
