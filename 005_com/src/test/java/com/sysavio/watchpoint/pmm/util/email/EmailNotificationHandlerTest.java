/*
 * Sends one validation-failure mail through EmailNotificationHandler and reads it back from a
 * GreenMail SMTP server started for each test. Before each test, the shipped PMM email properties
 * are copied from the class path into a temporary folder. An SMTP settings file with the GreenMail
 * port is written beside them, and cms.settings.dir is pointed at that folder before the handler
 * runs. After the test the property is cleared and the server stopped.
 */
package com.sysavio.watchpoint.pmm.util.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.sysavio.watchpoint.pmm.entities.Title;

import javax.mail.internet.MimeMessage;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A title that failed validation is notified by mail: the shipped templates and aliases give its
 * subject and body, and the mail reaches the SMTP server of the mail settings (a local GreenMail).
 */
public class EmailNotificationHandlerTest {

    @Rule
    public TemporaryFolder settings = new TemporaryFolder();

    /**
     * dynamicPort picks a free port, so the port is read from the running server when the settings
     * file is written.
     */
    private final GreenMail smtp = new GreenMail(ServerSetupTest.SMTP.dynamicPort());

    @Before
    public void start() throws Exception {
        smtp.start();
        // getResourceAsStream gives null for a missing resource, and Files.copy then throws, so
        // the test stops before any mail is sent.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("conf/settings/com.ericsson.cms.pmm.email.properties")) {
            Files.copy(in, new File(settings.getRoot(), "com.ericsson.cms.pmm.email.properties").toPath());
        }
        try (FileWriter writer = new FileWriter(new File(settings.getRoot(), "com.ericsson.cms.email.properties"))) {
            writer.write("mail_smtp_host=localhost\nmail_smtp_port=" + smtp.getSmtp().getPort() + "\nmail_from=cms@localhost\n");
        }
        // The property is set only after both settings files exist.
        System.setProperty("cms.settings.dir", settings.getRoot().getPath());
    }

    @After
    public void stop() {
        // System properties are JVM-wide, so clearing this one keeps later tests from seeing a
        // folder that TemporaryFolder deletes.
        System.clearProperty("cms.settings.dir");
        smtp.stop();
    }

    @Test
    public void validationFailureIsMailedWithItsError() throws Exception {
        new EmailNotificationHandler().sendNotificationEmail(Collections.singletonList("editor@localhost"),
                new Title(7L), "bad rating");

        // Delivery is asynchronous, so the test waits up to 10 seconds for one message before
        // reading it.
        assertTrue("no mail arrived", smtp.waitForIncomingEmail(10000, 1));
        MimeMessage mail = smtp.getReceivedMessages()[0];
        // The expected subject has two spaces between Title and failed, as produced for a Title
        // built only from the id 7.
        assertEquals("Title  failed validation", mail.getSubject());
        assertTrue(GreenMailUtil.getBody(mail), GreenMailUtil.getBody(mail).contains("was not ingested: bad rating"));
        assertEquals("editor@localhost", mail.getAllRecipients()[0].toString());
    }
}
