/*
 * Restricts the graph of a node definition to end states, decisions, node definitions and
 * automatic task nodes. Node definitions are narrowed further to the MessageNode type.
 * getAllowedNodeTypes supplies the class list to AllowedNodeTypesRule. validateNodeType runs the
 * inherited check first and then adds its own type check.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition.graph;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPEndState;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.graph.NodeDefinitionGraph;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.graph.AllowedNodeTypesRule;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;

public class AllowedNodeDefinitionNodeTypesRule extends AllowedNodeTypesRule<NodeDefinitionGraph> {
	
	/**
	 * A fresh list of four classes is built on every call, so a caller that changes the returned
	 * list does not change the set seen by later calls.
	 */
	protected List<Class<? extends NodeElement>> getAllowedNodeTypes() {
		List<Class<? extends NodeElement>> allowedNodeTypes = new ArrayList<Class<? extends NodeElement>>();
		allowedNodeTypes.add(WPEndState.class);
		allowedNodeTypes.add(Decision.class);
		allowedNodeTypes.add(NodeDefinition.class);
		allowedNodeTypes.add(AutomaticTaskNode.class);
		
		return allowedNodeTypes;
	}
	
	@Override
	protected void validateNodeType(NodeElement nodeElement, List<ValidationMessage> validationMessages) {
		// After the parent rule's class check, a NodeDefinition must also be of type MessageNode. A
		// nested SuperState passes the class check but is reported here as INVALID_NODE_TYPE.
		super.validateNodeType(nodeElement, validationMessages);
		
		/* check the Node Definition type (only single node is allowed) */
		if((nodeElement instanceof NodeDefinition) && (((NodeDefinition)nodeElement).getNodeType() != NodeDefinitionType.MessageNode)) {
			// This error is appended after any messages from the inherited check, so those
			// messages come first in the list for the same element.
			ValidationMessageCode messageCode = ValidationMessageCode.INVALID_NODE_TYPE;
			validationMessages.add(new ValidationMessage(nodeElement, ValidationMessageType.Error, messageCode));
		}
	}
}
