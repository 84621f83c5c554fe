/*
 * Manages custom field groups through the persistence service singleton. It reads groups, saves an
 * edited list and deletes any stored group missing from that list. It also turns groups into
 * per-asset-path maps of UI specification groups. After a save or an import, updateUISpecCache
 * refreshes the data type mapping, hands the rebuilt map to the specification manager and
 * publishes a custom-fields update on the title topic. saveGroups refreshes immediately after
 * saving, while saveImportedCustomFields defers the refresh to a commit callback.
 */
package com.sysavio.content.metadata;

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

/**
 * The <types>CustomFieldManager</types> class implements the
 * {@link ICustomFieldManager} service interface.
 * 
 */
public class CustomFieldManager  implements ICustomFieldManager {

	private static Logger logger = Logger.getLogger(CustomFieldManager.class);

    /**
     * {@inheritDoc}
     */
    @Override
    public String getServiceName() {
        return "CustomFieldManager";
    }
   
    /**
     * {@inheritDoc}
     */
    @Override
    public void start() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop() {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    @Transactional
    public List<CustomFieldGroup> getAllGroups() {
    	ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	return dao.getAllGroups();
    }
        
    /**
     * {@inheritDoc}
     */
    public void saveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
    	// The save runs first and the refresh second, so if onlySaveGroups throws, the cache and
    	// UI are left untouched.
    	onlySaveGroups(groupList);
    	// Update data types and notify UI
    	updateUISpec();
    }
    
	@Transactional
	private void onlySaveGroups(List<CustomFieldGroup> groupList) throws CustomFieldDeleteCallbackException {
    	ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	// Important that old list is retrieved before new list is saved
    	List<CustomFieldGroup> oldGroups = dao.getAllGroups();
    	// Deleted groups are the stored groups not contained in the incoming list; for example,
    	// stored A, B, C with incoming A, C marks only B for deletion.
    	List<CustomFieldGroup> deletedGroups = getDeletedGroups(oldGroups, groupList);
		// Callback exceptions pass through unchanged, while any other failure is logged and
		// rewrapped with a "save error: " prefix, so callers only ever handle the one checked
		// type.
		try {
			dao.saveGroups(groupList);
		} catch (CustomFieldDeleteCallbackException e) {
			throw e;
		} catch (Exception e) {
			logger.error(e);
			throw new CustomFieldDeleteCallbackException("save error: "+e.getMessage());
		}

		// Deletion runs only after the save has succeeded, and only when at least one old group is
		// missing from the new list.
		if (!CollectionUtils.isEmpty(deletedGroups)) {			
			try {
				dao.deleteCustomFieldGroups(deletedGroups);								
			} catch (CustomFieldDeleteCallbackException e) {
				throw e;
			} catch (Exception e) {
				logger.error(e);
				throw new CustomFieldDeleteCallbackException("save error: "+e.getMessage());
			}
		}		
	}

	@Transactional
	private void updateUISpec() {
    	ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	// The groups are re-read from the store rather than taken from the caller's list, so the
    	// cache reflects what was actually persisted.
    	List<CustomFieldGroup> groupList = dao.getAllGroups();
    	updateUISpecCache(groupList);
	}
	
	@Override
	@Transactional
	public Map<String,List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> getAllCustomFieldsForUISpec() {
		List<CustomFieldGroup> groups = getAllGroups();
		return createCustomFieldMap(groups);
	}
	
	/**
	 * Groups are keyed by asset path, and groups sharing a path land in one list in input order;
	 * for example, X(p1), Y(p2), Z(p1) gives {p1:[X,Z], p2:[Y]}. A null input yields an empty map.
	 */
	public static Map<String,List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> createCustomFieldMap(List<CustomFieldGroup> groups) {
		Map<String,List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>> map = new HashMap<String,List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>>();

		if (groups != null) {
			for (CustomFieldGroup group : groups) {
				String path = group.getAssetPath();
				List<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup> newList = map.get(path);
				if (newList == null) {
					newList = new ArrayList<com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup>();
					map.put(path, newList);
				}

				// Each UI group takes the source group's uuid and display name, and its fields are
				// converted one by one. A null field list leaves the group with no fields.
				com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup newGroup = new com.sysavio.watchpoint.pmm.title.conf.CustomFieldGroup(group.getUuid(), group.getDisplayName());					
					List<CustomField> list = group.getCustomFieldList();
					if (list != null) {
						for (CustomField cf : list) {
							com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = createCf(cf);
							newGroup.fields.add(newCf);
						}
					}
				newList.add(newGroup);
			}
		}
		return map;
	}

