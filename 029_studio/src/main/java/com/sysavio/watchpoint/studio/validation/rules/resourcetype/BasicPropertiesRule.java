/*
 * Checks the basic fields of a resource type (name, system id, connection type and description)
 * and collects an Error message for each problem. validateRule passes one list through four
 * private checks in a fixed order, and each check adds at most one message, so the result holds
 * zero to four messages. Name, system id and connection type are required, while description is
 * optional and only limited in length.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validation rule; validate basic properties of ResourceType.
 */
public class BasicPropertiesRule implements IValidationRule<ResourceType> {
    /**
     * The pattern is anchored, so the whole value must be exactly two letters or digits. For
     * example, "A1" matches, but "A" and "A12" do not.
     */
    private static final String SYSTEM_ID_REGEX = "^(\\p{Alnum}{2})$";
    
    public List<ValidationMessage> validateRule(ResourceType target) {
        List<ValidationMessage> messages = new ArrayList<>();
        
        validateName(target, messages);
        validateSystemId(target, messages);
        validateConnectionType(target, messages);
        validateDescription(target, messages);
        
        return messages;
    }
    
    private void validateName(ResourceType resourceType, List<ValidationMessage> messages) {
        String name = resourceType.getName();
        
        // Whitespace-only counts as blank. The 50-character limit counts the untrimmed length, so
        // "  x" has length 3.
        if(name == null || name.trim().length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_NAME_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        } else if(name.length() > 50) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_NAME_TOO_LONG;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
    
    private void validateSystemId(ResourceType resourceType, List<ValidationMessage> messages){
        String systemId = resourceType.getSystemId();
        
        // The blank test runs first, so a null never reaches Pattern.matches. A blank id therefore
        // gets the blank code rather than the invalid one.
        if(systemId == null || systemId.trim().length() == 0){
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        } else if(!Pattern.matches(SYSTEM_ID_REGEX, systemId)){
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_INVALID;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
    
    private void validateConnectionType(ResourceType resourceType, List<ValidationMessage> messages) {
        ConnectionType connectionType = resourceType.getConnectionType();
        
        // Only presence is checked, so any ConnectionType value is accepted.
        if(connectionType == null) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_CONNECTION_TYPE_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
    
    private void validateDescription(ResourceType resourceType, List<ValidationMessage> messages) {
        String description = resourceType.getDescription();
        // A null description is allowed. Up to 256 characters passes, and 257 gives the too-long
        // error.
        if (description != null && description.length() > 256) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_DESCRIPTION_TOO_LONG;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
}
