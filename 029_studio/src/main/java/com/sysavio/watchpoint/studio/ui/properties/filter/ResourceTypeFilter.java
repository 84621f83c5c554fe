/*
 * Selects only elements implementing IResourceTypeElement; the container plays no part in the
 * test.
 */
package com.sysavio.watchpoint.studio.ui.properties.filter;

import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;

import org.jbpm.gd.common.model.SemanticElement;

public class ResourceTypeFilter extends WPPropertyFilter {

	@Override
	protected boolean selectModelElement(SemanticElement modelElement) {
		return modelElement instanceof IResourceTypeElement;
	}

}
