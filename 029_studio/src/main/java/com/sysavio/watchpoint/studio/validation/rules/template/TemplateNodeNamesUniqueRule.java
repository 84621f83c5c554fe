package com.sysavio.watchpoint.studio.validation.rules.template;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.NodeNamesUniqueRule;

/**
 * Validation rule that ensures the names for the nodes in a template are unique.
 */
public class TemplateNodeNamesUniqueRule extends NodeNamesUniqueRule<WorkflowTemplate>
{
	/**
	 * Supplies the template-specific code; the duplicate check itself is inherited.
	 */
	@Override
	protected ValidationMessageCode getDuplicateNodeNameValidationCode()
	{
		return ValidationMessageCode.TEMPLATE_NODE_NAME_NOT_UNIQUE;
	}
}
