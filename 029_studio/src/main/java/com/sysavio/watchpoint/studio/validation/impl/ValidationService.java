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
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationRuleInstantiationException;
import com.sysavio.watchpoint.studio.validation.ValidationServiceException;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;
import com.sysavio.watchpoint.studio.validation.graph.GraphFactory;
import com.sysavio.watchpoint.studio.validation.graph.IWatchPointGraph;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;
import com.sysavio.watchpoint.studio.validation.model.NodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.model.SuperStateNodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.model.TemplateNodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.rules.actionvariable.ActionVariableValueRule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.log4j.Logger;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Validation entry point for templates, node definitions, resource types, resource groups,
 * messages, expressions and action variables. Each public method returns one flat list built by
 * appending the messages of several validators in a fixed order. A validator that returns null
 * adds nothing, so an empty list means no validator reported anything.
 */
public class ValidationService implements IValidationService 
{ 
    /**
     * logger for this class
     */
    private static final Logger logger = Logger.getLogger(ValidationService.class);
 
    /**
     * ID for a temporary model for Semantic Elements for validation purposes.
     */
    private static final String MODEL_ID = "ModelForValidation";
   
    /**
     * Lock to prevent multiple threads from creating/modifying/deleting a Model
     * of the same name simultaneously. 
     */
    private static final Lock MODEL_LOCK = new ReentrantLock();
    
    /**
     * ValidatorFactory used to create Validators instances for this object.
     */
    private ValidatorFactory validatorFactory;
    
    /**
     * GraphFactory used to create IWatchPointGraph instances for this object.
     */
    private GraphFactory graphFactory;
    
    /**
     * Create an empty ValidationService.
     * 
     */
    public ValidationService()
    {
        validatorFactory = ValidatorFactory.createFactory();
        graphFactory = GraphFactory.createFactory();
    }
    
    @Override
    public List<ValidationMessage> validateTemplate(WorkflowTemplateDTO template) 
    {
        // Get the XML from the DataTransferObject and create the
        // WorkflowTemplate Semantic Element.
        String xml = template.getXml();
        WorkflowTemplate templateSE = createWorkflowTemplate(xml);
        return validateTemplate(templateSE);
    }

    @Override
    public List<ValidationMessage> validateTemplate(WorkflowTemplate template) 
    {
        List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();
        List<ValidationMessage> messages = null;
      
        // Validate this template.
        messages = validatorFactory.createValidator(WorkflowTemplate.class).validate(template);
        addMessages(allMessages, messages);        
        
        // Validate the graph representation of this template.
        IWatchPointGraph graph = graphFactory.createGraph(template);
        messages = validatorFactory.createValidator(graph).validate(graph);
        addMessages(allMessages, messages);

        // Validate the nodes for this template.
        NodeElement[] nodeElements = template.getNodeElements();
        // A template with no node elements still gets the template and graph checks above.
        if (nodeElements != null) 
        {
            for (NodeElement nodeElement : nodeElements) {
                validateTemplateNode(nodeElement, template, allMessages);  
            }
        }
        
        return allMessages;
    }

    @Override
    public List<ValidationMessage> validateNodeDefinition(NodeDefinition nodeDefinition) 
    {
        List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();
        List<ValidationMessage> messages = null;
        
        // Validate this NodeDefinition
        messages = validatorFactory.createValidator(NodeDefinition.class).validate(nodeDefinition);
        addMessages(allMessages, messages);
        
        // Validate the DueDate expression (if provided).  Use the NodeDefinition 
        // itself as the container to use for in scope variables.
        validateDueDate(nodeDefinition, nodeDefinition, allMessages);

        // Validate the Duration expression (if provided).  Use the NodeDefinition 
        // itself as the container to use for in scope variables.
        validateDuration(nodeDefinition, nodeDefinition, allMessages);

        NodeDefinitionType nodeType = nodeDefinition.getNodeType();
        
        // If this node is a SuperState then validate its graph and its contents
        if (nodeType == NodeDefinitionType.SuperState) 
        {
            // Validate the graph representation of this nested template.
            IWatchPointGraph graph = graphFactory.createGraph(nodeDefinition);
            messages = validatorFactory.createValidator(graph).validate(graph);
            addMessages(allMessages, messages);
        
            // Validate the nodes for this nested template.
            NodeElement[] nodeElements = nodeDefinition.getNodeElements();
            if (nodeElements != null) 
            {
                for (NodeElement nodeElement : nodeElements) {
                    validateSuperStateNode(nodeElement, nodeDefinition, allMessages);  
                }
            }
        }

        if (nodeType == NodeDefinitionType.SingleNode) {
            // Doesn't need to do anything.  The previous validation took care of it.
        } 
        
        return allMessages;
    }

