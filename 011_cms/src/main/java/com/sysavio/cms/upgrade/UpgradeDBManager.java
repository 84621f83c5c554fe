/*
 * Moves custom field definitions into content class metadata through Hibernate, in two public
 * passes that each rebuild the shared static session factory and run inside one transaction.
 * saveCustomFieldGroups stores one group and its new fields unless they already exist, then pushes
 * the option lists of the newly saved fields into every content class as disabled value entries.
 * saveCustomFieldGroupsToCC later reads all stored groups and, for every content class, copies
 * disabled state and min/max between existing entries, then replaces each asset's single
 * /Fields/CustomFields field with one field per matching group. Series classes match groups by
 * translating SERIES asset paths to PACKAGE ones, while other classes match by asset path ignoring
 * case. Content classes are listed by a light query, reloaded one by one by id, detached, edited
 * as domain objects and written back as new entities.
 */
package com.sysavio.cms.upgrade;

import com.sysavio.cms.entity.CustomField;
import com.sysavio.cms.entity.CustomFieldGroup;
import com.sysavio.content.contentclass.entities.ContentClass;
import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassOption;
import com.sysavio.content.contentclass.hibernate.ContentClassEntity;
import com.sysavio.content.contentclass.hibernate.ContentClassHibernateFactory;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.watchpoint.pmm.title.conf.VariableOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;

/* 1. load custom fields into the database
   2. copy fields into the content classes
   The hibernate configuration is read from resources/hibernate.cfg.xml
 */
public class UpgradeDBManager {
    /**
     * Static, so every instance shares it; each public save method closes the previous factory and
     * builds a new one before opening its session, so a factory lives until the next such call.
     */
    private static SessionFactory sessionFactory;
    private static Logger logger = Logger.getLogger(UpgradeDBManager.class);
    /**
     * Collects the fields saved during the current saveCustomFieldGroups call that carry at least
     * one option; that call resets it to an empty list, and it is null before the first call.
     */
    private List<CustomField> fieldsWithOptions = null;

    /**
     * Second pass: reads every stored group, newest createdate first, and rewrites the
     * custom-field entries of every content class in one transaction. Any exception rolls back
     * every class written so far and is rethrown, and the session is closed in every case.
     */
    public void saveCustomFieldGroupsToCC() throws Exception {
        logger.info("Started save custom fields to Content Class");
        try {
            if (sessionFactory != null) {
                sessionFactory.close();
            }
            sessionFactory = new Configuration().configure("resources/hibernate.cfg.xml").buildSessionFactory();
        } catch (Exception e) {
            logger.error(e);
            // A failure to build the factory is logged and rethrown before any session is opened,
            // so nothing is written.
            throw e;
        }

        Session session = sessionFactory.openSession();
        Transaction t = null;
        try {
            t = session.beginTransaction();
            // Groups are loaded once before any class is changed, so every content class is
            // matched against the same list in the same order.
            List<CustomFieldGroup> groups = getAllGroups(session);

            updateCCCustomFieldGroups(groups, session);
            t.commit();
        } catch (Exception e) {
            if (t != null) {
                t.rollback();
            }
            throw e;

        } finally {
            session.close();
        }

    }

