/*
 * Converts an exported content class list file to the structure of a specification and writes a
 * new export file. run() reads the whole old file into memory as UTF-8, opens the UTF-8 output,
 * writes the XML declaration and the opening list element, and lets ContentClassListParser call
 * onContentClass once for each class it finds in the text. Each class is either copied unchanged,
 * when already at CONTENT_CLASS_VERSION, or unmarshalled, converted by the shared
 * ContentClassBuilder and marshalled again. Classes that fail at any step are logged and left out
 * of the new file. The callback writes to the writer field, so it must be open before parse()
 * starts.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.content.contentclass.util.ContentClassListParser;
import com.sysavio.content.contentclass.util.IContentClassListParserListener;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ContentClassConverterFile implements IContentClassListParserListener {
    private static final String CONTENT_CLASS_VERSION = "2.5";

    private static Logger logger = Logger.getLogger(ContentClassConverterFile.class);
    private String specPath;
    private String oldExportPath;
    private String newExportPath;
    private ContentClassJaxbService jaxbService;
    private Specification spec;
    private ContentClassBuilder ccBuilder;
    private BufferedWriter writer;

    public ContentClassConverterFile(String specPath, String oldExportPath, String newExportPath) {
        this.specPath = specPath;
        this.oldExportPath = oldExportPath;
        this.newExportPath = newExportPath;
        jaxbService = new ContentClassJaxbService();
    }

    public void run() throws Exception {
        logger.info("Loading old spec from " + specPath);
        spec = SpecUtil.loadSpecification(specPath);
        ccBuilder = new ContentClassBuilder(spec);
        logger.info("Loading old export file from " + oldExportPath);
        StringBuilder buf = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(oldExportPath), "UTF-8"));
        String line;
        // Lines are joined with a line separator, so line breaks inside the old file are kept.
        while ((line = reader.readLine()) != null) {
            buf.append(line).append('\n');
        }
        reader.close();
        writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(newExportPath), "UTF-8"));
        try {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"yes\"?>");
            writer.newLine();
            writer.write("<contentclass-list>");
            writer.newLine();

            logger.info("Start processing old content classes");
            new ContentClassListParser(buf, this).parse();

            writer.write("</contentclass-list>");
        } finally {
            // The output is closed even when parsing throws, which leaves a file without the
            // closing list element.
            writer.close();
        }
        logger.info("Wrote new export file to " + newExportPath);
    }

    @Override
    public void onContentClass(String ccString) {
        // Whatever unmarshalling puts into this list is handed back to marshalling, so the
        // partners read with a class are written out with its converted form.
        List partnerList = new ArrayList();
        ContentClass contentClass = null;
        try {
            contentClass = jaxbService.unmarshalContentClassWithPartners(ccString, partnerList);
            // A class already at this version is copied to the new file unchanged.
            if (CONTENT_CLASS_VERSION.equals(contentClass.getVersion())) {
                logger.info("Copying content class " + contentClass.getName() + ". It is already at version " + CONTENT_CLASS_VERSION);
                writer.write(ccString);
                writer.newLine();
                return;
            }
            logger.info("Processing content class " + contentClass.getName());
        } catch (Exception e) {
            // A class that cannot be parsed is logged in full and is not written to the new file.
            logger.error("Could not parse xml", e);
            logger.error(ccString);
            return;
        }

        // convert metadata
        try {
            contentClass.setMetadata(ccBuilder.convertMetadata(contentClass.getMetadata()));
        } catch (Exception e) {
            logger.error("Could not convert content class", e);
            return;
        }

        try {
            String newCCString = jaxbService.marshalContentClassWithPartners(contentClass, partnerList, false);
            // Output starts at the first "<contentClass"; e.g. if that tag begins at index 56,
            // characters 56 to the end are written. If the tag is absent, nothing is written for
            // this class and no error is logged.
            int pos = newCCString.indexOf("<contentClass");
            if (pos >= 0) {
                // skip xml declaration
                writer.write(newCCString, pos, newCCString.length() - pos);
                writer.newLine();
            }
        } catch (Exception e) {
            logger.error("Could not save content class", e);
        }
    }
}
