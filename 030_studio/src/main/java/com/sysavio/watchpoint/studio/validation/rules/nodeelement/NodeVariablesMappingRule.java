package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.editor.expression.ExpressionUtil;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WPAbstractNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.rules.expression.VariableExpressionValidator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Subclasses choose which node variables to check; each one is matched by name against the
 * container's variables.
 */
public abstract class NodeVariablesMappingRule extends ValidationRule<ContainerNode>
{
	@Override
	public List<ValidationMessage> validateRule(ContainerNode target)
	{
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		List<WPVariable> containerVariables = target.getContainerVariables();
		// Every node variable becomes a key, with a null value when no container variable matches.
		List<WPVariable> nodeVariables = getVariables(target.getNode());
		Map<Variable, WPVariable> variableMapping = new HashMap<Variable, WPVariable>();

		if (nodeVariables != null)
		{
			for (WPVariable variable : nodeVariables)
			{
				WPVariable match = findContainerVariable(variable, containerVariables);
				variableMapping.put(variable, match);
			}
		}

		// All three checks run, and they split the cases by whether the name is blank and whether
		// a match was found.
		validateMissingMapping(target, variableMapping, messages);
		validateInvalidMapping(target, variableMapping, messages);
		validateMappingTypes(target, variableMapping, messages);

		return messages;
	}

	protected abstract List<WPVariable> getVariables(NodeElement element);

	/**
	 * Adds a message for each node variable that has no mapping to a container variable.
	 *
	 * @param node the container node being validated
	 * @param mapping node variables mapped to the matching container variable (null if not found)
	 * @param messages List of ValidationMessage to add messages to.
	 */
	protected void validateMissingMapping(ContainerNode node, Map<Variable, WPVariable> mapping, List<ValidationMessage> messages)
	{
		// Only variables with a blank name are reported here; variables with a name but no match
		// are left to validateInvalidMapping.
		NodeElement target = node.getNode();
		for (Variable variable : mapping.keySet())
		{
			String name = variable.getName();
			if (isBlank(name))
			{
				ValidationMessageCode code = getMappingMissingCode(node);
				List<String> parameters = new ArrayList<String>();
				parameters.add(variable.getMappedName());

				ValidationMessage validationMessage = ValidationMessageAdder.getInstance().addValidationMessage(messages, target, code, parameters);
				if (validationMessage != null)
				{
					// Remember these parameters to allow us to assist the user to remap variables during quick fix
					validationMessage.set("containerVariables", node.getContainerVariables());
					validationMessage.set("missingMappingVariableName", variable.getMappedName());
					// This cast holds because the keys always come from getVariables, which
					// returns WPVariable instances.
					validationMessage.set("missingMappingVariableType", ((WPVariable)variable).getType());
				}
			}
		}
	}

