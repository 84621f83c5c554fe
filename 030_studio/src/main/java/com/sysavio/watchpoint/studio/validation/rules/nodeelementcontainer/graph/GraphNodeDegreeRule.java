/*
 * Checks the incoming and outgoing edge counts of every vertex in a directed graph, based on the
 * kind of node element the vertex holds. Each vertex gets at most one in-degree message and at
 * most one out-degree message. Both checks look up the node element of the vertex on their own.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import edu.uci.ics.jung.graph.Vertex;
import edu.uci.ics.jung.graph.impl.DirectedSparseGraph;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.EndState;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;

/**
 * Graph Node Degree Rule
 *
 */
public class GraphNodeDegreeRule extends ValidationRule<DirectedSparseGraph>
{

	@Override
	@SuppressWarnings ("rawtypes")
	public List<ValidationMessage> validateRule(DirectedSparseGraph graph)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex : vertices)
		{
			validateNodeInDegree(vertex, validationMessages);
			validateNodeOutDegree(vertex, validationMessages);
		}
		return validationMessages;
	}

	@SuppressWarnings ("rawtypes")
	protected void validateNodeInDegree(Vertex vertex, List<ValidationMessage> validationMessages)
	{
		NodeElement nodeElement = WatchPointGraphUtils.getWTVertexElement(vertex);
		int inDegree = vertex.inDegree();

		// A start state must have no incoming edges, and every other node must have at least one.
		// An end state is therefore not exempt here.
		if (nodeElement instanceof StartState)
		{
			if (inDegree != 0)
			{
				ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
						ValidationMessageCode.INVALID_START_NODE_IN_DEGREE);
			}
		} else if (inDegree < 1)
		{
			ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
					ValidationMessageCode.INVALID_NODE_IN_DEGREE);
		}

	}

	@SuppressWarnings ("rawtypes")
	protected void validateNodeOutDegree(Vertex vertex, List<ValidationMessage> validationMessages)
	{
		NodeElement nodeElement = WatchPointGraphUtils.getWTVertexElement(vertex);
		int outDegree = vertex.outDegree();

		// Order matters: end states, decisions and forks are matched first. Every other kind,
		// including the start state, must have exactly one outgoing edge.
		if (nodeElement instanceof EndState)
		{
			if (outDegree != 0)
			{				
				ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
						ValidationMessageCode.INVALID_END_NODE_OUT_DEGREE);
			}
		} else if (nodeElement instanceof Decision)
		{
			// Decisions need at least two outgoing edges. With one or none, the message is
			// INVALID_DECISION_NODE_OUT_DEGREE.
			if (outDegree < 2)
			{				
				ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
						ValidationMessageCode.INVALID_DECISION_NODE_OUT_DEGREE);
			}
		} else if (nodeElement instanceof Fork)
		{
			if (outDegree < 2)
			{				
				ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
						ValidationMessageCode.INVALID_FORK_NODE_OUT_DEGREE);
			}
		} else if (outDegree == 0)
		{
			ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
					ValidationMessageCode.NODE_OUT_DEGREE_LOW);
		} else if (outDegree > 1)
		{
			ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
					ValidationMessageCode.NODE_OUT_DEGREE_HIGH);
		}
	}
}
