/*
 * Builds new default content class metadata from definition.xml on the classpath and prints it as
 * XML. It walks the spec's title tree depth-first. For each title and each of its variables, it
 * copies the matching field from defaultContentClass.xml or adds a new empty field. processTitle
 * sets the shared fields currentCCAsset and currentNewCCAsset, which the variable walk then reads,
 * so each title's fields depend on that title having just been processed. Disabled assets and
 * disabled fields are left out of the result.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.jaxb.ContentClassJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.SimpleVariableType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.TitleType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.VariableType;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;

import javax.xml.bind.JAXBException;

/**
 * Use this utility class to build the default content class metadata for the spec in the jar
 * and print it.
 *
 */

public class DefaultContentClassConverter {

    private Specification spec;
    private ContentClassMetadata ccMeta;
    /**
     * Set by processTitle for each title and read by processFieldAndSkipChildren; null when the
     * old metadata has no asset at that path, in which case every field is added as new.
     */
    private ContentClassAsset currentCCAsset;

    private ContentClassMetadata newCCMeta;
    private ContentClassAsset currentNewCCAsset;

    private static Specification readSpec() throws JAXBException {
        System.out.print("Loading 2.0 spec template from a jar...");

        // The spec is read from definition.xml at the classpath root.
        Specification specification = new SpecificationJaxbService().unmarshal(new BufferedReader(
                new InputStreamReader(DefaultContentClassConverter.class.getClassLoader().getResourceAsStream("definition.xml"))));
        System.out.println(" done.");

        return specification;
    }

    private static ContentClassMetadata readCC() throws Exception {
        System.out.print("Loading 2.0 default content class from a jar...");

        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(DefaultContentClassConverter.class.getClassLoader().getResourceAsStream("defaultContentClass.xml")))) {

            ContentClass cc = new ContentClassJaxbService().unmarshalContentClass(reader);
            System.out.println(" done.");
            // Only the metadata is kept; the rest of the loaded content class is discarded.
            return cc.getMetadata();
        }
    }

    private void writeNewCCMeta() throws Exception {
        String metadataXml = new ContentClassJaxbService().marshalContentClassMetadata(newCCMeta, true);
        System.out.println(metadataXml);
    }

    public void convert() throws Exception {
        this.spec = readSpec();
        this.ccMeta = readCC();
        this.newCCMeta = new ContentClassMetadata();
        walkTitleTree(spec.getTitle(), null);
        writeNewCCMeta();
    }

    private void walkTitleTree(TitleType title, String parentPath) {
        String name = title.getName();
        // The root title's path is its name alone, and each child adds "/name", e.g. root "A" with
        // child "B" gives "A/B", matching the asset paths in the old metadata.
        String path = parentPath == null ? name : parentPath + "/" + name;

        processTitle(title, path);

        // Titles with no child container end the recursion here.
        if(title.getChildTitles() == null) return;

        // walk all children titles
        for (TitleType childTitle : title.getChildTitles().getTitle()) {
            walkTitleTree(childTitle, path);
        }
    }

    private void processTitle(TitleType title, String path) {
        currentCCAsset = ccMeta.getAsset(path);

        // disabled assets are skipped
        if (currentCCAsset != null && currentCCAsset.isDisabled()) {
            System.out.println("Skipping " + path);
            return;
        }
        System.out.println("Processing " + path);
        currentNewCCAsset = new ContentClassAsset(path);
        newCCMeta.addAsset(currentNewCCAsset);
        // Variable paths start at "/Fields", so a top-level variable "X" gets "/Fields/X".
        walkVariableTree(title.getMetadata().getVariable(), "/Fields");
    }

    private void walkVariableTree(List<VariableType> variables, String parentPath) {
        for(VariableType variableType : variables) {
            String name = variableType.getName();
            String path = parentPath + "/" + name;

            if (variableType instanceof SimpleVariableType) {
                if (((SimpleVariableType)variableType).isAttribute()) {
                    // Attribute variables take an "@" form, e.g. "/Fields/X/@Y" instead of
                    // "/Fields/X/Y", which is the key used to look up the old field.
                    path = parentPath + "/@" + name;
                }
                if (processFieldAndSkipChildren(path)) continue;
            }
            else {
                // A composite variable is added as a field itself before its children; a disabled
                // old field at its path also skips the whole subtree.
                if (processFieldAndSkipChildren(path)) continue;

                // walk all child variables
                List<VariableType> childVariables = variableType.getVariable();
                if (childVariables != null && !childVariables.isEmpty()) {
                    walkVariableTree(childVariables, path);
                }
            }
        }
    }

    /**
     * Returns true only when the old asset has this field and it is disabled; then nothing is
     * added and the caller skips the children.
     */
    private boolean processFieldAndSkipChildren(String path) {
        // find field in old CC and copy field properties if field was initialized
        ContentClassField field = currentCCAsset == null ? null : currentCCAsset.getField(path);
        if(field != null) {
            // hidden fields must be skipped
            if(field.isDisabled()) return true;
            // The old field object itself goes into the new asset, keeping all its properties.
            currentNewCCAsset.addField(field);
            System.out.println("Copied: " + path);
        } else {
            currentNewCCAsset.addField(new ContentClassField(path));
            System.out.println("Added new: " + path);
        }

        return false;
    }

    public static void main(String [] args) throws Exception {
        new DefaultContentClassConverter().convert();
    }
}
