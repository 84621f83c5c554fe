package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 *
 * Validates various elements of the Ui.
 *
 * 
 */
public interface IValidationService {

	/**
	 * Runs validation on the entire template.
	 * 
	 * @param template
	 */
	List<ValidationMessage> validateTemplate(WorkflowTemplate template);

	/**
	 * Validates the specified node.
	 * 
	 * @param nodeDefinition
	 */
	List<ValidationMessage> validateNodeDefinition(NodeDefinition nodeDefinition);

	/**
	 * Validates the expression of the specified Decision node.
	 * 
	 * @param decision
	 * @param workflowTemplate
	 */
	List<ValidationMessage> validateDecisionExpression(Decision decision, WorkflowTemplate workflowTemplate);

	/**
	 * Validates the expression of the specified DecisionConditions node.
	 * 
	 * @param decisionConditions
	 * @param nodeDefinition
	 */
	List<ValidationMessage> validateDecisionExpression(Decision decisionConditions, NodeDefinition nodeDefinition);

	/**
	 * Validates the specified transition condition.
	 * 
	 * @param decision
	 * @param transition
	 * @param workflowTemplate
	 */
	List<ValidationMessage> validateCondition(NodeElement decision, Transition transition, WorkflowTemplate workflowTemplate);

	/**
	 * Validates the condition of the specified DecisionConditions' transition
	 * 
	 * @param decisionConditions
	 * @param transition
	 * @param nodeDefinition
	 */
	List<ValidationMessage> validateCondition(NodeElement decisionConditions, Transition transition, NodeDefinition nodeDefinition);

	/**
	 * Validates the dueDate of the specified element.
	 * 
	 * @param element
	 * @param workflowTemplate
	 */
	List<ValidationMessage> validateDueDate(IDueDateElement element, WorkflowTemplate workflowTemplate);

	/**
	 * Validates the dueDate of the specified element.
	 * 
	 * @param element
	 * @param nodeDefinition
	 */
	List<ValidationMessage> validateDueDate(IDueDateElement element, NodeDefinition nodeDefinition);

	/**
	 * Validates the duration of the specified element.
	 * 
	 * @param element
	 * @param workflowTemplate
	 */
	List<ValidationMessage> validateDuration(IDurationElement element, WorkflowTemplate workflowTemplate);

	/**
	 * Validates the duration of the specified element.
	 * 
	 * @param element
	 * @param nodeDefinition
	 */
	List<ValidationMessage> validateDuration(IDurationElement element, NodeDefinition nodeDefinition);

	/**
	 * Validates action variable name
	 * 
	 * @param actionVariable
	 */
	List<ValidationMessage> validateActionVariableName(GenericElement actionVariable);

	
	/**
	 * Validates action variable value
	 * 
	 * @param task
	 * @param actionVariable
	 */
	List<ValidationMessage> validateActionVariableValue(AutomaticTaskNode task, GenericElement actionVariable);

	/**
	 * Runs validation on the entire template.
	 * 
	 * @param template
	 */
	List<ValidationMessage> validateTemplate(final WorkflowTemplateDTO template);

	/**
	 * Validates ResourceType
	 * 
	 * @param resourceType
	 */
	List<ValidationMessage> validateResourceType(final ResourceType resourceType);

	/**
	 * Validates ResourceGroup
	 * 
	 * @param resourceGroup
	 */
	List<ValidationMessage> validateResourceGroup(final ResourceGroup resourceGroup);

	/**
	 * Validates Message
	 * 
	 * @param message
	 */
	List<ValidationMessage> validateMessage(final Message message);
	
}
