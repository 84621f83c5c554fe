/*
 * Checks that every variable mapped by the controller of an assign node's first task is declared
 * in the enclosing workflow template. It reports each undeclared name as its own message attached
 * to the node.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement.assignnode;

import com.sysavio.watchpoint.studio.ui.model.AssignNode;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

/**
 * Assign Node Name Valid Rule
 *
 */
public class AssignNodeNameValidRule extends ValidationRule<AssignNode>
{

	@Override
	public List<ValidationMessage> validateRule(AssignNode node)
	{
        List<ValidationMessage> resultMessages = new ArrayList<ValidationMessage>();
        // If there are no tasks, the first task is null or it has no controller, the result is an
        // empty list. Tasks after the first are never examined.
        if ((node.getTasks() == null) || (node.getTasks().length == 0) || (node.getTasks()[0] == null)
                || (node.getTasks()[0].getController() == null))
        {
            return resultMessages;
        }
		WorkflowTemplate wfTemplate = Utility.getTemplate(node);
		for (Variable v : node.getTasks()[0].getController().getVariables())
		{
			// Each variable whose name the template lacks adds one
			// NODE_VARIABLE_MAPPING_INVALID_IN_ASSIGN_NODE message, with that name as the only
			// parameter. If two mappings use the same undeclared name, both are reported.
			if (!wfTemplate.hasVariable(v.getName()))
			{
				List<String> params;
				params = new ArrayList<String>();
				params.add(v.getName());
				ValidationMessageAdder.getInstance().addValidationMessage(resultMessages, node,
						ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_ASSIGN_NODE, params);
			}
		}
		return resultMessages;
	}

}
