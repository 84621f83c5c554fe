/*
 * Configures NodeReachableRule for a node definition graph. Each vertex with no incoming edges is
 * a root, and each vertex whose element is an EndState is a sink. Both direction hooks pass to
 * validateUnreachableNode, which adds one error per unreachable vertex. The error is attached to
 * the vertex's node element and its code depends on the direction.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.NodeReachableRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeDefinitionNodeReachableRule extends NodeReachableRule<NodeDefinitionGraph> 
{
	/**
	 * All in-degree-zero vertices are returned, not just one, so a graph with two start vertices
	 * is searched from both. Flagging a graph that has too many roots is left to
	 * RequiredRootNodeRule.
	 */
	@Override
	protected Set<Vertex> getRootVertices(NodeDefinitionGraph graph) 
	{
		Set<Vertex> rootVertices = new HashSet<Vertex>();
		Set<? extends Object> vertices = graph.getVertices();
		for (Object vertexObj : vertices) 
		{
			Vertex vertex = (Vertex) vertexObj;
			int inDegree = vertex.inDegree();
			if (inDegree == 0) 
			{
				rootVertices.add(vertex);
			}
		}
		return rootVertices;
	}

	@Override
	protected Set<Vertex> getSinkVertices(NodeDefinitionGraph graph)
	{
		Set<Vertex> endVertices = new HashSet<Vertex>();
		Set<? extends Object> vertices = graph.getVertices();
		for (Object vertexObj : vertices) 
		{
			Vertex vertex = (Vertex) vertexObj;
			// The vertex is classified by the element it wraps. instanceof also accepts any
			// subclass of EndState and rejects a null element.
			NodeElement nodeElement = WatchPointGraphUtils.getWTVertexElement(vertex);
			if (nodeElement instanceof EndState)
			{
				endVertices.add(vertex);
			}
		}
		return endVertices;
	}
	
	@Override
	protected void validateNodesUnreachableFromRoot(Set<Vertex> unreachableVertices, List<ValidationMessage> validationMessages) 
	{
		this.validateUnreachableNode(unreachableVertices,validationMessages, true);
	}

	@Override
	protected void validateNodesUnreachableToSink(Set<Vertex> unreachableVertices, List<ValidationMessage> validationMessages) 
	{
		this.validateUnreachableNode(unreachableVertices,validationMessages, false);
	}

	private void validateUnreachableNode(Set<Vertex> unreachableVertices, List<ValidationMessage> validationMessages, boolean fromStart) 
	{
		// A null set adds nothing, the same as an empty one.
		if (unreachableVertices == null) 
		{
			return;
		}
		for (Vertex vertex : unreachableVertices) 
		{
			NodeElement nodeElement = WatchPointGraphUtils.getWTVertexElement(vertex);
			// The true value from the root hook gives NODE_UNREACHABLE_FROM_START, and the false
			// value from the sink hook gives NODE_UNREACHABLE_TO_END. A vertex passed in both sets
			// therefore gets two separate errors.
			ValidationMessageCode validationMessagecode = fromStart ? ValidationMessageCode.NODE_UNREACHABLE_FROM_START: ValidationMessageCode.NODE_UNREACHABLE_TO_END;
			validationMessages.add(new ValidationMessage(nodeElement,ValidationMessageType.Error,validationMessagecode));
		}
	}
}
