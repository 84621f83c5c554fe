package com.sysavio.watchpoint.pmm.util;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.neptune.i18n.common.MessageBundle;
import com.sysavio.neptune.i18n.service.I18nResourceService;
import com.sysavio.neptune.util.InjectionUtil;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.lang.LocaleUtils;
import org.apache.log4j.Logger;

/**
 * The LocalizedMessageUtil provides access to both database and resource bundle based resources
 * using the MessageBundle service.
 * Feel free to extend this class to customize the base package name of I18n resources.
 */
public class LocalizedMessageUtil {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(LocalizedMessageUtil.class));

    public static final String I18N_RESOURCE_BASE_PACKAGE = "com.sysavio.watchpoint.i18n";
	
	public static final String I18N_RESOURCE_GROUP_CONTENT = "content";
	public static final String I18N_RESOURCE_GROUP_PARTNER = "partner";
	public static final String I18N_RESOURCE_GROUP_SITE = "site";
	public static final String I18N_RESOURCE_GROUP_REPORT = "report";
	public static final String I18N_RESOURCE_GROUP_RULE = "rule";
	public static final String I18N_RESOURCE_GROUP_SCHEDULE = "schedule";
    public static final String I18N_RESOURCE_GROUP_CONTRACT = "contract";

    private static final String I18N_RESOURCE_SERVICE_JNDI_LOOKUP_KEY = "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService";

    private MessageBundle messageBundle;
	
	private String group;
	private String defaultResourceBaseName;
	
	private ClassLoader cl;

    /**
     * Constructor of util which accept module name as param, this constructor suitable in case
     * i18n resource bundle and messages bundle are same.
     *
     * @param group of the resources
     */
	public LocalizedMessageUtil(String group) {
		this.group = group;
		// For example, group "site" gives base name "com.sysavio.watchpoint.i18n.site". With no
		// class loader set, the default bundle loads through the caller's class loader.
		this.defaultResourceBaseName = LocalizedMessageUtil.I18N_RESOURCE_BASE_PACKAGE + "." + group;
	}

    /**
     * Constructor of util which accept module name, default resource bundle base name and a specific class loader.
     * input param defaultResourceBundleName should like: "com.xxx.xxx.i18n".
     *
     * @param group of the resources
     * @param defaultResourceBundleName base name of the default resource bundle
     * @param classLoader the specified class loader to be load resource bundle
     */
	public LocalizedMessageUtil(String group, String defaultResourceBundleName, ClassLoader classLoader) {
		this.group = group;
		this.defaultResourceBaseName = defaultResourceBundleName;
		this.cl = classLoader;
	}
	
	/**
	 * Retrieve the MessageBundle (Neptune service) for accessing external i18n resources.
	 * @return The MessageBundle instance
	 */
	protected MessageBundle getMessageBundle() {
		// The service is looked up on first use and kept for this instance. With no locking,
		// concurrent first calls may each do the lookup.
		if (this.messageBundle == null) {
			I18nResourceService i18nResourceService = InjectionUtil.injectInstance(I18N_RESOURCE_SERVICE_JNDI_LOOKUP_KEY, I18nResourceService.class);
			this.messageBundle = i18nResourceService.getMessageBundleInstance();
		}
		return this.messageBundle;
	}
	
	/**
	 * Retrieves the internationalized message value
	 * @param key of the message
	 * @return Internationalized message value 
	 */
	public String getMessageValue(String key) {
	    return getI18nMessage(key, getLocale());
	}
	
	/**
	 * Retrieves the internationalized message value for given locale.
	 * @param key of the message
	 * @param overrideLocale locale to use instead of the current user's locale
	 * @return Internationalized message value
	 */
	public String getMessageValue(String key, Locale overrideLocale) {
        // A single Locale argument binds to this overload, not the varargs one, so it is never
        // treated as a format parameter.
        return getI18nMessage(key, overrideLocale);
    }

    private String getI18nMessage(String key, Locale locale) {
        // The key itself is the fallback when the default bundle lacks it. Whatever value is found
        // goes to the MessageBundle service as the default.
        String defaultValue = key;
        try {
            ResourceBundle defaultResource = getResourceBundle(this.defaultResourceBaseName, locale);
            defaultValue = defaultResource.getString(key);
        } catch (MissingResourceException e) {
            logger.debug("Refer to a nonexistent resource key:" + key);
        }

        return getMessageBundle().getMessageValue(key, group, defaultValue , locale);
    }

    /**
	 * Retrieves the internationalized message value by inserting values into placeholders in message 
	 * @param key of the message
	 * @param params values to be inserted into placeholders
	 * @return Internationalized message value with placeholders replaced
	 */
	public String getMessageValue(String key, Object... params) {
		Locale locale = getLocale();
		String defaultValue = key;
		try {
	    	ResourceBundle defaultResource = getResourceBundle(this.defaultResourceBaseName, locale);
            defaultValue = defaultResource.getString(key);
            // Only a value found in the bundle gets formatted. A missing key leaves the raw key as
            // the default, with placeholders not filled in.
            defaultValue = MessageFormat.format(defaultValue, params);
		} catch (MissingResourceException e) {
		    logger.debug("Refer to a nonexistent resource key:" + key);
		}
		
		return getMessageBundle().getMessageValue(key, group, defaultValue, locale, params);
	}

    /**
     * Retrieves the internationalized message value form specified external resource bundle.
     * @param filePath of external resource bundle
     * @param resourceName of the external
     * @param key to be retrieve from external resource bundle
     * @return Retrieves the internationalized message value or special format message indicate failed
     */
	public String getMessageValueFromExternalResource(String filePath, String resourceName, String key) {
        try {
            ResourceBundle defaultResource = getExternalResourceBundle(filePath, resourceName);
            return getMessageBundle().getMessageValue(key, group,
                                                      defaultResource.getString(key) , getLocale());
        } catch (Exception e) {
            logger.error("fail to get resourceBundle . path:" + filePath
                         + " , file : "+resourceName+", key: " + key, e);
            // Any failure returns the key wrapped in exclamation marks, e.g. "!title.name!",
            // instead of throwing.
            return String.format("!%s!",key);
        }
	}

    private ResourceBundle getExternalResourceBundle(String filePath, String resourceName)
        throws MalformedURLException {
        File file = new File(filePath);
        URL[] urls = {file.toURI().toURL() };
        // The directory or jar at filePath is searched first through a new loader made on every
        // call, with the context loader as parent.
        URLClassLoader aUrlCL = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
        try {
            return ResourceBundle.getBundle(resourceName, getLocale(), aUrlCL);
        } finally {
            try {
                aUrlCL.close();
            } catch (IOException e) {
                logger.warn("fail to close class loader for path:" + filePath, e);
            }
        }
    }

    protected ResourceBundle getResourceBundle(String resourceBaseName, Locale locale) {
	    // A thread without a locale gets the JVM default one.
	    if (locale == null) locale = Locale.getDefault();
	    // ResourceBundle itself caches the bundle per base name and locale.
	    if (cl == null) {
	        return ResourceBundle.getBundle(resourceBaseName, locale);
	    }
	    return ResourceBundle.getBundle(resourceBaseName, locale, cl);
	}

    /**
     * Get current operating users locale.
     * @return Current locale object.
     */
	public static Locale getLocale() {
		String localeValue = I18nLocaleUtil.getThreadScopeLocaleValue();
		// Parses values like "en_US" into language and country. A null value yields null, and a
		// malformed one throws IllegalArgumentException.
		return LocaleUtils.toLocale(localeValue);
	}

}
