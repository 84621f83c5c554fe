/*
 * Node base that adds a stored parent container to the library's abstract node, fulfilling the
 * WPNodeElement contract.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.AbstractNode;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public class WPAbstractNode extends AbstractNode implements WPNodeElement {
	
	protected NodeElementContainer parent;

	public void setParent(NodeElementContainer parent) {
		this.parent = parent;
	}

	public NodeElementContainer getParent() {
		return parent;
	}

}
