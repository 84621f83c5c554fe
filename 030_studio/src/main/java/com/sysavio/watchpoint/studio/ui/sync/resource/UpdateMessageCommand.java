/*
 * The constructor that is used decides the mode. The diff constructor sets model and leaves
 * templateNode null, while the template constructor sets templateNode and node and leaves model
 * null. Both execute and toString branch on that choice, so exactly one of the two groups of
 * fields is ever in use.
 */
package com.sysavio.watchpoint.studio.ui.sync.resource;

import java.util.ArrayList;
import java.util.List;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.command.AbstractDiffCommand;
import com.sysavio.watchpoint.studio.ui.sync.util.ISynchronizationContext;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

/**
 * Gives a message of the resource type the properties of its imported version (matched by UID),
 * or, when built from a template node and a node definition, brings the message node used in the
 * template up to date with the node definition (name, UID and variables).
 */
public class UpdateMessageCommand extends AbstractDiffCommand {

	private final Message model;

	private NodeDefinition templateNode;

	private NodeDefinitionDTO node;

	public UpdateMessageCommand(String name, IDiff diff, ISynchronizationContext context) {
		super(name, diff, context);
		this.model = (Message) diff.getModel();
	}

	public UpdateMessageCommand(NodeDefinition templateNode, NodeDefinitionDTO node) {
		this.model = null;
		this.templateNode = templateNode;
		this.node = node;
	}

	public void execute() {
		if (templateNode != null) {
			updateTemplateNode();
			return;
		}
		// The local message is looked up by UID within the imported message's resource type. When
		// no message has that UID, nothing is changed and the context is not called.
		Message local = model.getResourceType().getMessage(model.getUid());
		if (local == null) {
			return;
		}
		// Name, description, protocol and direction are copied onto the local message, and then
		// the context stores it.
		local.setName(model.getName());
		local.setDescription(model.getDescription());
		local.setProtocol(model.getProtocol());
		local.setIncoming(model.isIncoming());
		context.updateMessage(local);
	}

	/** Variables are matched by mapped name: missing ones are added, gone ones removed, kept ones take the new type. */
	protected void updateTemplateNode() {
		NodeDefinition clone;
		try {
			// The node definition's XML is parsed into a fresh NodeDefinition, and any parsing
			// failure is rethrown unchecked with the node's name.
			clone = SemanticElementUtil.createNodeDefinition(node.getXml());
		} catch (Exception e) {
			throw new IllegalStateException("Could not read node definition " + node.getName(), e);
		}
		// Both the parsed definition and the template node must wrap message containers; otherwise
		// the template node is left unchanged.
		if (clone == null || !(clone.getNode() instanceof IMessageContainer)
				|| !(templateNode.getNode() instanceof IMessageContainer)) {
			return;
		}
		// The definition name is replaced only when one is already set, so a null name stays null.
		if (templateNode.getDefinitionName() != null) {
			templateNode.setDefinitionName(node.getName());
		}
		IMessageContainer target = (IMessageContainer) templateNode.getNode();
		IMessageContainer source = (IMessageContainer) clone.getNode();
		target.setUid(source.getUid());

		// Removals are collected first so the list being iterated is not changed during the loop.
		// Example: with target {a, b} and source {b, c}, a is removed, c is added and b takes its
		// type from the source.
		List<WPVariable> toRemove = new ArrayList<WPVariable>();
		for (WPVariable variable : target.getVariables()) {
			if (!source.hasVariable(variable.getMappedName())) {
				toRemove.add(variable);
			}
		}
		for (WPVariable variable : toRemove) {
			target.removeVariable(variable.getMappedName());
		}
		for (WPVariable variable : source.getVariables()) {
			WPVariable existing = null;
			for (WPVariable candidate : target.getVariables()) {
				// If several target variables share a mapped name, the last one wins. A target
				// variable with a null mapped name never matches.
				if (candidate.getMappedName() != null && candidate.getMappedName().equals(variable.getMappedName())) {
					existing = candidate;
				}
			}
			if (existing == null) {
				target.addVariable(variable);
			} else if (existing.getType() == null || !existing.getType().equals(variable.getType())) {
				existing.setType(variable.getType());
			}
		}
	}

	@Override
	public String toString() {
		return model != null ? model + " " + diff.getKind() : "Template node " + templateNode.getName() + " from " + node.getName();
	}
}
