/*
 * Registry of NewTitleInfo objects keyed by title path.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.HashMap;
import java.util.Map;

public class NewSpecInfo {
	private Map<String, NewTitleInfo> titles = new HashMap<String, NewTitleInfo>();
	
	public NewTitleInfo addTitle(String path) {
		// Works as get-or-create, so repeated calls for one path return the same object;
		// findTitleByPath returns null for a path never added.
		NewTitleInfo info = titles.get(path);
		
		if (info == null) {
			info = new NewTitleInfo(path);
			titles.put(path, info);
		}
		
		return info;
	}
	
	public NewTitleInfo findTitleByPath(String path) {
		return titles.get(path);
	}

}
