package com.sysavio.content.contentclass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * DefaultContentClassConverter rebuilds the shipped default content class against the shipped
 * specification template and prints the result.
 */
public class DefaultContentClassConverterTest {

    @Test
    public void printsDefaultMetadataForTheTemplate() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        System.setOut(new PrintStream(captured, true, "UTF-8"));
        try {
            DefaultContentClassConverter.main(new String[0]);
        } finally {
            System.setOut(stdout);
        }
        String out = new String(captured.toByteArray(), StandardCharsets.UTF_8);
        String metadata = out.substring(out.indexOf("<metadata"));

        // a field of the old class keeps its settings, one it lacks is added with defaults
        assertTrue(metadata.contains("<field path=\"/Fields/TitleBrief\" isLocked=\"true\">"));
        assertTrue(metadata.contains("<field path=\"/Fields/RunTime\"/>"));
        // hidden fields and hidden assets are left out
        assertFalse(metadata.contains("/Fields/Summary"));
        assertFalse(metadata.contains("PACKAGE/POSTER"));
        assertTrue(out.contains("Skipping PACKAGE/POSTER"));
    }
}
