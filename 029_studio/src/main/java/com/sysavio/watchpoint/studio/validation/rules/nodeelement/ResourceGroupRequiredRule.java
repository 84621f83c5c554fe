/*
 * Reports one error with the undefined resource group code when the element has no resource group,
 * or its group's name is null or only whitespace; otherwise it returns an empty list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * This class validates that the resource group was set
 * for the node.
 */
public class ResourceGroupRequiredRule implements IValidationRule<IResourceGroupElement> {

    /**
     * {@inheritDoc}
     */
    public List<ValidationMessage> validateRule(IResourceGroupElement target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();

        ResourceGroup resourceGroup = target.getResourceGroup();
        // A missing group is turned into a null name, so one test covers both cases.
        String resourceGroupName = (resourceGroup != null) ? resourceGroup.getName() : null;
        // Trimming makes a name such as "   " count as empty, so a group object on its own does
        // not satisfy the rule.
        if(resourceGroupName == null || resourceGroupName.trim().length() == 0) {
            ValidationMessageCode messageCode = ValidationMessageCode.NODE_RESOURCEGROUP_UNDEFINED;
            result.add(new ValidationMessage(target, ValidationMessageType.Error, messageCode));
        }

        return result;
    }

}
