/*
 * Validation rule that counts a node's transitions per target name in a map, then reports each
 * target reached by more than one transition. Each report is a NODE_TRANSITIONS_PARALLEL message
 * with the target name and its count as parameters.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Generates a message if a node has more than one transition leading to the same target node.
 *
 */
public class NodeTransitionsParallelRule extends ValidationRule<NodeElement>
{
	@Override
	public List<ValidationMessage> validateRule(NodeElement nodeElement)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		// count the transitions leading to each target node
		Map<String, Integer> targets = new HashMap<String, Integer>();
		Transition[] transitions = nodeElement.getTransitions();
		// With a null array the map stays empty and no message is added.
		if (transitions != null)
		{
			for (Transition transition: transitions)
			{
				// HashMap accepts a null key, so transitions without a target are counted together
				// under null.
				String target = transition.getTo();
				Integer value = targets.get(target);
				// Example: transitions to "A", "B", "A" leave A=2 and B=1, so only A is reported,
				// with count "2".
				int count = (value != null) ? (value + 1) : 1;
				targets.put(target, count);
			}
		}

		validateParallelTransitions(nodeElement, targets, messages);

		return messages;
	}

	@SuppressWarnings("boxing")
	private void validateParallelTransitions(NodeElement nodeElement, Map<String, Integer> targets, List<ValidationMessage> messages)
	{
		ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_PARALLEL;
		// HashMap iteration order is unspecified, so the order of messages for several targets is
		// not fixed.
		for (String target : targets.keySet())
		{
			Integer count = targets.get(target);
			if (count > 1)
			{
				List<String> parameters = new ArrayList<String>();
				parameters.add(target);
				parameters.add(count.toString());
				ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeElement, code, parameters);
			}
		}
	}
}
