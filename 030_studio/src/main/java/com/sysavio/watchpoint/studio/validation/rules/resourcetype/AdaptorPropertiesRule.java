/*
 * Checks a resource type's adaptor settings by running three independent checks that each append
 * to one shared list, so a single call can report several problems. The adaptor type is checked
 * first, both for presence and for consistency with the defined messages. Then come the class name
 * rules, which apply only to CUSTOM adaptors, and the identifier length rule, which applies only
 * to DEFAULT adaptors.
 */
package com.sysavio.watchpoint.studio.validation.rules.resourcetype;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AdaptorPropertiesRule extends ValidationRule<ResourceType> {
	/** Validates the properties of the ResourceType object as they pertain to the AdaptorType */

	public List<ValidationMessage> validateRule(ResourceType target) {
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		validateAdaptorType(target, messages);
		validateCustomAdaptorProperties(target, messages);
		validateDefaultAdaptorProperties(target, messages);

		return messages;
	}

	private void validateAdaptorType(ResourceType resourceType, List<ValidationMessage> messages) {
		AdaptorType adaptorType = resourceType.getAdaptorType();

		Set<Message> rtMessages = resourceType.getMessages();
		// A null message set counts as zero messages, so NONE with no message set passes.
		int messageCount = (rtMessages == null) ? 0 : rtMessages.size();

		// A null adaptor type also fails the CUSTOM and DEFAULT guards below, so it produces only
		// this blank message.
		if (adaptorType == null) {
			ValidationMessageAdder.getInstance().addValidationMessage(
					messages,
					resourceType,
					ValidationMessageCode.RESOURCE_TYPE_ADAPTOR_TYPE_BLANK
			);
		}

		else if (adaptorType == AdaptorType.NONE && messageCount > 0) {
			ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_ADAPTOR_TYPE_INVALID;
			ValidationMessageAdder.getInstance().addValidationMessage(messages, resourceType, code);
		}
	}

    private void validateCustomAdaptorProperties(ResourceType resourceType, List<ValidationMessage> messages) {
    	if (resourceType.getAdaptorType() != AdaptorType.CUSTOM) {
    		return;
    	}

    	String className = resourceType.getAdaptorClassName();

    	// Whitespace-only names count as blank; for example "   " gives the blank code and never
    	// reaches the length check.
    	if (className == null || className.trim().length() == 0) {
    		ValidationMessageAdder.getInstance().addValidationMessage(
    				messages,
    				resourceType,
    				ValidationMessageCode.RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_BLANK
    		);
    	}

    	// check length of Adaptor class name
    	else if (className.length() > 256){
    		ValidationMessageAdder.getInstance().addValidationMessage(
    				messages,
    				resourceType,
    				ValidationMessageCode.RESOURCE_TYPE_CUSTOM_ADAPTOR_CLASSNAME_TOO_LONG
    		);
    	}
    }

    private void validateDefaultAdaptorProperties(ResourceType resourceType, List<ValidationMessage> messages) {
    	if(resourceType.getAdaptorType() != AdaptorType.DEFAULT) {
    		return;
    	}

    	String messageIdentifier = resourceType.getMessageIdentificationClassName();

    	// The identifier is optional. Null, or any length up to 256, passes, while 257 characters
    	// or more gives the too-long code. The length counts surrounding whitespace because the
    	// value is not trimmed.
    	if (messageIdentifier != null && messageIdentifier.length() > 256) {
    		ValidationMessageAdder.getInstance().addValidationMessage(
    				messages,
    				resourceType,
    				ValidationMessageCode.RESOURCE_TYPE_MESSAGE_IDENTIFIER_TOO_LONG
    		);
    	}
    }
}
