package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper class to hold validation messages in tree viewers.  Two levels are used:
 * <ul>
 * <li>The top layer is a group of validation messages by the type (e.g. Error, Warning, Notification)</li>
 * <li>The second layer is the individual list of validation messages</li>
 * </ul>
 *
 */
public class ValidationMessageGroup {
	private ValidationMessageType messageType;
	private List<ValidationMessage> messages;
	
	/**
	 * Keeps only the messages whose type equals this group's type. A null list gives an empty
	 * group.
	 */
	public ValidationMessageGroup(ValidationMessageType type, List<ValidationMessage> allMessages) {
		messageType = type;
		messages = new ArrayList<ValidationMessage>();
		if (allMessages != null) {
			for (ValidationMessage message : allMessages) {
				if (message.getType() == messageType) {
					messages.add(message);
				}
			}
		}
	}
	
	public ValidationMessageType getMessageType() {
		return messageType;
	}
	
	public List<ValidationMessage> getMessages() {
		return messages;
	}
	
	/**
	 * Consistent with equals: groups of the same non-null type get the same hash. A null type
	 * falls back to identity.
	 */
	public int hashCode() {
		if (messageType == null) {
			return super.hashCode();
		} else {
			return ((messageType.hashCode() * 31) - 383);
		}
	}
	
	/**
	 * Groups are equal by message type alone and their messages are ignored, so a group rebuilt
	 * from new messages matches the earlier one of the same type. Two null types compare by
	 * identity.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof ValidationMessageGroup)) {
			return false;
		}
		ValidationMessageGroup other = (ValidationMessageGroup)obj;
		if (messageType == null && other.messageType == null) {
			return super.equals(obj);
		}
		if (messageType == other.messageType) {
			return true;
		}
		
		return false;
	}
}
