/*
 * Records the attribute variable paths found under one title path, and answers isAttribute by
 * exact string match against them.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashSet;
import java.util.Set;

public class NewTitleInfo {
	private String path;
	/**
	 * A set, so adding the same path twice keeps one copy.
	 */
	private Set<String> attributePaths = new HashSet<String>();
	
	public NewTitleInfo(String path) {
		this.path = path;
	}
	
	public void addAttribute(String path) {
		attributePaths.add(path);
	}
	
	public boolean isAttribute(String path) {
		return attributePaths.contains(path);
	}
	
}
