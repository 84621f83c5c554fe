/*
 * Keeps the duration and taskDuration XML attributes of an automatic task node in step with its
 * model object and leaves every other attribute to the inherited task-node handling. Model-to-XML
 * goes through propertyChange and the no-argument initialize, which write model values as
 * attributes. XML-to-model goes through initialize(SemanticElement) and doModelUpdate, which copy
 * attribute values into the model. Every path casts the semantic element to AutomaticTaskNode, so
 * the adapter must only be attached to such nodes.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;

import java.beans.PropertyChangeEvent;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.xml.XmlAdapter;

public class AutomaticTaskNodeDomAdapter extends AbstractTaskNodeDomAdapter {
	@Override
	public void initialize(SemanticElement jpdlElement) {
		// The superclass loads the inherited attributes first; the two duration attributes are
		// then copied on top.
		super.initialize(jpdlElement);

		AutomaticTaskNode autoTaskNode = (AutomaticTaskNode) jpdlElement;
		
		autoTaskNode.setDuration(getAttribute("duration"));
		autoTaskNode.setTaskDuration(getAttribute("taskDuration"));
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Property names other than these two fall through to the superclass.
		if ("duration".equals(evt.getPropertyName())) {
			setAttribute("duration", (String) evt.getNewValue());
		} else if ("taskDuration".equals(evt.getPropertyName())) {
			setAttribute("taskDuration", (String) evt.getNewValue());
		} else {
			super.propertyChange(evt);
		}
	}

	/*
	 * Node adds */

	@Override
	protected void doModelAdd(XmlAdapter child) {
		// Delegates only; child additions need nothing extra for this node.
		super.doModelAdd(child);
	}

	/*
	 * Node removes */

	@Override
	protected void doModelRemove(XmlAdapter child) {
		super.doModelRemove(child);
	}

	/*
	 * Attribute updates */

	@Override
	protected void doModelUpdate(String name, String newValue) {
		// Called for attribute edits made on the XML side, and copies them into the model.
		AutomaticTaskNode node = (AutomaticTaskNode) getSemanticElement();

		if ("duration".equals(name)) {
			node.setDuration(newValue);
		} else if ("taskDuration".equals(name)) {
			node.setTaskDuration(newValue);
		} else {
			super.doModelUpdate(name, newValue);
		}
	}

	@Override
	protected void initialize() {
		super.initialize();

		// With no semantic element attached yet, no attributes are written.
		if (getSemanticElement() != null) {
			AutomaticTaskNode autoTaskNode = (AutomaticTaskNode) getSemanticElement();
			
			setAttribute("duration", autoTaskNode.getDuration());
			setAttribute("taskDuration", autoTaskNode.getTaskDuration());
		}
	}
}
