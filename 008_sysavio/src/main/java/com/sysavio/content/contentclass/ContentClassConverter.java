/*
 * Migrates stored content classes and content class partners from the old spec to the new one.
 * main first runs SpecConverter to get old and new spec info, then builds this converter and calls
 * init, run and finish in that order; init must come first because it creates the service every
 * other method uses. For each content class, a fresh default class from the template takes the old
 * class's identity properties and merged fields and is then saved. For each partner, the stored
 * metadata's field paths are rewritten in place and saved. Each load and save runs in its own
 * short transaction, and a failure on one item is printed without stopping the rest.
 */
package com.sysavio.content.contentclass;

import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.content.contentclass.util.HibernateContext;
import com.sysavio.content.contentclass.util.XPathTranslator;
import com.sysavio.watchpoint.pmm.title.conf.ContentClassTemplate;
import com.sysavio.watchpoint.pmm.title.conf.FieldInfo;
import com.sysavio.watchpoint.pmm.title.conf.NewSpecInfo;
import com.sysavio.watchpoint.pmm.title.conf.NewTitleInfo;
import com.sysavio.watchpoint.pmm.title.conf.SpecConverter;
import com.sysavio.watchpoint.pmm.title.conf.SpecInfo;
import com.sysavio.watchpoint.pmm.title.conf.TitleInfo;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Use this utility class to convert all content classes and content class partners metadata
 * to the new spec. The old and new spec information is provided by
 * com.sysavio.watchpoint.pmm.title.conf.SpecConverter.
 *
 */

public class ContentClassConverter {

    /**
     * Stays null until init runs, so calling run or a convert method before init throws a
     * NullPointerException.
     */
    private ContentClassServiceHibernate service;

    // old spec information
    private SpecInfo specInfo;

    // new spec information, derived from the converted spec
    private NewSpecInfo newSpecInfo;

    // template of the default content class
    private ContentClassTemplate ccTemplate;

    /**
     * The template is built once from the old spec info and reused for every content class
     * converted.
     */
    public ContentClassConverter(SpecInfo specInfo, NewSpecInfo newSpecInfo) {
        this.specInfo = specInfo;
        this.newSpecInfo = newSpecInfo;
        this.ccTemplate = new ContentClassTemplate(specInfo);
    }

    public void init() throws Exception {
        // initialize Hibernate context and content class service
        System.out.println("Init Hibernate...");
        // The context must be initialized before the service is created and before any
        // beginTransaction call.
        HibernateContext.getContext().initializeContext();
        service = new ContentClassServiceHibernate();
        System.out.println(" done");
    }

    public void finish() {
        // close Hibernate context
        HibernateContext.getContext().closeContext();
    }

    /**
     * Classes are converted before partners; each stage loads its own list.
     */
    public void run() throws Exception {
        convertContentClasses();
        convertContentClassPartners();
    }

    public void convertContentClasses() throws Exception {

        System.out.println("Converting Content Classes");
        System.out.println("===================================================================");

        // The list holds classes without metadata; convertContentClass reloads each one by id with
        // its full metadata.
        List<ContentClass> contentClasses = getAllContentClasses();
        // Only a null list prints this message; an empty list just runs the loop zero times.
        if (contentClasses == null) {
            System.out.println("There are no content classes to convert");
            return;
        }

        for (ContentClass cc : contentClasses) {
            try {
                convertContentClass(cc.getId());
            }
            catch (Exception ex) {
                // The failure is printed and the loop goes on to the next class, so one bad class
                // does not stop the run.
                ex.printStackTrace();
            }
        }
    }

    public void convertContentClassPartners() throws Exception {

        System.out.println("\n\nConverting Content Class Partners");
        System.out.println("===================================================================");

        List<ContentClassPartner> ccPartnerList = getAllContentClassPartners();
        if (ccPartnerList == null) {
            System.out.println("There are no content class partners to convert");
            return;
        }

        for (ContentClassPartner partner : ccPartnerList) {
            try {
                convertContentClassPartner(partner);
            }
            catch (Exception ex) {
                // As with classes, a failing partner is printed and skipped.
                ex.printStackTrace();
            }
        }

    }

