/*
 * Flags a node definition whose resource type id is zero or negative. It returns one error
 * carrying the node name as a parameter, or an empty list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/*
 * check that each node has an associated resource type
 * 
 */
public class ResourceTypeExists implements IValidationRule<NodeDefinition> 
{

	@Override
	public List<ValidationMessage> validateRule(NodeDefinition target) {
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();

		// Ids of 0 or less count as unset, so a resource type of 0 yields
		// NODEDEFINITION_RESOURCETYPE_UNDEFINED while 1 yields nothing.
		if (target.getResourceType() <= 0)
		{
			ValidationMessageCode validationMessagecode = ValidationMessageCode.NODEDEFINITION_RESOURCETYPE_UNDEFINED;
			// The node name is the single message parameter, so the error text can say which node
			// lacks a type.
			List<String> param = new ArrayList<String>();
			param.add(target.getName());
			validationMessages.add(new ValidationMessage(target,ValidationMessageType.Error,validationMessagecode,param));
		}
		return validationMessages;
	}
}