    /**
     * Walks every content class once. Non-series classes take the groups whose asset path equals
     * the asset's path ignoring case, while series classes go through getGroupsPerAssetSeries. In
     * both branches the flag copying in updateRemainingCF or updateRemainingCFSeries runs before
     * the old field is removed and the group fields are added.
     */
    private void updateCCCustomFieldGroups(List<CustomFieldGroup> groups, Session session) throws ContentClassPersistenceException {
        try {
            // The projection yields only id, type and a few scalar columns; createContentClassList
            // turns each row into a light ContentClass used for its id and type, and the full
            // object with metadata is fetched by id below.
            List<ContentClass> ccList = createContentClassList(session.createQuery("select id, typeId, name, description, specialUsageId, isDefault from ContentClassEntity").list());
            if (ccList != null) {
                for (ContentClass cc : ccList) {
                    if (cc.getType() != ContentClass.Type.Series) {
                        // A missing id makes getContentClassById throw, which ends the pass and
                        // rolls back the whole transaction.
                        ContentClass contentClass = getContentClassById(cc.getId(), session);
                        if (contentClass != null) {
                            updateRemainingCF(contentClass, groups);
                            ContentClassMetadata metadata = contentClass.getMetadata();
                            // A class without metadata gets a new metadata object before the asset
                            // loop and is saved with it.
                            if (metadata == null) {
                                metadata = new ContentClassMetadata();
                                contentClass.setMetadata(metadata);
                            }

                            Collection assetList = metadata.getAssetList();
                            for (Iterator iterator = assetList.iterator(); iterator.hasNext(); ) {
                                ContentClassAsset asset = (ContentClassAsset) iterator.next();
                                if (asset != null) {
                                    // Only assets that hold the /Fields/CustomFields field are
                                    // converted; other assets are left as they are.
                                    ContentClassField f = asset.getField("/Fields/CustomFields");
                                    if (f != null) {
                                        // The enabled flag is read before the field is removed and
                                        // passed to every group field that replaces it, so an
                                        // asset whose old field was disabled receives only
                                        // disabled group fields.
                                        boolean enabled = f.isEnabled();
                                        asset.removeField("/Fields/CustomFields");
                                        // Example: an asset at PACKAGE/POSTER receives one field
                                        // for each group whose asset path is PACKAGE/POSTER in any
                                        // letter case, in the order getAllGroups returned them.
                                        List<CustomFieldGroup> assetGroups = getGroupsPerAsset(asset, groups);
                                        for (Iterator groupIterator = assetGroups.iterator(); groupIterator.hasNext(); ) {
                                            CustomFieldGroup g = (CustomFieldGroup) groupIterator.next();
                                            addCCGroup(g, asset, enabled);
                                        }
                                    }
                                }
                            }
                            // Every loaded class is written back, even when none of its assets
                            // held the old field.
                            saveContentClass(contentClass, session);
                        }
                    } else {
                        // Series classes keep assets under SERIES paths while groups are keyed by
                        // PACKAGE paths, so both the flag copying and the group lookup below use
                        // the series mapping.
                        ContentClass contentClass = getContentClassById(cc.getId(), session);
                        if (contentClass != null) {
                            updateRemainingCFSeries(contentClass, groups);
                            ContentClassMetadata metadata = contentClass.getMetadata();
                            if (metadata == null) {
                                metadata = new ContentClassMetadata();
                                contentClass.setMetadata(metadata);
                            }

                            Collection assetList = metadata.getAssetList();
                            for (Iterator iterator = assetList.iterator(); iterator.hasNext(); ) {
                                ContentClassAsset asset = (ContentClassAsset) iterator.next();
                                if (asset != null) {
                                    ContentClassField f = asset.getField("/Fields/CustomFields");
                                    if (f != null) {
                                        boolean enabled = f.isEnabled();
                                        asset.removeField("/Fields/CustomFields");
                                        List<CustomFieldGroup> customFieldGroups = getGroupsPerAssetSeries(asset.getPath(), groups);
                                        for (Iterator groupIterator = customFieldGroups.iterator(); groupIterator.hasNext(); ) {
                                            CustomFieldGroup g = (CustomFieldGroup) groupIterator.next();
                                            addCCGroup(g, asset, enabled);
                                        }
                                    }
                                }
                            }
                            saveContentClass(contentClass, session);
                        }
                    }
                }
            }
        } catch (ContentClassPersistenceException e) {
            logger.error(e);
            throw new ContentClassPersistenceException(e);
        }
    }