    private void convertContentClassPartner(ContentClassPartner partner) throws Exception {

        System.out.println("Converting content class partner: contentClassId = " +
                partner.getContentClassId() + ", partnerId = " + partner.getPartnerId());

        XPathTranslator translator = XPathTranslator.instance();

        // load whole metadata
        HibernateContext.getContext().beginTransaction();
        // Reloads the partner by its two keys to get the full metadata, which the list entry
        // passed in does not carry.
        ContentClassPartner contentClassPartner = service.getContentClassPartner(partner.getContentClassId(),
                partner.getPartnerId());
        HibernateContext.getContext().commitTransaction();

        // skip partners with no metadata
        if (contentClassPartner.getMetadata() == null) {
            // Returning here skips the save, so a partner with no metadata is left exactly as
            // stored.
            return;
        }

        Collection<ContentClassAsset> assetList = contentClassPartner.getMetadata().getAssetList();

        if(assetList == null || assetList.isEmpty()) return;

        for (ContentClassAsset asset : assetList) {

            // skip assets are not mentioned in old spec
            TitleInfo info = specInfo.findTitleByPath(asset.getPath());
            // A skipped asset keeps its fields unchanged but is still saved below as part of the
            // partner.
            if (info == null) {
                System.out.println("WARNING: Asset is not in old definition.xml. Skipping. " + asset.getPath());
                continue;
            }
            // Looked up by the same asset path; used below to decide whether a translated path
            // names an attribute.
            NewTitleInfo newInfo=newSpecInfo.findTitleByPath(asset.getPath());

            // Assets with no field list are kept as they are; for the rest, the fields are copied
            // before clearFields empties the asset, so the loop can read the old fields and add
            // each converted one back.
            if(asset.getFieldList()==null) continue;

            // take copy of the old fields of the current asset
            List<ContentClassField> fieldList= new ArrayList<ContentClassField>(asset.getFieldList());

            // clear the fields of the current asset
            asset.clearFields();

            // convert each field
            for(ContentClassField field : fieldList){
                // use the attribute form of the value node if the old spec defines it as an attribute
                String path= field.getPath();
                // For example "/Fields/Rating/value" becomes "/Fields/Rating/@value" only if the
                // old spec's field info for that new path marks it as an attribute; otherwise the
                // path keeps its element form.
                if(path.endsWith("/value")) {
                    // Only the trailing "/value" segment is rewritten.
                    String newPath = path.substring(0, path.length() - "/value".length()) + "/@value";
                    FieldInfo fieldInfo = info.getFieldInfo(newPath);
                    if(fieldInfo != null && fieldInfo.isAttribute) path = newPath;
                }
                // The translated path is written back into the same field object, which is then
                // re-added to the cleared asset.
                String newPath=translator.translateContentClassPath(path);
                field.setPath(newPath);
                // Fields under a CustomFields CustomField entry are flagged as attributes whatever
                // newInfo says; the flag is only ever set to true here, never cleared.
                if(newInfo.isAttribute(newPath)||newPath.startsWith("/Fields/CustomFields/CustomField["))
                    field.setAttribute(true);
                asset.addField(field);
            }
        }

        // save new partner with converted content class fields (only for assets which are mentioned in old spec)
        HibernateContext.getContext().beginTransaction();
        // Saves the whole partner, including assets that were skipped above with their fields
        // untouched.
        service.saveContentClassPartner(contentClassPartner);
        HibernateContext.getContext().commitTransaction();
    }

    private void convertContentClass(long id) throws Exception {

        // load whole metadata
        HibernateContext.getContext().beginTransaction();
        // The convertingFrom2x flag is passed to the load along with the id.
        ContentClass contentClassById = service.getContentClassById(id, specInfo.convertingFrom2x());
        HibernateContext.getContext().commitTransaction();

        System.out.println("Converting content class: id = " + id + ", name = " + contentClassById.getName());

        // build default content class so that new fields will appear there
        ContentClass cc = ccTemplate.createDefaultContentClass();

        // must copy those properties from old content class manually
        cc.setId(contentClassById.getId());
        // The template's own identity values are replaced, so the saved class carries the old
        // class's id, default flag, name, description and special usage.
        cc.setDefault(contentClassById.isDefault());
        cc.setName(contentClassById.getName());
        cc.setDescription(contentClassById.getDescription());
        cc.setSpecialUsage(contentClassById.getSpecialUsage());

        // convert assets and fields from old content class
        if (contentClassById.getMetadata() != null) {
            Collection<ContentClassAsset> assetList = contentClassById.getMetadata().getAssetList();
            if (assetList != null && !assetList.isEmpty()) {
                for (ContentClassAsset asset : assetList) {
                    // Each old asset is merged into the asset with the same path in the new class;
                    // assets of the new class with no old counterpart keep their template fields.
                    convertOldAsset(asset, cc);
                }
            }
        }

        // save new content class
        HibernateContext.getContext().beginTransaction();
        service.saveContentClass(cc);
        HibernateContext.getContext().commitTransaction();
    }