	/**
	 * Adds a message for each node variable whose mapping does not match a container variable. In a template container,
	 * mappings of non-writable variables are validated as expressions instead.
	 *
	 * @param node the container node being validated
	 * @param mapping node variables mapped to the matching container variable (null if not found)
	 * @param messages List of ValidationMessage to add messages to.
	 */
	protected void validateInvalidMapping(ContainerNode node, Map<Variable, WPVariable> mapping, List<ValidationMessage> messages)
	{
		NodeElement target = node.getNode();
		VariableExpressionValidator variableExpressionValidator = null;
		for (Variable variable : mapping.keySet())
		{
			String name = variable.getName();
			// Blank names are skipped here because validateMissingMapping already reports them.
			if (!isBlank(name) && mapping.get(variable) == null)
			{
				ValidationMessageCode code = getMappingInvalidCode(node);

				// In a template, an unmatched non-writable mapping may be an expression; it is
				// reported only when the expression fails to validate.
				if (node.isTemplateContainer())
				{
					// If this is a template container, check if the mapping variable is an EL and a valid script
					boolean isWritable = variable.isWritable();

					// if the container is a node group, the writable flag is taken from the matching variable of a node definition inside the group
					if (target instanceof NodeDefinition && ((NodeDefinition) target).getNode() instanceof NodeGroup)
					{
						NodeDefinition nd = (NodeDefinition) target;
						NodeGroup group = (NodeGroup) nd.getNode();

						// Uses the writable flag of the first node definition in the group that
						// declares a variable with this mapped name.
						for (NodeElement ssElement : group.getNodeElements())
						{
							if (ssElement instanceof NodeDefinition)
							{
								NodeDefinition ssNode = (NodeDefinition) ssElement;

								WPVariable ssVar = null;

								for (WPVariable ssNodeVar : ssNode.getVariables())
								{
									if (ssNodeVar.getName() != null && ssNodeVar.getName().equals(variable.getMappedName()))
									{
										ssVar = ssNodeVar;
										break;
									}
								}

								if (ssVar != null)
								{
									isWritable = ssVar.isWritable();
									break;
								}
							}
						}
					}
					if (!isWritable)
					{
						// Built lazily on first need and reused for the rest of the loop, since
						// the project and context variables stay the same for this node.
						if (variableExpressionValidator == null)
						{
							String templateLocation = Utility.getTemplateLocation((WPAbstractNode)node.getNode());

							variableExpressionValidator = new VariableExpressionValidator();
							variableExpressionValidator.setProject(
								ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(templateLocation)).getProject());

							variableExpressionValidator.setContextVariables(
								ExpressionUtil.toJavaVariableStr(node.getContainerVariables()));
						}

						WPVariable v = (WPVariable) variable;
						DataType t = DataType.STRING;
						// An untyped variable, or one whose type names no DataType constant, is
						// validated as a string expression.
						if (!isBlank(v.getType()))
						{
							try
							{
								t = DataType.valueOf(v.getType());
							}
							catch (IllegalArgumentException e)
							{
								t = DataType.STRING;
							}
						}
						variableExpressionValidator.setReturnType(t);
						variableExpressionValidator.validateExpression(variable.getName());

						if (variableExpressionValidator.hasErrors())
						{
							code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_SCRIPT;
						}
						else
						{
							// A valid expression counts as a correct mapping, so no message is
							// added.
							continue;
						}
					}
				}

				List<String> parameters = new ArrayList<String>();
				parameters.add(variable.getMappedName());
				parameters.add(variable.getName());
				ValidationMessageAdder.getInstance().addValidationMessage(messages, target, code, parameters);
			}
		}
	}

	/**
	 * Adds a message for each node variable whose type differs from the type of the container variable it is mapped to.
	 *
	 * @param node the container node being validated
	 * @param mapping node variables mapped to the matching container variable (null if not found)
	 * @param messages List of ValidationMessage to add messages to.
	 */
	protected void validateMappingTypes(ContainerNode node, Map<Variable, WPVariable> mapping, List<ValidationMessage> messages)
	{
		NodeElement target = node.getNode();
		// Pairs with a blank type on either side, or no matching container variable, are not
		// compared.
		for (Variable variable : mapping.keySet())
		{
			WPVariable mappedVariable = mapping.get(variable);
			String type = (variable instanceof WPVariable) ? ((WPVariable) variable).getType() : null;
			String mappedType = (mappedVariable != null) ? mappedVariable.getType() : null;
			if (!isBlank(type) && !isBlank(mappedType) && !type.equals(mappedType))
			{
 				ValidationMessageCode code = getMappingTypeMismatchCode(node);
				List<String> parameters = new ArrayList<String>();
				parameters.add(variable.getMappedName());
				parameters.add(mappedType);
				parameters.add(type);
				ValidationMessageAdder.getInstance().addValidationMessage(messages, target, code, parameters);
			}
		}
	}

	/**
	 * Returns null for a container that is neither a template nor a node definition.
	 */
	protected ValidationMessageCode getMappingMissingCode(ContainerNode node)
	{
		ValidationMessageCode code = null;
		if (node.isTemplateContainer())
		{
			code = ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_TEMPLATE;
		}
		else if (node.isNodeDefinitionContainer())
		{
			code = ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_NODE_DEFINITION;
		}
		return code;
	}

	protected ValidationMessageCode getMappingInvalidCode(ContainerNode node)
	{
		ValidationMessageCode code = null;
		if (node.isTemplateContainer())
		{
			code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_TEMPLATE;
		}
		else if (node.isNodeDefinitionContainer())
		{
			code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_NODE_DEFINITION;
		}
		return code;
	}

	protected ValidationMessageCode getMappingTypeMismatchCode(ContainerNode node)
	{
		ValidationMessageCode code = null;
		if (node.isTemplateContainer())
		{
			code = ValidationMessageCode.NODE_VARIABLE_TYPE_MISMATCH_IN_TEMPLATE;
		}
		else if (node.isNodeDefinitionContainer())
		{
			code = ValidationMessageCode.NODE_VARIABLE_TYPE_MISMATCH_IN_NODE_DEFINITION;
		}
		return code;
	}

	private boolean isBlank(String value)
	{
		return value == null || value.trim().length() == 0;
	}

	private WPVariable findContainerVariable(WPVariable v, List<WPVariable> variables)
	{
		String name = v.getName();
		// A blank name or a missing container list always gives null, which is reported as a
		// missing or invalid mapping.
		if (isBlank(name) || variables == null)
		{
			return null;
		}

		// list expressions are matched by their list name
		if (v.isListExpression())
		{
			name = v.getListName();
		}

		for (WPVariable variable : variables)
		{
			if (name.equals(variable.getName()))
			{
				return variable;
			}
		}
		return null;
	}
}
