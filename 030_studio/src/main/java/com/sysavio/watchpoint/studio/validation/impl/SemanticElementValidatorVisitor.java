/*
 * Walks the semantic elements of a workflow template or node definition and collects validation
 * messages for them into one list. The generic visit(SemanticElement) runs the NodeElement
 * validator on every element except the template itself and then passes the element to the
 * superclass visit. Each typed visit overload runs the validator that the shared static
 * ValidatorFactory gives for its type, then adds checks that need context. That context is the
 * enclosing template or node definition found through Utility, the expression and variable checks
 * of ValidationService, remote resource type lookups through ServiceFactory services, and diffs
 * against remote definitions. Callers read the result through getMessages; nothing in the class
 * clears the list, so a reused instance keeps adding to earlier results.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.service.INodeDefinitionService;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.IWorkflowTemplateService;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionClassConfiguration;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionConfigurationManager;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AssignNode;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.DataCollectionManager;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.MailNode;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementVisitor;
import com.sysavio.watchpoint.studio.ui.model.WPAbstractNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.model.tree.ITree;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.sync.IDiff;
import com.sysavio.watchpoint.studio.ui.sync.compare.NodeDefinitionComparer;
import com.sysavio.watchpoint.studio.ui.sync.compare.RollbackNodeDefinitionComparer;
import com.sysavio.watchpoint.studio.ui.sync.compare.SuperStateComparer;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.FileUtil;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRuleInstantiationException;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;
import com.sysavio.watchpoint.studio.validation.model.ActionVariable;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.model.NodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.model.SuperStateNodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.model.TemplateLoopNodeInstance;
import com.sysavio.watchpoint.studio.validation.model.TemplateNodeDefinitionInstance;
import com.sysavio.watchpoint.studio.validation.rules.actionvariable.ActionVariableValueRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.jdt.core.compiler.IProblem;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Fork;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.jbpm.gd.jpdl.model.StartState;
import org.jbpm.gd.jpdl.model.SubProcess;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.model.Variable;

public class SemanticElementValidatorVisitor extends SemanticElementVisitor {

	/**
	 * Every visit method and helper appends here and nothing removes entries, so the list holds
	 * the messages of all traversals run with this instance.
	 */
	private final List<ValidationMessage>   	messages = new ArrayList<ValidationMessage>();
	private final Logger logger = Logger.getLogger(SemanticElementValidatorVisitor.class);
	/**
	 * Supplies the checks that depend on the enclosing container, such as decision expressions,
	 * due dates, transition conditions, loop expressions and the variables visible in a container.
	 */
	private final ValidationService validationService;
	/**
	 * Static, so every instance of this visitor shares one factory, created when the class is
	 * initialised.
	 */
	private static ValidatorFactory 			validatorFactory = ValidatorFactory.createFactory();

	public SemanticElementValidatorVisitor(ValidationService vService) {
		this.validationService = vService;
	}
	
	/**
	 * Returns the live list rather than a copy, so the caller sees later additions and any change
	 * the caller makes affects this visitor.
	 */
	public List<ValidationMessage> getMessages() {
		return messages;
	}
	
	@Override
	public void visit(final SemanticElement semanticElement) {
		// Every element other than a WorkflowTemplate is cast to NodeElement, so a non-template
		// element of another type would throw ClassCastException here. The generic NodeElement
		// messages are added before the superclass visit runs.
		if (!(semanticElement instanceof WorkflowTemplate)) {
			messages.addAll(validatorFactory.createValidator(NodeElement.class).validate((NodeElement)semanticElement));
		}
		super.visit(semanticElement);
	}
	
	public void visit(Decision decision) {
		
		// A Decision that belongs to a NodeDefinition is not validated here.
		
		//If in a Template
		if (Utility.getNodeDefinition(decision) == null) {
			// Only decisions outside any NodeDefinition get here, so the Decision validator and
			// the expression checks below run for template-level decisions alone.
			messages.addAll(validatorFactory.createValidator(Decision.class).validate(decision));
			WorkflowTemplate template = Utility.getTemplate(decision);
			if (template != null) {
				// The decision expression is validated in the context of the enclosing template.
				messages.addAll(validationService.validateDecisionExpression(decision, template));
			} else {
				NodeDefinition nodeDef = Utility.getNodeDefinition(decision);
				if (nodeDef != null) {
					messages.addAll(validationService.validateDecisionExpression(decision, nodeDef));
				}
			}
			// Each outgoing transition's condition is validated on its own. A null transition
			// array means no condition checks are made.
			Transition[] transitions = decision.getTransitions();
			if (transitions != null) {
				for (Transition transition : transitions) {
					validateCondition(decision, transition);
				}
			}

		} // Else we are in a NodeDefinition so don't validate

	}
	
	public void visit(AutomaticTaskNode autoTask) {
		// The type validator runs first. Each generic element of the task's action is then treated
		// as one configured action variable and checked against its configuration. With no action
		// or no generic elements, only the type validator's messages are added.
		messages.addAll(validatorFactory.createValidator(AutomaticTaskNode.class).validate(autoTask));
		
		Action action = autoTask.getAction();
    	
        GenericElement[] genericElements = (action != null) ? action.getGenericElements() : null;

        if (genericElements != null) {
        	for(GenericElement genericElement : genericElements) {
        		List<ValidationMessage> actionVarMessages = validateActionVariableValue(autoTask, genericElement); 
        		messages.addAll(actionVarMessages);
        	}
        }
	}
	
	 /**
	  * Looks up the action class configuration by the action's class name, then takes the first
	  * variable configuration whose name equals the generic element's name. For example, element
	  * "timeout" on a class that configures [url, timeout] gets the timeout configuration. If the
	  * class or the variable is not configured, variableConfig stays null, the default rule is
	  * built, and it runs on an ActionVariable wrapper that carries the null configuration.
	  */
	 private List<ValidationMessage> validateActionVariableValue(AutomaticTaskNode autoTask, GenericElement genericElement) {

		List<ValidationMessage> eList = new ArrayList<ValidationMessage>();
		String className = null;
		String varName = null;

		if (autoTask != null && autoTask.getAction() != null) {
			className = autoTask.getAction().getClassName();
		}
		varName = genericElement.getName();

 		ActionConfigurationManager acm = ActionConfigurationManager.getInstance();

		ActionClassConfiguration actionConfig = acm.getActionClass(className);
		ActionVariableConfiguration variableConfig = null;
		if (actionConfig != null) {
			List<ActionVariableConfiguration> variables =  actionConfig.getVariables();
			if (variables != null) {
				for(ActionVariableConfiguration x : variables){
					if(x.getName().equals(varName)){
						variableConfig = x; 
						break;
					}
				}
			}
			
		}
		ActionVariableValueRule validator = createActionVariableRule(variableConfig);
		ActionVariable actionVariable = new ActionVariable(autoTask,genericElement,variableConfig);
		// The rule's result replaces the empty list created above, so the caller receives exactly
		// what the rule returns.
		eList = validator.validateRule(actionVariable);

		return eList;


	}

    /**
     * Picks the rule named by the variable configuration, or the default ActionVariableValueRule.
     * The default is used when there is no configuration or no class name, when the named class is
     * not an ActionVariableValueRule, and when it cannot be instantiated. The last two cases log a
     * warning, and the method never returns null.
     */
    private ActionVariableValueRule createActionVariableRule(final ActionVariableConfiguration pConfig) {
		ActionVariableValueRule validator = null;
		final String className = pConfig != null ? pConfig.getValidationRuleClassName() : null;
		// A whitespace-only name counts as absent, because "  " trims to length 0 and falls
		// through to the default rule.
		if (className != null && className.trim().length() > 0) {
			try {
				IValidationRule<?> theGenericRule = validatorFactory.createValidationRule(className);
				if (theGenericRule instanceof ActionVariableValueRule) {
					validator = (ActionVariableValueRule) theGenericRule;
				} else {
					StringBuilder warnMessageBuilder = new StringBuilder();
					warnMessageBuilder.append("The Rule: ");
					warnMessageBuilder.append(className);
					warnMessageBuilder.append(" does not extend class: ");
					warnMessageBuilder.append(ActionVariableValueRule.class.getName());
					warnMessageBuilder.append(", cannot use specified rule for Action Variable validation");
					warnMessageBuilder.append(", using default implementation.");
					logger.warn(warnMessageBuilder.toString());
				}
			} catch (ValidationRuleInstantiationException theE) {
				StringBuilder warnMessageBuilder = new StringBuilder();
				warnMessageBuilder.append("Failed to validate ActionVariableValueRule: ");
				warnMessageBuilder.append(className);
				warnMessageBuilder.append(", using default implementation.");
				logger.warn(warnMessageBuilder.toString(), theE);
			}
		}
		if (validator == null) {
			validator = new ActionVariableValueRule();
		}
		return validator;
	}

	/**
	 * Collects the variables visible in the container so the node's use of them can be checked.
	 * Only a WorkflowTemplate or a NodeDefinition yields a list; any other container leaves
	 * availableVariables null in the ContainerNode.
	 */
	private ContainerNode createContainerNode(NodeElementContainer nodeContainer, NodeElement node) {
		//Get the available variables for the node container.
		List<WPVariable> availableVariables = null;
		if (nodeContainer instanceof WorkflowTemplate) {
			availableVariables = validationService.getContainerVariables((WorkflowTemplate) nodeContainer);
		}
		else if (nodeContainer instanceof NodeDefinition) {
			availableVariables = (List<WPVariable>) validationService.getContainerVariables((NodeDefinition) nodeContainer);
		}
		
		return new ContainerNode(nodeContainer,availableVariables, node);
	}

	public void visit(MailNode mailNode) {
		messages.addAll(validatorFactory.createValidator(MailNode.class).validate(mailNode));
	}

	public void visit(LoopNode loopNode) {
		messages.addAll(validatorFactory.createValidator(LoopNode.class).validate(loopNode));
		
		// The loop node's context is its nearest enclosing NodeDefinition, or the template when it
		// has none, and that container is wrapped with the node for the TemplateLoopNodeInstance
		// validator.
		NodeElementContainer parentContainer = null;
		parentContainer = Utility.getNodeDefinition(loopNode);
		if (parentContainer == null) {
			parentContainer = Utility.getTemplate(loopNode);
		}
		
		TemplateLoopNodeInstance theNodeWrapper = new TemplateLoopNodeInstance(loopNode, parentContainer);
		messages.addAll(validatorFactory.createValidator(TemplateLoopNodeInstance.class).validate(theNodeWrapper));
		// The loop expression is checked against the direct parent, not the container found above.
		// A parent that is neither a template nor a node definition gets no expression check.
		validateLoopNodeExpression(loopNode,loopNode.getParent());
	}
	
	public void visit(StartState startState) {
		// After the type validator, unused variable detection runs only for a start state that
		// sits directly in a template.
		messages.addAll(validatorFactory.createValidator(StartState.class).validate(startState));
		
		// Validate that all variables are used on the start node of Template (a super state node
		// definition's start state has no template)
		if (startState.getParent() instanceof WorkflowTemplate) {
			validateUnusedVariables((WorkflowTemplate) startState.getParent(), messages);
		}
		
	}
	
	/**
	 * Treats the variables of the start task's controller as the declared set.
	 * CheckVariableUsageVisitor walks the whole template and reports those never referenced, and
	 * each one gets a message attached to the variable, with its name as the only parameter.
	 * Without a start state or start task, nothing is checked. The parameter shadows the field,
	 * but the caller passes the same list.
	 */
	private void validateUnusedVariables(WorkflowTemplate template, final List<ValidationMessage> messages) {
		if (template.getStartState() != null && template.getStartState().getTask() != null) {
			CheckVariableUsageVisitor checkVarUsage = new CheckVariableUsageVisitor(template.getStartState().getTask().getController().getVariables());
			template.accept(checkVarUsage);
			for (Variable unUsedVariable : checkVarUsage.getUnusedVariables()) {
				List<String> params = new ArrayList<String>();
				params.add(unUsedVariable.getName());
				ValidationMessageAdder.getInstance().addValidationMessage(messages, unUsedVariable, ValidationMessageCode.TEMPLATE_START_NODE_VARIABLE_UNUSED, params);
			}
		}
	}

	public void visit(ManualTaskNode mTask) {
		// Three checks run in order: the type validator, then the due date against the nearest
		// template or node definition, then the container variable check.
		messages.addAll(validatorFactory.createValidator(ManualTaskNode.class).validate(mTask));
		
		validateDueDate(mTask);

		ContainerNode containerNode = createContainerNode(mTask.getParent(), mTask);
		// The validator is chosen from the ContainerNode instance itself, not from a class literal
		// as in the other calls.
		messages.addAll(validatorFactory.createValidator(containerNode).validate(containerNode));
	}
	
	public void visit(NodeDefinition nodeDefinition) {

		// Message nodes and super states first check that the local file their reader reports
		// still exists. A blank URL skips the check. A missing file adds one message and returns,
		// so the instance and resource type checks below are skipped for that definition.
		if (NodeDefinitionType.MessageNode == nodeDefinition.getNodeType()) {
			final String wpmpUrl = DataCollectionManager.getInstance().getReader().getMessageNodeUrlByUid(
					nodeDefinition.getUid());
			if (StringUtils.isNotBlank(wpmpUrl) && !Utility.isFileExist(wpmpUrl)) {
				ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeDefinition,
						ValidationMessageCode.NODE_DEFINITION_MESSAGE_NOT_FOUND, Arrays.asList(nodeDefinition.getName()));
				return;
			}
		} else if (NodeDefinitionType.SuperState == nodeDefinition.getNodeType()) {
			final String superstateUrl = DataCollectionManager.getInstance().getReader().getSuperstateUrlByName(
					nodeDefinition.getDefinitionName());
			if (StringUtils.isNotBlank(superstateUrl) && !Utility.isFileExist(superstateUrl)) {
				ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeDefinition,
						ValidationMessageCode.SUPERSTATE_NOT_FOUND, Arrays.asList(nodeDefinition.getName()));
				return;
			}
		}

		
		if (nodeDefinition.getParent() != null) {//this NodeDefinition is inside a template
			// The wrapper pairs the definition with its template, or with its super state when it
			// sits inside one.
			NodeDefinitionInstance theNodeWrapper = new NodeDefinitionInstance(nodeDefinition,Utility.getTemplateOrSuperState(nodeDefinition));
			validateNodeDefinitionInstance(theNodeWrapper);
			validateTemplateResourceTypeDependency(theNodeWrapper);
		}
	}

	/**
	 * Validates a placed node definition in five steps: a missing name is reported alone, then the
	 * type validator runs, then the due date, then container variables. A definition inside a
	 * NodeGroup uses the super-state validator; otherwise the template validator is used.
	 */
	private void validateNodeDefinitionInstance(NodeDefinitionInstance theNodeInstance) {
		NodeDefinition nodeDefinition = theNodeInstance.getNodeInstance();
		
		final String nodeDefName = nodeDefinition.getDefinitionName();
		// A null or whitespace-only definition name adds NODE_NODE_DEFINITION_TYPE_UNDEFINED and
		// stops, so no other check runs for this node.
		if (nodeDefName == null || nodeDefName.trim().length() == 0) {
			ValidationMessageCode messageCode = ValidationMessageCode.NODE_NODE_DEFINITION_TYPE_UNDEFINED;
			ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeDefinition,messageCode);
			return;
		}

		NodeGroup theNodeGroup = Utility.getNodeGroup(nodeDefinition);
		IValidator uiValidator = theNodeGroup != null ? validatorFactory.createValidator(SuperStateNodeDefinitionInstance.class) : validatorFactory.createValidator(TemplateNodeDefinitionInstance.class);

		messages.addAll(uiValidator.validate(nodeDefinition));

		theNodeInstance.getContainer();

		validateDueDate(nodeDefinition);

		ContainerNode containerNode = createContainerNode(theNodeInstance.getContainer(),nodeDefinition);
		messages.addAll(validatorFactory.createValidator(containerNode).validate(containerNode));
	}
	
	// Checks that the resource type of a SuperState or Message node exists, is valid and is up to date.
	private void validateTemplateResourceTypeDependency(NodeDefinitionInstance theNodeInstance) {
		
		// A new service is obtained on each call to this method.
		IResourceTypeService service = ServiceFactory.createFactory().createResourceTypeService();
		NodeDefinition nodeDefinition = theNodeInstance.getNodeInstance();
		String nodeDefName = nodeDefinition.getDefinitionName();
		// Without a definition name there is nothing to look up, and the name-missing message
		// already comes from validateNodeDefinitionInstance.
		if (nodeDefName == null || nodeDefName.trim().length() <= 0) {
			return;
		}
		//get the ResourceType from the Server
		String messageUID = null;
		// For a super state, the system ID comes from the first inner NodeDefinition that has a
		// UID. Later inner definitions are not consulted.
		if (nodeDefinition.getNodeType().equals(NodeDefinitionType.SuperState)) {
			NodeGroup nodeGroup = (NodeGroup)nodeDefinition.getNode();
			for (NodeElement ssElement : nodeGroup.getNodeElements()) {
				if (ssElement instanceof NodeDefinition) {
					NodeDefinition nd = (NodeDefinition)ssElement;
					if (nd.getUid() != null) {
						messageUID = nd.getUid();
						messageUID = Utility.getSystemIDByMessageUID(messageUID); 
						break;
					}
				}
			}
		}
		else if (nodeDefinition.getNodeType().equals(NodeDefinitionType.MessageNode) && nodeDefinition.getUid() != null) {
			// A message node uses its own UID. Any other node type leaves messageUID null, and no
			// remote check is made.
			messageUID = Utility.getSystemIDByMessageUID(nodeDefinition.getUid());
		}
		
		if (messageUID != null) {
			ResourceType remoteResourceType = service.getResourceTypeBySystemId(messageUID);
			// A system ID the server does not know yields TYPE_NOT_FOUND, and a resource type
			// flagged with errors yields TYPE_IS_INVALID. Either case returns before the
			// up-to-date comparison.
			if (remoteResourceType == null) {
				ValidationMessageCode messageCode = ValidationMessageCode.NODE_DEFINITION_TYPE_NOT_FOUND;
				List<String> parameters = Arrays.asList(nodeDefName);
				ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeDefinition,messageCode,parameters);
				return;
			}
			else if (remoteResourceType.isHasErrors()) {
				ValidationMessageCode messageCode = ValidationMessageCode.NODE_DEFINITION_TYPE_IS_INVALID;
				List<String> parameters = Arrays.asList(remoteResourceType.getName());
				ValidationMessageAdder.getInstance().addValidationMessage(messages, nodeDefinition,messageCode, parameters);
				return;
			}
			if (nodeDefinition.getNodeType().equals(NodeDefinitionType.SuperState)) {
				validateSuperStateUpToDate(remoteResourceType, nodeDefinition);
			} else if (nodeDefinition.getNodeType().equals(NodeDefinitionType.MessageNode)) {
				validateMessageUpToDate(remoteResourceType, nodeDefinition, false);
				// The rollback definition is compared only when a non-blank rollback UID is set,
				// and this runs in addition to the main comparison.
				if (nodeDefinition.getRollbackUid() != null && !nodeDefinition.getRollbackUid().trim().isEmpty()) {
					validateMessageUpToDate(remoteResourceType, nodeDefinition, true);
				}
			}
		}
	}
	
	/**
	 * Finds the remote SuperState node whose name equals the local definition name; if none
	 * matches, SUPERSTATE_NOT_FOUND is reported. The remote XML is parsed into a UI model and
	 * diffed with SuperStateComparer, and any child under the diff root marks the local copy as
	 * outdated.
	 */
	private void validateSuperStateUpToDate(ResourceType remoteResourceType, NodeDefinition localSuperState){
		final String superStateName = localSuperState.getDefinitionName();
		NodeDefinitionDTO remoteNode = null;
		for(NodeDefinitionDTO dto: remoteResourceType.getNodes()) {
				if (dto.getType().equals(NodeDefinitionType.SuperState)) {
					if (dto.getName() != null && dto.getName().equals(superStateName)) {
						remoteNode = dto;
						break;
					}
				}
		}
		if (remoteNode == null) {
			ValidationMessageCode messageCode = ValidationMessageCode.SUPERSTATE_NOT_FOUND;
			List<String> parameters = Arrays.asList(superStateName);
			ValidationMessageAdder.getInstance().addValidationMessage(messages, localSuperState,messageCode,parameters);
			return;
		}
		try {
			NodeDefinition remoteNodeUIModel = SemanticElementUtil.createNodeDefinition(remoteNode.getXml());
			NodeDefinitionComparer comparer = new SuperStateComparer();
			ITree<IDiff> diff = comparer.compare(localSuperState, remoteNodeUIModel, null);
			if (diff.getRoot().hasChildren()) {
				//there is a diff.
				ValidationMessageCode messageCode = ValidationMessageCode.NODEDEFINITION_SUPERSTATE_OUTDATED;
				List<String> parameters = Arrays.asList(remoteResourceType.getName(),superStateName);
				ValidationMessageAdder.getInstance().addValidationMessage(messages, localSuperState,messageCode,parameters);
			}
		}
		catch (Exception e) {
			logger.error("Failed to compare superstate " + superStateName + " with the remote definition.", e);
		}
	}
	
	/**
	 * Fetches remote message definitions by the local UID. None reports
	 * NODE_DEFINITION_MESSAGE_NOT_FOUND, exactly one is parsed and diffed, and two or more add no
	 * message at all. forRollback picks RollbackNodeDefinitionComparer instead of the plain
	 * comparer. The resource type supplies only the name shown in the outdated message.
	 */
	private void validateMessageUpToDate(ResourceType remoteResourceType, NodeDefinition localMessage, boolean forRollback){
		INodeDefinitionService nodeDefService = ServiceFactory.createFactory().createNodeDefinitionService();
		final String messageName = localMessage.getDefinitionName();
		List<NodeDefinitionDTO> list = nodeDefService.getNodeDefinitionsByMessageUID(localMessage.getUid(),NodeDefinitionType.MessageNode);
		if (list == null || list.isEmpty()) {
			ValidationMessageCode messageCode = ValidationMessageCode.NODE_DEFINITION_MESSAGE_NOT_FOUND;
			List<String> parameters = Arrays.asList(messageName);
			ValidationMessageAdder.getInstance().addValidationMessage(messages, localMessage,messageCode,parameters);
			return;
		}
		else if (list.size() == 1) {
			NodeDefinitionDTO remoteNodeDefDTO = list.get(0);
			try {
				NodeDefinition remoteNodeDefinitionModel = SemanticElementUtil.createNodeDefinition(remoteNodeDefDTO.getXml());
				NodeDefinitionComparer comparer = null;
				if (!forRollback) {
					comparer  = new NodeDefinitionComparer();
				}
				else {
					comparer = new RollbackNodeDefinitionComparer();
				}
				ITree<IDiff> diff = comparer.compare(localMessage, remoteNodeDefinitionModel, null);
				if (diff.getRoot().hasChildren()) {
					//there is a diff.
					ValidationMessageCode messageCode = ValidationMessageCode.NODEDEFINITION_MESSAGE_OUTDATED;
					List<String> parameters = Arrays.asList(remoteResourceType.getName(),messageName);
					ValidationMessageAdder.getInstance().addValidationMessage(messages, localMessage,messageCode,parameters);
				}
			}
			catch (Exception e) {
				logger.error("Failed to compare message " + messageName + " with the remote definition.", e);
			}
		}
	}
	

	public void visit(ProcessState pState) {
		// After the type validator, the sub-process mappings are validated against the template
		// that contains this process state.
		messages.addAll(validatorFactory.createValidator(ProcessState.class).validate(pState));
		
		WorkflowTemplate parentTemplate = Utility.getTemplate(pState);
		validateProcessStateNode(parentTemplate, pState);
	}

	/**
	 * jPDL
	 * ProcessState node can use another workflow as sub process.
	 * 
	 * Validates the following:
	 *
	 * 1. Check the variables of the child workflow (except the optional ones)
	 * 	and check that they are mapped.
	 * 2. Check that the expressions for the variable mapping are valid.
	 */
	private void validateProcessStateNode(WorkflowTemplate parentTemplate, ProcessState pState) {

		SubProcess subproc = pState.getSubProcess();
		String templatename = subproc.getName();
		// Strips a version suffix from the first " - v" onward, so "Billing - v3" becomes
		// "Billing". A name that begins with " - v" has index 0 and is left unchanged.
		if (templatename.indexOf(" - v") > 0) {
			templatename = templatename.substring(0,templatename.indexOf(" - v"));
		}
		IWorkflowTemplateService service = ServiceFactory.createFactory().createWorkflowTemplateService();
		WorkflowTemplateDTO childTemplateDTO = null;
		try {
			List<WorkflowTemplateDTO> templates = service.getTemplateByName(templatename);
			// An unknown child template returns silently. When several templates share the name,
			// only the first is used.
			if (templates.isEmpty()){
				return;
			}
			childTemplateDTO = templates.get(0);
			
			//Get the variables for the child template of this ProcessState
			IFile file = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(childTemplateDTO.getPath())); 
			
			// The child template is read from its workspace file and parsed, so its start task
			// variables can be compared with the mappings.
			String templateContent = new String(FileUtil.readFile(file.getContents()));
			WorkflowTemplate childTemplate = SemanticElementUtil.createWorkflowTemplate(templateContent);;
			
			Variable[] childVars = null;
			// A child without a start task leaves childVars null, which createVariableMap turns
			// into an empty map.
			if (childTemplate.getStartState().getTask() != null) {
				childVars = childTemplate.getStartState().getTask().getController().getVariables();
			}
			
			//Get the mapped variables of the ProcessState of the parent template.
			Map<String, Variable> variableMap = createVariableMap("name", childVars);
			// The parent's mappings are keyed by the child variable name each one maps to. When
			// two mappings target the same child variable, the later one replaces the earlier.
			Map<String, Variable> mappedVars = createVariableMap("mappedName", pState.getVariables());
			
			Variable[] parentVars = null;
			
			if (parentTemplate.getStartState().getTask() != null) {
				parentVars  = parentTemplate.getStartState().getTask().getController().getVariables();
			}
			// Each mapping is checked in turn. If the child does not declare the target, that is
			// reported and the expected type stays null; otherwise the child's type is read
			// through a WPVariable cast and DataType.valueOf.
			for (Variable parentVariable : mappedVars.values()) {
				
				DataType childVariableType = null;
				if (!variableMap.containsKey(parentVariable.getMappedName())) {
					List<String> params = Arrays.asList(childTemplate.getName(), parentVariable.getMappedName());
					ValidationMessageAdder.getInstance().addValidationMessage(messages, pState, ValidationMessageCode.TEMPLATE_SUBPROCESS_VARIABLE_NOT_DECLARED_CHILD, params);
				}
				else {
					childVariableType = DataType.valueOf(((WPVariable) variableMap.get(parentVariable.getMappedName())).getType());
				}
				// The mapping's expression, held in the parent variable's name, is checked in the
				// child template's project against the expected type and the parent's start
				// variables. Each reported problem adds one INVALID_EXPRESSION message.
				IProblem[] problems = Utility.isScriptValid(ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(childTemplateDTO.getPath())).getProject(), 
						childVariableType, parentVariable.getName(), parentVars);
				
				// An empty problem array adds nothing. A null result always adds one message:
				// EXPRESSION_NOT_ALLOWED when the mapping is writable, otherwise
				// NOT_DECLARED_PARENT.
				if (problems != null) {
					List<String> params = null;
					for (IProblem problem : problems) {
						params = new ArrayList<String>();
						params.add(parentVariable.getMappedName());
						params.add(problem.getMessage());
						ValidationMessageAdder.getInstance().addValidationMessage(messages, pState, ValidationMessageCode.TEMPLATE_SUBPROCESS_INVALID_EXPRESSION, params);
					}
				}
				else {
					if (parentVariable.isWritable()) {
						List<String> params = Arrays.asList(parentVariable.getMappedName());
						ValidationMessageAdder.getInstance().addValidationMessage(messages, pState, ValidationMessageCode.TEMPLATE_SUBPROCESS_EXPRESSION_NOT_ALLOWED, params);
					}
					else {
						List<String> params = Arrays.asList(childTemplate.getName(), parentVariable.getName());
						ValidationMessageAdder.getInstance().addValidationMessage(messages, pState, ValidationMessageCode.TEMPLATE_SUBPROCESS_VARIABLE_NOT_DECLARED_PARENT, params);
					}
				}
			}
			//Do this after the others to get the "Not Declared error to show first"
			//Check  that all the mandatory variables of the child template have an expression.
			for (Variable childVariable : variableMap.values()) {
				if (childVariable.isRequired()){
					Variable parentMappedVariable = mappedVars.get(childVariable.getName());
					if (parentMappedVariable != null) {
						if (!parentMappedVariable.isReadable()) {
							List<String> params = Arrays.asList(childTemplate.getName(), childVariable.getName());
							ValidationMessageAdder.getInstance().addValidationMessage(messages, pState, ValidationMessageCode.TEMPLATE_SUBPROCESS_VARIABLE_MUST_BE_MAPPED_AS_READ , params);
						}
					}
					else {
						List<String> params = Arrays.asList(childTemplate.getName(), childVariable.getName());
						ValidationMessageAdder.getInstance().addValidationMessage(messages, pState, ValidationMessageCode.TEMPLATE_SUBPROCESS_UNMAPPED_VARIABLE , params);
					}
				}
			}
		}
		catch(Exception ie) {
			logger.debug(ie.getMessage());
		}

	}

	/**
	 * Builds a lookup keyed by "name" or "mappedName", chosen by indexValue. Duplicate keys keep
	 * the last variable, and a null array gives an empty map.
	 */
	private Map<String, Variable> createVariableMap(String indexValue, Variable[] vars) {
		Map<String, Variable> m = new HashMap<String,Variable>();
		if (vars != null) {
			for (Variable var : vars) {
				String key = "";
				if ("name".equals(indexValue)){  
					key = var.getName();
				}
				else if ("mappedName".equals(indexValue)) {
					key = var.getMappedName();
				}
				m.put(key, var);
			}
		}
		
		return m;
	}

	public void visit(Fork fork) {
		// Forks and assign nodes get only their type validator.
		messages.addAll(validatorFactory.createValidator(Fork.class).validate(fork));
	}
	
	public void visit (AssignNode node) {
		messages.addAll(validatorFactory.createValidator(AssignNode.class).validate(node));
	}

	/**
	 * Validates against the enclosing template when there is one, otherwise against the nearest
	 * node definition; with neither, no due date check runs. The node must implement
	 * IDueDateElement or the cast throws.
	 */
	private void validateDueDate(WPAbstractNode node) {
		WorkflowTemplate template = Utility.getTemplate(node);	
		if (template != null) {
			messages.addAll(validationService.validateDueDate((IDueDateElement)node, template));
		}
		else {
			NodeDefinition nodeDef = Utility.getNodeDefinition(node);
			if (nodeDef != null) {
				messages.addAll(validationService.validateDueDate((IDueDateElement)node, nodeDef));
			}
		}
	}
	
	/**
	 * Uses the same container lookup order as validateDueDate: the template first, then the
	 * nearest node definition.
	 */
	private void validateCondition(WPAbstractNode node,final Transition transition) {
		WorkflowTemplate template = Utility.getTemplate(node);	
		if (template != null) {
			messages.addAll(validationService.validateCondition(node,transition, template));
		}
		else {
			NodeDefinition nodeDef = Utility.getNodeDefinition(node);
			if (nodeDef != null) {
				messages.addAll(validationService.validateCondition(node,transition, nodeDef));
			}
		}
	}
	
	/**
	 * Unlike the two helpers above, this uses the given container directly instead of searching
	 * upward for one.
	 */
	private void validateLoopNodeExpression(LoopNode loopNode,NodeElementContainer container) {
		if (container instanceof WorkflowTemplate) {
			messages.addAll(validationService.validateLoopNodeExpression(loopNode, (WorkflowTemplate) container));
		}
		else if (container instanceof NodeDefinition) {
			messages.addAll(validationService.validateLoopNodeExpression(loopNode, (NodeDefinition) container));
		}
	}
}