    @Override
    public List<ValidationMessage> validateResourceType(ResourceType resourceType) 
    {
        List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();
        List<ValidationMessage> messages = null;

        messages = validatorFactory.createValidator(ResourceType.class).validate(resourceType);
        addMessages(allMessages, messages);        
        
        // The Resource Type also has "child" Message objects to validate.
        Set<Message> resourceTypeMessages = resourceType.getMessages();
        // A null message set is skipped. Each Message is checked with the same validator used by
        // validateMessage.
        if (resourceTypeMessages != null) {
            // Loop through this ResourceType's messages and validate them
            for (Message message : resourceTypeMessages) {
                messages = validateMessage(message);
                addMessages(allMessages, messages);
            }
        }
        
        return allMessages;
    }
    
    @Override
    public List<ValidationMessage> validateMessage(Message message) 
    {
        IValidator<Message> validator = validatorFactory.createValidator(Message.class);
        return validator.validate(message);
    }

    @Override
    public List<ValidationMessage> validateResourceGroup(ResourceGroup group) 
    {
        return validatorFactory.createValidator(ResourceGroup.class).validate(group);
    }

    @Override
    public List<ValidationMessage> validateDecisionExpression(Decision decision, WorkflowTemplate template)
    {
        // From the WorkflowTemplate's Controller (on the StartState),
        // determine the variables that are in scope at the location of the 
        // Decision's expression.
        List<ContainerVariable> variables = getContainerVariables(template);
        DecisionExpression expression = new DecisionExpression(template, variables, decision);
        return validatorFactory.createValidator(expression).validate(expression);        
    }

    @Override
    public List<ValidationMessage> validateDecisionExpression(Decision decision, NodeDefinition nodeDefinition)
    {
        // From the NodeDefinition (SuperState) variable definitions, determine 
        // the variables that are in scope at the location of the Decision's expression.
        List<ContainerVariable> variables = getContainerVariables(nodeDefinition);
        DecisionExpression expression = new DecisionExpression(nodeDefinition, variables, decision);
        return validatorFactory.createValidator(expression).validate(expression);        
    }

    private void validateDecisionExpression(Decision decision, 
            NodeElementContainer container, 
            List<ValidationMessage> allMessages) 
    {
        List<ValidationMessage> messages = null;

        // Only WorkflowTemplate and NodeDefinition containers are handled. For anything else
        // messages stays null and nothing is added.
        if (container instanceof WorkflowTemplate) 
        {
            WorkflowTemplate template = (WorkflowTemplate)container;
            messages = validateDecisionExpression(decision, template);
        } 
        else if (container instanceof NodeDefinition) 
        {
            NodeDefinition nodeDefinition = (NodeDefinition )container;
            messages = validateDecisionExpression(decision, nodeDefinition);
        }
        
        addMessages(allMessages, messages);
    }
    
    @Override
    public List<ValidationMessage> validateCondition(NodeElement node, Transition transition, WorkflowTemplate template)
    {
        // From the WorkflowTemplate's Controller (on the StartState),
        // determine the variables that are in scope at the location of the 
        // Transition's "condition".
        List<ContainerVariable> variables = getContainerVariables(template);
        ConditionExpression expression = new ConditionExpression(template, variables, node, transition);
        return validatorFactory.createValidator(expression).validate(expression);        
    }

