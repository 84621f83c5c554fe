/*
 * Validation rule that scans a node's transitions once, recording whether any name is blank and
 * collecting trimmed names seen more than once. The two helpers then turn these findings into
 * messages. Any number of blank names yields a single NODE_TRANSITIONS_NO_LABEL message, and each
 * distinct repeated name yields one NODE_TRANSITIONS_DUPLICATE_LABEL message carrying that name.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/*
 * Validate if any transition has no label defined, and also any
 * transition labels are duplicated.
 */

public class NodeTransitionNamesRule extends ValidationRule<NodeElement>
{
	@Override
	public List<ValidationMessage> validateRule(NodeElement nodeElement)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();

		Transition[] transitions = nodeElement.getTransitions();
		// A null transition array yields no messages at all.
		if (transitions != null)
		{
			Set<String> names = new HashSet<String>();
			Set<String> duplicateNames = new HashSet<String>();
			boolean missingName = false;

			for (Transition transition: transitions)
			{
				String name = transition.getName();
				boolean isNameBlank = (name == null || name.trim().length() == 0);
				// The or-assignment keeps the flag set once any blank name has been seen.
				missingName |= isNameBlank;

				if (!isNameBlank)
				{
					// Names are compared after trimming, so "next" and " next " count as
					// duplicates.
					name = name.trim();

					if (names.contains(name))
					{
						// duplicateNames is a set, so three transitions named "ok" still give one
						// message for "ok".
						duplicateNames.add(name);
					}
					else
					{
						names.add(name);
					}
				}
			}

			validateBlankNames(nodeElement, missingName, validationMessages);
			validateDuplicateNames(nodeElement, duplicateNames, validationMessages);
		}

		return validationMessages;
	}

	private void validateBlankNames(NodeElement node, boolean missing, List<ValidationMessage> messages)
	{
		if (missing)
		{
			ValidationMessageAdder.getInstance().addValidationMessage(messages, node, ValidationMessageCode.NODE_TRANSITIONS_NO_LABEL);
		}
	}

	private void validateDuplicateNames(NodeElement node, Set<String> duplicates, List<ValidationMessage> messages)
	{
		for (String name : duplicates)
		{
			ValidationMessageCode code = ValidationMessageCode.NODE_TRANSITIONS_DUPLICATE_LABEL;
			List<String> parameters = new ArrayList<String>();
			parameters.add(name);
			ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
		}
	}
}
