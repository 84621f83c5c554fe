/*
 * Feeds a node definition's rollback variables into the inherited variable-mapping checks. It also
 * swaps in rollback-specific codes for a missing mapping, an invalid mapping and a type mismatch,
 * so these findings can be told apart from those of other variable lists.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.model.ContainerNode;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.NodeElement;

/**
 * The {@link RollbackVariableContainerVariableMappingRule} validates the
 * rollback variables of a node definition against their mappings, reporting
 * rollback-specific validation message codes.
 * 
 */
public class RollbackVariableContainerVariableMappingRule extends NodeVariablesMappingRule {
    /**
     * {@inheritDoc}
     */
    @Override
    protected List<WPVariable> getVariables(NodeElement node) {
        // A new list is returned in every case and is never null. It is empty for a node that is
        // not a NodeDefinition or that has no rollback variables, and adding to it leaves the
        // node's own list unchanged.
        List<WPVariable> variables = new ArrayList<WPVariable>();
        if (node instanceof NodeDefinition) {
            NodeDefinition nd = (NodeDefinition)node;
            List<WPVariable> nodeVariables = nd.getRollbackVariables();
            if (nodeVariables != null) {
                variables.addAll(nodeVariables);
            }
        }
        return variables;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessageCode getMappingMissingCode(ContainerNode node) {
        // Each code method here ignores its node argument and always returns one fixed code.
        return ValidationMessageCode.ROLLBACK_VARIABLE_NOT_MAPPED_IN_TEMPLATE;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessageCode getMappingInvalidCode(ContainerNode node) {
        return ValidationMessageCode.ROLLBACK_VARIABLE_MAPPING_INVALID_IN_TEMPLATE;
    }


    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessageCode getMappingTypeMismatchCode(ContainerNode node) {
        return ValidationMessageCode.ROLLBACK_VARIABLE_TYPE_MISMATCH_IN_TEMPLATE;
    }

}
