/*
 * Sets the duplicate-node-name validation code that the inherited NodeNamesUniqueRule uses when
 * its target is a NodeDefinition.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.rules.nodeelementcontainer.NodeNamesUniqueRule;

public class NodeDefinitionNodeNamesUniqueRule extends NodeNamesUniqueRule<NodeDefinition> 
{
	@Override
	protected ValidationMessageCode getDuplicateNodeNameValidationCode() 
	{
		// Returning a node-definition-specific code keeps these errors apart from those of other
		// containers that share the base rule.
		return ValidationMessageCode.NODEDEFINITION_NODE_NAME_NOT_UNIQUE;
	}
}
