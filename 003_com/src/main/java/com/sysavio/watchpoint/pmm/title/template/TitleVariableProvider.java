package com.sysavio.watchpoint.pmm.title.template;

import java.util.Collection;
import java.util.HashSet;
import java.util.ResourceBundle;

/**
 * Get the available variables in title template. All variables are defined in the 'variable' resource bundle of this
 * package. 'name' is the only key, the value is the variable list separated by comma, i.e.:
 *
 * name=SEASON_NUM,EPISODE_NUM
 */
public class TitleVariableProvider {

	private static final TitleVariableProvider INSTANCE = new TitleVariableProvider();
	private Collection<String> variableNames = null;

	private TitleVariableProvider() {
	}

	/**
	 * @return the singleton instance of TitleVariableProvider
	 */
	public static TitleVariableProvider getInstance() {
		return INSTANCE;
	}

	/**
	 * Get available variables in title template. The variable names are defined in the 'variable' resource bundle.
	 *
	 * @return not null
	 */
	public synchronized Collection<String> getVariableNames() {
		// The parsed set is built once and then shared; callers get the same collection each time,
		// so changing it changes what later callers see.
		if (variableNames != null) {
			return variableNames;
		}

		String baseName = getClass().getPackage().getName() + ".variable";
		// the locale is supplied by the ResourceBundleLocaleModifier aspect woven around this call
		ResourceBundle bundle = ResourceBundle.getBundle(baseName);
		// A missing bundle or missing "name" key throws MissingResourceException from here and
		// leaves the cache null, so the next call tries again.
		String[] values = bundle.getString("name").split(",");

		variableNames = new HashSet<>();
		for (String value : values) {
			// Blank entries are skipped and names are trimmed, so "SEASON_NUM, ,EPISODE_NUM"
			// yields two names.
			if (value != null && value.trim().length() != 0) {
				variableNames.add(value.trim());
			}
		}
		return variableNames;
	}
}
