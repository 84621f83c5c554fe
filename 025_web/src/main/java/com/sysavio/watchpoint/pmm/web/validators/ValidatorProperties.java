package com.sysavio.watchpoint.pmm.web.validators;

import java.util.ResourceBundle;

/**
 * This file loads properties from the validation.properties file.   
 * 
 */
public final class ValidatorProperties {

	private static final String BUNDLE_NAME = "com.sysavio.watchpoint.pmm.web.validators.validation";
	/**
	 * Loaded once when the class is initialised; a missing bundle fails class loading.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);


	//The name of the property in the validation.properties file.
	public static final String SPECIAL_CHARACTERS_LIST = "forbiddenSpecialCharacters";
	
	private ValidatorProperties() { }

	/**
	 * Retrieves the specified property from the ResourceBundle.
	 * 
	 * @param propertyName The name of the property to retrieve.
	 * @return String The value of the property.
	 */
	public static String getProperty(String propertyName) {
		// Throws MissingResourceException if the property is absent.
		return RESOURCE_BUNDLE.getString(propertyName);
	}
}
