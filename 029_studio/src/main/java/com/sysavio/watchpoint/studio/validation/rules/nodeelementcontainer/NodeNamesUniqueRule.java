/*
 * Reports child nodes of a container that share a name. validateRule groups the children by name.
 * validateDuplicateNodeNames then adds one error per name held by more than one node. Each error
 * uses the code a subclass supplies, takes the name as its only parameter and targets the
 * container.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Validate that all child nodes have unique names.
 *
 *
 */
public abstract class NodeNamesUniqueRule<NEC extends NodeElementContainer> implements IValidationRule<NEC> {

	@Override
	public List<ValidationMessage> validateRule(NEC target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		Map<String, Set<NodeElement>> duplicateNodes = new HashMap<String, Set<NodeElement>>();
		for (NodeElement node : target.getNodeElements()) {
			String name = node.getName();
			// Null or blank names are never grouped, so any number of unnamed children raises no
			// error.
			if (name == null || name.trim().length() == 0)
				continue;
			// Names are compared exactly, untrimmed, so "A" and " A" fall into different groups.
			Set<NodeElement> nodes = duplicateNodes.get(name);
			if (nodes == null) {
				// A HashSet uses the nodes' equals and hashCode, so nodes that compare equal count
				// once.
				nodes = new HashSet<NodeElement>();
				duplicateNodes.put(name, nodes);
			}
			nodes.add(node);
		}
		
		validateDuplicateNodeNames(target, duplicateNodes, messages);
		
		return messages;
	}

	protected void validateDuplicateNodeNames(NEC target, Map<String, Set<NodeElement>> duplicateNodes, List<ValidationMessage> messages) {
		if (duplicateNodes == null)
			return;
		for (String name : duplicateNodes.keySet()) {
			Set<NodeElement> nodes = duplicateNodes.get(name);
			// Example: children named A, A, B give {A: 2 nodes, B: 1 node}, and only A produces a
			// message.
			if (nodes == null || nodes.size() <= 1)
				continue;
			ValidationMessageCode messageCode = getDuplicateNodeNameValidationCode();
			List<String> params = new ArrayList<String>();
			params.add(name);
			ValidationMessage message = new ValidationMessage(target, 
					ValidationMessageType.Error, messageCode, params);
			messages.add(message);
		}
	}

	protected abstract ValidationMessageCode getDuplicateNodeNameValidationCode();

}
