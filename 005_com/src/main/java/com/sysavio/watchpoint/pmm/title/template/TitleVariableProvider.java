/*
 * Returns a set of title variable names, built once from the "variable" resource bundle in this
 * class's package and then cached in the single instance.
 */
package com.sysavio.watchpoint.pmm.title.template;

import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

public class TitleVariableProvider {

	private static final TitleVariableProvider INSTANCE = new TitleVariableProvider(); 
	
	
	private TitleVariableProvider() {
	}


	
	private Collection<String> variableNames = null;

	public static TitleVariableProvider getInstance() {
		return INSTANCE;
	}
	
	/**
	 * Synchronized so that concurrent first callers load the bundle only once. Later calls return
	 * the same cached set.
	 */
	public synchronized Collection<String> getVariableNames() {
		if (variableNames != null) {
			return variableNames;
		}
		String bundleName = getClass().getPackage().getName() + ".variable";
		// If the bundle or its "name" key is missing, a MissingResourceException is thrown before
		// variableNames is assigned, so a later call tries again.
		ResourceBundle bundle = ResourceBundle.getBundle(bundleName);
		// The key holds a comma-separated list. For "a, ,b,a", the trimmed non-blank entries are
		// kept and the set collapses duplicates, which leaves a and b.
		String[] values =  bundle.getString("name").split(",");
		variableNames = new HashSet<>();
		for (String value : values) {
			if (value != null && value.trim().length() != 0) {
				variableNames.add(value.trim());
			}
		}
		
		return variableNames;
	}

}
