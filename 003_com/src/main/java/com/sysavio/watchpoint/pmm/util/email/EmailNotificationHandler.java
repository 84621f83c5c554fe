/*
 * Sends a notification email about a Title on a background thread, using the validation-failure
 * templates or the successful-ingest templates. sendNotificationEmail gets subject and body
 * templates from EmailProperties and replaces each alias placeholder with the value
 * EmailNotificationUtility resolves from the title or the error message. It then hands the result
 * to sendEmailAsync, which queues sendEmail on a single-thread scheduled executor shared by all
 * instances. sendEmail copies the SMTP host, port and sender from MailServiceProperties into the
 * JVM system properties, builds a MIME message with at most one text part, and sends it through
 * Transport. Delivery failures are only logged.
 */
package com.sysavio.watchpoint.pmm.util.email;

import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.mail.Address;
import javax.mail.BodyPart;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.management.modelmbean.XMLParseException;

import org.apache.log4j.Logger;

/**
 * Handler class for sending emails based on the provided details.
 */
public class EmailNotificationHandler {
    
    private static final Logger logger = Logger.getLogger(EmailNotificationHandler.class);
    /**
     * Shared by every instance and created by the first constructor call that finds it null; with
     * a single thread, queued emails are sent one at a time in submission order.
     */
    private static ScheduledExecutorService service = null; 
    private static final String MAIL_SMTP_HOST = "mail.smtp.host";
    private static final String MAIL_SMTP_PORT = "mail.smtp.port";
    
    public EmailNotificationHandler() {
        if (service == null) {
            service = Executors.newSingleThreadScheduledExecutor(); 
        }
    }
    
    /**
     * Template and alias-loading failures reach the caller as IOException or XMLParseException;
     * failures after the email is queued are only logged.
     */
    public void sendNotificationEmail (List<String> recipients, Title title, String errorMsg) throws MessagingException, IOException,
                                                                                                     XMLParseException {
        Map<String, String> emailDetails = new HashMap<String, String> ();
        String emailSubject = null;
        String emailBody = null;
        // This replaces the empty map created above; the returned map holds exactly one entry,
        // with the subject as key and the body as value.
        emailDetails = getEmailSubjectBodyDetails(title, errorMsg);
        // With one entry, this loop only unpacks that pair; if the map were empty, both stay null
        // and sendEmail leaves out the subject and the body.
        Iterator<Entry<String, String>> it = emailDetails.entrySet().iterator();
        while (it.hasNext()) {
            Entry<String, String> email = it.next();
            emailSubject = email.getKey();
            emailBody = email.getValue();
        }
        
        // Returns as soon as the task is queued, so the caller never waits on the SMTP server.
        sendEmailAsync(recipients, emailSubject, emailBody);
        
    }
    
    private void sendEmailAsync(final List<String> recipients, final String emailSubject, final String emailBody ) {
        final Runnable sendEmailTask = new Runnable() {
            @Override
            public void run () {
                try {
                    // sendEmail wraps every failure in MessagingException, so catching that type
                    // here covers them all and keeps the worker thread alive for later emails.
                    sendEmail(recipients, emailSubject, emailBody);
                } catch (MessagingException e) {
                    logger.error("Failed to Send email to " + recipients + ", subject: " + emailSubject + ", body: " + emailBody);
                }
            }
        };
        // A zero delay means the task runs as soon as the single worker thread is free.
        service.schedule(sendEmailTask, 0, TimeUnit.SECONDS);
    }
    
