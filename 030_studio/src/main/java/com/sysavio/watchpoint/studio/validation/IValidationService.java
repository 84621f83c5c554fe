/*
 * Declares the validation entry points for workflow templates, node definitions, resources,
 * messages and expressions. Each method returns a list of ValidationMessage for the element it
 * receives. Several checks come in pairs that differ only in their context argument, a
 * WorkflowTemplate or a NodeDefinition, so one check can run against either kind of container.
 */
package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.IDueDateElement;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.List;

import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;

/**
 * Validation service interface.
 *
 * Note that both the editor models and the DTOs are mixed here.
 *
 */
public interface IValidationService {

	/**
	 * Takes the editor model of a template; the overload below takes its DTO form.
	 */
	List<ValidationMessage> validateTemplate(WorkflowTemplate template);

    List<ValidationMessage> validateNodeDefinition(NodeDefinition nodeDefinition);

    List<ValidationMessage> validateActionVariableName(GenericElement column);

    List<ValidationMessage> validateActionVariableValue(AutomaticTaskNode taskNode, GenericElement element);

	/**
	 * Same name as the editor-model overload, so callers choose the check by the static type they
	 * pass.
	 */
	List<ValidationMessage> validateTemplate(WorkflowTemplateDTO template);

    List<ValidationMessage> validateResourceType(ResourceType resourceType);

    List<ValidationMessage> validateResourceGroup(ResourceGroup resourceGroup);

    List<ValidationMessage> validateMessage(Message message);

    /**
     * Validates a transition condition of a node, with the enclosing template as context.
     */
    List<ValidationMessage> validateCondition(NodeElement node, Transition element, WorkflowTemplate parent);
    /**
     * Same condition check, with a node definition as context in place of a template.
     */
    List<ValidationMessage> validateCondition(NodeElement node, Transition element, NodeDefinition nodeDefinition);

    /**
     * Each paired overload, here and below, takes either a template or a node definition as
     * context.
     */
    List<ValidationMessage> validateLoopNodeExpression(LoopNode loopNode, WorkflowTemplate parent);
    List<ValidationMessage> validateLoopNodeExpression(LoopNode loopNode, NodeDefinition nodeDefinition);


    /**
     * The due-date element is passed through its IDueDateElement interface, so any element that
     * implements it can be checked.
     */
    List<ValidationMessage> validateDueDate(IDueDateElement dueDateElement, WorkflowTemplate parent);
    List<ValidationMessage> validateDueDate(IDueDateElement dueDateElement, NodeDefinition nodeDefinition);

    List<ValidationMessage> validateDecisionExpression(Decision decision, WorkflowTemplate parent) ;
    List<ValidationMessage> validateDecisionExpression(Decision decision, NodeDefinition nodeDefinition) ;
}
