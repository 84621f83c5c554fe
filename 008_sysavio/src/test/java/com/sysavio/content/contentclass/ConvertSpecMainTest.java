/*
 * Writes an old installed specification and its property files into an input folder, then runs
 * ConvertSpecMain with the input and output folder paths. The specification and properties written
 * to the output folder are then checked. Several expectations come from the class-path templates
 * rather than the test data: the genre option provider, the rating option the old options replace,
 * and the Run Time label. An input folder with no installed spec must make the tool throw.
 */
package com.sysavio.content.contentclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConvertSpecMain merges an installed specification and its properties into the templates shipped
 * on the class path.
 */
public class ConvertSpecMainTest {

    /**
     * %s fills the title name, so one text serves both the PACKAGE and the SERIES spec. The Rating
     * variable allows no other values and has a single option. The autofill provider is expected
     * to be added to the template's providers.
     */
    private static final String OLD_SPEC =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<specification xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" name=\"ECMF\">\n"
        + "  <title><name>%s</name><alias>title.old</alias><metadata>\n"
        + "    <variable xsi:type=\"stringVariableType\" name=\"TitleBrief\" displayName=\"field.shortTitle\" jobParameter=\"true\"/>\n"
        + "    <variable xsi:type=\"stringVariableType\" name=\"Rating\" displayName=\"field.rating\">\n"
        + "      <options anyValueAllowed=\"false\"><option name=\"option.rating.r\">R</option></options>\n"
        + "    </variable>\n"
        + "  </metadata></title>\n"
        + "  <autofillProviders><provider name=\"Legacy\" javaClass=\"com.example.LegacyAutofill\"/></autofillProviders>\n"
        + "</specification>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void mergesInstalledSpecAndPropertiesIntoTemplates() throws Exception {
        File in = folder.newFolder("in");
        File out = new File(folder.getRoot(), "out");
        // Each definition file pairs with its own property file: definition.xml with
        // ecmf.properties, series_definition.xml with series_ecmf.properties.
        write(new File(in, "definition.xml"), String.format(OLD_SPEC, "PACKAGE"));
        write(new File(in, "series_definition.xml"), String.format(OLD_SPEC, "SERIES"));
        // title.package gets a non-default value and field.shortTitle a label, and both are
        // expected in the output. field.runTime is not given here, so its value must come from the
        // template.
        write(new File(in, "ecmf.properties"), "field.shortTitle=Short title\ntitle.package=Packet\n");
        write(new File(in, "series_ecmf.properties"), "title.series=Show\n");

        ConvertSpecMain.main(new String[] {in.getPath(), out.getPath()});

        // The expected strings below fix the order in which the writer puts attributes, so a
        // change in that order fails these checks.
        String spec = new String(Files.readAllBytes(new File(out, "definition.xml").toPath()), StandardCharsets.UTF_8);
        // the old display name, job flag and alias are kept on the template's variable
        assertTrue(spec.contains("jobParameter=\"true\" name=\"TitleBrief\" displayName=\"field.shortTitle\""));
        assertTrue(spec.contains("<alias>title.old</alias>"));
        // the old options replace the template's, but a field with an option provider keeps it
        assertTrue(spec.contains("<option name=\"option.rating.r\">R</option>"));
        assertFalse(spec.contains("option.rating.pg"));
        assertTrue(spec.contains("<optionProvider>genre</optionProvider>"));
        // the old autofill providers are added to the template's
        assertTrue(spec.contains("javaClass=\"com.example.LegacyAutofill\""));

        Properties props = load(new File(out, "ecmf.properties"));
        assertEquals("Packet", props.getProperty("title.package"));
        assertEquals("Short title", props.getProperty("field.shortTitle"));
        assertEquals("Run Time", props.getProperty("field.runTime"));
        assertEquals("Show", load(new File(out, "series_ecmf.properties")).getProperty("title.series"));
    }

    @Test(expected = Exception.class)
    public void missingInstalledSpecFails() throws Exception {
        // The empty folder has no definition.xml. expected = Exception accepts any exception type.
        File in = folder.newFolder("empty");
        // The output folder is not created before the call.
        ConvertSpecMain.main(new String[] {in.getPath(), new File(folder.getRoot(), "out").getPath()});
    }

    private static void write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Properties.load on a stream assumes ISO-8859-1, so a UTF-8 reader is used to match how write
     * stored the files.
     */
    private static Properties load(File file) throws Exception {
        Properties props = new Properties();
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            props.load(reader);
        }
        return props;
    }
}
