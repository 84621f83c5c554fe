/*
 * Node element contract that lets a node hold and report the container it belongs to.
 */
package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

public interface WPNodeElement extends NodeElement {
	
	public void setParent(NodeElementContainer parent);

	public NodeElementContainer getParent();

}
