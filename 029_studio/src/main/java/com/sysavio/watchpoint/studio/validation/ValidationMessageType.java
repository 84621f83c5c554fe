package com.sysavio.watchpoint.studio.validation;

/**
 * Enum representing the various different type of ValidationMessages.
 *
 */
public enum ValidationMessageType {
	/**
	 * Ordered from least to most severe, so ordinal() and compareTo() follow severity; reordering
	 * changes that.
	 */
	Notification, Warning, Error;
}
