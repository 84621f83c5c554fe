package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.ConnectionTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.wpexport.ExportFailureException;
import com.sysavio.watchpoint.studio.external.wpexport.IWatchPointDTOExporter;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The implementation of the IResourceTypeService interface which provides services related to resource types and
 * messages.
 */
public class ResourceTypeService extends ServiceImpl implements IResourceTypeService
    {
    /**
     * Upper bound on UID generation attempts for one message.
     */
    private static final int MAX_UIDGEN_RETRY_COUNT = 100;

    /** Constructor. */
    public ResourceTypeService()
        {
        super();
        }

    /** {@inheritDoc} */
    @Override
    public List<ResourceType> getResourceTypeList()
        {
        Class<?>[] types = new Class<?>[] {};
        // performOperation is given the parameter types of the context-taking overload, presumably
        // matched by this method's name. The signature of the protected method must match these
        // types.
        return (List<ResourceType>)performOperation(types);
        }

    /** {@inheritDoc} */
    @Override
    public List<ResourceType> getViewableResourceTypeList()
        {
        Class<?>[] types = new Class<?>[] {};
        return (List<ResourceType>)performOperation(types);
        }

    /** {@inheritDoc} */
    @Override
    public List<ResourceType> getViewableNonOOBResourceTypeList()
        {
        List<ResourceType> oobResTypes = new ArrayList<ResourceType>();
        List<ResourceType> allResTypes = getViewableResourceTypeList();
        if(allResTypes != null)
            {
            for(ResourceType resType : allResTypes)
                {
                // Despite the variable name, this collects the viewable types that are not
                // out-of-the-box. A null result from the data access layer gives an empty list.
                if(!resType.isOutOfTheBox())
                    { oobResTypes.add(resType); }
                }
            return oobResTypes;
            }
        else
            { return oobResTypes; }
        }

    /** {@inheritDoc} */
    @Override
    public ResourceType getResourceType(long resourceTypeId)
        {
        Class<?>[] types = new Class<?>[] {long.class};
        return (ResourceType)performOperation(types, resourceTypeId);
        }

    /** {@inheritDoc} */
    @Override
    public ResourceType getResourceTypeByName(String name)
        {
        Class<?>[] types = new Class<?>[] {String.class};
        return (ResourceType)performOperation(types, name);
        }

    /** {@inheritDoc} */
    @Override
    public ResourceType getResourceTypeBySystemId(String systemId)
        {
        Class<?>[] types = new Class<?>[] {String.class};
        return (ResourceType)performOperation(types, systemId);
        }

    /** {@inheritDoc} */
    @Override
    public ResourceType createResourceType(ResourceType resourceType)
        {
        Class<?>[] types = new Class<?>[] {ResourceType.class};
        return (ResourceType)performOperation(types, resourceType);
        }

    /** {@inheritDoc} */
    @Override
    public ResourceType updateResourceType(ResourceType resourceType)
        {
        Class<?>[] types = new Class<?>[] {ResourceType.class};
        return (ResourceType)performOperation(types, resourceType);
        }

    /** {@inheritDoc} */
    @Override
    public void deleteResourceType(long resourceTypeId)
        {
        Class<?>[] types = new Class<?>[] {long.class};
        performOperation(types, resourceTypeId);
        }

    /** {@inheritDoc} */
    @Override
    public ResourceType exportResourceType(long resourceTypeId, Map<String, Object> parameters) 
        throws ExportFailureException
        {
        Class<?>[] types = new Class<?>[] {long.class};
        // The protected overload marks the type as exported and persists it before the external
        // exporter runs. An exporter failure propagates to the caller.
        ResourceType resourceType = (ResourceType)performOperation(types, resourceTypeId);

        // export resource type;
        WatchPointDTOExporterFactory exporterFactory = WatchPointDTOExporterFactory.createFactory();
        IWatchPointDTOExporter<ResourceType> exporter = exporterFactory.getExporter(ResourceType.class);
        exporter.export(resourceType, parameters);
        return resourceType;
        }

    /** {@inheritDoc} */
    @Override
    public List<ValidationMessage> validateResourceType(long resourceTypeId)
        {
        Class<?>[] types = new Class<?>[] {long.class};
        return (List<ValidationMessage>)performOperation(types, resourceTypeId);
        }

    /** {@inheritDoc} */
    @Override
    public boolean isResourceTypeNameUnique(String name)
        {
        Class<?>[] types = new Class<?>[] {String.class};
        return (Boolean)performOperation(types, name);
        }

    /** {@inheritDoc} */
    @Override
    public boolean isResourceTypeSystemIdUnique(String systemId)
        {
        Class<?>[] types = new Class<?>[] {String.class};
        return (Boolean)performOperation(types, systemId);
        }

    /** {@inheritDoc} */
    @Override
    public boolean isMessageNameUnique(long resourceTypeId, String name)
        {
        Class<?>[] types = new Class<?>[] {long.class, String.class};
        return (Boolean)performOperation(types, resourceTypeId, name);
        }

    @Override
    public List<Message> getResourceTypeMessages(long resourceTypeId)
        {
        Class<?>[] types = new Class<?>[] {long.class};
        return (List<Message>)performOperation(types, resourceTypeId);
        }

    @Override
    public List<Message> getUnusedResourceTypeMessages(long resourceTypeId)
        {
        Class<?>[] types = new Class<?>[] {long.class};
        return (List<Message>)performOperation(types, resourceTypeId);
        }

    @Override
    public List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long nodeDefinitionId)
        {
        Class<?>[] types = new Class<?>[] {long.class, long.class};
        return (List<Message>)performOperation(types, resourceTypeId, nodeDefinitionId);
        }

    @Override
    public Message findMessageByUID(String messageUID)
        {
        Class<?>[] types = new Class<?>[] {String.class};
        return (Message)performOperation(types, messageUID);
        }

    @Override
    public List<ConnectionType> getAllConnectionTypes()
        {
        Class<?>[] types = new Class<?>[] {};
        return (List<ConnectionType>)performOperation(types);
        }

    @Override
    public Message createMessage(Message message)
        {
        Class<?>[] types = new Class<?>[] {Message.class};
        return (Message)performOperation(types, message);
        }

    @Override
    public void deleteMessage(long messageId)
        {
        Class<?>[] types = new Class<?>[] {long.class};
        performOperation(types, messageId);
        }

    /**
     * Returns the collection of all resource types.
     *
     * @param context the persistence context
     * @return the collection of all resource types
     */
    protected List<ResourceType> getResourceTypeList(IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return resourceTypeDAO.findAll();
        }

    /**
     * Returns the collection of all viewable resource types.
     *
     * @param context the persistence context
     * @return the collection of all viewable resource types
     */
    protected List<ResourceType> getViewableResourceTypeList(IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return resourceTypeDAO.findAllViewable();
        }

    /**
     * Returns the resource type for the given unique identifier.
     *
     * @param resourceTypeId unique identifier of the resource type
     * @param context the persistence context
     * @return the resource type
     */
    protected ResourceType getResourceType(long resourceTypeId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return lockResourceType(resourceTypeId, resourceTypeDAO);
        }

    /**
     * Returns the resource type for the given name.
     *
     * @param name name of the resource type
     * @param context the persistence context
     * @return the resource type
     */
    protected ResourceType getResourceTypeByName(String name, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return resourceTypeDAO.findByName(name);
        }

    /**
     * Returns the resource type for the given system id.
     *
     * @param systemId the system id
     * @param context the persistence context
     * @return the resource type
     */
    protected ResourceType getResourceTypeBySystemId(String systemId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return resourceTypeDAO.findBySystemId(systemId);
        }

    /**
     * Creates a new resource type.
     *
     * @param resourceType resource type to be created
     * @param context the persistence context
     */
    protected ResourceType createResourceType(ResourceType resourceType, IPersistenceContext context)
        {
        // reset needed values;
        resourceType.setId(-1L);
        resourceType.setVersion(1);
        resourceType.setDirty(true);
        resourceType.setMessageSequenceNumber(1);
        resourceType.setMessages(new HashSet<Message>());

        // trim values
        String name = resourceType.getName();
        if(name != null)
            { resourceType.setName(name.trim()); }

        String systemId = resourceType.getSystemId();
        if(systemId != null)
            { resourceType.setSystemId(systemId.trim()); }

        // validate creation
        validateCreation(resourceType, context);

        // persist resource type
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return resourceTypeDAO.create(resourceType);
        }

    /**
     * Updates an existing resource type.
     *
     * @param resourceType resource type to be updated
     * @param context the persistence context
     */
    protected ResourceType updateResourceType(ResourceType resourceType, IPersistenceContext context)
        {
        // obtain current resource type
        long resourceTypeId = resourceType.getId();
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        ResourceType currentResourceType = lockResourceType(resourceTypeId, resourceTypeDAO);

        // out-of-the-box resource types cannot be modified.
        if(currentResourceType.isOutOfTheBox())
            {
            String message = "Modifying an out-of-the-box Resource Type is not allowed.";
            throw new ServiceException(ServiceErrorCode.RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE, message);
            }

        // increment version
        int currentVersion = currentResourceType.getVersion();
        // Version is bumped only on the first edit after an export, which leaves dirty false.
        // Repeated edits before the next export keep the same version. For example, exported at
        // version 3: the first edit gives 4, and later edits stay at 4.
        if(!currentResourceType.isDirty())
            { currentVersion++; }
        resourceType.setVersion(currentVersion);
        resourceType.setDirty(true);

        // set message sequence number on modified resource type.
        resourceType.setMessageSequenceNumber(currentResourceType.getMessageSequenceNumber());

        // since resource type might be referencing messages that have been removed, filter set to only 
        // include existing messages.
        resourceType.setMessages(getMessagesForUpdate(resourceType, currentResourceType));

        // validate modification
        validateModification(resourceType, currentResourceType, context);

        // persist messages
        MessageDAI messageDAO = createMessageDAO(context);
        // Only messages that still exist are updated. New messages must go through createMessage.
        for(Message message : resourceType.getMessages())
            { messageDAO.update(message); }

        // persist resource type
        return resourceTypeDAO.update(resourceType);
        }

    /**
     * Deletes the given resource type.
     *
     * @param resourceTypeId unique identifier of the resource type
     * @param context the persistence context
     */
    protected void deleteResourceType(long resourceTypeId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        MessageDAI messageDAO = createMessageDAO(context);
        ResourceType resourceType = lockResourceType(resourceTypeId, resourceTypeDAO);

        // validate deletion
        validateDeletion(resourceType, context);

        // delete the messages
        Set<Message> messages = resourceType.getMessages();
        if(messages != null)
            {
            // Messages are removed before the resource type they belong to.
            for(Message message : messages)
                { messageDAO.delete(message.getId()); }
            }

        // delete resource type
        resourceTypeDAO.delete(resourceTypeId);
        }

    /**
     * Validates a resource type for export and marks it as exported.
     *
     * @param resourceTypeId unique identifier of the resource type
     * @param context the persistence context
     * @return the resource type
     */
    protected ResourceType exportResourceType(long resourceTypeId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        ResourceType resourceType = lockResourceType(resourceTypeId, resourceTypeDAO);

        // validate export
        validateExport(resourceType);

        // increment version
        if(!resourceType.isDirty())
            { resourceType.setVersion(resourceType.getVersion() + 1); }
        resourceType.setDirty(false);

        // persist the updated resource type
        resourceType = resourceTypeDAO.update(resourceType);
        return resourceType;
        }

    /**
     * Validates a resource type and returns any resulting validation messages.
     *
     * @param resourceTypeId unique identifier of the resource type
     * @param context the persistence context
     * @return the collection of validation messages
     */
    protected List<ValidationMessage> validateResourceType(long resourceTypeId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        ResourceType resourceType = lockResourceType(resourceTypeId, resourceTypeDAO);
        return validateResourceType(resourceType);
        }

    /**
     * Determines whether a resource type name is "unique" (no existing resource types with the given name).
     *
     * @param name the name
     * @param context the persistence context
     * @return <code>true</code> if resource type name is unique; <code>false</code> if not.
     */
    protected boolean isResourceTypeNameUnique(String name, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        if(resourceTypeDAO.getCountByName(name) == 0)
            { return true; }
        else
            { return false; }
        }

    /**
     * Determines whether a resource type system id is "unique" (no existing resource types with
     * the given system id).
     *
     * @param systemId the system id
     * @param context the persistence context
     * @return <code>true</code> if resource type system id is unique; <code>false</code> if not.
     */
    protected boolean isResourceTypeSystemIdUnique(String systemId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        if(resourceTypeDAO.getCountBySystemId(systemId) == 0)
            { return true; }
        else
            { return false; }
        }

    protected boolean isMessageNameUnique(long resourceTypeId, String name, IPersistenceContext context)
        {
        MessageDAI messageDAO = createMessageDAO(context);
        if(messageDAO.getCountByResourceTypeAndName(resourceTypeId, name) == 0)
            { return true; }
        else
            { return false; }
        }

    protected List<Message> getResourceTypeMessages(long resourceTypeId, IPersistenceContext context)
        {
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        return resourceTypeDAO.getMessagesById(resourceTypeId);
        }

    protected List<Message> getUnusedResourceTypeMessages(long resourceTypeId, IPersistenceContext context)
        {
        return createMessageDAO(context).findUnusedByResourceType(resourceTypeId);
        }

    protected List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long nodeDefinitionId, IPersistenceContext context)
        {
        return createMessageDAO(context).findUnusedByResourceType(resourceTypeId, nodeDefinitionId);
        }
    
    protected Message findMessageByUID(String messageUID, IPersistenceContext context)
        {
        return createMessageDAO(context).findByUID(messageUID);
        }

    protected List<ConnectionType> getAllConnectionTypes(IPersistenceContext context)
        {
        ConnectionTypeDAI connectionTypeDAO = createConnectionTypeDAO(context);
        return connectionTypeDAO.findAll();
        }

    protected Message createMessage(Message message, IPersistenceContext context)
        {
        // obtain current resource type
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        long resourceTypeId = message.getResourceType().getId();
        ResourceType currentResourceType = lockResourceType(resourceTypeId, resourceTypeDAO);

        // out-of-the-box resource types cannot be modified.
        if(currentResourceType.isOutOfTheBox())
            {
            String errMsg = "Cannot create a new Message for an out-of-the-box Resource Type.";
            throw new ServiceException(ServiceErrorCode.MESSAGE_CANNOT_CREATE_OOBRESTYPE, errMsg);
            }

        // clone resource type to allow validation to be performed with the
        // new message without having to roll back.
        ResourceType clonedResourceType = currentResourceType.clone();
        clonedResourceType.addMessage(message);

        // generate the UID for the message; it will be checked for uniqueness
        // during the validation process. Note that the resource type message
        // sequence number for the clone is updated during the generation.
        boolean generateUID = message.isUIDGenerationRequired();
        if(generateUID)
            {
            // This runs before trimming and validation, so the generated UID is also trimmed and
            // then checked for global uniqueness in validateMessageCreation.
            generateMessageUID(clonedResourceType, message);
            int sequence = clonedResourceType.getMessageSequenceNumber();
            // The generator advanced the clone's sequence number. Copying it to the persisted
            // resource type keeps later generations from reusing numbers already spent.
            currentResourceType.setMessageSequenceNumber(sequence);
            }

        // trim values
        String name = message.getName();
        if(name != null)
            { message.setName(name.trim()); }

        String uid = message.getUid();
        if(uid != null)
            { message.setUid(uid.trim()); }

        // validate creation
        validateMessageCreation(message, context);

        // increment resource type version
        int currentVersion = currentResourceType.getVersion();
        if(!currentResourceType.isDirty())
            { currentVersion++; }
        currentResourceType.setVersion(currentVersion);
        currentResourceType.setDirty(true);
        // The resource type is updated before the message is created. Both go through the same
        // persistence context.
        resourceTypeDAO.update(currentResourceType);

        // persist the message
        MessageDAI messageDAO = createMessageDAO(context);
        return messageDAO.create(message);
        }

    protected void deleteMessage(long messageId, IPersistenceContext context)
        {
        MessageDAI messageDAO = createMessageDAO(context);
        Message message = messageDAO.find(messageId);
        // Deleting a message that no longer exists is a no-op.
        if(message == null)
            { return; }

        // obtain current resource type
        long resourceTypeId = message.getResourceType().getId();
        ResourceTypeDAI resourceTypeDAO = createResourceTypeDAO(context);
        ResourceType resourceType = lockResourceType(resourceTypeId, resourceTypeDAO);

        // validate deletion
        validateMessageDeletion(message, resourceType, context);

        // update the dirty status if required
        if(!resourceType.isDirty())
            {
            resourceType.setVersion(resourceType.getVersion() + 1);
            resourceType.setDirty(true);
            resourceTypeDAO.update(resourceType);
            }

        // delete message
        messageDAO.delete(messageId);
        }

    private void validateCreation(ResourceType resourceType, IPersistenceContext context)
        {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        // cannot create out-of-the-box resource types
        if(resourceType.isOutOfTheBox())
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_CANNOT_CREATE_OOB;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
            }

        // name must be unique
        validateUniqueResourceTypeName(resourceType, context, messages);

        // system id must be unique
        String systemId = resourceType.getSystemId();
        // System id uniqueness counts every existing row, and there is no exclusion for the type
        // itself because it is not persisted yet.
        if(!isResourceTypeSystemIdUnique(systemId, context))
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_NOT_UNIQUE;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
            }

        // perform field validation
        List<ValidationMessage> fvMessages = validateResourceType(resourceType);
        if(fvMessages != null)
            { messages.addAll(fvMessages); }

        // determine result
        if(isInvalid(messages))
            {
            String msg = "The Resource Type failed validation during creation.";
            throw new ServiceValidationException(msg, messages);
            }
        }

     private void validateModification(ResourceType resourceType, ResourceType currentResourceType, IPersistenceContext context)
        {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        // only check name uniqueness if the name has changed
        if(!currentResourceType.getName().equalsIgnoreCase(resourceType.getName()))
            { validateUniqueResourceTypeName(resourceType, context, messages); }

        // system id cannot change
        if(!currentResourceType.getSystemId().equals(resourceType.getSystemId()))
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_CHANGED;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
            }

        // resource type cannot change message uid or direction - to do this, compare each message
        // in the collection to the corresponding message in the current resource type
        if(resourceType.getMessages() != null)
            {
            Map<Long, Message> existingMessages = new HashMap<Long, Message>();
            // Messages are matched by key, so a message that is absent from the current set is
            // skipped rather than rejected.
            for(Message message : currentResourceType.getMessages())
                { existingMessages.put(message.getKey(), message); }
            for(Message message : resourceType.getMessages())
                {
                Message currentMessage = existingMessages.get(message.getKey());
                if(currentMessage == null)
                    { continue; }
                // UID and direction are frozen for existing messages, and any change is reported
                // as an error.
                if(!currentMessage.getUid().equals(message.getUid()))
                    {
                    ValidationMessageCode code = ValidationMessageCode.MESSAGE_UID_CHANGED;
                    messages.add(new ValidationMessage(message, ValidationMessageType.Error, code));
                    }
                if(currentMessage.isIncoming() != message.isIncoming())
                    {
                    ValidationMessageCode code = ValidationMessageCode.MESSAGE_DIRECTION_CHANGED;
                    messages.add(new ValidationMessage(message, ValidationMessageType.Error, code));
                    }
                }
            }

        // perform field validation
        List<ValidationMessage> fvMessages = validateResourceType(resourceType);
        if(fvMessages != null)
            { messages.addAll(fvMessages); }

        // determine result
        if(isInvalid(messages))
            {
            String msg = "The Resource Type failed validation during modification.";
            throw new ServiceValidationException(msg, messages);
            }
        }

    private void validateDeletion(ResourceType resourceType, IPersistenceContext context)
        {
         // out-of-the-box resource types cannot be deleted.
        if(resourceType.isOutOfTheBox())
            {
            String message = "Cannot delete an out-of-the-box Resource Type.";            
            throw new ServiceException(ServiceErrorCode.RT_DELETE_OOB_ERROR, message);
            }

        // only a resource type at its first version that is still dirty (never exported) can be deleted
        if(resourceType.getVersion() > 1 || !resourceType.isDirty())
            { 
            // Checks run in order: out-of-the-box first, then exported state, then references from
            // resource groups, then references from node definitions. The first failure throws.
            String msg = "The resource type has already been exported, cannot delete this resource type."; 
            throw new ServiceException(ServiceErrorCode.RT_DELETE_EXPORTED_ERROR, msg);
            }

        // cannot delete resource type if being used by resource group
        long resourceTypeId = resourceType.getId();
        ResourceGroupDAI resourceGroupDAI = createResourceGroupDAO(context);
        int groupCount = resourceGroupDAI.getCountByResourceType(resourceTypeId);
        if(groupCount > 0)
            { 
            String msg = "The resource type is being used by existing resource groups, " +
                    "cannot delete this resource type.";
            throw new ServiceException(ServiceErrorCode.RT_DELETE_USED_BY_RESOURCE_GROUP_ERROR, msg);
            }

        // cannot delete resource type if being used by node definition
        NodeDefinitionDTODAI nodeDefinitionDAI = createNodeDefinitionDAO(context);
        int nodeDefinitionCount = nodeDefinitionDAI.getCountByResourceType(resourceTypeId);
        if(nodeDefinitionCount > 0)
            { 
            String msg = "The resource type is being used by existing node definitions, " +
                    "cannot delete this resource type.";       
            throw new ServiceException(ServiceErrorCode.RT_DELETE_USED_BY_NODE_DEFN_ERROR, msg);
            }
        }

    private void validateExport(ResourceType resourceType)
        {
        // if an adaptor has been assigned, make sure that there are messages
        if(resourceType.getAdaptorType() != AdaptorType.NONE)
            {
            Set<Message> messages = resourceType.getMessages();
            if(messages == null || messages.isEmpty())
                {
                List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
                validationMessages.add(new ValidationMessage(resourceType, 
                                                             ValidationMessageType.Error,
                                                             ValidationMessageCode.RESOURCE_TYPE_CANNOT_EXPORT_NO_MESSAGES));
                String errMsg = "The resource type has adaptor defined, but does not have messages. " +
                        "Cannot export this resource type.";
                throw new ServiceValidationException(errMsg, validationMessages);
                }
            }
        }

    private List<ValidationMessage> validateResourceType(ResourceType resourceType)
        {
        ValidationServiceFactory factory = ValidationServiceFactory.createFactory();
        IValidationService service = factory.createValidationService();
        return service.validateResourceType(resourceType);
        }

    private void validateUniqueResourceTypeName(ResourceType resourceType, IPersistenceContext context, List<ValidationMessage> messages)
        {
        // resource type name must be unique
        String resourceTypeName = resourceType.getName();
        if(!isResourceTypeNameUnique(resourceTypeName, context))
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_NAME_NOT_UNIQUE;
            messages.add(new ValidationMessage(resourceType, ValidationMessageType.Error, code));
            }
            
        }

    /**
     * A null or empty list is valid.
     */
    private boolean isInvalid(List<ValidationMessage> messages)
        {
        boolean result = false;
        if(messages != null)
            {
            for(ValidationMessage message : messages)
                {
                // Only errors block the operation. Any other message type is ignored.
                if(message.getType() == ValidationMessageType.Error)
                    {
                    result = true;
                    break;
                    }
                }
            }
        return result;
        }

    private void validateMessageCreation(Message message, IPersistenceContext context)
        {
        List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

        long resourceTypeId = message.getResourceType().getId();
        AdaptorType adaptorType = message.getResourceType().getAdaptorType();
        String name = message.getName();

        // resource type must have an adaptor type which is not NONE
        if(adaptorType == null || adaptorType == AdaptorType.NONE)
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_ADAPTOR_TYPE_INVALID;
            messages.add(new ValidationMessage(message, ValidationMessageType.Error, code));
            }

        // name must be unique
        if(!isMessageNameUnique(resourceTypeId, name, context))
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_NAME_NOT_UNIQUE;
            messages.add(new ValidationMessage(message, ValidationMessageType.Error, code));
            }

        // uid must be unique
        if(!isMessageUidUnique(message, context))
            {
            ValidationMessageCode code = ValidationMessageCode.RESOURCE_TYPE_MESSAGE_UID_NOT_UNIQUE;
            messages.add(new ValidationMessage(message, ValidationMessageType.Error, code));
            }

        // perform field validation
        List<ValidationMessage> fvMessages = validateMessage(message);
        if(fvMessages != null)
            { messages.addAll(fvMessages); }

        // determine result
        if(isInvalid(messages))
            {
            String msg = "The Message failed validation during creation.";
            throw new ServiceValidationException(msg, messages);
            }
        }

     private void validateMessageDeletion(Message message, ResourceType resourceType, IPersistenceContext context)
        {
        // out-of-the-box resource types messages cannot be deleted.
        if(resourceType.isOutOfTheBox())
            {
            String errMsg = "Cannot delete a Message that belongs to an out-of-the-box Resource Type.";
            throw new ServiceException(ServiceErrorCode.RT_MESSAGE_DELETE_OOBRESTYPE_ERROR, errMsg);
            }

        // cannot delete message if being used by node definition
        NodeDefinitionDTODAI nodeDefinitionDAI = createNodeDefinitionDAO(context);
        int nodeDefinitionCount = nodeDefinitionDAI.getCountByMessage(message.getId());
        if(nodeDefinitionCount > 0)
            {
            String msg = "The message is being used by existing node definitions, " +
                    "cannot delete this message.";
            throw new ServiceException(ServiceErrorCode.RT_MESSAGE_DELETE_USED_BY_NODE_DEFN_ERROR, msg);
            }
        }

    private List<ValidationMessage> validateMessage(Message message)
        {
        ValidationServiceFactory factory = ValidationServiceFactory.createFactory();
        IValidationService service = factory.createValidationService();
        return service.validateMessage(message);
        }

    private boolean isMessageUidUnique(Message message, IPersistenceContext context)
        {
        MessageDAI messageDAO = createMessageDAO(context);
        // UID uniqueness is checked across all messages, not per resource type, while name
        // uniqueness is checked per resource type.
        if(messageDAO.getCountByUID(message.getUid()) == 0)
            { return true; }
        else
            { return false; }
        }

    private ResourceType lockResourceType(long resourceTypeId, ResourceTypeDAI resourceTypeDAO)
        {
        // Every read-for-write goes through lock, and a null result means the row is gone.
        ResourceType resourceType = resourceTypeDAO.lock(resourceTypeId);
        if(resourceType == null)
            {
            String msg = "The Resource Type has already been deleted, cannot perform operation on " +
                    "this Resource Type."; 
            throw new ServiceException(ServiceErrorCode.WT_OPERATION_ON_DELETED_TEMPLATE, msg);
            }
        return resourceType;
        }

    private ResourceTypeDAI createResourceTypeDAO(IPersistenceContext context)
        {
        Class<ResourceType> entityClass = ResourceType.class;
        DataAccessInterface<ResourceType, ?> dao = daFactory.createDataAccessObject(entityClass, context);
        return (ResourceTypeDAI)dao;
        }

    private ResourceGroupDAI createResourceGroupDAO(IPersistenceContext context)
        {
        Class<ResourceGroup> entityClass = ResourceGroup.class;
        DataAccessInterface<ResourceGroup, ?> dao = daFactory.createDataAccessObject(entityClass, context);
        return (ResourceGroupDAI)dao;
        }

    private NodeDefinitionDTODAI createNodeDefinitionDAO(IPersistenceContext context)
        {
        Class<NodeDefinitionDTO> entityClass = NodeDefinitionDTO.class;
        DataAccessInterface<NodeDefinitionDTO, ?> dao = daFactory.createDataAccessObject(entityClass, context);
        return (NodeDefinitionDTODAI)dao;
        }

    private ConnectionTypeDAI createConnectionTypeDAO(IPersistenceContext context)
        {
        Class<ConnectionType> entityClass = ConnectionType.class;
        DataAccessInterface<ConnectionType, ?> dao = daFactory.createDataAccessObject(entityClass, context);
        return (ConnectionTypeDAI)dao;
        }

    private MessageDAI createMessageDAO(IPersistenceContext context)
        {
        Class<Message> entityClass = Message.class;
        DataAccessInterface<Message, ?> dao = daFactory.createDataAccessObject(entityClass, context);
        return (MessageDAI)dao;
        }

    private Set<Message> getMessagesForUpdate(ResourceType resourceType, ResourceType currentResourceType)
        {
        Set<Message> messagesForUpdate = new HashSet<Message>();
        Set<Message> messages = resourceType.getMessages();
        Set<Message> currentMessages = currentResourceType.getMessages();
        if(messages == null || currentMessages == null)
            { return messagesForUpdate; }
        for(Message message : messages)
            {
            // Membership depends on Message.equals/hashCode. Messages not in the stored set are
            // silently dropped. A null set on either side yields an empty set, so no messages are
            // updated.
            if(currentMessages.contains(message))
                { messagesForUpdate.add(message); }
            }
        return messagesForUpdate;
        }

    /**
     * Generate a unique message UID for the given message within the context
     * of the given resource type.
     *
     * @param resourceType resource type
     * @param messageForGeneration message  for which a UID is to be generated
     */
    private void generateMessageUID(ResourceType resourceType, Message messageForGeneration)
        {
        // collect current message uids for fast comparison lookup during creation
        Set<String> usedUIDs = new HashSet<String>();
        // Messages that still need generation, including the one being created, have no settled
        // UID yet, so they are left out of the collision set.
        for(Message message : resourceType.getMessages())
            {
            if(!message.isUIDGenerationRequired())
                { usedUIDs.add(message.getUid()); }
            }

        // generate message UIDs
        ServiceFactory factory = ServiceFactory.createFactory();
        IMessageUIDGenerator uidGenerator = factory.createMessageUIDGenerator();

        int sequenceNumber = resourceType.getMessageSequenceNumber();
        int attemptCount = 0;
        // Loop ends when a generated UID is not already used by a message whose UID is fixed, or
        // after MAX_UIDGEN_RETRY_COUNT tries. Every try, hit or miss, advances the sequence number
        // by one. For example, a sequence number of 5 with two collisions followed by a hit leaves
        // it at 8.
        while (messageForGeneration.isUIDGenerationRequired() && attemptCount < MAX_UIDGEN_RETRY_COUNT)
            {
            String uid = uidGenerator.generateMessageUID(messageForGeneration, resourceType);
            // The sequence number is written back to the resource type on each try, so the
            // generator called on the next pass sees the new value. This presumes the generator
            // uses it to produce a different UID.
            sequenceNumber++;
            resourceType.setMessageSequenceNumber(sequenceNumber);
            ++attemptCount;
            if(!usedUIDs.contains(uid))
                {
                messageForGeneration.setUid(uid);
                messageForGeneration.setUIDGenerationRequired(false);
                }
            }

        // Still flagged after all retries means every candidate collided. The error is raised
        // before the caller copies the sequence number back, so the current resource type keeps
        // its old sequence number.
        if(messageForGeneration.isUIDGenerationRequired())
            {
            String msg = "Failed to generate a Message UID for the resource type.";            
            throw new ServiceException(ServiceErrorCode.RT_UID_GENERATION_ERROR, msg);
            }
        }
    }
