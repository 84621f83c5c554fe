/*
 * Groups a container's node elements by name and reports each name that more than one element
 * shares. There is one message per such name, attached to the container. The subclass chooses the
 * message code through getDuplicateNodeNameValidationCode.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Node Names Unique Rule
 *
 */
public abstract class NodeNamesUniqueRule<NEC extends NodeElementContainer> extends ValidationRule<NEC>
{

	@Override
	public List<ValidationMessage> validateRule(NEC nodeElementContainer)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		Map<String, Set<NodeElement>> duplicateNodes = new HashMap<String, Set<NodeElement>>();

		for (NodeElement element : nodeElementContainer.getNodeElements())
		{
			String name = element.getName();
			// Null or blank names are skipped, so unnamed elements never count as duplicates.
			// Trimming is used only for this test: "A" and "A " are different keys.
			if (name == null || name.trim().length() == 0)
			{
				continue;
			}
			Set<NodeElement> nodeElements = duplicateNodes.get(name);
			if (nodeElements == null)
			{
				nodeElements = new HashSet<NodeElement>();
				duplicateNodes.put(name, nodeElements);
			}
			// Because a HashSet is used, the same element listed twice is counted once, according
			// to NodeElement equality.
			nodeElements.add(element);
		}

		validateDuplicateNodeNames(nodeElementContainer, duplicateNodes, messages);

		return messages;
	}

	protected void validateDuplicateNodeNames(NEC nodeElementContainer, Map<String, Set<NodeElement>> duplicateNodes,
			List<ValidationMessage> messages)
	{
		if (duplicateNodes == null)
		{
			return;
		}
		// HashMap iteration order is unspecified, so messages for several duplicated names come
		// out in no fixed order.
		for (String name : duplicateNodes.keySet())
		{
			Set<NodeElement> nodeElements = duplicateNodes.get(name);
			// A set of one element means the name is unique. Three elements named "Task" give a
			// single message with the parameter "Task".
			if (nodeElements == null || nodeElements.size() <= 1)
			{
				continue;
			}
			ValidationMessageCode validationCode = getDuplicateNodeNameValidationCode();
			List<String> params = new ArrayList<String>();
			params.add(name);
			ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeElementContainer, validationCode,
					params);
		}
	}

	/**
	 * Called once for each duplicated name.
	 */
	protected abstract ValidationMessageCode getDuplicateNodeNameValidationCode();

}
