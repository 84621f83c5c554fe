package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Selects an assign node (its assignments) for its property section.
 */
public class AssignNodeFilter extends WPPropertyFilter {

	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof com.sysavio.watchpoint.studio.ui.model.AssignNode;
	}
}
