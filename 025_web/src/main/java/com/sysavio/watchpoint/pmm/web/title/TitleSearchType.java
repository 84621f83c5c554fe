package com.sysavio.watchpoint.pmm.web.title;

/**
 * Where a title search looks: the titles stored here, or those of an external title provider.
 */
public enum TitleSearchType {
	INTERNAL, EXTERNAL
}
