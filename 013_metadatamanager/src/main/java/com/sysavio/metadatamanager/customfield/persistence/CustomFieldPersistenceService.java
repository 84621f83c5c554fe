package com.sysavio.metadatamanager.customfield.persistence;

import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.ICustomFieldDeleteCallback;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.ServiceLoader;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.springframework.context.ApplicationContext;
import org.springframework.orm.hibernate5.HibernateCallback;
import org.springframework.orm.hibernate5.HibernateTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service for executing DB calls to persist custom field objects
 * 
 * 
 */
public class CustomFieldPersistenceService implements ICustomFieldPersistenceService {

    private static Logger logger = Logger.getLogger(CustomFieldPersistenceService.class);
    private HibernateTemplate template;
    private PlatformTransactionManager platformTxMgr;

    /**
     * Gets platform transaction manager
     * 
     * @return
     */
    public PlatformTransactionManager getPlatformTxMgr() {
        return platformTxMgr;
    }

    /**
     * Sets platform transaction manager
     * 
     * @param platformTxMgr
     */
    public void setPlatformTxMgr(PlatformTransactionManager platformTxMgr) {
        this.platformTxMgr = platformTxMgr;
    }

    /**
     * Sets hibernate template
     * 
     * @param template
     */
    public void setTemplate(HibernateTemplate template) {
        this.template = template;
    }

    private static ICustomFieldPersistenceService instance;

