package com.sysavio.watchpoint.pmm.util.email;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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
 * Builds a title notification from the configured templates and sends it on a background thread,
 * so callers never wait on the SMTP server.
 */
public class EmailNotificationHandler {
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(EmailNotificationHandler.class));

    private static ScheduledExecutorService service = null;

    private static final String MAIL_SMTP_HOST="mail.smtp.host";
	private static final String MAIL_SMTP_PORT="mail.smtp.port";
	
    /**
     * constructor initializes the executor service
     */
    public EmailNotificationHandler(){
        // The executor is static and shared by all instances. The first constructor creates it and
        // later ones reuse it.
        if(service==null){
            service=Executors.newSingleThreadScheduledExecutor();
        }
    }

    /**
     * Send Email notification for a title
     * @param recipients            List of users to which mail has to be sent
     * @param title                 the title object
     * @param errorMsg              Error message to be put in the email in case of Failure
     * @throws MessagingException
     * @throws IOException
     * @throws XMLParseException
     */
    public void sendNotificationEmail(List<String> recipients, Title title, String errorMsg)
            throws MessagingException, IOException, XMLParseException {

        // Get subject and body of email after
        // modifying the Email templates with asset values
        Map<String, String> emailDetails = new HashMap<>();
        String emailSubject = null;
        String emailBody = null;

        // The returned map always holds exactly one entry: the finished subject as key and the
        // body as value. The loop only unpacks that entry.
        emailDetails=getEmailSubjectBodyDetails(title, errorMsg);
        for(Map.Entry<String, String> email : emailDetails.entrySet()){
            emailSubject=email.getKey();
            emailBody=email.getValue();
        }

        // Start a separate thread to send the email
        sendEmailAsync(recipients, emailSubject, emailBody);
    }

    /**
     * This method sends the email in a separate thread
     */
    private void sendEmailAsync(List<String> recipients, String emailSubject, String emailBody){

        Runnable sendEmailTask = new Runnable() {
            public void run() {
                try {
                    sendEmail(recipients, emailSubject, emailBody);
                } catch (MessagingException e) {
                    logger.error("Failed to Send email to " + recipients + ", subject: " + emailSubject + ", body: " + emailBody);
                }
            }
        };
        // With a zero delay the task runs as soon as the single worker thread is free, so emails
        // go out one at a time in submission order. A send failure is only logged here and never
        // reaches the caller.
        service.schedule(sendEmailTask, 0, TimeUnit.SECONDS);
    }



    /**
     * Gets Email subject and body after modifying the
     * Email templates with asset values
     * @param title                 the title object
     * @param errorMsg              Error message to be put in the email in case of Failure
     * @return Email subject and body after modifying the
     *         Email templates with asset values
     * @throws IOException
     * @throws XMLParseException
     */
    private Map<String, String> getEmailSubjectBodyDetails(Title title, String errorMsg)  throws IOException, XMLParseException {

        // Creating the utility loads the alias configuration on first use. It throws
        // XMLParseException if that configuration cannot be read.
        EmailNotificationUtility enu = new EmailNotificationUtility();
        Map<String, String> aliasValuePairs = new HashMap<>();
        aliasValuePairs=enu.getAliasValueDetailsFromXml(title, errorMsg);

        String subject = null;
        String body = null;
        try {
            // A non-empty error message selects the validation failure templates. A null or empty
            // one selects the successful ingest templates.
            if (errorMsg != null && !errorMsg.isEmpty()) {
                subject = EmailProperties.getValidationFailureEmailSubject();
                body = EmailProperties.getValidationFailureEmailBody();
            } else {
                errorMsg = "";
                subject = EmailProperties.getSuccessfulIngestEmailSubject();
                body = EmailProperties.getSuccessfulIngestEmailBody();

            }
        } catch (Exception e) {
            logger.error("Cannot read Email properties from Neptune Settings");
            throw new IOException();
        }

        // Each alias is replaced wherever it occurs in the subject and in the body. For example,
        // the body "Failed: %%Error%%" with the error "bad rating" becomes "Failed: bad rating".
        for(Map.Entry<String, String> aliasValue : aliasValuePairs.entrySet()){
            if(subject.contains(aliasValue.getKey()))
                subject = subject.replace(aliasValue.getKey(), aliasValue.getValue());
            if(body.contains(aliasValue.getKey()))
                body = body.replace(aliasValue.getKey(), aliasValue.getValue());
        }
        Map<String, String> subjectBodyPair = new HashMap<>();
        subjectBodyPair.put(subject,body);

        return subjectBodyPair;

    }


    /**
     * Send e-mail using java mail transport library
     */
    private void sendEmail(List<String> recipients, String subject, String body) throws MessagingException {

        // With null or empty recipients nothing is sent and no error is raised.
        if (recipients != null && !recipients.isEmpty()) {
            try {
                Properties properties = System.getProperties();
                MailServiceProperties mailProperties = new MailServiceProperties();
                properties.setProperty(MAIL_SMTP_HOST, mailProperties.getSmtpHostAddressValue());
                properties.setProperty(MAIL_SMTP_PORT, mailProperties.getSmtpPortValue());
                Session session = Session.getDefaultInstance(properties);

                String fromAddress = mailProperties.getFromAddress();
                if(fromAddress == null || fromAddress.isEmpty()) {
                    // A missing sender only logs a warning. The message is still built and sent
                    // with an empty sender address.
                    fromAddress = "";
                    logger.warn("Sender address is not configured in Neptune settings");
                }
                Address from = new InternetAddress(fromAddress, mailProperties.getFromAddressName());

                MimeMessage message = new MimeMessage(session);
                message.setFrom(from);

                for (String recipient : recipients) {
                    message.addRecipient(Message.RecipientType.TO, new InternetAddress(recipient));
                }

                if(subject != null) {
                    message.setSubject(subject);
                }

                Multipart multipart = new MimeMultipart();
                // Without a body the message is sent with an empty multipart.
                if(body != null) {
                    BodyPart messageBodyPart = new MimeBodyPart();
                    messageBodyPart.setText(body);
                    multipart.addBodyPart(messageBodyPart);
                }
                //Set the content of the message
                message.setContent(multipart);

                // Send message
                message.setSentDate(new Date());
                Transport.send(message);
                logger.info("Sent email notification to " + recipients);
                logger.debug("Sent email to " + recipients + ", subject: " + subject + ", body: " + body);
            } catch (Exception e) {
                // The cause appears only in its string form within the message text. The original
                // exception is not attached.
                String errorMsg = "Email to " + recipients + " failed." + e;
                logger.error(errorMsg);
                throw new MessagingException(errorMsg);
            }
        }
    }

}
