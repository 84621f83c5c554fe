/*
 * Checks a node definition graph as a whole. It must have at least one EndState vertex and at
 * least one vertex of another kind. A single pass over the vertices counts end states and records
 * whether any other element exists. Two checks then each add at most one error, attached to the
 * element the graph stands for rather than to a node.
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

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;

public class RequiredNodeDefinitionNodesRule implements IValidationRule<NodeDefinitionGraph> 
{

	public RequiredNodeDefinitionNodesRule() 
	{
	}

	@Override
	public List<ValidationMessage> validateRule(NodeDefinitionGraph graph)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		int endNodeCount = 0;
		boolean anyOtherNode = false;
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex : vertices) 
		{
			// Elements are split only by instanceof EndState, so a null element counts as another
			// node.
			NodeElement container = WatchPointGraphUtils.getWTVertexElement(vertex);
			if (container instanceof EndState) 
			{
				endNodeCount++;
			} 
			else
			{
				anyOtherNode = true;
			}
		}
		// The graph's own element is the target of both messages, because a missing node has no
		// vertex to point at.
		Object element = WatchPointGraphUtils.getElement(graph);
		this.validateEndNodeCount(endNodeCount, validationMessages, element);
		// Both checks always run, so an empty graph yields two errors:
		// NODEDEFINITION_MISSING_END_NODE, then NODEDEFINITION_MISSING_NODE.
		this.validateNodeCount(anyOtherNode, validationMessages, element);

		return validationMessages;
	}

	private void validateEndNodeCount(int endNodeCount, List<ValidationMessage> validationMessages, Object element) 
	{
		// Only zero is an error. For example, three end nodes add nothing.
		if (endNodeCount == 0) 
		{
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_MISSING_END_NODE;
			validationMessages.add(new ValidationMessage(element,ValidationMessageType.Error, code));
		} 
	}

	private void validateNodeCount(boolean anyOtherNode,List<ValidationMessage> validationMessages, Object element) 
	{
		if (!anyOtherNode)
		{
			ValidationMessageCode code = ValidationMessageCode.NODEDEFINITION_MISSING_NODE;
			validationMessages.add(new ValidationMessage(element,ValidationMessageType.Error, code));
		}
	}
}
