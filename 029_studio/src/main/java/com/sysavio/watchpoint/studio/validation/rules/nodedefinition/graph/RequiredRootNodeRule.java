/*
 * Requires a node definition graph to have exactly one root, meaning a vertex with in-degree zero.
 * One pass counts the roots, and at most one error is added on the graph's element.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RequiredRootNodeRule implements IValidationRule<NodeDefinitionGraph> 
{
	@Override
	public List<ValidationMessage> validateRule(NodeDefinitionGraph graph) 
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		int rootNodeCnt = 0;
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex : vertices) 
		{
			int inDegree = vertex.inDegree();
			if (inDegree == 0) 
			{
				rootNodeCnt++;
			}
		}
		// The message goes on the graph's element rather than on a vertex, because a missing root
		// has no vertex to point at.
		Object element = WatchPointGraphUtils.getElement(graph);
		this.validateRootNodeCount(rootNodeCnt, validationMessages, element);
		return validationMessages;
	}

	private void validateRootNodeCount(int rootNodeCount,List<ValidationMessage> validationMessages, Object element) 
	{
		// Counts of 0, 1 and 3 give NODEDEFINITION_MISSING_ROOT_NODE, nothing, and
		// NODEDEFINITION_EXTRA_ROOT_NODE. An empty graph, or one where every vertex has an
		// incoming edge, counts 0.
		if (rootNodeCount == 0)
		{
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_MISSING_ROOT_NODE;
			validationMessages.add(new ValidationMessage(element,ValidationMessageType.Error, code));
		} 
		else if (rootNodeCount > 1)
		{
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_EXTRA_ROOT_NODE;
			validationMessages.add(new ValidationMessage(element,ValidationMessageType.Error, code));
		}
	}

}
