/*
 * Reports every vertex of a graph whose node element's class is missing from the allowed list that
 * the subclass supplies. Each vertex is mapped to its node element and checked on its own, with at
 * most one INVALID_NODE_TYPE message per vertex.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.graph.WatchPointGraphUtils;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import edu.uci.ics.jung.graph.Vertex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * Allowed Node Types Rule
 *
 */
public abstract class AllowedNodeTypesRule<G extends IWatchPointGraph> extends ValidationRule<G>
{
	
	@Override
	public List<ValidationMessage> validateRule(G graph)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		
		Set<Vertex> vertices = graph.getVertices();
		for (Vertex vertex : vertices)
		{
			NodeElement vertexWTNodeElement = WatchPointGraphUtils.getWTVertexElement(vertex);
			validateNodeType(vertexWTNodeElement, validationMessages);
		}
		
		return validationMessages;
	}
	
	protected void validateNodeType(NodeElement nodeElement, List<ValidationMessage> validationMessages)
	{
		// The exact runtime class is compared using List.contains, so a subclass of an allowed
		// type is rejected unless it is listed itself.
		Class<? extends NodeElement> nodeElementType = nodeElement.getClass();
		List<Class<? extends NodeElement>> allowedNodeTypes = getAllowedNodeTypes();
		
		// A null list turns the check off. An empty list rejects every node.
		if (allowedNodeTypes != null && !allowedNodeTypes.contains(nodeElementType))
		{
			ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, nodeElement,
					ValidationMessageCode.INVALID_NODE_TYPE);
		}
	}
	
	/**
	 * Called again for every vertex, so the list is fetched once per vertex.
	 */
	protected abstract List<Class<? extends NodeElement>> getAllowedNodeTypes();
	
}