    /* Using EmailNotificationUtility class to get details from EmailConfig.xml  */   
    private Map<String, String> getEmailSubjectBodyDetails(Title title, String errorMsg) throws IOException, XMLParseException {
        // The constructor loads and caches the alias table on its first successful call; that is
        // why this method can throw XMLParseException.
        EmailNotificationUtility enu = new EmailNotificationUtility();
        Map<String, String> aliasValuePairs = new HashMap<String, String> ();
        
        aliasValuePairs = enu.getAliasValueDetailsFromXml(title, errorMsg);
        String subject = null;
        String body = null;
        try {
            // A non-empty errorMsg selects the validation-failure templates; a null or empty one
            // selects the successful-ingest templates.
            if(errorMsg != null && !errorMsg.isEmpty()) {
                subject = EmailProperties.getValidationFailureEmailSubject();
                body = EmailProperties.getValidationFailureEmailBody();
            } else {
                errorMsg = "";
                subject = EmailProperties.getSuccessfulIngestEmailSubject();
                body = EmailProperties.getSuccessfulIngestEmailBody();
            }
        } catch (Exception e) {
            // Any failure while reading the templates reaches the caller as a plain IOException.
            logger.error("Cannot read Email properties from Neptune Settings");
            throw new IOException();
        }
        
        // Replaces every occurrence of each alias in both texts; for example, subject "Title
        // %%Name%% ready" with %%Name%% mapped to "Foo" becomes "Title Foo ready". Map order is
        // unspecified, so if one value contains another alias, whether that alias is also replaced
        // is not fixed.
        for (Entry<String, String> aliasValue : aliasValuePairs.entrySet()) {
            if (subject.contains(aliasValue.getKey())) {
               subject = subject.replace(aliasValue.getKey(), aliasValue.getValue());
            }
            if (body.contains(aliasValue.getKey())) {
                body = body.replace(aliasValue.getKey(), aliasValue.getValue());
            }
        }
    
        // Packs the pair as a one-entry map keyed by subject, which sendNotificationEmail unpacks.
        Map<String, String> subjectBodyPair = new HashMap<String, String>();
        subjectBodyPair.put(subject, body);
        return subjectBodyPair;
        
    }

    // Send email based on the passed in parameters (recipient list, subject, and message body)
    // using java mail API
    private void sendEmail (List<String> recipients, String subject, String body) throws MessagingException {
        // With no recipients, it returns without contacting the mail server or logging anything.
        if (recipients == null || recipients.isEmpty()) return;
        try {
            //Set the host smtp address
             Properties properties = System.getProperties();
             // Writing into System.getProperties changes the host and port for the whole JVM, not
             // just this message.
             MailServiceProperties p = new MailServiceProperties();
             properties.setProperty(MAIL_SMTP_HOST, p.getSmtpHostAddressValue());
             properties.setProperty(MAIL_SMTP_PORT, p.getSmtpPortValue());

            // Get the default Session object.
            Session session = Session.getDefaultInstance(properties);
            
            // Get from address.
            String fromAddress = p.getFromAddress();
            // A missing sender is only warned about; sending goes ahead with an empty address.
            if (fromAddress == null || fromAddress.isEmpty()) {
                fromAddress = "";
                logger.warn("Sender address is not configured in Neptune settings");
            }
            
            // Combines the configured address with its display name; an encoding or address error
            // here is caught below like any other failure.
            Address from = new InternetAddress(fromAddress, p.getFromAddressName());
            
            // Create a default MimeMessage object.
            MimeMessage message = new MimeMessage(session);

            // Set From: header field of the header.
            message.setFrom(from);
            
            // Set To: header field of the header.
            for (String recipient : recipients) {
                // Each recipient is parsed separately, and one invalid address aborts the whole
                // send.
                message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
            }

            // Set Subject: header field
            if (subject != null) {
                message.setSubject(subject);
            }
            
            // Create a multipart message
            Multipart multipart = new MimeMultipart();

            // Create text part of the message.
            if (body != null) {
                // If body is null, the multipart is sent with no parts.
                BodyPart messageBodyPart = new MimeBodyPart();
                messageBodyPart.setText(body);
                multipart.addBodyPart(messageBodyPart);
            }
         
            // Send the complete message parts
            message.setContent(multipart);
            
            // Set Date: header
            message.setSentDate(new Date());

            // Send message
            Transport.send(message);
            logger.info("Sent email notification to " + recipients);
            logger.debug("Sent email to " + recipients + ", subject: " + subject + ", body: " + body);
        } catch (Exception e) {
            // Every exception, including address parsing and transport errors, is rethrown as
            // MessagingException whose text includes the original exception's description.
            String errorMsg = "Email to " + recipients + " failed." + e;
            logger.error(errorMsg);
            throw new MessagingException(errorMsg);
        }
    }
}