    private void updateRemainingCFSeries(ContentClass cc, List<CustomFieldGroup> groups) {
        if (cc != null) {

            ContentClassMetadata metadata = cc.getMetadata();
            if (metadata != null) {
                Collection assetList = metadata.getAssetList();
                if (assetList != null) {
                    for (Iterator iterator = assetList.iterator(); iterator.hasNext(); ) {
                        ContentClassAsset asset = (ContentClassAsset) iterator.next();
                        List<CustomFieldGroup> assetGroups = getGroupsPerAssetSeries(asset.getPath(), groups);
                        for (Iterator groupIterator = assetGroups.iterator(); groupIterator.hasNext(); ) {
                            CustomFieldGroup group = (CustomFieldGroup) groupIterator.next();
                            List<CustomField> assetFields = group.getCustomFieldList();
                            if (assetFields != null) {
                                for (CustomField field : assetFields) {
                                    ContentClassField parentField = asset.getField(getFieldParentPath(field));
                                    ContentClassField valueField = asset.getField(getFieldPath(field));
                                    if (parentField != null && valueField != null) {
                                        if (parentField.isDisabled() || valueField.isDisabled()) {
                                            valueField.setDisabled(true);
                                        }
                                        // The multi-value flag counts as set only for "Y" in
                                        // either case; getMultiValue must be non-null for each
                                        // field reached here, since it is dereferenced.
                                        if (field.getMultiValue().equalsIgnoreCase("Y")) {
                                            valueField.setMax(parentField.getMax());
                                            valueField.setMin(parentField.getMin());
                                        }
                                    }

                                }

                            }

                        }

                    }

                }
            }
        }

    }

    private void updateRemainingCF(ContentClass cc, List<CustomFieldGroup> groups) throws ContentClassPersistenceException {
        if (cc != null) {

            ContentClassMetadata metadata = cc.getMetadata();
            if (metadata != null) {
                Collection assetList = metadata.getAssetList();
                if (assetList != null) {
                    for (Iterator iterator = assetList.iterator(); iterator.hasNext(); ) {
                        ContentClassAsset asset = (ContentClassAsset) iterator.next();
                        List<CustomField> assetFields = getCustomFieldsPerAsset(asset, groups);
                        if (assetFields != null) {
                            for (CustomField field : assetFields) {
                                ContentClassField parentField = asset.getField(getFieldParentPath(field));
                                ContentClassField valueField = asset.getField(getFieldPath(field));
                                if (parentField != null && valueField != null) {
                                    if (parentField.isDisabled() || valueField.isDisabled()) {
                                        valueField.setDisabled(true);
                                    }
                                    if (field.getMultiValue().equalsIgnoreCase("Y")) {
                                        valueField.setMax(parentField.getMax());
                                        valueField.setMin(parentField.getMin());
                                    }
                                }

                            }

                        }

                    }

                }
            }
        }

    }

    private String getFieldParentPath(CustomField field) {

        StringBuilder builder = new StringBuilder();
        builder.append("/Fields/CustomFields");
        builder.append("/");
        builder.append("CustomField");
        builder.append("[@name=");
        builder.append(field.getName());
        builder.append("]");
        return builder.toString();
    }

    /**
     * Concatenates the field lists of every group whose asset path equals the asset's path
     * ignoring case, in group order; a name used in two such groups appears twice.
     */
    private List<CustomField> getCustomFieldsPerAsset(ContentClassAsset asset, List<CustomFieldGroup> groups) {
        String assetPath = asset.getPath();
        List<CustomField> fields = new ArrayList<CustomField>();
        for (Iterator iterator = groups.iterator(); iterator.hasNext(); ) {
            CustomFieldGroup group = (CustomFieldGroup) iterator.next();
            if (group.getAssetPath().equalsIgnoreCase(assetPath)) {
                fields.addAll(group.getCustomFieldList());
            }
        }
        return fields;
    }

    private void convertToSeriesPath(List<CustomFieldGroup> groups) {
        if (groups != null) {
            for (CustomFieldGroup group : groups) {
                if (!group.getAssetPath().equalsIgnoreCase("PACKAGE") && group.getAssetPath().startsWith("PACKAGE"))
                    group.setAssetPath(group.getAssetPath().replaceAll("PACKAGE", "SERIES"));
            }
        }
    }

