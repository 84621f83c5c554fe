/*
 * Checks a resource type's optional management settings: initialization and heartbeat fields are
 * validated only when their flags say they are required, and both checks append to one shared
 * list. The checks are protected, so a subclass can replace either one. validateRule keeps the
 * order of initialization first, then heartbeat.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;

public class ManagementPropertiesRule extends ValidationRule<ResourceType> {
    public List<ValidationMessage> validateRule(ResourceType target) {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
        validateInitializationProperties(target, messages);
        validateHeartbeatProperties(target, messages);

        return messages;
    }

    protected void validateInitializationProperties(ResourceType resourceType, List<ValidationMessage> messages) {
        // When initialization is not required, the strategy class is ignored entirely, even if it
        // is blank or over-long.
        if (! resourceType.isInitializationRequired()) {
            return;
        }

        String strategyClass = resourceType.getInitializationStrategyClass();

        // Blank means null or only whitespace. The blank and too-long codes are mutually exclusive
        // for one value.
        if (strategyClass == null || strategyClass.trim().length() == 0) {
            ValidationMessageAdder.getInstance().addValidationMessage(
                    messages,
                    resourceType,
                    ValidationMessageCode.RESOURCE_TYPE_INITIALIZATION_STRATEGY_BLANK
            );
        }

        // check length of strategy class
        else if (strategyClass.length() > 256){
            ValidationMessageAdder.getInstance().addValidationMessage(
                    messages,
                    resourceType,
                    ValidationMessageCode.RESOURCE_TYPE_INITIALIZATION_STRATEGY_TOO_LONG
            );
        }
    }

    protected void validateHeartbeatProperties(ResourceType resourceType, List<ValidationMessage> messages) {
        if (! resourceType.isHeartbeatRequired()) {
            return;
        }

        // The connection type check does not return early, so a missing connection type and a
        // blank strategy class are both reported in one pass.
        if (resourceType.getHeartbeatConnectionType() == null) {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_HEARTBEAT_CONNECTION_TYPE_BLANK;
            ValidationMessageAdder.getInstance().addValidationMessage(messages, resourceType, code);
        }

        String strategyClass = resourceType.getHeartbeatStrategyClass();

        if (strategyClass == null || strategyClass.trim().length() == 0){
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_HEARTBEAT_STRATEGY_BLANK;
            ValidationMessageAdder.getInstance().addValidationMessage(messages, resourceType, code);
        }

        // Check length of strategy class
        else if (strategyClass.length() > 256) {
            // As with the initialization strategy, 256 characters pass and 257 fail, counting
            // surrounding whitespace.
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_HEARTBEAT_STRATEGY_TOO_LONG;
            ValidationMessageAdder.getInstance().addValidationMessage(messages, resourceType, code);
        }
    }
}