    /**
     * Returns an instance for this class
     * 
     * @return
     */
    public static synchronized ICustomFieldPersistenceService getInstance(ApplicationContext context) {
        // The first caller's context supplies the bean; later contexts passed in are ignored.
        if (instance == null) {
            instance = (ICustomFieldPersistenceService) context.getBean("customFieldPersistenceService");

        }

        return instance;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #getAllGroups()
     */
    @Override
    @Transactional
    public List<CustomFieldGroup> getAllGroups() {
        List<CustomFieldGroup> groupList = null;

        // get current session
        Session session = getCurrentSession();
        // execute db query

        SQLQuery query = session.createSQLQuery("select * from mdm_custom_field_group order by createdate").addEntity(CustomFieldGroup.class);
        // Rows come back ordered by create date, so groups keep that order inside each asset path
        // list built below.
        groupList = query.list();

        return groupList;

    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #getAllGroupsPerAsset()
     */
    @Override
    @Transactional
    public Map<String, List<CustomFieldGroup>> getAllGroupsPerAsset() {

        // get list of all custom field groups
        List<CustomFieldGroup> groups = getAllGroups();

        // create a map that groups groups per asset path
        Map<String, List<CustomFieldGroup>> map = new HashMap<String, List<CustomFieldGroup>>();

        // insert groups per asset path
        if (groups != null) {

            for (CustomFieldGroup group : groups) {

                String path = group.getAssetPath();

                // A null asset path is a valid HashMap key, so groups without a path share one
                // list under null.
                List<CustomFieldGroup> list = map.get(path);

                if (list == null) {
                    list = new ArrayList<CustomFieldGroup>();
                    map.put(path, list);
                }

                list.add(group);
            }
        }

        return map;
    }

    /**
     * Get current session
     * 
     * @return session
     */
    @Override
    public Session getCurrentSession() {

        // The callback only hands back the session bound by the template, so work done through it
        // joins the surrounding transaction.
        Session session = (Session) getTemplate().executeWithNativeSession(new HibernateCallback() {
            public Session doInHibernate(Session session) {
                return session;
            }
        });

        return session;
    }

    /**
     * Get template
     * 
     * @return
     */
    public HibernateTemplate getTemplate() {
        return template;
    }

    /**
     * get instance
     * 
     * @return
     */
    public static ICustomFieldPersistenceService getInstance() {
        // Returns null until the context-taking getInstance has run once.
        return instance;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #saveGroups(java.util.List)
     */
    @Override
    @Transactional
    public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {

        // get current session
        Session session = getCurrentSession();

        // Order per group matters: removed fields are deleted before the remaining ones are merged
        // into the loaded group, so the update never re-saves a deleted field.
        try {
            for (CustomFieldGroup group : groupList) {
                // custom field groups have already been created
                if (group.getId() != null) {

                    // get saved group
                    CustomFieldGroup oldGroup = session.get(CustomFieldGroup.class, group.getId());

                    // get deleted fields
                    List<CustomField> deleteFields = getDeletedFields(oldGroup.getCustomFieldList(), group.getCustomFieldList());

                    // delete fields
                    deleteFields(deleteFields, session);

                    // update old group with new values
                    updateGroup(group, oldGroup, session);

                    // save updates
                    session.saveOrUpdate(oldGroup);
                }
                // new group has not been created yet, create now
                else {

                    session.saveOrUpdate(group);
                }
            }
        } catch (CustomFieldDeleteCallbackException e) {
            // A callback veto is rethrown so the caller sees it; any other failure is logged and
            // rethrown unchecked so the transaction rolls back.
            logger.error("Could not save custom field groups: " + e);
            throw e;
        } catch (Exception e) {
            logger.error("Could not save custom field groups: " + e);
            throw new RuntimeException("Could not save custom field groups", e);
        }
    }

    /**
     * Executes the delete of custom fields, notifying the registered delete callbacks before and after each
     * delete
     * 
     * @param deleteFields
     * @param session
     * @throws CustomFieldDeleteCallbackException
     */
    private void deleteFields(List<CustomField> deleteFields, Session session) throws CustomFieldDeleteCallbackException {

        if (deleteFields != null) {

            try {

                // The before callbacks run ahead of the SQL delete so they can remove dependent
                // rows first; an exception from any callback stops the loop, leaving earlier
                // fields already deleted within the transaction.
                for (CustomField field : deleteFields) {
                    // Before calling delete, allow external implementations to delete dependencies
                    ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
                    Iterator<ICustomFieldDeleteCallback> serviceIterator = loader.iterator();
                    while (serviceIterator != null && serviceIterator.hasNext()) {
                        ICustomFieldDeleteCallback service = serviceIterator.next();
                        service.beforeCustomFieldDelete(field);
                    }
                    // Native SQL delete bypasses the session, so the entity still held in the
                    // group list is not evicted by this statement.
                    Query query = session.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?").addEntity(CustomField.class).setLong(0,
                            field.getId());
                    query.executeUpdate();

                    // Once all dependencies have been deleted call afterCustomFieldDelete
                    Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
                    while (iter != null && iter.hasNext()) {
                        ICustomFieldDeleteCallback service = iter.next();
                        service.afterCustomFieldDelete(field);
                    }

                }
            } catch (CustomFieldDeleteCallbackException e) {
                logger.error("Could not delete custom field group: " + e);
                throw e;
            }
        }
    }

    /**
     * Updates a saved group with an updated from the UI
     * 
     * @param group
     * @param oldGroup
     * @param session
     */
    private void updateGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) {

        // update display name for the group itself
        oldGroup.setDisplayName(group.getDisplayName());

        // if old group has no fields yet, take the new field list as is
        if (group.getCustomFieldList() != null && (oldGroup.getCustomFieldList() == null || oldGroup.getCustomFieldList().isEmpty())) {
            oldGroup.setCustomFieldList(group.getCustomFieldList());
        }
        // old group does have existing fields, so we need to
        // do some house cleaning now...
        else if (group.getCustomFieldList() != null) {
            // first, update existing fields, make sure you preserve existing ids
            for (CustomField field : group.getCustomFieldList()) {
                // this is an existing custom field, update it
                if (field.getId() != null) {
                    // Only fields with an id go here; a field whose id is no longer in the saved
                    // group changes nothing.
                    updateExistingField(oldGroup, field);
                }
                // this is a new field, save it
                else {

                    // touch the collection so the lazy list is initialized before adding
                    oldGroup.getCustomFieldList().size();

                    // The new field is added to the managed list and saved so it gets an id before
                    // the group is merged.
                    oldGroup.getCustomFieldList().add(field);
                    session.save(field);
                    session.merge(oldGroup);
                }
            }
        }

    }

    /**
     * Special simplified update of an existing field as a result of an import
     * 
     * @param oldGroup
     * @param field
     */
    private void updateExistingFieldFromImport(CustomFieldGroup oldGroup, CustomField field) {
        // Matching is by name ignoring case, and every match is updated; the name itself is never
        // changed.
        for (CustomField oldField : oldGroup.getCustomFieldList()) {
            if (oldField.getName().equalsIgnoreCase(field.getName())) {
                oldField.setDisplayName(field.getDisplayName());
                oldField.setFieldType(field.getFieldType());
                oldField.setJobParameter(field.getJobParameter());
                oldField.setMultiValue(field.getMultiValue());
                oldField.setJobScheduleParameter(field.getJobScheduleParameter());

            }
        }
    }

    /**
     * Builds the list of fields to be deleted from the updated list
     * 
     * @param oldList
     *            - old list of fields in a group
     * @param customFieldList
     *            - new list of fields in a group, coming from UI
     * @return
     */
    private List<CustomField> getDeletedFields(List<CustomField> oldList, List<CustomField> customFieldList) {

        List<CustomField> deleteList = new ArrayList<CustomField>();

        // look for fields that have been removed from the updated list
        // they need to be deleted
        if (oldList != null) {
            for (CustomField oldField : oldList) {
                // field in old list not found in new list
                // delete it
                if (customFieldList != null) {
                    // contains uses CustomField.equals, so a field counts as kept only when its
                    // name (ignoring case) and its id both still match; renaming a field makes it
                    // look deleted.
                    if (!customFieldList.contains(oldField)) {
                        deleteList.add(oldField);
                    }
                } else {
                    // A null new list means every saved field is deleted, while an empty list does
                    // the same through contains.
                    deleteList.add(oldField);
                }
            }
        }

        return deleteList;
    }

    /**
     * Updates an existing custom field
     * 
     * @param oldGroup
     * @param field
     */
    private void updateExistingField(CustomFieldGroup oldGroup, CustomField field) {
        // look for a field in the old group matching the ID
        // update that old field with the new values
        for (CustomField oldField : oldGroup.getCustomFieldList()) {
            // Assumes every saved field already has an id; a saved field with a null id would
            // throw here.
            if (oldField.getId().longValue() == field.getId().longValue()) {
                oldField.setName(field.getName());
                oldField.setDisplayName(field.getDisplayName());
                oldField.setFieldType(field.getFieldType());
                oldField.setJobParameter(field.getJobParameter());
                oldField.setMultiValue(field.getMultiValue());
                oldField.setJobScheduleParameter(field.getJobScheduleParameter());

            }
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #validField(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    @Override
    @Transactional
    public boolean validField(String name, String displayName, String path, String groupDisplayname) {

        // get current session
        Session session = getCurrentSession();

        // execute db query
        Query query = session.createSQLQuery("select * from mdm_custom_field where name = ?").addEntity(CustomField.class).setString(0, name);

        List<CustomField> list = query.list();

        // search for a field with the name whose group matches asset path and
        // group display name and whose display name matches
        if (list != null) {

            // iterate over list
            if (!list.isEmpty()) {

                // All three checks ignore case, though the name itself was matched by the query as
                // stored.
                for (CustomField field : list) {
                    // found with field name and asset path
                    if (field.getGroup().getAssetPath().equalsIgnoreCase(path) && field.getGroup().getDisplayName().equalsIgnoreCase(groupDisplayname)
                            && field.getDisplayName().equalsIgnoreCase(displayName)) {

                        return true;

                    }
                }
            }
        }
        // no matching field was found
        return false;
    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #deleteCustomField(com.sysavio.metadatamanager.customfield.model.CustomField
     * )
     */
    @Override
    @Transactional
    public void deleteCustomField(CustomField field) {
        // get current session
        Session session = getCurrentSession();

        try {
            // get old version of the custom field
            CustomField customField = session.get(CustomField.class, field.getId());
            session.delete(customField);

        } catch (Exception e) {
            logger.error("Could not delete custom field: " + e);
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #deleteCustomFieldGroup(com.sysavio.metadatamanager.customfield.model.
     * CustomFieldGroup)
     */
    @Override
    @Transactional
    public void deleteCustomFieldGroup(CustomFieldGroup group) {
        // get current session
        Session session = getCurrentSession();

        try {
            // get old version of custom field group
            CustomFieldGroup oldGroup = session.get(CustomFieldGroup.class, group.getId());
            session.delete(oldGroup);

        } catch (Exception e) {
            logger.error("Could not delete custom field group: " + e);
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #deleteCustomFieldGroups(java.util.List)
     */
    @Override
    @Transactional
    public void deleteCustomFieldGroups(List<CustomFieldGroup> deletedGroups) throws CustomFieldDeleteCallbackException {
        // get current session
        Session session = getCurrentSession();
        // One loader serves every group and field, so providers are created once per call.
        ServiceLoader<ICustomFieldDeleteCallback> loader = ServiceLoader.load(ICustomFieldDeleteCallback.class);
        for (CustomFieldGroup group : deletedGroups) {
            try {
                // get saved version of custom field group
                CustomFieldGroup oldGroup = session.get(CustomFieldGroup.class, group.getId());

                // The field list is read from the loaded group, not from the caller's object, so
                // deletion follows what is stored.
                List<CustomField> fieldList = oldGroup.getCustomFieldList();

                // delete fields from old group
                if (fieldList != null) {
                    for (CustomField field : fieldList) {
                        // Before calling delete, allow external implementations to delete dependencies
                        Iterator<ICustomFieldDeleteCallback> serviceIterator = loader.iterator();
                        while (serviceIterator != null && serviceIterator.hasNext()) {
                            ICustomFieldDeleteCallback service = serviceIterator.next();
                            service.beforeCustomFieldDelete(field);
                        }

                        Query query = session.createSQLQuery("delete from mdm_custom_field where custom_field_id = ?").addEntity(CustomField.class).setLong(0,
                                field.getId());
                        query.executeUpdate();

                        // Once all dependencies have been deleted call afterCustomFieldDelete
                        Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
                        while (iter != null && iter.hasNext()) {
                            ICustomFieldDeleteCallback service = iter.next();
                            service.afterCustomFieldDelete(field);
                        }

                    }
                }

                // delete group only after we have deleted all fields in it

                Query query = session.createSQLQuery("delete from mdm_custom_field_group where group_id = ?").addEntity(CustomFieldGroup.class).setLong(0,
                        group.getId());
                query.executeUpdate();

                // Once all dependencies have been deleted call afterCustomFieldGroupDelete
                Iterator<ICustomFieldDeleteCallback> iter = loader.iterator();
                while (iter != null && iter.hasNext()) {
                    ICustomFieldDeleteCallback service = iter.next();
                    service.afterCustomFieldGroupDelete(group);
                }

            } catch (CustomFieldDeleteCallbackException e) {
                logger.error("Could not delete custom field group: " + e);
                throw e;
            }

            catch (Exception e) {
                logger.error("Could not delete custom field group: " + e);
                // Any other failure is wrapped into the callback exception, so callers only ever
                // see that type; the message keeps the cause text but not its stack.
                throw new CustomFieldDeleteCallbackException("Exception on delete custom field: " + e.getMessage());
            }
        }

    }

    /*
     * (non-Javadoc)
     * @see
     * com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService
     * #saveImportedCustomFields(java.util.List)
     */
    @Override
    @Transactional
    public void saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception {
        // get current session
        Session session = getCurrentSession();

        try {
            for (CustomFieldGroup group : groupList) {
                // we use uuid to check if that group exists
                if (group.getUuid() != null) {

                    // fetch the group that has that uuid
                    Query query = session.createSQLQuery("select * from mdm_custom_field_group where uuid = ?").addEntity(CustomFieldGroup.class).setString(0,
                            group.getUuid());

                    // uniqueResult throws if more than one group shares the uuid, aborting the
                    // whole import.
                    CustomFieldGroup oldGroup = (CustomFieldGroup) query.uniqueResult();
                    if (oldGroup != null) {
                        updateImportedGroup(group, oldGroup, session);
                        session.saveOrUpdate(oldGroup);
                    }
                    // uuid does not exist, create a new group
                    else {
                        // A uuid unknown here creates a new group that keeps the imported uuid.
                        session.saveOrUpdate(group);
                    }
                }
                // new group has not been created yet, create now
                else {

                    session.saveOrUpdate(group);
                }
            }
        } catch (Exception e) {
            logger.error("Could not import/save custom field groups: " + e);
            // Unlike saveGroups, every failure here is rethrown after logging.
            throw e;
        }
    }

    /**
     * updates a group ready to be persisted in DB
     * 
     * @param group
     * @param oldGroup
     * @param session
     */
    private void updateImportedGroup(CustomFieldGroup group, CustomFieldGroup oldGroup, Session session) {

        // update only the group display name
        oldGroup.setDisplayName(group.getDisplayName());

        // if old group has no fields yet, take the imported field list as is
        if (group.getCustomFieldList() != null && (oldGroup.getCustomFieldList() == null || oldGroup.getCustomFieldList().isEmpty())) {
            oldGroup.setCustomFieldList(group.getCustomFieldList());
        }
        // old group does have existing fields, so we need to copy new fields
        // to the group
        else if (group.getCustomFieldList() != null) {
            // look for matching fields by name in group
            for (CustomField field : group.getCustomFieldList()) {
                // this is an existing custom field, update it
                if (fieldExists(field.getName(), group.getAssetPath(), group.getName())) {
                    updateExistingFieldFromImport(oldGroup, field);
                }
                // this is a new field, save it
                else {

                    // touch the collection so the lazy list is initialized before adding
                    oldGroup.getCustomFieldList().size();

                    oldGroup.getCustomFieldList().add(field);
                    session.save(field);
                    session.merge(oldGroup);
                }
            }
        }

    }

    /**
     * Checks with there is an existing custom field with the matching field name for a given assetPath and
     * group name
     * 
     * @param name
     * @param assetPath
     * @param groupName
     * @return
     */
    private boolean fieldExists(String name, String assetPath, String groupName) {
        // get current session
        Session session = getCurrentSession();

        // execute db query
        Query query = session.createSQLQuery("select * from mdm_custom_field where name = ?").addEntity(CustomField.class).setString(0, name);

        List<CustomField> list = query.list();

        // search for a field with the name whose group matches asset path
        // and group name
        if (list != null) {

            // iterate over list
            if (!list.isEmpty()) {

                for (CustomField field : list) {
                    // found with field name and asset path
                    if (field.getGroup().getAssetPath().equalsIgnoreCase(assetPath) && field.getGroup().getName().equalsIgnoreCase(groupName)) {

                        return true;

                    }
                }
            }
        }

        return false;
    }

}
