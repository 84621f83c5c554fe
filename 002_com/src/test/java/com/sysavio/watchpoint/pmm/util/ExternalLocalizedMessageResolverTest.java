/*
 * Checks that ExternalLocalizedMessageResolver, given a temporary folder holding
 * labels.properties, returns the stored text for a key the file has and the key wrapped in
 * exclamation marks for a key it lacks.
 */
package com.sysavio.watchpoint.pmm.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The resolver reads texts of an external bundle folder; a key the bundle lacks comes back marked.
 */
public class ExternalLocalizedMessageResolverTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void resolvesKeysFromTheExternalBundle() throws Exception {
        File dir = folder.newFolder("i18n");
        Files.write(new File(dir, "labels.properties").toPath(),
                "report.title=Usage report\n".getBytes(StandardCharsets.ISO_8859_1));
        // The last argument is the bundle base name, which matches the labels.properties file
        // written above; the folder is passed as a path string.
        ExternalLocalizedMessageResolver resolver = new ExternalLocalizedMessageResolver(
                LocalizedMessageUtil.I18N_RESOURCE_GROUP_REPORT, true, dir.getPath(), "labels");

        assertEquals("Usage report", resolver.getI18nString("report.title"));
        assertEquals("!report.unknown!", resolver.getI18nString("report.unknown"));
    }
}
