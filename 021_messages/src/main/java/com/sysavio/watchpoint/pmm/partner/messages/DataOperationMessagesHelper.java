/*
 * Provides partner data-operation messages from one resource bundle, loaded once when the class
 * initializes using the locale held by the ResourceBundleLocaleModifier aspect instance. Callers
 * pass one of the key constants to getMessage, optionally with arguments that MessageFormat
 * substitutes into the message pattern.
 */
package com.sysavio.watchpoint.pmm.partner.messages;

import com.sysavio.cms.portal.util.locale.ResourceBundleLocaleModifier;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.aspectj.runtime.internal.AroundClosure;

/**
 *
 * Message Bundle for default locale and  other locales
 */
public class DataOperationMessagesHelper{ 
	private static final String BUNDLE_NAME = "com.sysavio.watchpoint.pmm.partner.messages.DataOperationMessages"; 
	/**
	 * Assigned once in the static block and shared by all callers, so a locale change after class
	 * loading does not reload it.
	 */
	private static final ResourceBundle RESOURCE_BUNDLE ; 
	public static final String PARTNER_ERROR_JOBS_ASSOCIATED = "Partner.exception.jobs.associated"; 
	public static final String PARTNER_ERROR_SCHEDULE_ASSOCIATED = "Partner.exception.schedule.associated";
	public static final String PARTNER_ERROR_TITLES_ASSOCIATED = "Partner.exception.titles.associated";
	public static final String PARTNER_ERROR_CONTENTCLASS_ASSOCIATED = "Partner.exception.contentclass.associated";
	public static final String PARTNER_ERROR_CONTENTCLASS_DISOSSCIATED = "Partner.exception.contentclass.dissociating";
	public static final String PARTNER_ERROR_HAS_CHILD_PARTNERS = "Partner.exception.has.child.partners";
	public static final String PARTNER_SUCCESS_DELETED = "Partner.deleted.successfully";
	public static final String PARTNER_ERROR_DELETED = "Partner.cannot.deleted";
	public static final String PARTNER_ERROR_UNKOWN_EXCEPTION = "Partner.unknown.exception";
	private DataOperationMessagesHelper() {} 
	/**
	 * Throws MissingResourceException if the key is absent from the bundle.
	 */
	public static String getMessage(String key) { 
		return RESOURCE_BUNDLE.getString(key); 
		} 
	/**
	 * Example: pattern "Partner {0} has {1} jobs" with params ("A", 3) gives "Partner A has 3
	 * jobs"; single quotes in the pattern act as escapes.
	 */
	public static String getMessage(String key, Object... params) { 
		return MessageFormat.format(RESOURCE_BUNDLE.getString(key), params); 
		}  

	static {
		// the bundle is loaded with the locale held by the ResourceBundleLocaleModifier aspect
		String bundleName = BUNDLE_NAME;
		// If the bundle cannot be found, getBundle throws and class initialization fails, so every
		// later use of this class errors.
		RESOURCE_BUNDLE = loadBundleWithLocale(bundleName, ResourceBundleLocaleModifier.aspectOf(), bundleName, null);
}

	private static final ResourceBundle loadBundle(String bundleName) { 
		return ResourceBundle.getBundle(bundleName); 
		}  

	/**
	 * Reads the aspect's locale field and passes it to getBundle, which falls back through parent
	 * locales to the base bundle.
	 */
	private static final ResourceBundle loadBundleWithLocale(String constantName, ResourceBundleLocaleModifier localeModifier, String bundleName, AroundClosure aroundClosure) {
		return ResourceBundle.getBundle(bundleName, ResourceBundleLocaleModifier.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$com_sysavio_cms_portal_util_locale_ResourceBundleLocaleModifier$locale(localeModifier));
	}
}
