/*
 * Checks the messages a resource type owns: each message must belong to that resource type or to
 * none, and their UIDs and names must not repeat. validateMessages walks the message set once. It
 * adds ownership errors as it goes and collects repeated UIDs and names into sets. After the loop,
 * the two helpers report each repeated value once. Ownership errors are tied to the offending
 * message, while duplicate errors are tied to the resource type and carry the repeated value as a
 * parameter.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Validation rule; validate messages property of ResourceType.
 */
public class MessagesPropertyRule implements IValidationRule<ResourceType> {
    /**
     * A null message set gives an empty list.
     */
    public List<ValidationMessage> validateRule(ResourceType target) {
        List<ValidationMessage> messages = new ArrayList<>();
        
        validateMessages(target, messages);
        
        return messages;
    }
    
    private void validateMessages(ResourceType resourceType, List<ValidationMessage> messages) {
        Set<Message> rtMessages = resourceType.getMessages();
        if(rtMessages == null){
            return;
        }
        
        Set<String> uids = new HashSet<>();
        Set<String> duplicateUids = new HashSet<>();
        
        Set<String> names = new HashSet<>();
        Set<String> duplicateNames = new HashSet<>();
        Set<String> reportedNames = new HashSet<>();
        
        for (Message message : rtMessages) {
            ResourceType containedResourceType = message.getResourceType();
            // equals is called on the resource type being checked, so a message with a null owner
            // is accepted. Only a message pointing at a different resource type is an error.
            if(!resourceType.equals(containedResourceType) && containedResourceType != null) {
                ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_INVALID;
                messages.add(new ValidationMessage(message, ValidationMessageType.Error, code));
            }
            
            boolean skipUid = false;
            boolean skipName = false;
            String uid = message.getUid();
            String name = message.getName();
            
            // A message that needs a generated UID, or has none, is left out of the UID duplicate
            // check. This means two messages that both await generation are not flagged.
            if (message.isUIDGenerationRequired() || uid == null || uid.trim().length() == 0) {
                skipUid = true;
            }
            
            // Names are compared trimmed and case-insensitively: " Start" and "START" both become
            // "start". Blank names are not compared at all.
            if (name == null || name.trim().length() == 0) {
                skipName = true;
            } else {
                name = name.trim().toLowerCase();
            }
            
            // UIDs are compared exactly, with no trimming or case folding, so "ab" and "AB" are
            // different. A UID seen three times still appears once in duplicateUids, because it is
            // a set.
            if(!skipUid) {
                if (uids.contains(uid)) {
                    duplicateUids.add(uid);
                } else {
                    uids.add(uid);
                }
            }
            
            if(!skipName) {
                if(names.contains(name)) {
                    // The original untrimmed name is the one reported, once per normalized name,
                    // so "Start" and "START" repeating "start" are reported a single time.
                    if (reportedNames.add(name)) {
                        // The name reported is the raw name of the second message with that
                        // normalized name. For example, for "Start", "START", " start" it is
                        // "START".
                        duplicateNames.add(message.getName());
                    }
                } else {
                    // The first occurrence of a normalized name is only recorded here and is never
                    // reported itself.
                    names.add(name);
                }
            }
        }
        
        // Duplicate errors are added after the loop, so every ownership error comes before any
        // duplicate error in the result.
        validateDuplicateUIDs(resourceType, duplicateUids, messages);
        validateDuplicateNames(resourceType, duplicateNames, messages);
    }
    
    /**
     * Adds one error per distinct repeated UID. Their order follows HashSet iteration, which is
     * not defined.
     */
    private void validateDuplicateUIDs(ResourceType resourceType, Set<String> duplicateUids, List<ValidationMessage> messages) {
        for(String uid : duplicateUids) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_UID_DUPLICATES_ERROR;
            List<String> parameters = new ArrayList<>();
            parameters.add(uid);
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code, parameters));
        }
    }
    
    /**
     * duplicateNames holds raw names, so the parameter shows the name as it was entered, including
     * any surrounding spaces.
     */
    private void validateDuplicateNames(ResourceType resourceType, Set<String> duplicateNames, List<ValidationMessage> messages) {
        for (String name : duplicateNames) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_DUPLICATES_ERROR;
            List<String> parameters = new ArrayList<>();
            parameters.add(name);
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code, parameters));
        }
    }
}
