/* Stand-in for the workflow engine's service layer (outside product, not served): called members only. */
package com.sysavio.workflow.core.service.preferences;

import com.sysavio.workflow.core.service.Service;

import java.util.Map;

/** Keeps each user's preferences as key/value pairs. */
public interface IUserPreferenceManager extends Service {
	String getUserPreference(String userName, String preferenceKey);

	void setUserPreference(String userName, String preferenceKey, String value);

	void deleteUserPreference(String userName, String preferenceKey);

	Map<String, String> getUserPreferences(String userName);

	void setUserPreferences(String userName, Map<String, String> preferences);

	void deleteUserPreferences(String userName);
}
