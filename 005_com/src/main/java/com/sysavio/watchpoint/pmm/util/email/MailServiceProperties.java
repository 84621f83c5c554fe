package com.sysavio.watchpoint.pmm.util.email;

import com.sysavio.neptune.configuration.service.IConfigurationService;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.Map;

/**
 * Reads the SMTP host, port and sender details from the email service settings group. This group
 * is separate from the template group read by EmailProperties.
 */
public class MailServiceProperties {

    private static String EMAIL_SERVICE_SETTINGS_GROUP = "com.ericsson.cms.email";
    private static IConfigurationService configurationService = (IConfigurationService) InjectionUtil.injectInstance(
            "cms/ConfigurationService/local",IConfigurationService.class);

    private static final String SMTP_HOST = "mail_smtp_host";
    private static final String SMTP_PORT = "mail_smtp_port";
    private static final String FROM_ADDRESS = "mail_from";
    private static final String FROM_ADDRESS_NAME = "mail_from_name";

    /**
     * Get Smtp Host Address Value
     * @return Smtp Host Address Value
     */
    public String getSmtpHostAddressValue() {
        return getEmailServiceProperty(SMTP_HOST);
    }

    /**
     * Get Smtp Host Port Value
     * @return Smtp Host Port Value
     */
    public String getSmtpPortValue() {
        // The port is returned as a string and is set unchanged as mail.smtp.port.
        return getEmailServiceProperty(SMTP_PORT);
    }

    /**
     * Get Sender Email address
     * @return Sender Email field
     */
    public String getFromAddress() {
        return getEmailServiceProperty(FROM_ADDRESS);
    }

    /**
     * Get Sender Email address name
     * @return Sender Email address name
     */
    public String getFromAddressName() {
        return getEmailServiceProperty(FROM_ADDRESS_NAME);
    }

    /**
     * Get a mail server property
     * stored in Neptune Settings
     * @return the value of the SMTP mail server property
     */
    private static String getEmailServiceProperty(String propertyName) {
        // The group is read on every call, so each getter returns the current setting. A key that
        // is absent yields null.
        Map<String, String> emailProperties =  configurationService.getProperties(EMAIL_SERVICE_SETTINGS_GROUP);
        return emailProperties.get(propertyName);
    }

}
