/*
 * Resolves localized message text for one resource group in two layers: a local ResourceBundle
 * supplies a default text for a key, and a MessageBundle obtained from the I18nResourceService
 * then gets the key, the group, that default and the locale, and its answer is returned. The
 * locale comes from the thread-scope locale unless a caller passes one. The MessageBundle is
 * looked up once per instance on first use and then reused. Another path reads the default from a
 * properties bundle in an outside directory, through a short-lived URLClassLoader.
 */
package com.sysavio.watchpoint.pmm.util;

import com.ericsson.neptune.i18n.I18nLocaleUtil;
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

public class LocalizedMessageUtil {

	private static final Logger logger = Logger.getLogger(LocalizedMessageUtil.class);

	public static final String I18N_RESOURCE_BASE_PACKAGE = "com.sysavio.watchpoint.i18n";
	public static final String I18N_RESOURCE_GROUP_CONTENT = "content";
	public static final String I18N_RESOURCE_GROUP_PARTNER = "partner";
	public static final String I18N_RESOURCE_GROUP_SITE = "site";
	public static final String I18N_RESOURCE_GROUP_REPORT = "report";
	public static final String I18N_RESOURCE_GROUP_RULE = "rule";
	public static final String I18N_RESOURCE_GROUP_SCHEDULE = "schedule";
	public static final String I18N_RESOURCE_GROUP_CONTRACT = "contract";

	/**
	 * JNDI name handed to InjectionUtil to find the I18nResourceService that supplies the
	 * MessageBundle.
	 */
	private static final String I18N_RESOURCE_SERVICE_JNDI_LOOKUP_KEY = "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService";

	private MessageBundle messageBundle;
	
	private String group;
	private String defaultResourceBaseName;
	
	private ClassLoader cl; 
	
	public LocalizedMessageUtil(String group){
		this.group = group;
		
		// Builds the base name from the package and the group, e.g. group "site" gives
		// "com.sysavio.watchpoint.i18n.site". cl stays null, so bundles load without an
		// explicit class loader.
		this.defaultResourceBaseName = LocalizedMessageUtil.I18N_RESOURCE_BASE_PACKAGE + "." + group;
	}
	
	/**
	 * Takes the base name as given rather than building it from the group; a null cl makes
	 * getResourceBundle use the plain ResourceBundle.getBundle lookup, as with the one-argument
	 * constructor.
	 */
	public LocalizedMessageUtil(String group, String defaultResourceBaseName, ClassLoader cl){
		this.group = group;
		this.defaultResourceBaseName = defaultResourceBaseName;
		this.cl = cl;
	}
	
	/**
	 * Looks up the service and asks it for a bundle only while messageBundle is still null, so
	 * later calls return the cached instance.
	 */
	protected MessageBundle getMessageBundle(){
		if (messageBundle == null){
			I18nResourceService i18nResourceService = InjectionUtil.injectInstance(I18N_RESOURCE_SERVICE_JNDI_LOOKUP_KEY, I18nResourceService.class);
			messageBundle = i18nResourceService.getMessageBundleInstance();
		}		
		return messageBundle;
	}		
	
	public String getMessageValue(String key) {
		return getI18nMessage(key, getLocale());
	}
	
	public String getMessageValue(String key, Locale locale) {
		return getI18nMessage(key, locale);
	}
	
	/**
	 * Starts from the key itself as the default, so a key missing from the local bundle still
	 * reaches the MessageBundle with the key text as its fallback, e.g. an absent key "site.name"
	 * is passed on with default "site.name".
	 */
	private String getI18nMessage(String key, Locale locale) {
		String defaultValue = key;
		try {
			defaultValue = getResourceBundle(defaultResourceBaseName, locale).getString(key);
		} catch (MissingResourceException e) {
			logger.debug("Refer to a nonexistent resource key:"+key);
		}
		return getMessageBundle().getMessageValue(key, group, defaultValue, locale);
	}	
	
	/**
	 * Calls with just a key, or with a key and a Locale, resolve to the other overloads. The local
	 * text is filled with args before being passed on, e.g. "Found {0} items" with 3 gives "Found
	 * 3 items"; when the key is missing the key is passed unformatted, and args also go to the
	 * MessageBundle.
	 */
	public String getMessageValue(String key, Object... args) {
		Locale locale = getLocale();
		String defaultValue = key;
		try {
			defaultValue = getResourceBundle(defaultResourceBaseName, locale).getString(key);
			//Format the defaultValue.
			defaultValue = MessageFormat.format(defaultValue, args);
		} catch (MissingResourceException e) {
			logger.debug("Refer to a nonexistent resource key:"+key);
		}

		return getMessageBundle().getMessageValue(key, group, defaultValue, locale, args);
	}	
	
	/**
	 * Any exception, including a missing directory bundle or key, is logged and yields the key
	 * wrapped in exclamation marks, e.g. key "title" gives "!title!".
	 */
	public String getMessageValueFromExternalResource(String externalPath, String externalFile, String key){
		try{
			ResourceBundle externlBundle = getExternalResourceBundle(externalPath,externalFile);
			return getMessageBundle().getMessageValue(key, group, externlBundle.getString(key), getLocale());
		}catch(Exception e){
			logger.error("fail to get resourceBundle . path:"+externalPath+" , file : " + externalFile +", key: "+key, e);
		}
		return String.format("!%s!", new Object[]{key});
	}
	
	/**
	 * Builds a class loader over one directory, parented on the thread's context class loader, so
	 * ResourceBundle looks for externalFile there and can also reach the parent.
	 */
	private ResourceBundle getExternalResourceBundle(String externalPath, String externalFile) throws MalformedURLException{
		File directory= new File(externalPath);
        URL[] urls = new URL[1];
        urls[0] = directory.toURI().toURL();    
        URLClassLoader aUrlCL= new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
        try {
            return ResourceBundle.getBundle(externalFile,getLocale(), aUrlCL);
        } finally {
            // The loader is closed in finally whether getBundle returned or threw; a close failure
            // is only logged, so it never replaces the result or the original exception.
            try {
                aUrlCL.close();
            } catch (IOException e) {
                logger.warn("fail to close class loader for path:"+externalPath, e);
            }
        }
	}
	
	protected ResourceBundle getResourceBundle(String resourceBaseName, Locale locale){
		// A thread without a locale gets the JVM default one.
		if (locale == null) locale = Locale.getDefault();
		// ResourceBundle itself caches the bundle per base name and locale.
		return (cl == null)? ResourceBundle.getBundle(resourceBaseName, locale) :
				ResourceBundle.getBundle(resourceBaseName, locale, cl);
	}
	
	/**
	 * Converts the thread-scope locale string with LocaleUtils, e.g. "en_US" to Locale en_US; a
	 * null string gives a null Locale, which getResourceBundle replaces with the JVM default.
	 */
	public static Locale getLocale() {
		return LocaleUtils.toLocale(I18nLocaleUtil.getThreadScopeLocaleValue());
	}
}
