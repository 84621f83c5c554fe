package com.sysavio.watchpoint.pmm.util.email;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * Reads the subject and body templates for the validation failure and successful ingest emails
 * from one settings group.
 */
public class EmailProperties {

    private static String EMAIL_PROPERTIES_SETTINGS_GROUP = "com.ericsson.cms.pmm.email";
    /**
     * The configuration service is looked up once, when the class is loaded.
     */
    private static IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance("cms/ConfigurationService/local", IConfigurationService.class);

    private static final String FAILEDSUBJECT="validation.exception.mail.subject";
    private static final String FAILEDBODY="validation.exception.mail.body";
    private static final String SUCCESSSUBJECT="successful.ingest.mail.subject";
    private static final String SUCCESSBODY="successful.ingest.mail.body";

    /**
     * Get Validation Failure Email Subject
     * @return Validation Failure Email Subject
     */
    public static String getValidationFailureEmailSubject(){
        return getProperty(FAILEDSUBJECT);
    }

    /**
     * Get Validation Failure Email Body
     * @return Validation Failure Email Body
     */
    public static String getValidationFailureEmailBody(){
        return getProperty(FAILEDBODY);
    }

    /**
     * Get Successful Ingest Email Subject
     * @return Successful Ingest Email Subject
     */
    public static String getSuccessfulIngestEmailSubject(){
        return getProperty(SUCCESSSUBJECT);
    }

    /**
     * Get Successful Ingest Email Body
     * @return Successful Ingest Email Body
     */
    public static String getSuccessfulIngestEmailBody(){
        return getProperty(SUCCESSBODY);
    }

    /**
     * Get the Email Notification properties
     * value stored in Neptune Settings
     */
    private static String getProperty(String propertyName) {
        // The settings are read again on every call, so a changed template applies to the next
        // email. A key that is absent yields null.
        Map<String, String> emailProperties =  configurationService.getProperties(EMAIL_PROPERTIES_SETTINGS_GROUP);
        return emailProperties.get(propertyName);
    }

}
