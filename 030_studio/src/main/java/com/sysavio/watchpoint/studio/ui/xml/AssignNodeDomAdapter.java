/*
 * Runs the inherited task node initialization, then casts the element to AssignNode and calls its
 * own initialize. Any other element type fails the cast.
 */
package com.sysavio.watchpoint.studio.ui.xml;

import com.sysavio.watchpoint.studio.ui.model.AssignNode;

import org.jbpm.gd.common.model.SemanticElement;

public class AssignNodeDomAdapter extends AbstractTaskNodeDomAdapter
{

	public AssignNodeDomAdapter()
	{
		super();
	}

	@Override
	public void initialize(SemanticElement jpdlElement)
	{
		super.initialize(jpdlElement);
		AssignNode assignNode = (AssignNode) jpdlElement;
	    assignNode.initialize();
	}

}