    @Override
    public List<ValidationMessage> validateCondition(NodeElement node, Transition transition, NodeDefinition nodeDefinition)
    {
        // From the NodeDefinition (SuperState) variable definitions, determine 
        // the variables that are in scope at the location of the Transition's "condition".
        List<ContainerVariable> variables = getContainerVariables(nodeDefinition);
        ConditionExpression expression = new ConditionExpression(nodeDefinition, variables, node, transition);
        return validatorFactory.createValidator(expression).validate(expression);        
    }
    
    private void validateCondition(NodeElement node, 
            Transition transition,
            NodeElementContainer container, 
            List<ValidationMessage> allMessages) 
    {
        List<ValidationMessage> messages = null;

        if (container instanceof WorkflowTemplate) 
        {
            WorkflowTemplate template = (WorkflowTemplate)container;
            messages = validateCondition(node, transition, template);
        } 
        else if (container instanceof NodeDefinition) 
        {
            NodeDefinition nodeDefinition = (NodeDefinition )container;
            messages = validateCondition(node, transition, nodeDefinition);
        }
        
        addMessages(allMessages, messages);
    }

    public List<ValidationMessage> validateDueDate(IDueDateElement node, WorkflowTemplate template)
    {
        // From the WorkflowTemplate's Controller (on the StartState),
        // determine the variables that are in scope at the location of the 
        // node's DueDate "expression".
        List<ContainerVariable> variables = getContainerVariables(template);
        DueDateExpression expression = new DueDateExpression(template, variables, node);
        return validatorFactory.createValidator(expression).validate(expression);        
    }

    public List<ValidationMessage> validateDueDate(IDueDateElement node, NodeDefinition nodeDefinition)
    {
        // From the NodeDefinition (SuperState) variable definitions, determine
        // the variables that are in scope at the location of the node's DueDate "expression".
        List<ContainerVariable> variables = getContainerVariables(nodeDefinition);
        DueDateExpression expression = new DueDateExpression(nodeDefinition, variables, node);
        return validatorFactory.createValidator(expression).validate(expression);        
    }
    
    private void validateDueDate(IDueDateElement node, 
            NodeElementContainer container, 
            List<ValidationMessage> allMessages) 
    {
        List<ValidationMessage> messages = null;

        if (container instanceof WorkflowTemplate) 
        {
            WorkflowTemplate template = (WorkflowTemplate)container;
            messages = validateDueDate(node, template);
        } 
        else if (container instanceof NodeDefinition) 
        {
            NodeDefinition nodeDefinition = (NodeDefinition )container;
            messages = validateDueDate(node, nodeDefinition);
        }
        
        addMessages(allMessages, messages);
    }

    public List<ValidationMessage> validateDuration(IDurationElement node, WorkflowTemplate template)
    {
        // From the WorkflowTemplate's Controller (on the StartState),
        // determine the variables that are in scope at the location of the 
        // node's Duration "expression".
        List<ContainerVariable> variables = getContainerVariables(template);
        DurationExpression expression = new DurationExpression(template, variables, node);
        return validatorFactory.createValidator(expression).validate(expression);        
    }

    public List<ValidationMessage> validateDuration(IDurationElement node, NodeDefinition nodeDefinition)
    {
        // As with the due date, no variable list is supplied when the container is a
        // NodeDefinition.
        DurationExpression expression = new DurationExpression(nodeDefinition, null,node);
        return validatorFactory.createValidator(expression).validate(expression);        
    }

    private void validateDuration(IDurationElement node, 
            NodeElementContainer container, 
            List<ValidationMessage> allMessages) 
    {
        List<ValidationMessage> messages = null;

        if (container instanceof WorkflowTemplate) 
        {
            WorkflowTemplate template = (WorkflowTemplate)container;
            messages = validateDuration(node, template);
        } 
        else if (container instanceof NodeDefinition) 
        {
            NodeDefinition nodeDefinition = (NodeDefinition )container;
            messages = validateDuration(node, nodeDefinition);
        }
        
        addMessages(allMessages, messages);
    }
    
