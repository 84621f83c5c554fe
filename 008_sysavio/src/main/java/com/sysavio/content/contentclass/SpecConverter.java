/*
 * Converts one old content class spec and its ConfigProperties file into the new format. run loads
 * the new base template into newSpec and reads the old spec from inputFolder, flattening it. It
 * then merges attributes, field options and autofill providers into newSpec in that order, and
 * writes the result to outputFolder under the same file name. The old spec, its flat form and
 * newSpec are held in fields, so the merge steps only work after run has set them, and one
 * instance handles one spec at a time.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.option.OptionsMerger;
import com.sysavio.content.contentclass.spec.FlatSpec;
import com.sysavio.content.contentclass.spec.FlatSpecBuilder;
import com.sysavio.content.contentclass.util.SpecUtil;
import com.sysavio.watchpoint.pmm.title.conf.SpecificationJaxbService;
import com.sysavio.watchpoint.pmm.title.conf.UISpecification;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.AutofillProviderType;
import com.sysavio.watchpoint.pmm.title.conf.jaxb.Specification;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * Code to convert an old content class spec and ConfigProperties files
 * into the corresponding file for the new content class implementation.
 */

public class SpecConverter {
    private static Logger logger = Logger.getLogger(SpecConverter.class);
    private String inputFolder;
    private String outputFolder;
    private Specification oldSpec;
    private FlatSpec oldFlatSpec;        // used for attribute handling
    private Specification newSpec;       // working copy of the new spec


    public SpecConverter(String inputFolder, String outputFolder) {
        this.inputFolder = inputFolder;
        this.outputFolder = outputFolder;
    }

    /**
     * Each call replaces oldSpec, oldFlatSpec and newSpec, so no state carries over between specs.
     * The properties file is converted last and receives only its name and the two folders.
     */
    public void run(String specName, String configPropertiesName) throws Exception {
        newSpec = SpecUtil.loadNewSpecificationTemplate(specName);   // load new base spec into memory
        oldSpec = SpecUtil.loadSpecification(new File(inputFolder, specName).getAbsolutePath());
        oldFlatSpec = new FlatSpecBuilder(oldSpec).build();
        mergeAttributes();
        mergeOptions(specName);
        mergeAutoFillProviders();
        writeSpec(specName);
        PropertyConverter propertyConverter = new PropertyConverter();
        propertyConverter.process(configPropertiesName, inputFolder, outputFolder);
    }

    void mergeAttributes() {
        logger.info("Merging attributes...");
        SpecAttributeHandler attributeHandler = new SpecAttributeHandler(oldFlatSpec, newSpec);
        attributeHandler.run();
        logger.info("Finished merging attributes.");
    }

    void mergeOptions(String specName) throws Exception {
        logger.info("Merging field options...");
        // The same old spec file is parsed again, this time as a UISpecification, which is the
        // form OptionsMerger takes.
        UISpecification vOSSpec = SpecUtil.loadUISpecification(new File(inputFolder, specName).getAbsolutePath());
        OptionsMerger optionsMerger = new OptionsMerger();
        optionsMerger.merge(vOSSpec, newSpec);
        logger.info("Finished merging field options.");
    }

    private void writeSpec(String specName) throws Exception {
        Specification specification = null;
        File outputDir = new File(outputFolder);
        // mkdirs also creates any missing parent folders; its boolean result is not checked.
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        String outputName = new File(outputDir, specName).getAbsolutePath();
        logger.info("Writing new spec to " + outputName);
        SpecificationJaxbService specService = new SpecificationJaxbService();
        specService.marshal(newSpec, outputName);
        logger.info("Finished writing new spec.");
    }

    private void mergeAutoFillProviders() {
        //  Copy any old spec autofill providers into the working specification instance
        //  This block copies the entire set over in case the old spec has provided any extras to add in
        if (oldSpec.getAutofillProviders() == null) {
            return;
        }
        List<AutofillProviderType> oldList = oldSpec.getAutofillProviders().getProvider();
        if (oldList == null || oldList.isEmpty()) {
            return;
        }
        // Template providers go in first and old ones second, so an old provider with the same
        // name replaces the template's class, and the TreeMap orders the rebuilt list by name.
        // Example: template {B=x, A=y} and old {B=z, C=w} give A=y, B=z, C=w.
        Map<String, String> map = new TreeMap<String, String>(); // sorted by name
        List<AutofillProviderType> providerList = newSpec.getAutofillProviders().getProvider();
        for (AutofillProviderType t : providerList) {
            map.put(t.getName(), t.getJavaClass());
        }
        for (AutofillProviderType t : oldList) {
            map.put(t.getName(), t.getJavaClass());
        }
        // The provider list held by newSpec is cleared and refilled in place, so the change is
        // present when writeSpec marshals newSpec. The rebuilt entries carry only the name and
        // Java class.
        providerList.clear();

        for (Map.Entry<String, String> entry : map.entrySet()) {
            AutofillProviderType t = new AutofillProviderType();
            t.setName(entry.getKey());
            t.setJavaClass(entry.getValue());
            providerList.add(t);
        }
    }

}