    /**
     * Examples: SERIES/POSTER becomes PACKAGE/POSTER and matches groups there;
     * SERIES/SEASON/POSTER becomes PACKAGE/SEASON/POSTER and matches groups at PACKAGE/POSTER plus
     * any at PACKAGE/SEASON/POSTER; SERIES and SERIES/SEASON stay unchanged and match only groups
     * stored under those paths. The prefix test is case-sensitive while every comparison ignores
     * case.
     */
    private List<CustomFieldGroup> getGroupsPerAssetSeries(String assetPath, List<CustomFieldGroup> groups) {
        List<CustomFieldGroup> assetGroups = new ArrayList<CustomFieldGroup>();

        String newAssetPath = new String(assetPath);
        if (!(newAssetPath.equalsIgnoreCase("SERIES") || newAssetPath.equalsIgnoreCase("SERIES" + "/SEASON")) && newAssetPath.startsWith("SERIES")) {
            // replaceAll replaces every occurrence of SERIES in the path, not only the leading
            // one.
            newAssetPath = newAssetPath.replaceAll("SERIES", "PACKAGE");
        }
        for (CustomFieldGroup group : groups) {
            // Season poster and boxcover assets take the groups of the package-level poster and
            // boxcover in addition to any exact match below.
            if (newAssetPath.equalsIgnoreCase("PACKAGE" + "/SEASON/POSTER")) {
                if (group.getAssetPath().equalsIgnoreCase("PACKAGE" + "/POSTER")) {
                    assetGroups.add(group);
                }
            }
            if (newAssetPath.equalsIgnoreCase("PACKAGE" + "/SEASON/BOXCOVER")) {
                if (group.getAssetPath().equalsIgnoreCase("PACKAGE" + "/BOXCOVER")) {
                    assetGroups.add(group);
                }
            }
            if (group.getAssetPath().equalsIgnoreCase(newAssetPath)) {
                assetGroups.add(group);
            }
        }
        return assetGroups;
    }

    /**
     * Keeps the groups whose asset path equals the asset's path ignoring case, in their original
     * order.
     */
    private List<CustomFieldGroup> getGroupsPerAsset(ContentClassAsset asset, List<CustomFieldGroup> groups) {
        List<CustomFieldGroup> assetGroups = new ArrayList<CustomFieldGroup>();
        String assetPath = asset.getPath();
        for (CustomFieldGroup group : groups) {
            if (group.getAssetPath().equalsIgnoreCase(assetPath)) {
                assetGroups.add(group);
            }
        }
        return assetGroups;
    }

    /**
     * First pass for one group: rebuilds the factory, resets fieldsWithOptions, then saves the
     * group and pushes option lists in one transaction. Any exception rolls back the group, its
     * fields and any content-class updates together.
     */
    public void saveCustomFieldGroups(CustomFieldGroup group) throws Exception {
        try {
            if (sessionFactory != null) {
                sessionFactory.close();
            }
            sessionFactory = new Configuration().configure("resources/hibernate.cfg.xml").buildSessionFactory();
            fieldsWithOptions = new ArrayList<CustomField>();
        } catch (Exception e) {
            logger.error(e);
            throw e;
        }

        Session session = sessionFactory.openSession();
        Transaction t = null;
        try {
            t = session.beginTransaction();
            saveGroup(group, session);

            t.commit();
        } catch (Exception e) {
            if (t != null) {
                t.rollback();
            }
            throw e;

        } finally {
            session.close();
        }

    }

    /**
     * A group counts as existing by display name and asset path. Fields are checked and saved only
     * for a new group, so fields added to an existing group are ignored. Because fieldsWithOptions
     * is reset per public call, an existing group leads to no content-class update.
     */
    private void saveGroup(CustomFieldGroup group, Session session) throws Exception {
        List<CustomField> list = group.getCustomFieldList();
        if (!groupExists(group, session)) {
            session.save(group);
            logger.info("Saved custom fields group " + group.getAssetPath());
            if (list != null) {
                for (CustomField field : list) {
                    if (!fieldExists(field, session, group.getAssetPath())) {
                        session.save(field);
                        logger.info("Saved custom field  " + field.getName());
                        // Only fields with a non-empty option list are passed on to the content
                        // classes.
                        if (field.getOptionList() != null && !(field.getOptionList().isEmpty())) {
                            fieldsWithOptions.add(field);
                        }
                    } else {
                        logger.info("Custom Field already exists, ignore: " + field.getName() + " assetPath " + group.getAssetPath());
                    }
                }
            }
        } else {
            logger.info("Custom Field Group already exists, ignore: " + group.getDisplayName() + " assetPath " + group.getAssetPath());
        }

        if (fieldsWithOptions != null && !fieldsWithOptions.isEmpty()) {
            updateContentClass(fieldsWithOptions, group, session);
        }
    }