    @Override
    public List<ValidationMessage> validateActionVariableName(GenericElement element)
    {
        ActionVariable variable = new ActionVariable(element);
        return validatorFactory.createValidator(variable).validate(variable);        
    }

    @Override
    public List<ValidationMessage> validateActionVariableValue(AutomaticTaskNode node, GenericElement element)
    {
        // A null node or a node without an action gives a null class name, and the lookup is still
        // made with that null.
        String className = (node != null && node.getAction() != null) ? node.getAction().getClassName() : null;
        String variableName = element.getName();
        
        ActionConfigurationManager actionManager = ActionConfigurationManager.getInstance();
        ActionClassConfiguration actionClass = actionManager.getActionClass(className);
        
        ActionVariableConfiguration configuration = null;
        
        if (actionClass != null) {
            List<ActionVariableConfiguration> variables = actionClass.getVariables();
            if (variables != null) {
                for (ActionVariableConfiguration current : variables) {
                    // The first configured variable whose name matches wins; if none matches,
                    // configuration stays null and the default rule is used below.
                    if (current.getName().equals(variableName)) {
                        configuration = current;
                        break;
                    }
                }
            }
        }

        // Determine the Rule to use for validation.  If one is provided for the 
        // Action Variable's class, then attempt to use that Rule.  Otherwise
        // use the default Rule.
        ActionVariableValueRule valueRule = createActionVariableRule(configuration);
        ActionVariable actionVariable = new ActionVariable(node, element, configuration);
        return valueRule.validateRule(actionVariable);        
    }    
    
    /**
     * Creates the ActionVariableValueRule to use when validating a variable and
     * its value.  
     * <ul>
     * <li>If the optional Action Variable Configuration definition is null or a 
     * Rule was not provided, then a default Rule is used.</li>
     * 
     * <li>If a name is provided, and the class extends "ActionVariableValueRule"
     * that rule is used.</li>
     * 
     * <li>If the name is provided, and the class does NOT extend 
     * "ActionVariableValueRule", then a default Rule is used.</li>
     * </ul>
     *  
     * @param variable (optional) Action Variable Configuration definition for 
     * the Action Variable to validate.  
     * @return ActionVariableValueRule to use during validation.
     */
    private ActionVariableValueRule createActionVariableRule(ActionVariableConfiguration variable)
    {
        ActionVariableValueRule valueRule = null;
        
        String ruleClassName = (variable != null) ? variable.getValidationRuleClassName() : null;
        
        // A blank or whitespace-only rule class name counts as not specified.
        if (ruleClassName != null && ruleClassName.trim().length() > 0)
        {
            try
            {
                // A Validation Rule has been specified, so try and use that.
                IValidationRule<?> rule = validatorFactory.createValidationRule(ruleClassName);
                
                // Make sure the class extends ActionVariableValueRule.
                if (rule instanceof ActionVariableValueRule)
                {
                    valueRule = (ActionVariableValueRule)rule;
                }
                else
                {
                    // Rule doesn't extend ActionVariableValueRule, so fall back to the default.
                    String msg = new StringBuilder().append("The Rule: ").append(ruleClassName)
                                    .append(" does not extend class: ").append(ActionVariableValueRule.class.getName())
                                    .append(", cannot use specified rule for Action Variable validation")
                                    .append(", using default implementation.")
                                    .toString();
                    logger.warn(msg); 
                }
            }
            catch (ValidationRuleInstantiationException ex)
            {
                // Rule failed to be instantiated, so fall back to the default Rule.
                String msg = new StringBuilder().append("Failed to validate ActionVariableValueRule: ")
                                .append(ruleClassName)
                                .append(", using default implementation.")
                                .toString();
                
                // Instantiation failure is logged but not rethrown, so validation continues with
                // the default rule instead of failing.
                logger.warn(msg, ex);
            }
        }
        
        // Catch-all: if a Rule hasn't been created, then use the default.
        if (valueRule == null)
        {
            valueRule = new ActionVariableValueRule();
        }
        
        return valueRule;
    }
    
