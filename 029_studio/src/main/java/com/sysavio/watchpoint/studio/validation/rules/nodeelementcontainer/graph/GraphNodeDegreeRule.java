/*
 * Checks the in-degree and out-degree of each vertex in a directed graph against the kind of node
 * it wraps. validateRule runs both checks on every vertex, so one vertex can add up to two errors,
 * each targeted at its node element. Start states must have no incoming edges, and every other
 * node needs at least one. End states must have no outgoing edges, decisions and forks need at
 * least two, and every other node needs exactly one.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;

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
 * Validate that all nodes in a graph contain
 * the expected number of in and out transitions.
 *
 */
public class GraphNodeDegreeRule implements IValidationRule<DirectedSparseGraph> {

	@Override
	public List<ValidationMessage> validateRule(DirectedSparseGraph target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		Set<Vertex> vertices = target.getVertices();
		for (Vertex vertex : vertices) {
			validateNodeInDegree(vertex, messages);
			validateNodeOutDegree(vertex, messages);
		}
		return messages;
	}

	protected void validateNodeInDegree(Vertex target, List<ValidationMessage> messages) {
		// If the vertex wraps no element, node is null, fails every instanceof test and is checked
		// as an ordinary node.
		NodeElement node = WatchPointGraphUtils.getWTVertexElement(target);
		int inDegree = target.inDegree();
		// Example: a start state with in-degree 1 gets INVALID_START_NODE_IN_DEGREE. An end state
		// with in-degree 0 gets INVALID_NODE_IN_DEGREE, because only start states are exempt.
		if (node instanceof StartState) {
			if (inDegree != 0) {
				ValidationMessageCode messageCode = ValidationMessageCode.INVALID_START_NODE_IN_DEGREE;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);		
			}
		} else {
			if (inDegree < 1) {
				ValidationMessageCode messageCode = ValidationMessageCode.INVALID_NODE_IN_DEGREE;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);		
			}		
		}
	}
	
	protected void validateNodeOutDegree(Vertex target, List<ValidationMessage> messages) {
		NodeElement node = WatchPointGraphUtils.getWTVertexElement(target);
		int outDegree = target.outDegree();
		// The branches are tested in this order and only one applies, so a node that matches an
		// earlier type never reaches the exactly-one check.
		if (node instanceof EndState) {
			if (outDegree != 0) {
				ValidationMessageCode messageCode = ValidationMessageCode.INVALID_END_NODE_OUT_DEGREE;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);		
			}
		} else if (node instanceof Decision) {
			if (outDegree < 2) {
				ValidationMessageCode messageCode = ValidationMessageCode.INVALID_DECISION_NODE_OUT_DEGREE;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);		
			}
		} else if (node instanceof Fork) {
			if (outDegree < 2) {
				ValidationMessageCode messageCode = ValidationMessageCode.INVALID_FORK_NODE_OUT_DEGREE;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);		
			}
		} else {
			// Example: an ordinary node with out-degree 0 gets NODE_OUT_DEGREE_LOW, with
			// out-degree 3 gets NODE_OUT_DEGREE_HIGH, and with out-degree 1 passes.
			if (outDegree == 0) {
				ValidationMessageCode messageCode = ValidationMessageCode.NODE_OUT_DEGREE_LOW;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);
			} else if (outDegree > 1) {
				ValidationMessageCode messageCode = ValidationMessageCode.NODE_OUT_DEGREE_HIGH;
				ValidationMessage message = 
					new ValidationMessage(node, ValidationMessageType.Error, messageCode);
				messages.add(message);				
			}
		}
	}
}
