/*
 * Provides the template-specific hooks for NodeReachableRule. Roots are the vertices backed by
 * start states and sinks are the vertices backed by end states. Each vertex set passed back as
 * unreachable becomes one error per node. The error code depends on whether the nodes could not be
 * reached from a start or could not reach an end.
 */
package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.NodeReachableRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

public class TemplateNodeReachableRule extends NodeReachableRule<WorkflowTemplateGraph>
{

	@Override
	protected Set<Vertex> getRootVertices(WorkflowTemplateGraph graph)
	{
		// Every StartState vertex is collected, so several starts all become roots. A graph with
		// no start state yields an empty set.
		Set<Vertex> rootVertices = new HashSet<Vertex>();
		
		for (Object v : graph.getVertices())
		{
			Vertex vertex = (Vertex) v;
			NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);
			
			if (node instanceof StartState)
			{
				rootVertices.add(vertex);
			}
		}
		return rootVertices;
	}

	@Override
	protected Set<Vertex> getSinkVertices(WorkflowTemplateGraph graph)
	{
		// Every EndState vertex becomes a sink. Without any end state, the set is empty.
		Set<Vertex> sinkVertices = new HashSet<Vertex>();
		
		for (Object v : graph.getVertices())
		{
			Vertex vertex = (Vertex) v;
			NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);
			
			if (node instanceof EndState)
			{
				sinkVertices.add(vertex);
			}
		}
		return sinkVertices;
	}

	@Override
	protected void validateNodesUnreachableFromRoot(Set<Vertex> nodes,
		List<ValidationMessage> messages)
	{
		// true selects the code for nodes that cannot be reached from a start.
		validateUnreachableNode(nodes, messages, true);
	}
	
	@Override
	protected void validateNodesUnreachableToSink(Set<Vertex> nodes,
		List<ValidationMessage> messages)
	{
		// false selects the code for nodes that cannot reach an end.
		validateUnreachableNode(nodes, messages, false);
	}
	
	private void validateUnreachableNode(Set<Vertex> nodes,
		List<ValidationMessage> messages, boolean reachedFromStart)
	{
		// A null set means there is nothing to report, so no messages are added.
		if (nodes == null)
		{
			return;
		}
		
		for (Vertex vertex : nodes)
		{
			NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);
			
			ValidationMessageCode code = 
				reachedFromStart? ValidationMessageCode.NODE_UNREACHABLE_FROM_START : ValidationMessageCode.NODE_UNREACHABLE_TO_END;
				
			// Each message is attached to the node element rather than to the graph vertex. The
			// message has no parameters.
			messages.add(new ValidationMessage(node, ValidationMessageType.Error, code));
		}
	}
}
