package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.service.IResourceGroupService;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Provides CRUD operations on ResourceGroup Objects.
 * 
 */
public class ResourceGroupService extends ServiceImpl implements IResourceGroupService {

	/** {@inheritDoc} */
	public List<ResourceGroup> getAllResourceGroups() {
		// Each public method passes only its own parameter types; performOperation finds the
		// caller's name on the stack and invokes the protected overload with the same name and an
		// IPersistenceContext appended, inside a transaction. An empty array here means the
		// no-argument public method maps to the overload taking only the context.
		Class[] types = new Class[]{};
		return (List<ResourceGroup>)super.performOperation(types);
	}
	
	/** {@inheritDoc} */
	public List<ResourceGroup> getResourceGroupsByResourceType(long resourceTypeId) {

		// The listed types must match the overload's declared types exactly, because
		// getDeclaredMethod does no widening; long.class here must stay primitive to match the
		// long parameter below.
		Class[] types = new Class[]{long.class};
		return (List<ResourceGroup>)super.performOperation(types, resourceTypeId);
	}
	/** {@inheritDoc} */
	public List<ResourceGroup> getResourceGroupsByHumanResourceType() {
		Class[] types = new Class[]{};
		return (List<ResourceGroup>)super.performOperation(types);
	}
	/** {@inheritDoc} */
	public ResourceGroup getResourceGroup(long resourceGroupId) {

		Class[] types = new Class[]{long.class};
		return (ResourceGroup)super.performOperation(types, resourceGroupId);
	}

	/** {@inheritDoc} */
	public ResourceGroup getResourceGroupByName(String name) {
		
		Class[] types = new Class[]{String.class};
		return (ResourceGroup)super.performOperation(types, name);
	}

	/** {@inheritDoc} */
	public ProtectionKey getProtectionKeyByResourceGroupName(String name) {
		Class[] types = new Class[]{String.class};
		return (ProtectionKey)super.performOperation(types, name);
	}

	/** {@inheritDoc} */
	public List<String> getAllFunctionalTypesForResourceType(long resourceTypeId) {

		Class[] types = new Class[] {long.class};
		return (List<String>)super.performOperation(types, resourceTypeId);
	}

	/** {@inheritDoc} */
	public boolean isNameExists(String name) {

		Class[] types = new Class[] {String.class};
		// The overload returns Boolean; unboxing here throws if it ever returns null.
		return (Boolean)super.performOperation(types, name);
	}

	/** {@inheritDoc} */
	public ResourceGroup createResourceGroup(ResourceGroup group) {

		Class[] types = new Class[] {ResourceGroup.class};
		return (ResourceGroup)super.performOperation(types, group);
	}

	/** {@inheritDoc} */
	public ResourceGroup updateResourceGroup(ResourceGroup group) {
		
		Class[] types = new Class[]{ResourceGroup.class};
		return (ResourceGroup)super.performOperation(types, group);
	}

	/** {@inheritDoc} */
	public void deleteResourceGroup(ResourceGroup group) {
		Class[] types = new Class[]{ResourceGroup.class};
		super.performOperation(types, group);
	}

	/** {@inheritDoc} */
	public ResourceGroup exportResourceGroup(ResourceGroup group, Map<String, Object> exportInputs) throws ExportFailureException {
		
		// This resolves to exportResourceGroup(ResourceGroup, IPersistenceContext), so
		// exportInputs never reaches the persistence step; it is used only by the exporter below.
		Class[] types = new Class[] {ResourceGroup.class};
		// The dirty flag is cleared and committed before the export runs, so an
		// ExportFailureException from the exporter leaves the group already marked clean and its
		// transaction is not undone.
		ResourceGroup rgInDB = (ResourceGroup)super.performOperation(types, group);
		
		WatchPointDTOExporterFactory exporterFactory = WatchPointDTOExporterFactory.createFactory();
		IWatchPointDTOExporter<ResourceGroup> exporter = exporterFactory.getExporter(ResourceGroup.class);
		exporter.export(rgInDB, exportInputs);
		
		return rgInDB;
	}

	/** {@inheritDoc} */
	public List<ProtectionKey> getAllProtectionKeys() {
		Class[] types = new Class[]{};
		return (List<ProtectionKey>)super.performOperation(types);
	}

	
	//////////////////////////////////////
	///////////// Implementation methods.
	
	protected List<ResourceGroup> getAllResourceGroups(IPersistenceContext context) {
		return createResourceGroupDAO(context).findAll();
	}

	protected List<ResourceGroup> getResourceGroupsByResourceType(long resourceTypeId, IPersistenceContext context) {

		return createResourceGroupDAO(context).findByResourceType(resourceTypeId);
	}
	/**
	 * The human resource type is identified by the system id read from the
	 * "Human.ResourceType.SystemId" application property rather than by a database key.
	 */
	protected List<ResourceGroup> getResourceGroupsByHumanResourceType(IPersistenceContext context) {
		ApplicationProperties properties = ApplicationProperties.getInstance();
		String humanSystemId = properties.getProperty("Human.ResourceType.SystemId");
		return createResourceGroupDAO(context).findByResourceTypeSystemId(humanSystemId);
	}

