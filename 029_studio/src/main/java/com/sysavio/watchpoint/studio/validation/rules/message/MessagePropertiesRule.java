package com.sysavio.watchpoint.studio.validation.rules.message;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Validates a message's resource type, name, UID, protocol and description. Each check adds its
 * own Error messages, so one message can collect several at once.
 */
public class MessagePropertiesRule implements IValidationRule<Message> {
	/* message uid regex */
	private final static String MESSAGE_UID_REGEX = "^(\\p{Alnum}{6})((\\.(\\p{Alnum}{1,3}))?)$";
	
	/* validate the properties of the message and return validation messages if any violations exist */
	@Override
	public List<ValidationMessage> validateRule(Message message) {
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		
		/* perform the individual validation checks */
		this.validateParentResourceType(message, validationMessages);
		// Runs after the resource type check, but the UID check below still tests for a null
		// resource type itself, so none of these checks relies on another having passed.
		this.validateMessageName(message, validationMessages);
		// Skipped entirely when a UID will be generated or when there is no resource type, because
		// source and destination are compared against the resource type's system id.
		this.validateMessageUID(message, validationMessages);
		this.validateMessageProtocol(message, validationMessages);
		this.validateMessageDescription(message, validationMessages);
		
		/* return the validation messages */
		return validationMessages;
	}
	
	/* validate the parent resource type */
	private void validateParentResourceType(Message message, List<ValidationMessage> validationMessages) {
		ResourceType parentResourceType = message.getResourceType();
		
		/* the parent resource type is required */
		if(parentResourceType == null) {
			ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_RESOURCE_TYPE_NULL;
			validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
		}
	}
	
	/* validate the name of the message */
	private void validateMessageName(Message message, List<ValidationMessage> validationMessages) {
		String name = message.getName();
		
		/* name cannot be blank */
		if((name == null) || (name.trim().length() == 0)) {
			ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_BLANK;
			validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
			
		/* name cannot be more than 50 characters */
		} else if(name.length() > 50) {
			ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_TOO_LONG;
			validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
		}
	}
	
	/* validate the uid of the message */
	private void validateMessageUID(Message message, List<ValidationMessage> validationMessages) {
		/* only validate if the UID generation is not required */
		if(!message.isUIDGenerationRequired() && (message.getResourceType() != null)) {
			ResourceType parentResourceType = message.getResourceType();
			String uid = message.getUid();

			/* uid cannot be blank */
			if((uid == null) || (uid.trim().length() == 0)) {
				ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_BLANK;
				validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
			}
			else {
				/* check the UID right now */
				if(!Pattern.matches(MESSAGE_UID_REGEX, uid)) {
					/* invalid UID */
					ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_INVALID;
					validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
				}
				else {
					/* split the UID */
					ApplicationProperties applicationProperties = ApplicationProperties.getInstance();
					// The first two characters are the source system id and characters 2 and 3 are
					// the destination; for "AB12CD", source is "AB" and destination is "12".
					String uidSource = uid.substring(0, 2);
					String uidDestination = uid.substring(2, 4);
					String resourceTypeSystemId = parentResourceType.getSystemId();
					// If this property or the resource type's system id is null, the equals checks
					// below fail and report an error rather than throwing.
					String wfsSystemId = applicationProperties.getProperty("WFS.ResourceType.SystemId");

					/* verify the source/destination for incoming messages */
					if(message.isIncoming()) {
						/* UID source must be the resource type system id */
						if(!uidSource.equals(resourceTypeSystemId)) {
							ValidationMessageCode messageCode = ValidationMessageCode.INCOMING_MESSAGE_UID_SOURCE_INVALID;
							validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
						}
						/* UID destination must be the WFS system id */
						if(!uidDestination.equals(wfsSystemId)) {
							ValidationMessageCode messageCode = ValidationMessageCode.INCOMING_MESSAGE_UID_DESTINATION_INVALID;
							validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
						}
					}
					/* verify the source/destination for outgoing messages */
					else {
						/* UID source must always be the WFS system id */
						if(!uidSource.equals(wfsSystemId)) {
							ValidationMessageCode messageCode = ValidationMessageCode.OUTGOING_MESSAGE_UID_SOURCE_INVALID;
							validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
						}
						/* UID destination must always be the resource type system id */
						if(!uidDestination.equals(resourceTypeSystemId)) {
							ValidationMessageCode messageCode = ValidationMessageCode.OUTGOING_MESSAGE_UID_DESTINATION_INVALID;
							validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
						}
					}
				}
			}
		}
	}
	
	/* validate the protocol of the message */
	private void validateMessageProtocol(Message message, List<ValidationMessage> validationMessages) {
		String protocol = message.getProtocol();
		
		/* protocol cannot be more than 256 characters */
		if((protocol != null) && (protocol.length() > 256)) {
			ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_PROTOCOL_TOO_LONG;
			validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
		}
	}
	
	/* validate the description of the message */
	private void validateMessageDescription(Message message, List<ValidationMessage> validationMessages) {
		String description = message.getDescription();
		
		/* description cannot be more than 256 characters */
		if((description != null) && (description.length() > 256)) {
			ValidationMessageCode messageCode = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_DESCRIPTION_TOO_LONG;
			validationMessages.add(new ValidationMessage(message, ValidationMessageType.Error, messageCode));
		}
	}
}
