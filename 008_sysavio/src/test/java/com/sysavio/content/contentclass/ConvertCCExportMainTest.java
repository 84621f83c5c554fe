/*
 * Runs ConvertCCExportMain as a command-line tool, passing the spec path, the old export and the
 * new export, all in a temporary folder. The spec is the definition.xml shipped on the test class
 * path, copied to a file. The export holds two classes, and the output is checked by string
 * matching. The tests cover which classes survive, how fields and assets follow the spec, and that
 * a line break inside a value is kept. A missing export file must raise FileNotFoundException.
 */
package com.sysavio.content.contentclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * ConvertCCExportMain rewrites every content class of an export file to fit a specification.
 */
public class ConvertCCExportMainTest {

    /**
     * Movies has one field the spec keeps, with its isRequired setting, and one field the spec
     * lacks. Broken has the usage NoSuchUsage and no metadata, and the test expects it to be
     * dropped.
     */
    private static final String EXPORT =
        "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<contentclass-list>\n"
        + "<contentClass type=\"4\" version=\"3.1\"><name>Movies</name><usage>None</usage>"
        + "<metadata version=\"3.1\"><asset path=\"PACKAGE\"><field path=\"/Fields/TitleBrief\" isRequired=\"true\"/>"
        + "<field path=\"/Fields/Obsolete\"/></asset></metadata></contentClass>\n"
        + "<contentClass type=\"4\" version=\"3.1\"><name>Broken</name><usage>NoSuchUsage</usage></contentClass>\n"
        + "</contentclass-list>\n";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void convertsEachClassOfTheExport() throws Exception {
        File spec = spec();
        File oldExport = folder.newFile("old.xml");
        Files.write(oldExport.toPath(), EXPORT.getBytes(StandardCharsets.UTF_8));
        // Only a path is given here; the tool writes the file.
        File newExport = new File(folder.getRoot(), "new.xml");

        ConvertCCExportMain.main(new String[] {spec.getPath(), oldExport.getPath(), newExport.getPath()});

        // split with limit -1 keeps trailing empty strings, so the part count minus one counts
        // every occurrence of the marker. For example, one match gives two parts, so the count is
        // 1.
        String out = new String(Files.readAllBytes(newExport.toPath()), StandardCharsets.UTF_8);
        // one class converted; the one that cannot be read is left out
        assertEquals(1, out.split("<contentClass ", -1).length - 1);
        assertTrue(out.contains("<name>Movies</name>"));
        assertFalse(out.contains("Broken"));
        // fields follow the spec: kept with their settings, added, or dropped when the spec has none
        assertTrue(out.contains("<field path=\"/Fields/TitleBrief\" isRequired=\"true\"/>"));
        // A field the old class lacked is added because the spec has it; this and the asset checks
        // below depend on the shipped definition.xml.
        assertTrue(out.contains("<field path=\"/Fields/Provider\"/>"));
        assertFalse(out.contains("/Fields/Obsolete"));
        // every asset of the spec is present, and the movie gets the trick mode restriction field
        assertTrue(out.contains("<asset path=\"PACKAGE/POSTER\""));
        assertTrue(out.contains("<field path=\"/Fields/TrickModeRestrictions/TrickModeRestriction\""));
        // trim drops a trailing line break, so the closing tag must be the last text written.
        assertTrue(out.trim().endsWith("</contentclass-list>"));
    }

    @Test
    public void keepsALineBreakInsideAValue() throws Exception {
        File oldExport = folder.newFile("old.xml");
        // The replace touches only the Movies class name, putting a line break inside it.
        Files.write(oldExport.toPath(),
                EXPORT.replace("<name>Movies</name>", "<name>Movies\nand Shows</name>").getBytes(StandardCharsets.UTF_8));
        File newExport = new File(folder.getRoot(), "new.xml");

        ConvertCCExportMain.main(new String[] {spec().getPath(), oldExport.getPath(), newExport.getPath()});

        String out = new String(Files.readAllBytes(newExport.toPath()), StandardCharsets.UTF_8);
        assertTrue(out, out.contains("<name>Movies\nand Shows</name>"));
    }

    @Test(expected = FileNotFoundException.class)
    public void missingExportFileFails() throws Exception {
        // The spec is valid, so the expected exception can only come from the export path, which
        // is never created.
        ConvertCCExportMain.main(new String[] {spec().getPath(), new File(folder.getRoot(), "none.xml").getPath(),
                new File(folder.getRoot(), "new.xml").getPath()});
    }

    /**
     * newFile fails if the file already exists, so this helper may run only once per test.
     * REPLACE_EXISTING is needed because newFile has already made the empty file.
     */
    private File spec() throws Exception {
        File spec = folder.newFile("definition.xml");
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("definition.xml")) {
            Files.copy(in, spec.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        return spec;
    }
}
