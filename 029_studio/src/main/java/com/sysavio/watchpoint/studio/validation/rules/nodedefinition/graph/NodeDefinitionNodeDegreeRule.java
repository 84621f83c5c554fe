package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.GraphNodeDegreeRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.List;

/*
 * This Rule is GraphNodeDegreeRule without the in-degree check (validateNodeInDegree does nothing)
 * */
public class NodeDefinitionNodeDegreeRule extends GraphNodeDegreeRule 
{
	/**
	 * Left empty on purpose so in-degree is never checked here. Out-degree checks from the parent
	 * rule still run.
	 */
	@Override
	protected void validateNodeInDegree(Vertex vertex,List<ValidationMessage> validationMessages) 
	{
	}
}