	protected ResourceGroup getResourceGroup(long resourceGroupId, IPersistenceContext context) {
		return createResourceGroupDAO(context).find(resourceGroupId);
	}

	protected ResourceGroup getResourceGroupByName(String name, IPersistenceContext context) {
		
		return createResourceGroupDAO(context).findByName(name);
	}

	protected ProtectionKey getProtectionKeyByResourceGroupName(String name, IPersistenceContext context) {
		
		return createResourceGroupDAO(context).findProtectionKeyByName(name);
	}

	protected List<String> getAllFunctionalTypesForResourceType(long resourceTypeId, IPersistenceContext context) {

		return createResourceGroupDAO(context).getAllFunctionalTypesForResourceType(resourceTypeId);
	}

	protected Boolean isNameExists(String name, IPersistenceContext context) {

		return createResourceGroupDAO(context).isNameExists(name);
	}

	/**
	 * Version 1 with dirty set marks a group as never exported; deleteResourceGroup relies on
	 * exactly that pair to allow deletion.
	 */
	protected ResourceGroup createResourceGroup(ResourceGroup group, IPersistenceContext context) {
		
		// First, validate the resource group.
		List<ValidationMessage> messages = validateForCreate(group, context);
		
		// If messages returned, throw a validation exception.
		if ((messages != null) && (!messages.isEmpty()))
			throw new ServiceValidationException(messages);

		// Now set the version number and dirty flag.
		group.setVersion(1);
		// A protection key id of -1 means the key is not yet persisted, so it is created first and
		// the stored instance is put on the group before the group row is written.
		group.setDirty(true);
		
		// now create the needed protection key if it is new.
		if (group.getProtectionKey().getId() == -1)
			group.setProtectionKey(createProtectionKeyDAO(context).create(group.getProtectionKey()));
		
		// Create the record as is.
		return createResourceGroupDAO(context).create(group);
	}

	/**
	 * The stored record must exist: a missing key makes resourceGroupInDB null and
	 * validateForUpdate fails with a NullPointerException. Version rises only on the first edit
	 * after an export, e.g. stored version 3 and clean gives 4, while stored version 3 and still
	 * dirty stays at 3.
	 */
	protected ResourceGroup updateResourceGroup(ResourceGroup group, IPersistenceContext context) {
	
		// Now, grab the resource group in the DB, if available.
		ResourceGroup resourceGroupInDB = createResourceGroupDAO(context).find(group.getKey());
		
		// First, validate the resource group.
		List<ValidationMessage> messages = validateForUpdate(group, resourceGroupInDB, context);
		
		// If messages returned, throw a validation exception.
		if ((messages != null) && (!messages.isEmpty()))
			throw new ServiceValidationException(messages);

		// Keep the version if still dirty; otherwise increment it.
		if (resourceGroupInDB.isDirty())
			group.setVersion( resourceGroupInDB.getVersion() );
		else
			group.setVersion( resourceGroupInDB.getVersion() + 1 );
		
		// Always set to dirty.
		group.setDirty(true);
		
		// now create the needed protection key if it is new.
		if (group.getProtectionKey().getId() == -1)
			group.setProtectionKey(createProtectionKeyDAO(context).create(group.getProtectionKey()));

		// Now, update.
		return createResourceGroupDAO(context).update(group);
		
	}

	protected void deleteResourceGroup(ResourceGroup group, IPersistenceContext context) {
		
		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

		ResourceGroupDAI rgDAO = createResourceGroupDAO(context);
		ResourceGroup resourceGroupInDB = rgDAO.find(group.getKey());

		// Now see if the resource group can be deleted.
		// First see if exported at all.  If so, cannot delete.
		boolean exported = false;
		// Only a group that was never exported (version 1 and still dirty) may be deleted; version
		// 1 clean, or any version above 1, counts as exported.
		if (!((resourceGroupInDB.getVersion() == 1) && resourceGroupInDB.isDirty())){
			exported = true;
			
			// Indicate that the resource group cant be deleted since has been exported.
			messages.add(new ValidationMessage(resourceGroupInDB, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_CANTDEL_EXPORTED));
		}
		
		// See if used by templates.
		WorkflowTemplateDTODAI templateDAO = createWorkflowTemplateDAO(context);
		// Template usage is counted by the id of the passed group, while the other checks use the
		// stored record found by key.
		int templateUserCount = templateDAO.getCountByResourceGroupUsage(group.getId());
		boolean usedByTemplates = false;
		if (templateUserCount > 0){
			usedByTemplates = true;
			
			messages.add(new ValidationMessage(resourceGroupInDB, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_CANTDEL_USEDBYTEMPLATE));
		}
		
		// If not exported and not used by templates, delete.
		if (exported || usedByTemplates)
			throw new ServiceValidationException(messages);
		else
			rgDAO.delete(resourceGroupInDB.getKey());
	}

