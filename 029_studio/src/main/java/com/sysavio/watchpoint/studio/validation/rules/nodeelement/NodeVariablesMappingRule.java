package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Checks for invalid variable mapping.
 * 
 */
public abstract class NodeVariablesMappingRule implements IValidationRule<ContainerNode> {

    public List<ValidationMessage> validateRule(ContainerNode target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        // Gather container and node variables.
        List<ContainerVariable> containerVariables = target.getContainerVariables();
        List<Variable> nodeVariables = getVariables(target.getNode());
        Map<Variable, ContainerVariable> mappedVariables = new HashMap<Variable, ContainerVariable>();
        if ( nodeVariables != null ) {
            for (Variable variable : nodeVariables) {
                String name = variable.getName();
                // A blank name or no match leaves null in the map. The later checks use that null
                // to tell mapped from unmapped variables.
                ContainerVariable containerVariable = findContainerVariable(name, containerVariables);
                // Keyed by the Variable object, so distinct variables are kept even when their
                // names are equal.
                mappedVariables.put(variable, containerVariable);
            }
        }
        // All three checks run on the same map, so one variable can trigger several messages. The
        // first two split on blank name, so a variable triggers at most one of them.
        validateMissingMapping(target, mappedVariables, validationMessages);
        validateInvalidMapping(target, mappedVariables, validationMessages);
        validateMappingTypes(target, mappedVariables, validationMessages);
        return validationMessages;
    }

    /**
     * Fetches the variables for the node.
     * @param node The node element.
     * @return List of {@link Variable} objects that belong to the container node.
     */
    protected abstract List<Variable> getVariables(NodeElement node);

    /**
     * Validates that all container node variables are mapped to container variables.
     * @param containerNode The container node.
     * @param mappedVariables Map of node variable to container variable mapping. 
     * @param validationMessages Where messages will be appended.
     */
    protected void validateMissingMapping(ContainerNode containerNode, Map<Variable, ContainerVariable> mappedVariables, List<ValidationMessage> validationMessages) {
        NodeElement node = containerNode.getNode();
        for (Variable variable : mappedVariables.keySet()) {
            String name = variable.getName();
            // A blank node-side name means the variable was never mapped. The message names it by
            // its mapped name, since it has no name of its own.
            if ( isBlank(name) ) {
                ValidationMessageCode code = getMappingMissingCode(containerNode);
                List<String> parameters = new ArrayList<String>();
                parameters.add(variable.getMappedName());
                ValidationMessage message = new ValidationMessage(node, ValidationMessageType.Error, code, parameters);
                validationMessages.add(message);
            }
        }
    }
    
    /**
     * Validates the variable mapping.
     * @param containerNode The container node.
     * @param mappedVariables Map of node variable to container variable mapping. 
     * @param validationMessages Where messages will be appended.
     */
    protected void validateInvalidMapping(ContainerNode containerNode, Map<Variable, ContainerVariable> mappedVariables, List<ValidationMessage> validationMessages) {
        NodeElement node = containerNode.getNode();
        // Only variables with a name are checked here; blank names were already reported as
        // missing.
        for (Variable variable : mappedVariables.keySet()) {
            String name = variable.getName();
            if ( !isBlank(name) ) {
                ContainerVariable containerVariable = mappedVariables.get(variable);
                // Null here means no container variable has exactly this name; the match is
                // case-sensitive. Parameters are [mappedName, name].
                if ( containerVariable == null ) {
                    ValidationMessageCode code = getMappingInvalidCode(containerNode);
                    List<String> parameters = new ArrayList<String>();
                    parameters.add(variable.getMappedName());
                    parameters.add(variable.getName());
                    ValidationMessage message = new ValidationMessage(node, ValidationMessageType.Error, code, parameters);
                    validationMessages.add(message);
                }
            }
        }
    }
    
