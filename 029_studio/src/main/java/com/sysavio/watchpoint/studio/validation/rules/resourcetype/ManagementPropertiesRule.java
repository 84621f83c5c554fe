/*
 * Checks the settings a resource type needs when it asks for initialization or a heartbeat, and
 * returns Error messages for values that are missing or too long. validateRule runs the
 * initialization check and then the heartbeat check on one shared list. Each check does nothing
 * when its flag is off. Both checks are protected, so subclasses can override or reuse them.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Validation rule; validate management-related properties of ResourceType.
 */
public class ManagementPropertiesRule implements IValidationRule<ResourceType> {
    public List<ValidationMessage> validateRule(ResourceType target) {
        List<ValidationMessage> messages = new ArrayList<>();
        
        validateInitializationProperties(target, messages);
        validateHeartbeatProperties(target, messages);
        
        return messages;
    }

    /**
     * When initialization is required, the strategy class must be non-blank and at most 256
     * characters. This method adds at most one message.
     */
    protected void validateInitializationProperties(ResourceType resourceType, List<ValidationMessage> messages) {
        if(!resourceType.isInitializationRequired()) {
            return;
        }
        
        String strategyClass = resourceType.getInitializationStrategyClass();
        // Whitespace-only counts as blank, while the length limit below is measured on the
        // untrimmed value, so exactly 256 characters passes.
        if (strategyClass == null || strategyClass.trim().length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_INITIALIZATION_STRATEGY_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        } else if (strategyClass.length() > 256) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_INITIALIZATION_STRATEGY_TOO_LONG;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
    
    protected void validateHeartbeatProperties(ResourceType resourceType, List<ValidationMessage> messages) {
        // When no heartbeat is required, the heartbeat connection type and strategy class are
        // ignored, even if they hold invalid values.
        if(!resourceType.isHeartbeatRequired()) {
            return;
        }
        
        // This check is independent of the strategy check below, so one resource type can get two
        // heartbeat errors at once, for example a null connection type together with a blank
        // strategy class.
        if(resourceType.getHeartbeatConnectionType() == null) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_HEARTBEAT_CONNECTION_TYPE_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
        
        String strategyClass = resourceType.getHeartbeatStrategyClass();
        if (strategyClass == null || strategyClass.trim().length() == 0) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_HEARTBEAT_STRATEGY_BLANK;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        } else if (strategyClass.length() > 256) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_HEARTBEAT_STRATEGY_TOO_LONG;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
        }
    }
}
