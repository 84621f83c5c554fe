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

/**
 * Helper class that makes interaction with the i18n service easier.
 */
public class LocalizedMessageUtil {
    private static final Logger logger = Logger.getLogger(LocalizedMessageUtil.class);

    public static final String I18N_RESOURCE_BASE_PACKAGE = "com.sysavio.watchpoint.i18n";

    /*
     * Resource groups; each maps to a properties file <group name> under I18N_RESOURCE_BASE_PACKAGE.
     */
    public static final String I18N_RESOURCE_GROUP_CONTENT = "content";
    public static final String I18N_RESOURCE_GROUP_PARTNER = "partner";
    public static final String I18N_RESOURCE_GROUP_SITE = "site";
    public static final String I18N_RESOURCE_GROUP_REPORT = "report";
    public static final String I18N_RESOURCE_GROUP_RULE = "rule";
    public static final String I18N_RESOURCE_GROUP_SCHEDULE = "schedule";


    private static final String I18N_RESOURCE_SERVICE_JNDI_LOOKUP_KEY = "cms/neptune/Neptune:service=com.sysavio.neptune.i18n.service.I18nResourceService";
    private MessageBundle messageBundle;
    private String group;
    private String defaultResourceBaseName;

    //class loader for a user defined resource bundle
    private ClassLoader classLoader;

    /**
     * Constructor to be used when using built-in resource bundle
     *
     * @param group Logical group - maps to a specific resource <group>.properties
     */
    public LocalizedMessageUtil(String group) {
        this.group = group;
        // Base name is the package plus the group, e.g. group "content" gives
        // com.sysavio.watchpoint.i18n.content.
        defaultResourceBaseName = I18N_RESOURCE_BASE_PACKAGE + "." + group;
    }

    /**
     * Constructor to be used when using user-defined resource bundle
     *
     * @param group Logical group passed to the message bundle
     * @param defaultResourceBaseName base name of the resource bundle holding the default values
     * @param classLoader class loader used to load that resource bundle
     */
    public LocalizedMessageUtil(String group, String defaultResourceBaseName, ClassLoader classLoader) {
        this.group = group;
        this.defaultResourceBaseName = defaultResourceBaseName;
        // A null class loader falls back to the plain getBundle lookup.
        this.classLoader = classLoader;
    }

    /**
     * The service is looked up on first use and kept for the life of this instance, so the
     * constructors need no service.
     */
    protected MessageBundle getMessageBundle() {
        if (messageBundle == null) {
            I18nResourceService i18nResourceService = InjectionUtil.injectInstance(I18N_RESOURCE_SERVICE_JNDI_LOOKUP_KEY,
                    I18nResourceService.class);
            messageBundle = i18nResourceService.getMessageBundleInstance();
        }
        return messageBundle;
    }

    /**
     * With no format arguments, Java picks this overload over the varargs one.
     */
    public String getMessageValue(String key) {
        return getI18nMessage(key, getLocale());
    }
    
    /**
     * A single Locale argument selects this overload, never the varargs one, so it is not treated
     * as a format argument.
     */
    public String getMessageValue(String key, Locale locale) {
        return getI18nMessage(key, locale);
    }

    private String getI18nMessage(String key, Locale locale) {
        String defaultValue = key; //if can't get value from builtin resource
        if (logger.isDebugEnabled()) {
            logger.debug("local=" + locale.getLanguage() + " ,baseName=" + defaultResourceBaseName + ", group=" + group + ", key=" + key);
        }
        try {
            defaultValue = getResourceBundle(defaultResourceBaseName, locale).getString(key);
            if (logger.isDebugEnabled()) {
                logger.debug("value in built-in " + defaultResourceBaseName + ":" + defaultValue);
            }

        } catch (MissingResourceException e) {
            logger.debug("Refer to a nonexistent resource key:" + key);
        }

        //the message bundle may override the built-in value
        String returnVal = getMessageBundle().getMessageValue(key, group, defaultValue, locale);
        if (logger.isDebugEnabled()) {
            logger.debug("final value: " + returnVal);
        }

        return returnVal;
    }

    /**
     * Arguments are applied twice: here to the built-in value, and again when passed to the
     * message bundle with that already formatted default.
     */
    public String getMessageValue(String key, Object... args) {
        Locale locale = getLocale();

        //get default value from resource bundle and formatt it
        String defaultValue = key;//if can't get value from builtin resource

        if (logger.isDebugEnabled()) {
            logger.debug("local=" + locale.getLanguage() + " ,baseName=" + defaultResourceBaseName + ", group" + group + ", key=" + key);
        }

        try {
            defaultValue = getResourceBundle(defaultResourceBaseName, locale).getString(key);
            // MessageFormat needs single quotes in bundle text doubled. A malformed pattern throws
            // IllegalArgumentException, which is not caught here. When the key is missing, the raw
            // key is passed on unformatted.
            defaultValue = MessageFormat.format(defaultValue, args);
            if (logger.isDebugEnabled()) {
                logger.debug("value in built-in " + defaultResourceBaseName + ":" + defaultValue);
            }
        } catch (MissingResourceException e) {
            logger.debug("Refer to a nonexistent resource key:" + key);
        }

        String returnVal = getMessageBundle().getMessageValue(key, group, defaultValue, locale, args);
        if (logger.isDebugEnabled()) {
            logger.debug("final value: " + returnVal);
        }
        return returnVal;

    }

    /**
     * Any failure, including a missing directory, file or key, is logged and yields e.g.
     * "!columnStatus!". The external value is only the default, which the message bundle may
     * override.
     */
    public String getMessageValueFromExternalResource(String externalPath, String externalFile, String key) {
        try {
            //get resourcebundle from external resource

            ResourceBundle externalBundle = getExternalResourceBundle(externalPath, externalFile);

            //get value from builtin resouorce service
            return getMessageBundle().getMessageValue(key, group, externalBundle.getString(key), getLocale());
        } catch (Exception e) {
            logger.error("fail to get resourceBundle . path:" + externalPath + " , file : " + externalFile + ", key: " + key, e);
            return String.format("!%s!", key);
        }

    }

    private ResourceBundle getExternalResourceBundle(String externalPath, String externalFile) throws MalformedURLException {
        File directory = new File(externalPath);
        URL[] urls = new URL[1];
        urls[0] = directory.toURI().toURL();

        // URLClassLoader asks its parent first, so a bundle of the same name on the context class
        // path wins over the directory. A new loader is made on every call.
        URLClassLoader urlClassLoader = new URLClassLoader(urls, Thread.currentThread().getContextClassLoader());
        try {
            return ResourceBundle.getBundle(externalFile, getLocale(), urlClassLoader);
        } finally {
            try {
                urlClassLoader.close();
            } catch (IOException e) {
                logger.warn("fail to close class loader for path:" + externalPath, e);
            }
        }
    }

    /**
     * Loads the built-in bundle for the given locale; ResourceBundle caches the result itself.
     */
    protected ResourceBundle getResourceBundle(String resourceBaseName, Locale locale) {
        // A thread without a locale gets the JVM default one.
        if (locale == null) locale = Locale.getDefault();
        return (classLoader == null)
                ? ResourceBundle.getBundle(resourceBaseName, locale)
                : ResourceBundle.getBundle(resourceBaseName, locale, classLoader);
    }

    /**
     * Reads the thread-scoped locale value, so results depend on the calling thread.
     */
    public static Locale getLocale() {
        return LocaleUtils.toLocale(I18nLocaleUtil.getThreadScopeLocaleValue());
    }

}
