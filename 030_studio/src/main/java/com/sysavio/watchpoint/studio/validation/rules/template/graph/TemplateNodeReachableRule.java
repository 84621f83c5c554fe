/*
 * Supplies the template-specific pieces of the inherited node reachability rule by overriding its
 * hooks. Roots are the vertices whose element is a start state, and sinks are those whose element
 * is an end state. Vertices reported as unreachable from roots or unable to reach a sink each get
 * one message, with the code chosen by direction.
 */
package com.sysavio.watchpoint.studio.validation.rules.template.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.graph.WorkflowTemplateGraph;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.NodeReachableRule;

import edu.uci.ics.jung.graph.Vertex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * Validates the Workflow Node Reachability based on
 * the following rules:
 * <ul>
 * <li> All nodes must be reachable from the root nodes.
 * <li> All nodes must reach an End Node (a sink)
 * </ul>
 */
public class TemplateNodeReachableRule extends NodeReachableRule< WorkflowTemplateGraph >
{
	@Override
	protected Set<Vertex> getRootVertices( WorkflowTemplateGraph graph )
	{
		Set<Vertex> startVertices = new HashSet<Vertex>();
		
		for ( Object vertexObject : graph.getVertices() )
		{
			Vertex	vertex	= ( Vertex ) vertexObject;
			NodeElement node = WatchPointGraphUtils.getWTVertexElement( vertex );
			
			// instanceof is false for a null element, so a vertex without an element is never
			// counted as a root.
			if ( node instanceof StartState )
			{
				startVertices.add( vertex );
			}
		}
		
		return startVertices;
	}
	
	@Override
	protected Set<Vertex> getSinkVertices( WorkflowTemplateGraph graph )
	{
		Set<Vertex> endVertices = new HashSet<Vertex>();
		
		for ( Object vertexObject : graph.getVertices() )
		{
			Vertex	vertex	= ( Vertex ) vertexObject;
			NodeElement node = WatchPointGraphUtils.getWTVertexElement( vertex );
			
			// A template without end states yields an empty set here.
			if ( node instanceof EndState )
			{
				endVertices.add( vertex );
			}
		}
		
		return endVertices;
	}

	@Override
	protected void validateNodesUnreachableFromRoot(
		Set<Vertex> vertices, List<ValidationMessage> messages )
	{
		// Passing true selects NODE_UNREACHABLE_FROM_START for every vertex in the set.
		validateUnreachableNode( vertices, messages, true );
	}

	@Override
	protected void validateNodesUnreachableToSink(
		Set<Vertex> vertices, List<ValidationMessage> messages )
	{
		// Passing false selects NODE_UNREACHABLE_TO_END, so a vertex in both sets gets two
		// separate messages.
		validateUnreachableNode( vertices, messages, false );
	}
	
	private void validateUnreachableNode( Set<Vertex> vertices,
		List<ValidationMessage> messages,
		boolean fromStart )
	{
		// A null set means nothing to report, and the message list is left unchanged.
		if ( vertices == null )
		{
			return;
		}
		
		// validate all nodes.
		for ( Vertex vertex : vertices )
		{
			NodeElement node = WatchPointGraphUtils.getWTVertexElement( vertex );
			ValidationMessageCode code = ( fromStart )
				? ValidationMessageCode.NODE_UNREACHABLE_FROM_START
				: ValidationMessageCode.NODE_UNREACHABLE_TO_END;
			// The message is attached to the vertex's node element rather than the vertex, one per
			// vertex, so a set of three vertices adds three messages.
			ValidationMessageAdder.getInstance().addValidationMessage( messages,
				node, code );
		}
	}
}
