/*
 * Splits a list of validation messages into error, warning and notification lists and reports the
 * size of one list when given its label. The constructor stores the three labels and then calls
 * setInput. getListCount compares a name against those labels, so they should differ, or the first
 * match hides the others.
 */
package com.sysavio.watchpoint.studio.ui.view;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Sorts validation messages into error, warning and notification lists.
 * 
 */
public class AbstractValidationProvider {
	protected List<ValidationMessage> validationErrors = new ArrayList<ValidationMessage>();
	protected List<ValidationMessage> validationWarnings = new ArrayList<ValidationMessage>();
	protected List<ValidationMessage> validationNotifications = new ArrayList<ValidationMessage>();

	protected String errorString;
	protected String warningString;
	protected String notificationString;

	public AbstractValidationProvider(List<ValidationMessage> validationMessages, String errorColumn, String warningColumn, String notificationColumn) {
		errorString = errorColumn;
		warningString = warningColumn;
		notificationString = notificationColumn;
		setInput(validationMessages);
	}

	/**
	 * Clears first, so each call replaces the earlier grouping; a message with any other type, or
	 * a null type, is dropped, and a null list throws NullPointerException.
	 */
	protected void setInput(List<ValidationMessage> validationMessages) {
		validationErrors.clear();
		validationWarnings.clear();
		validationNotifications.clear();
		for (ValidationMessage message : validationMessages) {
			if (message.getType() == ValidationMessageType.Error) {
				validationErrors.add(message);
			} else if (message.getType() == ValidationMessageType.Warning) {
				validationWarnings.add(message);
			} else if (message.getType() == ValidationMessageType.Notification) {
				validationNotifications.add(message);
			}
		}
	}

	/**
	 * Labels are checked in the order error, warning, notification; an unknown name gives 0 and a
	 * null name throws NullPointerException.
	 */
	protected int getListCount(String listName) {
		if (listName.equals(errorString)) {
			return validationErrors.size();
		} else if (listName.equals(warningString)) {
			return validationWarnings.size();
		} else if (listName.equals(notificationString)) {
			return validationNotifications.size();
		} else {
			return 0;
		}
	}
}
