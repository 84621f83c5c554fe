package com.sysavio.watchpoint.studio.ui.sync;

/**
 * Enumeration for DiffKind
 */
public enum DiffKind {
	/**
	 * NONE marks a comparison that found no difference.
	 */
	NONE,
	ADD,
	REMOVE,
	CHANGE
}