    private void validateTemplateNode(NodeElement nodeElement, 
                                WorkflowTemplate template, 
                                List<ValidationMessage> allMessages)
    {
        List<ValidationMessage> messages = null;

        // Every NodeElement has some basic util type methods to validate.
        messages = validatorFactory.createValidator(NodeElement.class).validate(nodeElement);
        addMessages(allMessages, messages);        
        
        // The StartState's Controller may have Variables to validate.
        if (nodeElement instanceof StartState) 
        {
            StartState startState = (StartState)nodeElement;
            messages = validatorFactory.createValidator(StartState.class).validate(startState);
            addMessages(allMessages, messages);
        }
        else if (nodeElement instanceof Decision) 
        {
            // The Decision's expression and Transition's conditions may need to 
            // be validated.
            validateDecision((Decision)nodeElement, template, allMessages);
        }
        else if (nodeElement instanceof AutomaticTaskNode) 
        {
            // The AutomaticTaskNode's Action "variables"
            // may need to be validated.
            AutomaticTaskNode automaticTaskNode = (AutomaticTaskNode)nodeElement;
            validateAutomaticTaskNode(automaticTaskNode, template, allMessages);
        }
        else if (nodeElement instanceof ManualTaskNode)
        {
            ManualTaskNode manualTaskNode = (ManualTaskNode)nodeElement;
            validateManualTaskNode(manualTaskNode, template, allMessages);
        }
        else if (nodeElement instanceof NodeDefinition) 
        {
            // The NodeDefinition's "child" nodes may need to be validated.
            NodeDefinition node = (NodeDefinition)nodeElement;
            TemplateNodeDefinitionInstance nodeWrapper = new TemplateNodeDefinitionInstance(node, template);
            validateNodeDefinitionInstance(nodeWrapper, allMessages);
            
        }
        else if (nodeElement instanceof Fork) 
        {
            // Must validate the Fork's "name" attribute and "transition to".
            Fork fork = (Fork)nodeElement;
            messages = validatorFactory.createValidator(Fork.class).validate(fork);
            addMessages(allMessages, messages);        
        }       
    }

    private void validateSuperStateNode(NodeElement nodeElement, 
            NodeDefinition nodeDefinition, 
            List<ValidationMessage> allMessages)
    {
        List<ValidationMessage> messages = null;

        // Every NodeElement has some basic util type methods to validate.
        messages = validatorFactory.createValidator(NodeElement.class).validate(nodeElement);
        addMessages(allMessages, messages);        
        
        // In a super state, only decisions, automatic task nodes and nested definitions get checks
        // beyond the basic NodeElement check.
        if (nodeElement instanceof Decision) 
        {
            // The Decision's expression and Transition's conditions may need to 
            // be validated.
            validateDecision((Decision)nodeElement, nodeDefinition, allMessages);
        }
        else if (nodeElement instanceof AutomaticTaskNode) 
        {
            // The AutomaticTaskNode's action "variables"
            // may need to be validated.
            AutomaticTaskNode automaticTaskNode = (AutomaticTaskNode)nodeElement;
            validateAutomaticTaskNode(automaticTaskNode, nodeDefinition, allMessages);
        }
        else if (nodeElement instanceof NodeDefinition) 
        {
            // The NodeDefinition's "child" nodes may need to be validated.
            NodeDefinition node = (NodeDefinition)nodeElement;
            SuperStateNodeDefinitionInstance nodeWrapper = new SuperStateNodeDefinitionInstance(node, nodeDefinition);
            validateNodeDefinitionInstance(nodeWrapper, allMessages);
        }
    }

