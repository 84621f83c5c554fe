package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Selects a manual task node (its variables) for its property section.
 */
public class ManualTaskNodeFilter extends WPPropertyFilter {

	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
	}
}
