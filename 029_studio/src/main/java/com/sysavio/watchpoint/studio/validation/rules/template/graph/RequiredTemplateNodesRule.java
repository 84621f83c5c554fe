/*
 * Checks that a workflow template graph has exactly one start node, at least one end node, and at
 * least one node of some other kind. It walks every vertex once to tally start and end states and
 * to note whether any other node exists. It then passes the totals to three independent checks,
 * and each check may add one error. Every error is attached to the element behind the whole graph.
 */
package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * Validates that the workflow template graph contains the required nodes.
 */
public class RequiredTemplateNodesRule implements IValidationRule<WorkflowTemplateGraph>
{

	@Override
	public List<ValidationMessage> validateRule(WorkflowTemplateGraph target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		// Start nodes are counted so that both zero and more than one can be reported.
		int startNodes = 0;
		int endNodes = 0;
		// Only the presence of another node kind matters, so a flag is enough here.
		boolean otherNodes = false;
		
		Set<Vertex> vertices = target.getVertices();
		
		for (Vertex vertex : vertices)
		{
			NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);
			
			if (node instanceof StartState)
			{
				startNodes++;
			}
			else if (node instanceof EndState)
			{
				endNodes++;
			}
			else
			{
				// A vertex whose element is neither a StartState nor an EndState sets the flag. So
				// does a vertex with a null element, because instanceof is false for null.
				otherNodes = true;
			}
		}
		
		// Messages go on the graph's element rather than on any single node, since a missing node
		// has no node to point at.
		Object element = WatchPointGraphUtils.getElement(target);

		// The checks do not short-circuit. For example, a graph with no vertices gets three
		// errors: missing start, missing end and missing node.
		validateStartNodeCount(startNodes, messages, element);
		validateEndNodeCount(endNodes, messages, element);
		validateNodeCount(otherNodes, messages, element);
		
		return messages;
	}

	private void validateStartNodeCount(int startNodes, List<ValidationMessage> messages, Object element)
	{
		if (startNodes == 0)
		{
			ValidationMessageCode messageCode = ValidationMessageCode.TEMPLATE_MISSING_START_NODE;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, messageCode));
		}
		else if (startNodes > 1)
		{
			// Two or more start nodes produce only one extra-start error, not one error per
			// surplus node.
			ValidationMessageCode messageCode = ValidationMessageCode.TEMPLATE_EXTRA_START_NODE;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, messageCode));
		}
	}
	
	private void validateEndNodeCount(int endNodes, List<ValidationMessage> messages, Object element)
	{
		// Only zero end nodes is an error; several end nodes are accepted.
		if (endNodes == 0)
		{
			ValidationMessageCode messageCode = ValidationMessageCode.TEMPLATE_MISSING_END_NODE;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, messageCode));
		}
	}

	private void validateNodeCount(boolean otherNodes, List<ValidationMessage> messages, Object element)
	{
		if (!otherNodes)
		{
			ValidationMessageCode messageCode = ValidationMessageCode.TEMPLATE_MISSING_NODE;
			messages.add(new ValidationMessage(element, ValidationMessageType.Error, messageCode));
		}
	}
}