	/**
	 * The data type is matched case-insensitively against six names. Any other value, including
	 * null, throws a RuntimeException, which aborts the whole map build in createCustomFieldMap.
	 */
	private static com.sysavio.watchpoint.pmm.title.conf.CustomField createCf(CustomField cf) {
        com.sysavio.watchpoint.pmm.title.conf.CustomField newCf = new com.sysavio.watchpoint.pmm.title.conf.CustomField();

        String type = cf.getDataType();
		if ("Boolean".equalsIgnoreCase(type)) {
			newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.BOOLEAN;
		} else if ("Date".equalsIgnoreCase(type)) {
			newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.DATE;
		} else if ("Float".equalsIgnoreCase(type)) {
			newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.FLOAT;
		} else if ("Integer".equalsIgnoreCase(type)) {
			newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.INTEGER;
		} else if ("String".equalsIgnoreCase(type)) {
			newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.STRING;
			// Only string fields can become multi-line, and only when their field type is a text
			// area.
			if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.TEXT_AREA) {
				newCf.multiLine = true;
			}
		} else if ("Time".equalsIgnoreCase(type)) {
			newCf.dataType = com.sysavio.watchpoint.pmm.title.conf.CustomField.DataType.TIME;					
		} else {
			throw new RuntimeException("Invalid data type "+type);
		}
		newCf.displayName = cf.getDisplayName();
		newCf.name = cf.getName();
		// The field must reference its group, since the group's uuid is read without a null check.
		newCf.groupId = cf.getGroup().getUuid();
		// A text box allows neither a drop-down nor free values. A drop-down restricts input to
		// its values, and a combo box offers a drop-down that also accepts any value. Other field
		// types leave both flags untouched.
		if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.TEXT_BOX) {
			newCf.dropDown = false;
			newCf.anyValueAllowed = false;
		} else if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.DROP_DOWN) {
			newCf.anyValueAllowed = false;
			newCf.dropDown = true;
		} else if (CustomFieldOptionsEnum.fromId(cf.getFieldType()) == CustomFieldOptionsEnum.COMBO_BOX) {
			newCf.dropDown = true;
			newCf.anyValueAllowed = true;
		}
		newCf.multiValue = toBoolean(cf.getMultiValue());
		newCf.jobParameter = toBoolean(cf.getJobParameter());
		newCf.jobScheduleParameter = toBoolean(cf.getJobScheduleParameter());
		return newCf;
	}
	
	/**
	 * Only "Y" or "y" gives true; null, "N" and every other string give false.
	 */
	private	static boolean toBoolean(String str) {
		return "Y".equalsIgnoreCase(str); 
	}

	public boolean isValidField(String name, String displayName,
			String path, String groupDisplayName) {
    	ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	return dao.validField(name, displayName,
    			path, groupDisplayName);		
	}

	@Transactional
	public void deleteCustomField(CustomField field) {
		ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	dao.deleteCustomField(field);    	
	}

	@Transactional
	public void deleteCustomFieldGroup(CustomFieldGroup group) {
		ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	dao.deleteCustomFieldGroup(group);
	}

	/**
	 * Membership is tested with CustomFieldGroup's equals, and both lists must be non-null.
	 */
	private List<CustomFieldGroup> getDeletedGroups(List<CustomFieldGroup> allGroups, List<CustomFieldGroup> groupList) {
		List<CustomFieldGroup> groups = new ArrayList<CustomFieldGroup>();
		
		for (CustomFieldGroup oldGroup : allGroups) {
			if (!groupList.contains(oldGroup)) {
				groups.add(oldGroup);
			}
		}
		return groups; 
	}

	public void deleteCustomFieldGroups(List<CustomFieldGroup> groupList) {
	}

	@Transactional
	public int saveImportedCustomFields(final List<CustomFieldGroup> groupList) throws Exception {
    	final ICustomFieldPersistenceService dao = CustomFieldPersistenceService.getInstance();
    	// The persistence service's int result is returned unchanged.
    	int isError = dao.saveImportedCustomFields(groupList);
		// Refresh the UI specification cache once the transaction commits
		TransactionalRegister.getInstance().registerCommitCallback(t -> {
			// The groups are read inside the callback, after commit, so the refreshed cache sees
			// the committed import rather than uncommitted state.
			updateUISpecCache(dao.getAllGroups());
		});		    				    	
    	return isError;
	}
	
	private void updateUISpecCache(List<CustomFieldGroup> groups) {
		// The data type map is refreshed first, then the specifications, and the notification is
		// published last. If createCustomFieldMap throws on an unknown data type, the type map has
		// already been refreshed but no message is sent.
		DataTypeMappingReader dt = DataTypeMappingReader.getInstance(null, null);
		dt.refreshCustomFieldDataTypeMap(groups);
		
		ISpecificationManager sm = ServiceRegistry.getDefault().lookup(ISpecificationManager.class);
		sm.updateUISpecifications(createCustomFieldMap(groups));
		
		// Notify UI
		DistributedTopic topic = (DistributedTopic)ServiceRegistry.getDefault().lookup("TITLE_TOPIC");
		DistributedTitleMessage msg = new DistributedTitleMessage(DistributedTitleMessage.UPDATE_CUSTOM_FIELDS);
		topic.publish(msg);
	}

}
