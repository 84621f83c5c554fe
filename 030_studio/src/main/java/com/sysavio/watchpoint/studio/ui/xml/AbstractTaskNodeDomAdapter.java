package com.sysavio.watchpoint.studio.ui.xml;

import org.jbpm.gd.common.xml.XmlAdapter;

/**
 * The XML binding of the task node elements (automatic, manual and assign nodes) (registered for it in plugin.xml).
 */
public class AbstractTaskNodeDomAdapter extends XmlAdapter
{
	/** the due date is the node-enter timer's, which the event children bind: the duedate attribute only mirrors it */
	@Override
	protected void doModelUpdate(String name, String value) {
		if (!"duedate".equals(name)) {
			super.doModelUpdate(name, value);
		}
	}
}
