/*
 * Checks a resource type's adaptor settings and returns the problems it finds as a list of error
 * messages. validateRule creates one list and passes it to three private checks in turn, and each
 * check appends to it. The first check reports a missing adaptor type, or an adaptor type of NONE
 * when the resource type still has messages. The other two return at once unless the adaptor type
 * is the one they cover, so at most one of them adds anything. Every message is of Error type and
 * is tied to the resource type itself.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Validation rule; validate adaptor properties of ResourceType.
 */
public class AdaptorPropertiesRule implements IValidationRule<ResourceType> {
    
    /**
     * Returns an empty list when nothing is wrong. The order of the three calls fixes the order of
     * the messages in the result.
     */
    public List<ValidationMessage> validateRule(ResourceType target) {
        List<ValidationMessage> messages = new ArrayList<>();
        
        validateAdaptorType(target, messages);
        validateCustomAdaptorProperties(target, messages);
        validateDefaultAdaptorProperties(target, messages);
        
        return messages;
    }
    
    private void validateAdaptorType(ResourceType resourceType, List<ValidationMessage> messages) {
        AdaptorType adaptorType = resourceType.getAdaptorType();
        Set<Message> rtMessages = resourceType.getMessages();
        // A null message set counts as zero messages, so a resource type with adaptor NONE and no
        // message set passes.
        int messageCount = (rtMessages == null) ? 0 : rtMessages.size();
        
        // A null adaptor type gets only the blank error. Any value other than null or NONE passes
        // this method without a message.
        if(adaptorType == null) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_ADAPTOR_TYPE_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        } else if(adaptorType == AdaptorType.NONE) {
            // A resource type with no adaptor may not own messages. For example, NONE with two
            // messages gives one invalid error, not one per message.
            if(messageCount > 0) {
                ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_ADAPTOR_TYPE_INVALID;
                messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
            }
        }
    }
    
    private void validateCustomAdaptorProperties(ResourceType resourceType, List<ValidationMessage> messages) {
        if (resourceType.getAdaptorType() != AdaptorType.CUSTOM) {
            return;
        }
        
        String className = resourceType.getAdaptorClassName();
        // A whitespace-only name such as "   " counts as blank. The length limit below is measured
        // on the untrimmed name, so leading and trailing spaces count toward 256.
        if (className == null || className.trim().length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        } else if (className.length() > 256) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_TOO_LONG;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
    
    private void validateDefaultAdaptorProperties(ResourceType resourceType, List<ValidationMessage> messages) {
        if (resourceType.getAdaptorType() != AdaptorType.DEFAULT) {
            return;
        }
        
        String messageIdentifier = resourceType.getMessageIdentificationClassName();
        // For DEFAULT the message-identification class name is optional: null or blank passes, and
        // only a length over 256 is an error.
        if (messageIdentifier != null && messageIdentifier.length() > 256) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_IDENTIFIER_TOO_LONG;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
}
