package com.sysavio.watchpoint.studio.util;

/**
 * Lists entities whose values must be initialised before use.
 */
public enum RequireInitializeValuesEntities {
	/**
	 * Indicates that the connection type is needed.
	 */
	CONNECTION_TYPE;
}
