/*
 * Reads and saves custom field groups through the persistence service singleton and converts them
 * into the UI specification model, keyed by asset path. A save stores the edited group list and
 * deletes every stored group missing from it. After the save, updateUISpecCache refreshes the data
 * type map, pushes the rebuilt specifications to the specification manager and publishes an
 * UPDATE_CUSTOM_FIELDS message on the title topic. saveGroups runs the refresh right after the
 * save, while imports register it to run at commit.
 */
package com.sysavio.content.metadata;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.content.contentclass.service.ICustomFieldManager;
import com.sysavio.metadatamanager.customfield.CustomFieldDeleteCallbackException;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.enums.CustomFieldOptionsEnum;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.pmm.title.DistributedTitleMessage;
import com.sysavio.watchpoint.pmm.title.conf.ISpecificationManager;
import com.sysavio.watchpoint.pmm.util.DistributedTopic;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class CustomFieldManager implements ICustomFieldManager
{
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(CustomFieldManager.class));
    
    @Override
    public String getServiceName()
    {
        return "CustomFieldManager";
    }

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    @Override
    @Transactional
    public List<CustomFieldGroup> getAllGroups()
    {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        return dao.getAllGroups();
    }

    public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException
    {
        // The save and delete must finish before the refresh, because the refresh re-reads groups
        // from storage to rebuild the caches.
        onlySaveGroups(groupList);

        updateUISpec();
    }
    
    @Transactional
    private void onlySaveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException
    {      
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        // The stored list is read before the save, so the deleted groups are found by comparing
        // the incoming list with the state before this call.
        List<CustomFieldGroup> allGroups = dao.getAllGroups();
        List<CustomFieldGroup> deletedGroups = getDeletedGroups(allGroups, groupList);
        try
        {
            dao.saveGroups(groupList);
        }
        catch (CustomFieldDeleteCallbackException e)
        {
            // A callback veto is passed on unchanged, so its localized message reaches the caller.
            // Other failures are rewrapped below with only their message, prefixed "save error: ".
            throw e;
        }
        catch (Exception e)
        {
            logger.error(e);
            throw new CustomFieldDeleteCallbackException("save error: " + e.getMessage());
        }

        if (!CollectionUtils.isEmpty(deletedGroups))
        {
            try
            {
                // Deletion runs after the save, and only when at least one stored group is missing
                // from the incoming list.
                dao.deleteCustomFieldGroups(deletedGroups);
            }
            catch (CustomFieldDeleteCallbackException e)
            {
                throw e;
            }
            catch (Exception e)
            {
                logger.error(e);
                throw new CustomFieldDeleteCallbackException("save error: " + e.getMessage());
            }
        }
    }
    
    @Transactional
    private void updateUISpec()
    {      
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        // Rebuilds the caches from a fresh read, so both deleted and newly saved groups are
        // reflected.
        updateUISpecCache(dao.getAllGroups());
    }
    
    @Override
    @Transactional
    public Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec()
    {
        List<CustomFieldGroup> groups = getAllGroups();

        return createCustomFieldMap(groups);
    }

    /**
     * Groups that share an asset path end up in one list, in input order. For example, two groups
     * on PACKAGE/POSTER give one key holding two converted groups. A null input gives an empty
     * map.
     */
    public static Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> createCustomFieldMap(List<CustomFieldGroup> groups)
    {
        Map<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> map 
            = new HashMap<String, List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>();
        
        if (groups == null)
            return map;
        
        for (CustomFieldGroup group: groups)
        {
            String path = group.getAssetPath();
            List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> newList = map.get(path);
            if (newList == null)
            {
                newList = new ArrayList<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>();
                map.put(path, newList);
            }
            
            com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup newGroup = 
                new com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup(group.getUuid(), group.getDisplayName());
            List<CustomField> list = group.getCustomFieldList();
            if (list != null)
            {
                for (CustomField cf : list)
                {
                    // A field with an unrecognized data type throws here, which abandons the whole
                    // map, not just that field.
                    com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = createCf(cf);
                    newGroup.fields.add(newCf);
                }                
            }
            newList.add(newGroup);
        }
        
        return map;
    }

    private static com.sysavio.watchpoint.pmm.title.conf.CustomField createCf(CustomField cf)
    {
        com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = new com.sysavio.watchpoint.pmm.title.conf.CustomField();
        
        // The data type is matched ignoring case. A null or unknown type, for example "Text",
        // throws a RuntimeException such as "Invalid data type null".
        String type = cf.getDataType();
        if ("Boolean".equalsIgnoreCase(type))
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.BOOLEAN;
        else if ("Date".equalsIgnoreCase(type))
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.DATE;
        else if ("Float".equalsIgnoreCase(type))
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.FLOAT;
        else if ("Integer".equalsIgnoreCase(type))
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.INTEGER;
        else if ("String".equalsIgnoreCase(type))
        {
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.STRING;
            // Only string fields can become multi-line, and only when their field type option is
            // TEXT_AREA.
            if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.TEXT_AREA)
                newCf.multiLine = true;
        }
        else if ("Time".equalsIgnoreCase(type))
            newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.TIME;
        else
            throw new RuntimeException("Invalid data type " + type);
        
        newCf.displayName = cf.getDisplayName();
        newCf.name = cf.getName();
        newCf.groupId = cf.getGroup().getUuid();
        
        // Each of these three options sets both list flags. Any other option leaves them at the
        // UI-spec class defaults.
        if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.TEXT_BOX)
        {
            newCf.dropDown = false;
            newCf.anyValueAllowed = false;
        }
        else if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.DROP_DOWN)
        {
            newCf.anyValueAllowed = false;
            newCf.dropDown = true;
        }
        else if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.COMBO_BOX)
        {
            newCf.dropDown = true;
            newCf.anyValueAllowed = true;
        }
        
        // These flags are stored as strings, and only Y in either case counts as true.
        newCf.multiValue = toBoolean(cf.getMultiValue());
        newCf.jobParameter = toBoolean(cf.getJobParameter());
        newCf.jobScheduleParameter = toBoolean(cf.getJobScheduleParameter()); 
        
        return newCf;
    }
    
    private static boolean toBoolean(String str)
    {
        // Null, N, "yes" and any other value give false.
        return "Y".equalsIgnoreCase(str);
    }

    /**
     * checks if field is valid, by using various combinations 
     * of its name, display name, path and group display name
     */
    public boolean isValidField(String name, String displayName, String path, String groupDisplayName)
    {
        // Delegates entirely to the persistence layer, which decides which combinations of name,
        // display name, path and group name count as valid.
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        return dao.validField(name, displayName, path, groupDisplayName);
    }

    @Transactional
    public void deleteCustomField(CustomField field)
    {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        dao.deleteCustomField(field);
    }
    
    @Transactional
    public void deleteCustomFieldGroup(CustomFieldGroup group)
    {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        dao.deleteCustomFieldGroup(group);
    }

    /**
     * finds deleted groups: existing groups that are not in the given list
     */
    private List<CustomFieldGroup> getDeletedGroups(List<CustomFieldGroup> allGroups, List<CustomFieldGroup> groupList)
    {
        // Relies on CustomFieldGroup equality through contains. For example, stored groups A, B
        // and C, compared with an incoming list of A and C, give [B].
        List<CustomFieldGroup> deletedGroups = new ArrayList<CustomFieldGroup>();
        for (CustomFieldGroup oldGroup : allGroups)
        {
            if (!groupList.contains(oldGroup))
                deletedGroups.add(oldGroup);
        }
        
        return deletedGroups;
    }
    
    public void deleteCustomFieldGroups(List<CustomFieldGroup> groupList)
    {
    }


    @Transactional
    public int saveImportedCustomFields(List<CustomFieldGroup> groupList) throws Exception
    {
        ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
        // The dao reports a failure by throwing, so a return here means no error (0).
        dao.saveImportedCustomFields(groupList);
        int isError = 0;
        // The refresh is deferred until commit, so caches and other nodes never see uncommitted
        // groups.
        TransactionalRegister.getInstance().registerCommitCallback(t -> updateUISpecCache(dao.getAllGroups()));
        return isError;
    }

    /**
     * Called after saves, and for imports only after commit. The data type map is refreshed before
     * the UI specifications are rebuilt from the same group list.
     */
    private void updateUISpecCache(List<CustomFieldGroup> groups)
    {
        DataTypeMappingReader dt = DataTypeMappingReader.getInstance(null, null);    
        dt.refreshCustomFieldDataTypeMap(groups);
        
        ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
        sm.updateUISpecifications(createCustomFieldMap(groups));
        
        // The topic is looked up by name in the service registry, and the message tells its
        // subscribers that custom fields changed, so they can refresh their own copies.
        DistributedTopic<DistributedTitleMessage> topic = 
            (DistributedTopic<DistributedTitleMessage>)ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
        DistributedTitleMessage msg = new DistributedTitleMessage(DistributedTitleMessage.UPDATE_CUSTOM_FIELDS);
        topic.publish(msg);
    }
}