    private void validateDecision(Decision decision, 
                            NodeElementContainer container, 
                            List<ValidationMessage> allMessages)
    {
        List<ValidationMessage> messages = null;

        // Every Decision has some basic util type methods to validate.
        messages = validatorFactory.createValidator(Decision.class).validate(decision);
        addMessages(allMessages, messages);        
        
        // Potentially the Decision's expression needs to be evaluated.
        validateDecisionExpression(decision, container, allMessages);

        // Evaluate the Decision's Transition elements.
        Transition[] transitions = decision.getTransitions();
        if (transitions != null) {
            for (Transition transition : transitions) {
                // Each outgoing transition's condition is checked against the same container scope
                // as the decision expression.
                validateCondition(decision, transition, container, allMessages);            
            }
        }
    }

    private void validateAutomaticTaskNode(AutomaticTaskNode node, 
                            NodeElementContainer container, 
                            List<ValidationMessage> allMessages)
    {
        List<ValidationMessage> messages = null;

        // Every AutomaticTaskNode has some basic util type methods to validate.
        messages = validatorFactory.createValidator(AutomaticTaskNode.class).validate(node);
        addMessages(allMessages, messages);        
        
        Action action = node.getAction();
        // An automatic task node without an action, or an action without generic elements, has no
        // variable values to check.
        GenericElement[] elements = (action != null) ? action.getGenericElements() : null;
        if (elements != null) {
            for (GenericElement element : elements) {
                messages = validateActionVariableValue(node, element);
                addMessages(allMessages, messages);        
            }            
        }
    }
    

    private void validateManualTaskNode(ManualTaskNode node, 
                            NodeElementContainer container, 
                            List<ValidationMessage> allMessages)
    {
        List<ValidationMessage> messages = null;

        // Every ManualTaskNode has some basic util type methods to validate.
        messages = validatorFactory.createValidator(ManualTaskNode.class).validate(node);
        addMessages(allMessages, messages);        

        // Potentially the ManualTaskNode's "DueDate" needs to be evaluated.
        validateDueDate(node, container, allMessages);

        // Validate the node within its container.
        ContainerNode containerNode = createContainerNode(container, node);
        messages = validatorFactory.createValidator(containerNode).validate(containerNode);
        addMessages(allMessages, messages);        
       
    }

    /**
     * Validates a nested NodeDefinition in a WorkflowTemplate or super state.
     * 
     * @param node
     *            the NodeDefinition instance to validate, together with the
     *            NodeElementContainer that contains it - could be a
     *            WorkflowTemplate or NodeDefinition.
     * @param allMessages
     *            List of all ValidationMessages to append messages to.
     */
    private void validateNodeDefinitionInstance(NodeDefinitionInstance node, List<ValidationMessage> allMessages)
    {
        List<ValidationMessage> messages = null;
    
        NodeDefinition nodeDefinition = node.getNodeInstance();
        
        // A nested NodeDefinition must name its definition.
        String definitionName = nodeDefinition.getDefinitionName();
        // A missing or blank definition name is reported as an error and validation of this node
        // stops here, so due date, duration and container checks are skipped for it.
        if (definitionName == null || definitionName.trim().length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.NODE_NODE_DEFINITION_TYPE_UNDEFINED;
            allMessages.add(new ValidationMessage(nodeDefinition, ValidationMessageType.Error, code));
            return;
        }
        
        // The validator is looked up by the wrapper's runtime class, so template-level and
        // super-state-level instances may get different validators. It is still applied to the
        // unwrapped NodeDefinition.
        IValidator validator = validatorFactory.createValidator(node.getClass());
        
        messages = validator.validate(nodeDefinition);
        addMessages(allMessages, messages);        
        
        NodeElementContainer container = node.getContainer();
        
        // Potentially the NodeDefinition's "DueDate" needs to be evaluated.
        validateDueDate(nodeDefinition, container, allMessages);

        // Potentially the NodeDefinition's "Duration" needs to be evaluated.
        validateDuration(nodeDefinition, container, allMessages);

        // Validate the NodeDefinition within its container.
        ContainerNode containerNode = createContainerNode(node.getContainer(), nodeDefinition);
        messages = validatorFactory.createValidator(containerNode).validate(containerNode);
        addMessages(allMessages, messages);        
    } 
    
