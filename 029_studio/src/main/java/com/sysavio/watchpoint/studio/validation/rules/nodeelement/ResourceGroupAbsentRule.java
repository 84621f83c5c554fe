/*
 * Returns a single error with the defined resource group code when the element has any resource
 * group object, and an empty list otherwise.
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
 * This class validates that the resource group was not set
 * for the node.
 */
public class ResourceGroupAbsentRule implements IValidationRule<IResourceGroupElement> {

    /**
     * {@inheritDoc}
     */
    public List<ValidationMessage> validateRule(IResourceGroupElement target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();

        ResourceGroup resourceGroup = target.getResourceGroup();
        // Only presence matters here: a group with a null or blank name still counts as set,
        // whereas ResourceGroupRequiredRule looks at the name.
        if (resourceGroup != null) {
            ValidationMessageCode messageCode = ValidationMessageCode.NODE_RESOURCEGROUP_DEFINED;
            result.add(new ValidationMessage(target, ValidationMessageType.Error, messageCode));
        }

        // An empty list means the element passed.
        return result;
    }

}