    private void convertOldAsset(ContentClassAsset asset, ContentClass cc) {

        // An asset with no field list adds nothing, so its target asset keeps only the template's
        // fields.
        if(asset.getFieldList()==null) return;
        XPathTranslator translator = XPathTranslator.instance();

        // find corresponding asset in the new content class
        ContentClassAsset targetAsset = cc.getMetadata().getAsset(asset.getPath());
        // An old asset whose path has no asset in the default class is dropped, and its fields are
        // not in the saved class.
        if(targetAsset == null) {
            System.out.println("Invalid asset path " + asset.getPath() + ". Skipping.");
            return;
        }
        TitleInfo info = specInfo.findTitleByPath(asset.getPath());
        if (info == null) {
            System.out.println("WARNING: Asset is not in old definition.xml. Skipping. " + asset.getPath());
            return;
        }

        // copy asset properties
        if (specInfo.convertingFrom2x()) {
            // Limits and flags are copied only when converting from 2.x; otherwise the template's
            // values stay.
            targetAsset.setMin(asset.getMin());
            targetAsset.setMax(asset.getMax());
            targetAsset.setBatchMin(asset.getBatchMin());
            targetAsset.setBatchMax(asset.getBatchMax());
            targetAsset.setDisabled(asset.isDisabled());
            targetAsset.setRequiresFile(asset.isRequiresFile());
            targetAsset.setHideFileView(asset.isHideFileView());
        }
        NewTitleInfo newInfo=newSpecInfo.findTitleByPath(asset.getPath());
        for (ContentClassField field : asset.getFieldList()) {

            // use the attribute form of the value node if the old spec defines it as an attribute
            String path= field.getPath();
            if(path.endsWith("/value")) {
                // Unlike the partner conversion, replace rewrites every "/value" occurrence in the
                // path, not only the trailing one.
                String newPath = path.replace("/value","/@value");
                FieldInfo fieldInfo = info.getFieldInfo(newPath);
                if(fieldInfo != null && fieldInfo.isAttribute) path = newPath;
            }

            String newPath=translator.translateContentClassPath(path);
            // Old and template fields are matched by the translated path, so translation must give
            // the same form the template uses.
            ContentClassField targetField = targetAsset.getField(newPath);
            if(targetField==null) {
                // old field not present in new content class, add this field to the target asset
                field.setPath(newPath);
                // When not converting from 2.x, an added field is made visible whatever its old
                // hidden flag was.
                if(!specInfo.convertingFrom2x())
                    field.setHidden(false);
                if(newInfo.isAttribute(newPath))
                    field.setAttribute(true);
                targetAsset.addField(field);
            }
            else {
                // copy field properties
                targetField.setDefaultValue(field.getDefaultValue());
                // Default value, lock and disabled option keys are copied in every case; the
                // option keys are added to the ones the template field already has.
                targetField.setLocked(field.isLocked());
                targetField.addDisabledOptionKeys(field.getDisabledOptionKeys());

                // copy more properties depending on version
                if (specInfo.convertingFrom2x()){
                    // These properties come over only from a 2.x source; otherwise the template
                    // field keeps its own.
                    targetField.setAutofillable(field.isAutofillable());
                    targetField.setAutofillProvider(field.getAutofillProvider());
                    targetField.setMin(field.getMin());
                    targetField.setMax(field.getMax());
                    targetField.setHidden(field.isHidden());
                    targetField.setIncludeInBatch(field.getIncludeInBatch());
                    targetField.setDisplayPattern(field.getDisplayPattern());
                    targetField.setOptions(field.getOptions());
                }
            }
        }
    }

    private List<ContentClass> getAllContentClasses() throws Exception {
        HibernateContext.getContext().beginTransaction();
        // Lists classes without metadata, which keeps this query light; metadata is loaded per
        // class later.
        List<ContentClass> ccList = service.getAllContentClassesWithoutMetadata();
        HibernateContext.getContext().commitTransaction();
        return ccList;
    }

    private List<ContentClassPartner> getAllContentClassPartners() throws Exception {
        HibernateContext.getContext().beginTransaction();
        // As with classes, partners are listed without metadata and reloaded one at a time.
        List<ContentClassPartner> ccPartnerList = service.getAllContentClassPartnersWithoutMetadata();
        HibernateContext.getContext().commitTransaction();
        return ccPartnerList;
    }

    public static void main(String[] args) throws Exception {

        // Both spec paths are required; without them only the usage text is printed.
        if (args.length < 2) {
            System.out.println("Usage:");
            System.out.println("    ContentClassConverter <oldSpecPath> <oldPropertiesPath> [<outputDir>]");
            System.out.println("where");
            System.out.println("    <oldSpecPath> - path to old spec, e.g. /backup/definition.xml");
            System.out.println("    <oldPropertiesPath> - path to old properties file, e.g. /backup/cablelabs.properties");
            System.out.println("    <outputDir> - optional output folder, e.g. /home/cms/out. Default value is 'out'");
            return;
        }

        String oldSpecPath = args[0];
        String oldPropertiesPath = args[1];
        // With exactly two arguments the output folder defaults to "out"; any argument after the
        // third is ignored.
        String outputDir = args.length == 2 ? "out" : args[2];

        System.out.println("ContentClassConverter input parameters:");
        System.out.println("    oldSpecPath = " + oldSpecPath);
        System.out.println("    oldPropertiesPath = " + oldPropertiesPath);
        System.out.println("    outputDir = " + outputDir);

        SpecConverter converter = new SpecConverter();
        converter.setOldSpecPath(oldSpecPath);
        converter.setOldSpecPropertiesPath(oldPropertiesPath);
        converter.setOutputFolder(outputDir);
        // The spec info passed to the content class converter is read from the SpecConverter after
        // process runs.
        converter.process();

        SpecInfo specInfo = converter.getSpecInfo();
        NewSpecInfo newSpecInfo = converter.getNewSpecInfo();

        ContentClassConverter contentClassConverter = new ContentClassConverter(specInfo, newSpecInfo);
        // init, run and finish must run in this order: run needs the service from init, and finish
        // closes the context.
        contentClassConverter.init();
        contentClassConverter.run();
        contentClassConverter.finish();
    }
}