    private List<ContainerVariable> getContainerVariables(WorkflowTemplate template) 
    {
        List<ContainerVariable> variables = new ArrayList<ContainerVariable>();
        
        // The template's variables are those of the start-state task's controller.
        StartState startState = template.getStartState();
        // A template with no start state, task, controller or variables gives an empty scope,
        // never null.
        Task task = (startState != null) ? startState.getTask() : null;
        if (task != null && task.getController() != null) {
            Variable[] startStateVariables = task.getController().getVariables();
            if (startStateVariables != null) {
                for (Variable variable : startStateVariables) {
                    variables.add(new ContainerVariable(variable));
                }
            }
        }
        
        return variables;
    }
    
    private List<ContainerVariable> getContainerVariables(NodeDefinition nodeDefinition)
    {
        List<ContainerVariable> variables = new ArrayList<ContainerVariable>();
        
        NodeDefinitionType nodeType = nodeDefinition.getNodeType();
        // Only a SuperState contributes variables. Any other node type yields an empty list, never
        // null. Each variable is wrapped with false as the second argument, unlike template
        // variables.
        if(nodeType == NodeDefinitionType.SuperState){
            
            List<WPVariable> definitionVariables = nodeDefinition.getVariables();
            if (definitionVariables != null) {
                for (Variable variable : definitionVariables) {
                    variables.add(new ContainerVariable(variable, false));
                }
            }
            return variables;
        }
        
        return variables;
    }

    /**
     * Null results are ignored so callers can append validator output without checking it first.
     */
    private void addMessages(List<ValidationMessage> allMessages, List<ValidationMessage> messages)
    {
        if (messages != null) {
            allMessages.addAll(messages);
        }
    }

    /**
     * Creates a new WorkflowTemplate for use in validation methods
     * against the given xml.
     * @param xml of the Semantic Element.
     * @return WorkflowTemplate for validation.
     */
    private WorkflowTemplate createWorkflowTemplate(String xml)
    {
        // Every parse uses the same MODEL_ID, so the static lock makes concurrent calls from any
        // instance build that shared-name model one at a time. The lock is released in finally
        // even when parsing throws.
        MODEL_LOCK.lock();
        try
        {
            return SemanticElementUtil.createWorkflowTemplate(MODEL_ID, xml);
        }
        catch (Exception ex)
        {
            String msg = "Failed to construct Semantic Element: WorkflowTemplate from the XML String.";
            // Any failure while parsing the XML, checked or not, is rethrown as
            // ValidationServiceException with the original as cause, so callers see one exception
            // type.
            throw new ValidationServiceException(msg, ex);
        }
        finally
        {
            MODEL_LOCK.unlock();
        }
    }
    
    /**
     * Creates a new ContainerNode instance wrapping the given NodeElement in the
     * container provided.
     * @param container NodeElementContainer which contains the NodeElement   
     * @param node NodeElement inside the container.
     * @return ContainerNode for validation, or null if the container is neither
     * a WorkflowTemplate nor a NodeDefinition.
     */
    private ContainerNode createContainerNode(NodeElementContainer container, NodeElement node)
    {
        ContainerNode containerNode = null;

        // For any other container type this returns null, and the caller still asks the factory
        // for a validator of that null.
        if (container instanceof WorkflowTemplate) 
        {
            WorkflowTemplate template = (WorkflowTemplate)container;
            List<ContainerVariable> variables = getContainerVariables(template);
            containerNode = new ContainerNode(template, variables, node);                
        }
        else if (container instanceof NodeDefinition) 
        {
            NodeDefinition nodeDefinition = (NodeDefinition)container;
            List<ContainerVariable> variables = getContainerVariables(nodeDefinition);
            containerNode = new ContainerNode(nodeDefinition, variables, node);                
        }
        
        return containerNode;
    }

}
