package com.sysavio.watchpoint.studio.ui.properties.filter;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Selects a mail node or mail action (its mail info) for its property section.
 */
public class MailElementFilter extends WPPropertyFilter {

	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof org.jbpm.gd.jpdl.model.MailElement;
	}
}
