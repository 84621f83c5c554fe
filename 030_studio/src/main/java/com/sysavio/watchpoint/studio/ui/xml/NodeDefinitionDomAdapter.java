package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.AbstractNode;
import org.w3c.dom.Node;

/**
 * The adapter of a node definition element: its node element (the auto-task of a message, the
 * super-state of a group) becomes the definition's node; its other children bind as usual.
 */
public class NodeDefinitionDomAdapter extends XmlAdapter
{
	@Override
	protected void addChild(SemanticElement parent, Node child) {
		if (parent instanceof NodeDefinition && ((NodeDefinition) parent).getNode() == null) {
			SemanticElement element = createSemanticElementFor(child);
			if (element instanceof AbstractNode) {
				((NodeDefinition) parent).setNode((AbstractNode) element);
				return;
			}
		}
		super.addChild(parent, child);
	}

	/** the nodes added to or removed from a super state definition are its super state's: that element's adapter writes them */
	@Override
	public void propertyChange(PropertyChangeEvent event) {
		if ("nodeElementAdd".equals(event.getPropertyName()) || "nodeElementRemove".equals(event.getPropertyName())) {
			return;
		}
		super.propertyChange(event);
	}
}