	/**
	 * Export only clears the dirty flag; the next update then bumps the version because the stored
	 * record is clean.
	 */
	protected ResourceGroup exportResourceGroup(ResourceGroup group, IPersistenceContext context) throws ExportFailureException {

		// Now, update the flag.
		ResourceGroupDAI rgDAO = createResourceGroupDAO(context);
		ResourceGroup rgInDB = rgDAO.find(group.getKey());
		rgInDB.setDirty(false);
		rgDAO.update(rgInDB);
		
		return rgInDB;
		
	}

	protected List<ProtectionKey> getAllProtectionKeys(IPersistenceContext context) {
		return createProtectionKeyDAO(context).findAll();
	}

	/********************************************
	 *******DAO *******
	 ********************************************/
	private WorkflowTemplateDTODAI createWorkflowTemplateDAO(IPersistenceContext context) {
		Class<WorkflowTemplateDTO> entityClass = com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO.class;
		DataAccessInterface<?, ?> dao = daFactory.createDataAccessObject(entityClass, context);
		return (WorkflowTemplateDTODAI)dao;
	}
	private ResourceGroupDAI createResourceGroupDAO(IPersistenceContext context){
		Class<ResourceGroup> entityClass = com.sysavio.watchpoint.studio.dto.ResourceGroup.class;
		DataAccessInterface<?, ?> dao = daFactory.createDataAccessObject(entityClass, context);
		return (ResourceGroupDAI)dao;
	}
	private ResourceTypeDAI createResourceTypeDAO(IPersistenceContext context){
		Class<ResourceType> entityClass = com.sysavio.watchpoint.studio.dto.ResourceType.class;
		DataAccessInterface<?, ?> dao = daFactory.createDataAccessObject(entityClass, context);
		return (ResourceTypeDAI) dao;
	}
	private ProtectionKeyDAI createProtectionKeyDAO(IPersistenceContext context){
		Class<ProtectionKey> entityClass = com.sysavio.watchpoint.studio.dto.ProtectionKey.class;
		DataAccessInterface<?, ?> dao = daFactory.createDataAccessObject(entityClass, context);
		return (ProtectionKeyDAI) dao;
	}
	/********************************************
	 ***Validation
	 ********************************************/
	protected List<ValidationMessage> validateForCreate(ResourceGroup group,
			IPersistenceContext context) {

		// First validate using the validation service.
		List<ValidationMessage> uiValidationMessages = this.validateResourceGroup(group);
		// Messages from the validation service are returned alone, so the name and resource type
		// database checks run only when the group passes them.
		if (uiValidationMessages != null && !uiValidationMessages.isEmpty())
			return uiValidationMessages;

		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		// Before we create, make sure that the name is unique, as well as the 
		// resource type exists.
		if (this.isNameExists(group.getName(), context))
			messages.add(new ValidationMessage(group, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_NAME_NOT_UNIQUE));
		
		// See if the resource type exists in DB.
		if (createResourceTypeDAO(context).find(group.getResourceType().getKey()) == null)
			messages.add(new ValidationMessage(group, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_RESOURCETYPE_NOTEXISTS));
		
		return messages;
	}

	protected List<ValidationMessage> validateForUpdate(ResourceGroup group,
			ResourceGroup resourceGroupInDB, IPersistenceContext context) {
		
		// First validate using the validation service.
		List<ValidationMessage> uiValidationMessages = this.validateResourceGroup(group);
		if (uiValidationMessages != null && !uiValidationMessages.isEmpty())
			return uiValidationMessages;

		List<ValidationMessage> messages = new ArrayList<ValidationMessage>();
		
		// Before we update, make sure that the name unchanged, as well as the 
		// resource type unchanged.
		if (!group.getName().equals(resourceGroupInDB.getName()))
			messages.add(new ValidationMessage(group, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_NAME_CHANGED));
		
		// See if the resource type has changed.
		if (!resourceGroupInDB.getResourceType().equals(group.getResourceType()))
			messages.add(new ValidationMessage(group, ValidationMessageType.Error, ValidationMessageCode.RESOURCEGROUP_RESOURCETYPE_CHANGED));
		
		return messages;
	}
	protected List<ValidationMessage> validateResourceGroup(ResourceGroup group) {
		
		// Validate using the service.
		ValidationServiceFactory factory = ValidationServiceFactory.createFactory();
		IValidationService validationService = factory.createValidationService();
		
		return validationService.validateResourceGroup(group);
	}

}
