package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/* checks that a single node definition has a message uid that is not blank
 * 
 * */
public class MessageRequiredRule implements IValidationRule<NodeDefinition> 
{
	/**
	 * Only MessageNode definitions need a UID; every other node type always gets an empty list. A
	 * UID of only whitespace is treated as missing.
	 */
	@Override
	public List<ValidationMessage> validateRule(NodeDefinition target) 
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		if(target.getNodeType() == NodeDefinitionType.MessageNode)
		{
			 String nodeDefinitionUid = target.getUid();
			if ((nodeDefinitionUid == null) || (nodeDefinitionUid.trim().length() == 0)) 
			{
				ValidationMessageCode validationMessagecode = ValidationMessageCode.NODEDEFINITION_MESSAGE_MISSING;
				validationMessages.add(new ValidationMessage(target,ValidationMessageType.Error,validationMessagecode));
			}
		}
		return validationMessages;
	}
}
