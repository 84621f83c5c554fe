package com.sysavio.watchpoint.pmm.web.util;

import com.sysavio.neptune.licensing.ILicenseManager;
import com.sysavio.neptune.licensing.InvalidLicenseException;
import com.sysavio.neptune.util.InjectionUtil;

/**
 * Reads feature licence flags where an absent or empty property means licensed and an invalid
 * licence means not licensed.
 */
public class PMMLicenseManager {
	/**
	 * Resolved once when the class loads, so a failing injection makes the class unusable.
	 */
	private static ILicenseManager licenseManager = 
			(ILicenseManager) InjectionUtil.injectInstance("cms/LicenseManager/local", ILicenseManager.class);
	private static final String EDIT_IMAGE_LIC_KEY = "EditImageLicense";
	private static final String PROVIDER_PORTAL_KEY = "ProviderPortalLicense";
	
	private static boolean getBooleanProperty(String key) {
		// No property set implies the feature is licensed
		try {
			String value = licenseManager.getProperty(key);
			if (null == value || value.isEmpty())
				return true;
			// Any value other than "true" (case-insensitive) means not licensed.
			return Boolean.parseBoolean(value);
		} catch (InvalidLicenseException ex) {
		}
		return false;
	}

	/**
	 * Same rules as getBooleanProperty, but an explicit value is passed through unparsed, e.g.
	 * "no" stays "no".
	 */
	private static String getStringProperty(String key) {
		// No property set implies the feature is licensed
		try {
			String value = licenseManager.getProperty(key);
			if (null == value || value.isEmpty())
				return "true";
			return value;
		} catch (InvalidLicenseException ex) {
		}
		return "false";
	}

	/*
	 * Return whether the PMM Provider Portal feature is licensed.
	 */
	public static boolean isProviderPortalLicensed() {
		return getBooleanProperty(PROVIDER_PORTAL_KEY);
	}

	/*
	 * Return whether the PMM Image Editing feature is licensed.
	 * If this license property is not set, assume licensed.
	 */
    public static String isImageEditingLicensed() {
    	return getStringProperty(EDIT_IMAGE_LIC_KEY);
    }

}