    /**
     * For every content class and each given field, ensures the field's value entry exists with
     * options in the matching asset, creating missing assets and entries in disabled state.
     * Example for a series class and a field in group PACKAGE/POSTER: entries go into
     * SERIES/SEASON/POSTER and, through getSeriesPath, SERIES/POSTER. A non-series class uses the
     * group's path unchanged.
     */
    private void updateContentClass(List<CustomField> fields, CustomFieldGroup group, Session session) throws ContentClassPersistenceException {
        List<ContentClass> ccList;
        try {
            ccList = createContentClassList(session.createQuery("select id, typeId, name, description, specialUsageId, isDefault from ContentClassEntity").list());
            if (ccList != null) {
                for (ContentClass cc : ccList) {
                    try {
                        ContentClass contentClass = getContentClassById(cc.getId(), session);
                        if (contentClass != null) {
                            ContentClassMetadata metadata = contentClass.getMetadata();
                            if (metadata == null) {
                                metadata = new ContentClassMetadata();
                                contentClass.setMetadata(metadata);
                            }
                            logger.info("Update content class " + cc.getId());
                            for (CustomField field : fields) {
                                List<VariableOption> optionList = field.getOptionList();
                                // The asset path comes from the field's own group, so each field
                                // must still carry its group here.
                                String assetPath = field.getGroup().getAssetPath();
                                if (cc.getType() == ContentClass.Type.Series) {
                                    if (assetPath.equalsIgnoreCase("PACKAGE" + "/" + "POSTER")) {
                                        ContentClassAsset asset = metadata.getAsset("SERIES" + "/" + "SEASON" + "/" + "POSTER");
                                        if (asset == null) {
                                            asset = new ContentClassAsset("SERIES" + "/" + "SEASON" + "/" + "POSTER");
                                            asset.setDisabled(true);
                                            metadata.addAsset(asset);
                                        }
                                        updateAsset(asset, field, optionList);
                                    }
                                    if (assetPath.equalsIgnoreCase("PACKAGE" + "/" + "BOXCOVER")) {
                                        ContentClassAsset asset = metadata.getAsset("SERIES" + "/" + "SEASON" + "/" + "BOXCOVER");
                                        if (asset == null) {
                                            asset = new ContentClassAsset("SERIES" + "/" + "SEASON" + "/" + "BOXCOVER");
                                            asset.setDisabled(true);
                                            metadata.addAsset(asset);
                                        }
                                        updateAsset(asset, field, optionList);
                                    }
                                    String assetPathSeries = getSeriesPath(assetPath);
                                    // A group at PACKAGE itself maps to PACKAGE, which a series
                                    // class skips; paths not starting with PACKAGE are used
                                    // unchanged.
                                    if (!assetPathSeries.equalsIgnoreCase("PACKAGE")) {
                                        ContentClassAsset asset = metadata.getAsset(assetPathSeries);
                                        if (asset == null) {
                                            asset = new ContentClassAsset(assetPathSeries);
                                            asset.setDisabled(true);
                                            metadata.addAsset(asset);
                                        }
                                        updateAsset(asset, field, optionList);
                                    }
                                } else {
                                    ContentClassAsset asset = metadata.getAsset(assetPath);
                                    if (asset == null) {
                                        asset = new ContentClassAsset(assetPath);
                                        asset.setDisabled(true);
                                        metadata.addAsset(asset);
                                    }
                                    updateAsset(asset, field, optionList);
                                }
                            }
                            saveContentClass(contentClass, session);
                        }
                    } catch (ContentClassPersistenceException e) {
                        logger.error(e);
                        throw new ContentClassPersistenceException(e);
                    }

                }
            }
        } catch (Exception e) {
            String message = "Unable to get a list of content classes";
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * An existing value entry receives options only when it has none, so rerunning leaves current
     * options as they are; a missing entry is created disabled, filled with the options and added
     * to the asset.
     */
    private void updateAsset(ContentClassAsset asset, CustomField field, List<VariableOption> optionList) {
        ContentClassField assetField = asset.getField(getFieldPath(field));
        if (assetField != null) {
            if (assetField.getOptions() == null || assetField.getOptions().isEmpty()) {
                addOptions(optionList, assetField);
                logger.info("Update content class: add options to field" + assetField.getPath());
            }
        } else {
            assetField = new ContentClassField(getFieldPath(field));
            assetField.setDisabled(true);
            addOptions(optionList, assetField);
            asset.addField(assetField);
        }
    }

    /**
     * Examples: PACKAGE is returned as is, PACKAGE/POSTER becomes SERIES/POSTER, and any other
     * path is unchanged; the prefix test is case-sensitive and replaceAll replaces every
     * occurrence.
     */
    private String getSeriesPath(String assetPath) {
        String result = new String(assetPath);
        String series = "SERIES";
        String pack = "PACKAGE";
        if (result != null) {
            if (result.equalsIgnoreCase(pack)) {
                return result;
            } else if (result.startsWith(pack)) {
                result = result.replaceAll(pack, series);
            }
        }
        return result;
    }

    /**
     * The new group field mirrors the old field's state: enabled true gives setDisabled(false),
     * false gives setDisabled(true).
     */
    private void addCCGroup(CustomFieldGroup g, ContentClassAsset asset, boolean enabled) {
        ContentClassField f = new ContentClassField(getGroupPath(g));
        if (!enabled) {
            f.setDisabled(true);
        } else {
            f.setDisabled(false);
        }
        asset.addField(f);
    }

    /**
     * Example: a group whose uuid is g1 gives /Fields/CustomFields;g1.
     */
    private String getGroupPath(CustomFieldGroup g) {
        StringBuilder builder = new StringBuilder();
        builder.append("/Fields/CustomFields").append(";");
        builder.append(g.getUuid());
        return builder.toString();
    }

    /**
     * A null class is ignored. The class is converted to a new entity and saved or updated in the
     * caller's session without committing; the entity id is copied back so a newly inserted class
     * learns its generated id.
     */
    public void saveContentClass(ContentClass cc, Session session) throws ContentClassPersistenceException {
        if (cc == null) {
            return;
        }

        try {
            ContentClassEntity ccEntity = ContentClassHibernateFactory.createContentClassHibernate(cc);
            session.saveOrUpdate(ccEntity);

            cc.setId(ccEntity.id);
        } catch (Exception e) {
            String message = "Unable to save a content classes with id = " + cc.getId();
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

    /**
     * Each option becomes a ContentClassOption with the option name as display name and the same
     * value, appended to the field; a null list adds nothing.
     */
    private void addOptions(List<VariableOption> options, ContentClassField field) {
        if (options != null) {
            for (VariableOption option : options) {
                ContentClassOption cco = new ContentClassOption();
                cco.setDisplayName(option.getName());
                cco.setValue(option.getValue());
                field.addOption(cco);
            }
        }
    }

    private String getFieldPath(CustomField f) {
        StringBuilder builder = new StringBuilder();
        builder.append("/Fields/CustomFields");
        builder.append("/");
        builder.append("CustomField");
        builder.append("[@name=");
        builder.append(f.getName());
        builder.append("]");
        builder.append("/@").append("value");
        return builder.toString();
    }

    /**
     * Each row must follow the query's column order: id, typeId, name, description,
     * specialUsageId, isDefault. A null result list gives null, which both callers check.
     */
    private List<ContentClass> createContentClassList(List idsList) {
        if (idsList == null) {
            return null;
        }

        List<ContentClass> contentClassList = new ArrayList<ContentClass>();

        for (int i = 0; i < idsList.size(); i++) {
            Object[] idInfo = (Object[]) idsList.get(i);
            ContentClass contentClass = new ContentClass();
            contentClass.setId((Long) idInfo[0]);

            // Example: typeId 1 gives Series, 2 Category, and 0 or any unlisted value such as 7
            // gives Package.
            int contentClassType = (Integer) idInfo[1];
            switch (contentClassType) {
                case 0:
                    contentClass.setType(ContentClass.Type.Package);
                    break;
                case 1:
                    contentClass.setType(ContentClass.Type.Series);
                    break;
                case 2:
                    contentClass.setType(ContentClass.Type.Category);
                    break;
                default:
                    contentClass.setType(ContentClass.Type.Package);
                    break;
            }
            contentClass.setName((String) idInfo[2]);
            contentClass.setDescription((String) idInfo[3]);

            // 1 gives PreRoll, 2 PostRoll, and 0 or any other value None.
            int specialUsage = (Integer) idInfo[4];
            switch (specialUsage) {
                case 1:
                    contentClass.setSpecialUsage(ContentClass.SpecialUsage.PreRoll);
                    break;
                case 2:
                    contentClass.setSpecialUsage(ContentClass.SpecialUsage.PostRoll);
                    break;
                default:
                    contentClass.setSpecialUsage(ContentClass.SpecialUsage.None);
                    break;
            }

            contentClass.setDefault((Boolean) idInfo[5]);

            contentClassList.add(contentClass);

        }
        return contentClassList;
    }

    private boolean groupExists(CustomFieldGroup group, Session session) {
        // if the group exist ignore saving it
        List<CustomFieldGroup> groupList = null;
        // Native SQL with positional parameters; any returned row means the group exists.
        Query rq = session.createSQLQuery("select * from mdm_custom_field_group where display_name = ? and asset_path = ?").addEntity(CustomFieldGroup.class);
        rq.setString(0, group.getDisplayName());
        rq.setString(1, group.getAssetPath());
        groupList = rq.list();
        if (groupList != null && !groupList.isEmpty()) {
            return true;
        } else
            return false;
    }

    /**
     * Native query mapped to entities, newest createdate first; this order decides the order in
     * which group fields are added to each asset in the second pass.
     */
    public List<CustomFieldGroup> getAllGroups(Session session) {
        List<CustomFieldGroup> groupList = null;
        groupList = session.createSQLQuery("select * from mdm_custom_field_group order by createdate desc").addEntity(CustomFieldGroup.class).list();
        return groupList;
    }

    /**
     * Returns true if any stored field with this name belongs to a group at the same asset path
     * ignoring case, or has a different data type. Example: Rating of type STRING stored under
     * PACKAGE; saving Rating STRING under PACKAGE/POSTER returns false and it is saved, while
     * Rating INT there returns true and it is skipped.
     */
    private boolean fieldExists(CustomField field, Session session, String assetPath) {
        // if the field exist ignore saving it
        List<CustomField> fieldList = session.createSQLQuery("select * from mdm_custom_field where name = ?").addEntity(CustomField.class).setString(0, field.getName()).list();
        if (fieldList != null && !fieldList.isEmpty()) {
            for (CustomField f : fieldList) {
                if (f.getGroup().getAssetPath().equalsIgnoreCase(assetPath)) {
                    return true;
                }
                if (!f.getDataType().equalsIgnoreCase(field.getDataType()))
                    return true;
            }
            return false;

        } else
            return false;
    }


    /**
     * The loaded entity is evicted so the session stops tracking it; saveContentClass later
     * attaches a new entity with the same id, which Hibernate rejects while another instance with
     * that id is still in the session. A missing id throws inside the try, so callers see the
     * "Unable to get" message with the "doesn't exist" error as cause.
     */
    public ContentClass getContentClassById(long id, Session session) throws ContentClassPersistenceException {
        try {
            ContentClassEntity ccEntity = session.get(ContentClassEntity.class, id);
            if (ccEntity != null) {
                session.evict(ccEntity);
                return ContentClassHibernateFactory.createContentClass(ccEntity);
            } else {
                String message = "Content class with id = " + id + " doesn't exist";

                throw new ContentClassPersistenceException(message);
            }
        } catch (Exception e) {
            String message = "Unable to get a content classes with id = " + id;
            logger.error(message, e);
            throw new ContentClassPersistenceException(message, e);
        }
    }

}
