package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionClassConfiguration;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionConfigurationManager;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPSuperStateVariableDecorator;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.ModelHandler;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationRuleInstantiationException;
import com.sysavio.watchpoint.studio.validation.ValidationServiceException;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;
import com.sysavio.watchpoint.studio.validation.model.LoopNodeExpression;
import com.sysavio.watchpoint.studio.validation.rules.actionvariable.ActionVariableValueRule;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Validation Service for validating individual Template objects and sub-objects. The primary goal of this class is to
 * accept full objects or objects snippets like DTO objects or Conditions and to perform the necessary validation of
 * that object and all sub-objects in one call.
 * 
 * 
 */
public class ValidationService implements IValidationService
{
	private static final Logger logger = Logger.getLogger(ValidationService.class);
	private ValidatorFactory validatorFactory = ValidatorFactory.createFactory();
	private GraphFactory graphFactory = GraphFactory.createFactory();

	/**
	 * Validate a template from the DTO object. Template DTO objects only contain the raw data. Many of the detailed
	 * fields for validation do not exist in the DTO like variable data types and other advance fields. So we use the
	 * DTO path to read the xml file from the workspace, then construct that into a WorkflowTemplate object with all
	 * it's sub objects and then we validate it. On failure an empty list is returned.
	 * 
	 */
	@Override
	public List<ValidationMessage> validateTemplate(WorkflowTemplateDTO template)
	{
		List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();
		try
		{
			IFile xmlFile = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(template.getPath()));
			String xml = new String(FileUtil.readFile(xmlFile.getContents()));

			WorkflowTemplate templateSE = createWorkflowTemplate(xml);
			// The location is set from the DTO path because the parsed template has no location of
			// its own. Script checks that resolve the project from the template location rely on
			// it.
			templateSE.setLocation(template.getPath());
			allMessages = validateTemplate(templateSE);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			logger.error("Error validating template " + template.getName(), e);
		}
		return allMessages;
	}

	/**
	 * Validation of a Template object.
	 * 
	 * @param template
	 *            -- WorkflowTemplate to validate
	 * @return a List of ValidationMessages containing all errors detected.
	 * 
	 */
	@Override
	public List<ValidationMessage> validateTemplate(WorkflowTemplate template)
	{
		List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();

		// validate the Template object
		IValidator<WorkflowTemplate> wfTemplateValidator = validatorFactory.createValidator(WorkflowTemplate.class);
		addMessages(allMessages, wfTemplateValidator.validate(template));

		// Create Graph representation of the Template and validate it using the
		// GraphValidator.
		IWatchPointGraph graph = graphFactory.createGraph(template);
		IValidator<IWatchPointGraph> graphValidator = validatorFactory.createValidator(graph);
		addMessages(allMessages, graphValidator.validate(graph));

		// Now validate each of the sub-objects in the workflow template
		// using the SEVisitor
		SemanticElementValidatorVisitor visitor = new SemanticElementValidatorVisitor(this);
		template.accept(visitor);
		addMessages(allMessages, visitor.getMessages());

		return allMessages;
	}

	/**
	 * The due date is validated for every node definition type. Graph and element checks run only
	 * for super states, and a message node gets the node element checks.
	 */
	@Override
	public List<ValidationMessage> validateNodeDefinition(NodeDefinition nodeDefinition)
	{
		List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();
		List<ValidationMessage> messages = null;

		messages = validatorFactory.createValidator(NodeDefinition.class).validate(nodeDefinition);
		addMessages(allMessages, messages);
		allMessages.addAll(validateDueDate(nodeDefinition, nodeDefinition));
		if (nodeDefinition.getNodeType() == NodeDefinitionType.SuperState)
		{
			// Create Graph representation of the super state and validate it
			// using the GraphValidator.
			IWatchPointGraph graph = graphFactory.createGraph(nodeDefinition);
			IValidator<IWatchPointGraph> graphValidator = validatorFactory.createValidator(graph);
			messages = graphValidator.validate(graph);
			addMessages(allMessages, messages);

			// Now validate each of the sub-objects in the node definition
			// using the SEVisitor
			SemanticElementValidatorVisitor visitor = new SemanticElementValidatorVisitor(this);
			nodeDefinition.accept(visitor);
			allMessages.addAll(visitor.getMessages());
		}
		else if (nodeDefinition.getNodeType() == NodeDefinitionType.MessageNode)
		{
			addMessages(allMessages, validatorFactory.createValidator(NodeElement.class).validate(nodeDefinition));
		}

		return allMessages;
	}

	/**
	 * Validates a ResourceType and Messages associated with the ResourceType and returns all validation messages.
	 * 
	 */
	@Override
	public List<ValidationMessage> validateResourceType(ResourceType resourceType)
	{
		List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();

		// validate ResourceType object
		addMessages(allMessages, validatorFactory.createValidator(ResourceType.class).validate(resourceType));

		// validate the Message objects of the ResourceType
		Set<Message> resourceTypeMessages = resourceType.getMessages();
		if (resourceTypeMessages != null)
		{
			for (Message message : resourceTypeMessages)
			{
				addMessages(allMessages, validateMessage(message));
			}
		}
		return allMessages;
	}

	@Override
	public List<ValidationMessage> validateMessage(Message message)
	{
		IValidator<Message> messageValidator = validatorFactory.createValidator(Message.class);
		return messageValidator.validate(message);
	}

	@Override
	public List<ValidationMessage> validateResourceGroup(ResourceGroup group)
	{
		IValidator<ResourceGroup> validator = validatorFactory.createValidator(ResourceGroup.class);
		return validator.validate(group);
	}

	@Override
	public List<ValidationMessage> validateActionVariableName(GenericElement element)
	{
		ActionVariable variable = new ActionVariable(element);
		IValidator<ActionVariable> validator = validatorFactory.createValidator(variable);
		return validator.validate(variable);
	}

	@Override
	public List<ValidationMessage> validateActionVariableValue(AutomaticTaskNode node, GenericElement element)
	{
		// A null node or action gives a null class name. The lookup result then decides whether
		// any variable configuration is found.
		String className = node != null && node.getAction() != null ? node.getAction().getClassName() : null;
		String variableName = element.getName();

		ActionConfigurationManager actionConfigManager = ActionConfigurationManager.getInstance();
		ActionClassConfiguration actionConfig = actionConfigManager.getActionClass(className);

		ActionVariableConfiguration variableConfig = null;
		// The labeled block ends the search at the first configuration whose name matches. If
		// nothing matches, variableConfig stays null and the default rule is used.
		exitloop: if (actionConfig != null)
		{
			List<ActionVariableConfiguration> variables = actionConfig.getVariables();
			if (variables != null)
			{
				for (ActionVariableConfiguration variable : variables)
				{
					if (variable.getName().equals(variableName))
					{
						variableConfig = variable;
						break exitloop;
					}
				}
			}
		}

		ActionVariableValueRule rule = createActionVariableRule(variableConfig);

		ActionVariable actionVariable = new ActionVariable(node, element, variableConfig);
		return rule.validateRule(actionVariable);
	}

	/**
	 * Falls back to the default ActionVariableValueRule when no rule class is configured, when the
	 * class cannot be instantiated, or when it is not an ActionVariableValueRule. The last two
	 * cases are only logged as warnings.
	 */
	@SuppressWarnings("unchecked")
	private ActionVariableValueRule createActionVariableRule(ActionVariableConfiguration variable)
	{
		ActionVariableValueRule valueRule = null;
		String ruleClassName = variable != null ? variable.getValidationRuleClassName() : null;
		if (ruleClassName != null && ruleClassName.trim().length() > 0)
		{
			try
			{
				IValidationRule<?> rule = validatorFactory.createValidationRule(ruleClassName);
				if (rule instanceof ActionVariableValueRule)
				{
					valueRule = (ActionVariableValueRule) rule;
				}
				else
				{
					String msg = new StringBuilder("The Rule: ").append(ruleClassName).append(" does not extend class: ")
							.append(ActionVariableValueRule.class.getName()).append(
									", cannot use specified rule for Action Variable validation").append(
									", using default implementation.").toString();
					logger.warn(msg);
				}
			}
			catch (ValidationRuleInstantiationException ex)
			{
				String msg = new StringBuilder("Failed to validate ActionVariableValueRule: ").append(ruleClassName)
						.append(", using default implementation.").toString();
				logger.warn(msg, ex);
			}
		}
		if (valueRule == null)
		{
			valueRule = new ActionVariableValueRule();
		}

		return valueRule;
	}

	/**
	 * Helper method that adds the messages returned by a validation to the full list, ignoring a null list. Some
	 * validate methods return an empty list if there are no errors and some return a null list.
	 * 
	 * @param allMessages
	 * @param messages
	 */
	private void addMessages(List<ValidationMessage> allMessages, List<ValidationMessage> messages)
	{
		if (messages != null)
		{
			allMessages.addAll(messages);
		}
	}

	private WorkflowTemplate createWorkflowTemplate(String xml)
	{
		try
		{
			return SemanticElementUtil.createWorkflowTemplate(xml);
		}
		catch (Exception ex)
		{
			String msg = "Failed to construct Semantic Element: WorkflowTemplate from the XML String.";
			// Wraps any parsing failure in ValidationServiceException. The DTO overload of
			// validateTemplate catches this and logs it.
			throw new ValidationServiceException(msg, ex);
		}
	}

	@Override
	public List<ValidationMessage> validateCondition(NodeElement node, Transition transition,
			WorkflowTemplate template)
	{
		List<WPVariable> variables = getContainerVariables(template);

		ConditionExpression expression = new ConditionExpression(template, variables, node, transition);

		IValidator<ConditionExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ValidationMessage> validateCondition(NodeElement node, Transition transition,
			NodeDefinition nodeDefinition)
	{
		// For a super state, the variables are its own variables wrapped in
		// WPSuperStateVariableDecorator. The cast only narrows the wildcard list type for the
		// expression constructor.
		List<WPVariable> variables = (List<WPVariable>) getContainerVariables(nodeDefinition);

		ConditionExpression expression = new ConditionExpression(nodeDefinition, variables, node, transition);
		IValidator<ConditionExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	public List<ValidationMessage> validateLoopNodeExpression(LoopNode loopNode, WorkflowTemplate template)
	{
		List<WPVariable> variables = getContainerVariables(template);

		LoopNodeExpression expression = new LoopNodeExpression(template, variables, loopNode);
		IValidator<LoopNodeExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ValidationMessage> validateLoopNodeExpression(LoopNode loopNode, NodeDefinition nodeDefinition)
	{
		List<WPVariable> variables = (List<WPVariable>) getContainerVariables(nodeDefinition);

		LoopNodeExpression expression = new LoopNodeExpression(nodeDefinition, variables, loopNode);
		IValidator<LoopNodeExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	public List<ValidationMessage> validateDueDate(IDueDateElement node, WorkflowTemplate template)
	{
		List<WPVariable> variables = getContainerVariables(template);

		DueDateExpression expression = new DueDateExpression(template, variables, node);
		IValidator<DueDateExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ValidationMessage> validateDueDate(IDueDateElement node, NodeDefinition nodeDefinition)
	{
		// As in the template overload, the due date expression gets the container variables.
		List<WPVariable> variables = (List<WPVariable>) getContainerVariables(nodeDefinition);

		DueDateExpression expression = new DueDateExpression(nodeDefinition, variables, node);
		IValidator<DueDateExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	public List<ValidationMessage> validateDecisionExpression(Decision decision, WorkflowTemplate template)
	{
		List<WPVariable> variables = getContainerVariables(template);

		DecisionExpression expression = new DecisionExpression(template, variables, decision);
		IValidator<DecisionExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<ValidationMessage> validateDecisionExpression(Decision decision, NodeDefinition nodeDefinition)
	{
		List<WPVariable> variables = (List<WPVariable>) getContainerVariables(nodeDefinition);

		DecisionExpression expression = new DecisionExpression(nodeDefinition, variables, decision);
		IValidator<DecisionExpression> validator = validatorFactory.createValidator(expression);
		return validator.validate(expression);
	}

	/**
	 * Only the start-state variables that ModelHandler reports as valid are treated as available
	 * to template expressions.
	 */
	public List<WPVariable> getContainerVariables(WorkflowTemplate template)
	{
		List<WPVariable> variables = new ArrayList<WPVariable>();

		StartState startState = template.getStartState();

		for (WPVariable variable : ModelHandler.getStartStateValidVariables(startState))
		{
			variables.add(variable);
		}

		return variables;
	}

	/**
	 * Returns an empty list for any node type other than SuperState, and also when a super state
	 * has no variables.
	 */
	public List<? extends WPVariable> getContainerVariables(NodeDefinition nodeDefinition)
	{
		List<WPSuperStateVariableDecorator> variables = new ArrayList<WPSuperStateVariableDecorator>();

		if (nodeDefinition.getNodeType() == NodeDefinitionType.SuperState)
		{
			List<WPVariable> nodeDefinitionVariables = nodeDefinition.getVariables();
			if (nodeDefinitionVariables != null)
			{
				for (WPVariable variable : nodeDefinitionVariables)
				{
					variables.add(new WPSuperStateVariableDecorator(variable));
				}
			}
		}
		return variables;
	}

}
