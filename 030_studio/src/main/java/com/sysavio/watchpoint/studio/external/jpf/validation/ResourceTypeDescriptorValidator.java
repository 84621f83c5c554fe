package com.sysavio.watchpoint.studio.external.jpf.validation;

import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Checks a resource type read from its plug-in: the properties that the studio needs to index it.
 */
public final class ResourceTypeDescriptorValidator {

  private static final String SYSTEM_ID_REGEX = "^(\\p{Alnum}{2})$";

  private ResourceTypeDescriptorValidator() {}

  /** the problems of the descriptor; empty when it is valid */
  public static List<String> validate(ResourceTypeDescriptor descriptor) {
    List<String> messages = new ArrayList<String>();
    if (descriptor.getSystemId() == null || !Pattern.matches(SYSTEM_ID_REGEX, descriptor.getSystemId())) {
      messages.add("The system id must be two letters or digits.");
    }
    if (descriptor.getName() == null || descriptor.getName().trim().length() == 0) {
      messages.add("The name is missing.");
    }
    if (descriptor.getCreateDate() == null) {
      messages.add("The creation date is missing.");
    }
    if (descriptor.getManagement() == null) {
      messages.add("The management parameters are missing.");
    }
    return messages;
  }
}