    /**
     * Validates the types for the mapped variables.
     * @param containerNode The container node.
     * @param mappedVariables Map of node variable to container variable mapping. 
     * @param validationMessages Where messages will be appended.
     */
    protected void validateMappingTypes(ContainerNode containerNode, Map<Variable, ContainerVariable> mappedVariables, List<ValidationMessage> validationMessages) {
        NodeElement node = containerNode.getNode();
        for (Variable variable : mappedVariables.keySet()) {
            ContainerVariable containerVariable = mappedVariables.get(variable);
            
            // Only WPVariable carries a type, so plain Variables are always skipped by the type
            // check.
            String nodeVariableType = null;
            if ( variable instanceof WPVariable ) {
                WPVariable wpVariable = (WPVariable)variable;
                nodeVariableType = wpVariable.getType();
            }
            String containerVariableType = ( containerVariable != null ? containerVariable.getType() : null );
            
            // The types are compared only when both sides are known and non-blank, so unmapped
            // variables are never reported here. The comparison is exact and case-sensitive.
            // Parameters are [mappedName, nodeType, containerType].
            if ( !isBlank(nodeVariableType) && !isBlank(containerVariableType) && !nodeVariableType.equals(containerVariableType) ) {
                ValidationMessageCode code = getMappingTypeMismatchCode(containerNode);
                List<String> parameters = new ArrayList<String>();
                parameters.add(variable.getMappedName());
                parameters.add(nodeVariableType);
                parameters.add(containerVariableType);
                ValidationMessage message = new ValidationMessage(node, ValidationMessageType.Error, code, parameters);
                validationMessages.add(message);
            }
        }
    }

    /**
     * Fetches the message code if mapping is missing.
     * @param containerNode The container node.
     * @return {@link ValidationMessageCode} applicable to the variable.
     */
    protected ValidationMessageCode getMappingMissingCode(ContainerNode containerNode) {
        // Returns null when the container is neither a template nor a node definition; the message
        // is then built with a null code. The same holds for the other two code getters.
        ValidationMessageCode code = null;
        if ( containerNode.isTemplateContainer() ) {
            code = ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_TEMPLATE;
        }
        else if ( containerNode.isNodeDefinitionContainer() ) {
            code = ValidationMessageCode.NODE_VARIABLE_NOT_MAPPED_IN_NODE_DEFINITION;
        }
        return code;
    }
    
    /**
     * Fetches the message code if mapping is invalid.
     * @param containerNode The container node.
     * @return {@link ValidationMessageCode} applicable to the variable.
     */
    protected ValidationMessageCode getMappingInvalidCode(ContainerNode containerNode) {
        ValidationMessageCode code = null;
        if ( containerNode.isTemplateContainer() ) {
            code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_TEMPLATE;
        }
        else if ( containerNode.isNodeDefinitionContainer() ) {
            code = ValidationMessageCode.NODE_VARIABLE_MAPPING_INVALID_IN_NODE_DEFINITION;
        }
        return code;
    }
    
    /**
     * Fetches the message code if mapping types are mismatched.
     * @param containerNode The container node.
     * @return {@link ValidationMessageCode} applicable to the variable.
     */
    protected ValidationMessageCode getMappingTypeMismatchCode(ContainerNode containerNode) {
        ValidationMessageCode code = null;
        if ( containerNode.isTemplateContainer() ) {
            code = ValidationMessageCode.NODE_VARIABLE_TYPE_MISMATCH_IN_TEMPLATE;
        }
        else if ( containerNode.isNodeDefinitionContainer() ) {
            code = ValidationMessageCode.NODE_VARIABLE_TYPE_MISMATCH_IN_NODE_DEFINITION;
        }
        return code;
    }
    
    private boolean isBlank(String value) {
        return ( value == null || value.trim().length() == 0 ); 
    }
    
    private ContainerVariable findContainerVariable(String name, List<ContainerVariable> containerVariables) {
        ContainerVariable match = null;
        // Returns the first exact, case-sensitive name match, and null for a blank name or a null
        // list.
        if ( !isBlank(name) && containerVariables != null ) {
            for (ContainerVariable variable : containerVariables) {
                String varName = variable.getName();
                if ( name.equals(varName) ) {
                    match = variable;
                    break;
                }
            }
        }
        return match;
    }
    
}
