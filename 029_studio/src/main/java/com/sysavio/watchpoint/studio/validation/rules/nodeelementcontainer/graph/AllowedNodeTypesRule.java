/*
 * Checks every vertex of a graph against a list of node classes that a subclass supplies.
 * validateRule maps each vertex to its node element and passes it to validateNodeType.
 * validateNodeType adds one INVALID_NODE_TYPE error, targeted at that node, when the node's class
 * is not in the list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Validate that all the nodes in a graph
 * conform to the expected types
 *
 */
public abstract class AllowedNodeTypesRule<G extends IWatchPointGraph> 
			implements IValidationRule<G> {

	public List<ValidationMessage> validateRule(G target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		Set<Vertex> vertices = target.getVertices();
		for (Vertex vertex : vertices) {
			NodeElement node = WatchPointGraphUtils.getWTVertexElement(vertex);
			validateNodeType(node, messages);
		}
		return messages;
	}
	
	protected void validateNodeType(NodeElement target, List<ValidationMessage> messages) {
		// The check uses the exact runtime class with List.contains. A subclass of an allowed type
		// is rejected unless it is listed itself.
		Class<? extends NodeElement> type = target.getClass();

		List<Class<? extends NodeElement>> elementTypeList = getAllowedNodeTypes();
		
		// A null list turns the check off and accepts every node. An empty list rejects every
		// node.
		if ((elementTypeList != null) && !elementTypeList.contains(type)) {
			ValidationMessageCode messageCode = ValidationMessageCode.INVALID_NODE_TYPE;
			ValidationMessage message = 
				new ValidationMessage(target, ValidationMessageType.Error, messageCode);
			messages.add(message);		
		}
	}
	
	/**
	 * @return list of node types that are valid
	 */
	protected abstract List<Class<? extends NodeElement>> getAllowedNodeTypes();

}
