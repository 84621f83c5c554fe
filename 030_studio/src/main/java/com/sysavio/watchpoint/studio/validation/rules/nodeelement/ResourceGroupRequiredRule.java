/*
 * Checks that an element has a usable resource group. The result holds one
 * NODE_RESOURCEGROUP_UNDEFINED message when the group is missing or its name is null, empty or
 * only whitespace. Otherwise the result is an empty list.
 */
package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.IResourceGroupElement;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;

public class ResourceGroupRequiredRule extends ValidationRule<IResourceGroupElement> {
   @Override
   public List<ValidationMessage> validateRule(IResourceGroupElement target) {
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
      ResourceGroup resourceGroup = target.getResourceGroup();
      // A null group yields a null name, so a missing group and a nameless group both fail the
      // same blank check below.
      String resourceGroupName = resourceGroup != null ? resourceGroup.getName() : null;
      if (resourceGroupName == null || resourceGroupName.trim().length() == 0) {
         ValidationMessageAdder.getInstance().addValidationMessage(messages, target, ValidationMessageCode.NODE_RESOURCEGROUP_UNDEFINED);
      }
      return messages;
   }
}
