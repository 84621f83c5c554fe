/*
 * Validation rule for a node element's name. A null or whitespace-only name gives NODE_NAME_BLANK,
 * and a name containing a slash gives NODE_NAME_INVALID, so at most one message is returned.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

public class NodeNameRule extends ValidationRule<NodeElement>
{
	@Override
	public List<ValidationMessage> validateRule(NodeElement target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		String name = target.getName();
		if (name == null || name.trim().length() == 0)
		{
			ValidationMessageAdder.getInstance().addValidationMessage(messages, target, ValidationMessageCode.NODE_NAME_BLANK);
		}
		else
		{
			// The slash test runs on the untrimmed name: "a/b" and " /x" both fail, while "ab"
			// passes.
			if (name.contains("/"))
			{
				ValidationMessageAdder.getInstance().addValidationMessage(messages, target, ValidationMessageCode.NODE_NAME_INVALID);
			}
		}
		return messages;
	}
}
