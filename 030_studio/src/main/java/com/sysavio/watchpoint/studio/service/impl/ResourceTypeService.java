package com.sysavio.watchpoint.studio.service.impl;

import com.sysavio.watchpoint.studio.dataaccess.ConnectionTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.IMessageUIDGenerator;
import com.sysavio.watchpoint.studio.service.IResourceTypeService;
import com.sysavio.watchpoint.studio.service.ServiceErrorCode;
import com.sysavio.watchpoint.studio.service.ServiceException;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.service.ServiceValidationException;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Implementation class for the different resource type service APIs.  It makes use of the resource type DAO to perform
 * the CRUD operations.
 */
public class ResourceTypeService extends ServiceImpl implements IResourceTypeService{

   /**
    * Maximum retry count for generating a message UID.
    */
   private static final int MAX_UIDGEN_RETRY_COUNT = 100;

   /**
    * Resource type file system manager object.
    */
   private ResourceTypeFileSystemManager  resourceTypeFileSystemManager;

   public ResourceTypeService(){
      super();
      resourceTypeFileSystemManager = new ResourceTypeFileSystemManager();
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceType> getResourceTypeList(){
      // The types array lists the parameter types of the protected overload that takes an added
      // IPersistenceContext. performOperation uses it to find and run that overload, so the array
      // must match its signature exactly, with primitives as long.class.
      Class[] types = new Class[0];
      return (List<ResourceType>)performOperation(types);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType getResourceType(long resourceTypeId) {
      // Uses long.class and not Long.class so that the lookup matches the primitive long parameter
      // of the overload.
      Class[] types = new Class[] {long.class};
      return (ResourceType)performOperation(types,resourceTypeId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType getResourceTypeByName(String name) {
      Class[] types = new Class[] {String.class};
      return (ResourceType)performOperation(types,name);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType getResourceTypeByPath(String path){
      Class[] types = new Class[] {String.class};
      return (ResourceType)super.performOperation(types, path);
   }

   protected ResourceType getResourceTypeByPath(String path, IPersistenceContext context) {
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return resourceTypeDAO.findByPath(path);
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<ResourceType> getResourceTypeByProject(String projectName) {
      Class[] types = new Class[] {String.class};
      return (List<ResourceType>)performOperation(types,projectName);
   }

   protected List<ResourceType> getResourceTypeByProject(String projectName, IPersistenceContext context){
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return resourceTypeDAO.findByProjectName(projectName);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType getResourceTypeBySystemId(String systemId){
      Class[] types = new Class[] {String.class};
      return (ResourceType)performOperation(types,systemId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType createResourceTypeInDataBase(ResourceType resourceType) {
      Class[] types = new Class[] {ResourceType.class};
      return (ResourceType)performOperation(types,resourceType);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType updateResourceTypeInFileSystem(ResourceType resourceType) {
      ResourceType updated = null;
      try{
         // The file system update and re-read run outside performOperation, so no persistence
         // context is involved. Any failure is wrapped as a file system update error.
         this.resourceTypeFileSystemManager.updateResourceType(resourceType);

         // Grab a fresh copy from the file system after updating.
         updated = this.resourceTypeFileSystemManager.getResourceType(resourceType.getProjectName() );
      }
      catch(Exception e){
         throw new ServiceException(ServiceErrorCode.RT_UPDATE_IN_FILE_SYSTEM_ERROR, e);
      }
      return updated;
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType updateResourceTypeInDataBase(ResourceType resourceType) {
      Class[] types = new Class[] {ResourceType.class};
      return (ResourceType)performOperation(types,resourceType);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteResourceType(long resourceTypeId) {
      Class[] types = new Class[] {long.class};
      this.performOperation(types,resourceTypeId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public ResourceType getResourceTypeFromFileSystem(String projectName) {
      // This reads directly from the file system with no persistence context and no exception
      // wrapping.
      return this.resourceTypeFileSystemManager.getResourceType(projectName);
   }

   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<ValidationMessage> validateResourceType(long resourceTypeId){
      Class[] types = new Class[] {long.class};
      return (List<ValidationMessage>)performOperation(types,resourceTypeId);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isResourceTypeNameUnique(String name){
      Class[] types = new Class[] {String.class};
      // Unboxing assumes the overload always returns a Boolean. A null result would throw here.
      return ((Boolean)performOperation(types,name)).booleanValue();
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public boolean isResourceTypeSystemIdUnique(String systemId){
      Class[] types = new Class[] {String.class};
      return ((Boolean)performOperation(types,systemId)).booleanValue();
   }
   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<Message> getUnusedResourceTypeMessages(long resourceTypeId) {
      Class[] types = new Class[] {long.class};
      return (List<Message>)performOperation(types,resourceTypeId);
   }
   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long nodeDefinitionId) {
      Class[] types = new Class[] {long.class, long.class};
      return (List<Message>)performOperation(types,resourceTypeId, nodeDefinitionId);
   }
   /**
    * {@inheritDoc}
    */
   @Override
   public Message findMessageByUID(String messageUID){
      Class[] types = new Class[] {String.class};
      return (Message)performOperation(types,messageUID);
   }
   /**
    * {@inheritDoc}
    */
   @SuppressWarnings("unchecked")
   @Override
   public List<ConnectionType> getAllConnectionTypes(){
      Class[] types = new Class[0];
      return (List<ConnectionType>)performOperation(types);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public Message createMessage(Message message){
      Class[] types = new Class[] {Message.class};
      return (Message)performOperation(types,message);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public void deleteMessage(long messageId) {
      Class[] types = new Class[] {long.class};
      this.performOperation(types,messageId);
   }


   protected List<ResourceType> getResourceTypeList(IPersistenceContext context){
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return resourceTypeDAO.findAll();
   }

   protected ResourceType getResourceType(long resourceTypeId, IPersistenceContext context ) {
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return this.findResourceType(resourceTypeId, resourceTypeDAO);
   }

   protected ResourceType getResourceTypeByName(String name, IPersistenceContext context ) {
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return resourceTypeDAO.findByName(name);
   }

   protected ResourceType getResourceTypeBySystemId(String systemId, IPersistenceContext context ) {
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return resourceTypeDAO.findBySystemId(systemId);
   }


   protected ResourceType createResourceTypeInDataBase(ResourceType resourceType, IPersistenceContext context){

      //Override any id that has been set in the dto and set the id of the resource type to -1.
      resourceType.setId(-1);

      //Set the version to 1 for creation, unless a version has already been set.
      if (resourceType.getVersion() == 0){ //version was not set.
         resourceType.setVersion(1);
      }
      resourceType.setDirty(true);
      // New resource types begin generating message UIDs from sequence number 1.
      resourceType.setMessageSequenceNumber(1);

      resourceType.setMessages(new HashSet<Message>());  //No messages since this is a new ResourceType being created.

      String name = resourceType.getName();
      // Names and system ids are trimmed before storing, so uniqueness checks on untrimmed input
      // can disagree with what is saved.
      if (name != null){
         resourceType.setName(name.trim());  //Trim any whitespace characters.
      }
      String systemId = resourceType.getSystemId();
      if (systemId != null){
         resourceType.setSystemId(systemId.trim());  //Trim any whitespace characters.
      }
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      return resourceTypeDAO.create(resourceType);
   }

   protected ResourceType updateResourceTypeInDataBase(ResourceType resourceType, IPersistenceContext context){

      long resourceTypeId = resourceType.getId();


      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);

      // Get the current version of the ResourceType.  Will use this to check if this is a Resource Type that is not dirty.
      ResourceType currentResourceType = this.findResourceType(resourceTypeId, resourceTypeDAO);

      //Check if modifying an out of the box resource type.
      if (currentResourceType.isOutOfTheBox()){
         String message = "Modifying an out-of-the-box Resource Type is not allowed.";
         throw new ServiceException(ServiceErrorCode.RESOURCE_TYPE_CANNOT_UPDATE_OOBRESTYPE, message);
      }


      // The type is stored at the version it carries: the builder hands in the version of the project's plugin.xml,
      // which the export bumps (ResourceTypeExportOperation.updateVersionNumber); an unset version keeps the stored one.
      if (resourceType.getVersion() == 0){
         resourceType.setVersion(currentResourceType.getVersion());
      }

      //Override fields with those from the current resource type.
      resourceType.setDirty(true);
      // The client copy cannot move the sequence number. The stored value is kept so that
      // generated UIDs never reuse an earlier sequence.
      resourceType.setMessageSequenceNumber(currentResourceType.getMessageSequenceNumber());
      // Only messages that already belong to the stored resource type are updated here. New
      // messages must go through createMessage, and messages missing from the stored set are
      // dropped silently. If either set is null, no messages are updated.
      resourceType.setMessages(this.getMessagesForUpdate(resourceType, currentResourceType));  //keep only msgs present in current msgs set.

      //Update the messages.
      MessageDAI messageDAO = this.createMessageDAO(context);
      for (Message message: resourceType.getMessages()){
         messageDAO.update(message);
      }

      return resourceTypeDAO.update(resourceType);
   }

   protected void deleteResourceType(long resourceTypeId, IPersistenceContext context){
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      MessageDAI messageDAO = this.createMessageDAO(context);

      ResourceType resourceType = this.findResourceType(resourceTypeId, resourceTypeDAO);
      // Validation runs before anything is deleted, so a rejected delete leaves both the messages
      // and the resource type in place.
      validateDeletion(resourceType, context);

      //Delete all messages first
      Set<Message> messages = resourceType.getMessages();
      // Messages are deleted before their owning resource type. A null message set skips straight
      // to deleting the resource type.
      if (messages != null){
         for (Message message:messages){
            messageDAO.delete(message.getId());
         }
      }
      resourceTypeDAO.delete(resourceTypeId);
   }

   protected ResourceType exportResourceType(long resourceTypeId, IPersistenceContext context) {
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);

      ResourceType resourceType = this.findResourceType(resourceTypeId, resourceTypeDAO);

      //Validate the following:
      //   1. The resource type has adaptor defined, but does not have messages.
      this.validateExport(resourceType);

      // Exporting an unchanged resource type still yields a new version number. An edited one
      // already had its version bumped when it became dirty, so it is exported at that version.
      if (!resourceType.isDirty()){
         //Bump up the version number since the resource type is being re-exported without changes.
         resourceType.setVersion(resourceType.getVersion()+1);
      }

      // Clearing dirty here makes the next modification bump the version again.
      resourceType.setDirty(false); // Set it to not dirty.
      resourceType = resourceTypeDAO.update(resourceType);
      return resourceType;
   }


   protected List<ValidationMessage> validateResourceType(long resourceTypeId, IPersistenceContext context){
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      ResourceType resourceType = this.findResourceType(resourceTypeId, resourceTypeDAO);
      return validateResourceType(resourceType);
   }

   protected boolean isResourceTypeNameUnique(String name, IPersistenceContext context){
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      // Uniqueness is an exact count match in the DAO. Whether that match ignores case or
      // whitespace depends on the DAO query.
      if (resourceTypeDAO.getCountByName(name) == 0){
         return true;   //Cannot find a resource type by the name, so it is unique.
      }
      return false;  //Found a resource type with the name, so not unique.
   }

   protected boolean isResourceTypeSystemIdUnique(String systemId, IPersistenceContext context){
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      if (resourceTypeDAO.getCountBySystemId(systemId) == 0){
         return true;   //Cannot find a resource type by the system id, so it is unique.
      }
      return false;  //Found a resource type with the system id, so not unique.
   }


   protected boolean isMessageNameUnique(long resourceTypeId, String name, IPersistenceContext context){
      MessageDAI messageDAO = this.createMessageDAO(context);
      if (messageDAO.getCountByResourceTypeAndName(resourceTypeId,name) == 0){
         return true;   //Cannot find a message by the name - unique.
      }
      return false;  //Found a message by the name- not unique.
   }

   protected List<Message> getUnusedResourceTypeMessages(long resourceTypeId, IPersistenceContext context) {
      return this.createMessageDAO(context).findUnusedByResourceType(resourceTypeId);
   }


   protected List<Message> getUnusedResourceTypeMessages(long resourceTypeId, long nodeDefinitionId, IPersistenceContext context) {
      return this.createMessageDAO(context).findUnusedByResourceType(resourceTypeId, nodeDefinitionId);
   }



   protected Message findMessageByUID(String messageUID, IPersistenceContext context) {
      return this.createMessageDAO(context).findByUID(messageUID);
   }

   protected List<ConnectionType> getAllConnectionTypes(IPersistenceContext context) {
      ConnectionTypeDAI connectionTypeDAO = this.createConnectionTypeDAO(context);
      return connectionTypeDAO.findAll();
   }

   protected Message createMessage(Message message, IPersistenceContext context){

      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);

      long resourceTypeId = message.getResourceType().getId();

      // Get the current version of the ResourceType.
      ResourceType currentResourceType = this.findResourceType(resourceTypeId, resourceTypeDAO);

      if (currentResourceType.isOutOfTheBox()){
         String errMsg = "Cannot create a new Message for an out-of-the-box Resource Type.";
         throw new ServiceException(ServiceErrorCode.MESSAGE_CANNOT_CREATE_OOBRESTYPE, errMsg);
      }

      //Work on a clone so that the current resource type is not altered by the UID generation.
      ResourceType clonedResourceType = currentResourceType.clone();
      clonedResourceType.addMessage(message);
      boolean generateUID = message.isUIDGenerationRequired();
      if (generateUID){
         //Generate a UID for the message.
         this.generateMessageUID(clonedResourceType, message);
         int sequence = clonedResourceType.getMessageSequenceNumber();
         // The sequence number is copied back only when a UID was generated. When the caller
         // supplied the UID, the stored sequence stays as it was.
         currentResourceType.setMessageSequenceNumber(sequence);
      }

      //Trim whitespace from the incoming name/uid
      String name = message.getName();
      if (name != null){
         message.setName(name.trim());  //Trim any whitespace characters.
      }
      String uid = message.getUid();
      if (uid != null){
         message.setUid(uid.trim());  //Trim any whitespace characters.
      }

      // The version rises once per export cycle. Only the first change after an export, when dirty
      // is false, bumps it. Later edits keep the same version until the next export clears dirty.
      int currentVersion = currentResourceType.getVersion();
      if (!currentResourceType.isDirty()){
         //Bump up the version number since this is the first time ResourceType is being modified after an export.
         currentVersion++;
      }

      currentResourceType.setVersion(currentVersion);
      currentResourceType.setDirty(true);

      //Update the resource type.
      resourceTypeDAO.update(currentResourceType);

      //Finally create the message.
      MessageDAI messageDAO = this.createMessageDAO(context);
      return messageDAO.create(message);
   }

   protected void deleteMessage(long messageId, IPersistenceContext context){

      MessageDAI messageDAO = this.createMessageDAO(context);
      Message message = messageDAO.find(messageId);

      // Deleting an id that does not exist returns quietly and does not raise an error.
      if (message == null){
         return; // Message not found.
      }

      long resourceTypeId = message.getResourceType().getId();
      ResourceTypeDAI resourceTypeDAO = this.createResourceTypeDAO(context);
      ResourceType resourceType = this.findResourceType(resourceTypeId, resourceTypeDAO);

      //Validate Message being deleted as well.
      this.validateMessageDeletion(message,resourceType, context);

      //Remove the message from resource type and update the version info.
      resourceType.removeMessage(message);
      // Removing a message counts as a modification, so the version rule is the same as for create
      // and update.
      if (!resourceType.isDirty()){
         resourceType.setVersion(resourceType.getVersion()+1);
         resourceType.setDirty(true);
      }

      // No update call is made for the resource type in this method. Its version and dirty changes
      // persist only if the persistence context tracks the loaded object.
      messageDAO.delete(messageId);


   }





   /**
    * Checks to see if the resource type can be deleted from the database.
    * @param resourceType the resource type element to be deleted.
    * @param context the object that encapsulates the unit of work for the service layer.
    */
   private void validateDeletion(ResourceType resourceType, IPersistenceContext context){
      //Check if deleting an out of the box resource type.
      if (resourceType.isOutOfTheBox()){
         String message = "Cannot delete an out-of-the-box Resource Type.";
         throw new ServiceException(ServiceErrorCode.RT_DELETE_OOB_ERROR, message);
      }
      //Check if the resource type is being used by a node definition.
      long resourceTypeId = resourceType.getId();
      NodeDefinitionDTODAI nodeDefinitionDAI = this.createNodeDefinitionDAO(context);
      int nodeDefinitionCount = nodeDefinitionDAI.getCountByResourceType(resourceTypeId);
      // Any node definition that references this resource type blocks deletion.
      if (nodeDefinitionCount > 0){
         String msg ="The resource type is being used by existing node definitions, cannot delete this resource type.";
         throw new ServiceException(ServiceErrorCode.RT_DELETE_USED_BY_NODE_DEFN_ERROR, msg);
      }

   }

   /**
    * Checks to see if the resource type can be exported.
    * @param resourceType the resource type element to be exported.
    */
   private void validateExport(ResourceType resourceType) {
      // Only resource types with an adaptor must have at least one message to be exported. An
      // AdaptorType of NONE exports even with no messages.
      if (resourceType.getAdaptorType() != AdaptorType.NONE){
         //The resource type has adaptor defined, but does not have messages. Cannot export this resource type.
         Set<Message> messages = resourceType.getMessages();
         if (messages == null || messages.isEmpty()){
            List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
            ValidationMessageAdder.getInstance().addValidationMessage(validationMessages, resourceType, ValidationMessageCode.RESOURCE_TYPE_CANNOT_EXPORT_NO_MESSAGES);
            String errMsg = "The resource type has adaptor defined, but does not have messages. Cannot export this resource type.";
            // This exception carries the validation message list, so callers can show the specific
            // failure code instead of a plain text message.
            throw new ServiceValidationException(errMsg, validationMessages );
         }
      }
   }




   /**
    * Validates the resource type object and returns a list of error messages.
    * @param resourceType provides data required to perform the validation.
    * @return list containing validation error messages.
    */
   private List<ValidationMessage> validateResourceType(ResourceType resourceType) {

      //Validate the resource type itself.
      ValidationServiceFactory factory = ValidationServiceFactory.createFactory();
      IValidationService service = factory.createValidationService();
      List<ValidationMessage> resourceTypeErrorMessages = service.validateResourceType(resourceType);

      // Validate each node definition associated with the resource type.
      IValidationService validationService = ValidationServiceFactory.createFactory().createValidationService();
      Set<NodeDefinitionDTO> nodes = resourceType.getNodes();
      List<ValidationMessage> nodeDefinitionErrorMessages = new ArrayList<ValidationMessage>();
      // Node definitions are parsed from their stored XML. The first one that fails to parse
      // aborts the whole validation with a general error, and the cause is not attached.
      for (NodeDefinitionDTO nodeDTO : nodes){

         try{
            NodeDefinition nodeDef = SemanticElementUtil.createNodeDefinition(nodeDTO.getXml());
            List<ValidationMessage> messages = validationService.validateNodeDefinition(nodeDef);
            if (!messages.isEmpty()){
               nodeDefinitionErrorMessages.addAll(messages);
            }
         }
         catch(Exception e){
            String errMsg = "Error creating Node Definition from NodeDefinitionDTO xml";
            throw new ServiceException(ServiceErrorCode.GENERAL_VALIDATION_ERROR, errMsg);
         }
      }

      //Combine error messages into one list.
      List<ValidationMessage> allMessages = new ArrayList<ValidationMessage>();
      // Resource type messages come first in the result, followed by node definition messages in
      // set iteration order.
      allMessages.addAll(resourceTypeErrorMessages);
      allMessages.addAll(nodeDefinitionErrorMessages);
      return allMessages;
   }

   private void validateMessageDeletion(Message message, ResourceType resourceType, IPersistenceContext context){
      //Check if the message belongs to an out of the box resource type.
      if (resourceType.isOutOfTheBox()){
         String errMsg = "Cannot delete a Message that belongs to an out-of-the-box Resource Type.";
         throw new ServiceException(ServiceErrorCode.RT_MESSAGE_DELETE_OOBRESTYPE_ERROR, errMsg);
      }
      //Check if the message is being used by a node definition.
      NodeDefinitionDTODAI nodeDefinitionDAI = this.createNodeDefinitionDAO(context);
      // A message still referenced by any node definition cannot be deleted.
      int nodeDefinitionCount = nodeDefinitionDAI.getCountByMessage(message.getId());
      if (nodeDefinitionCount > 0){
         String msg ="The message is being used by existing node definitions, cannot delete this message.";
         throw new ServiceException(ServiceErrorCode.RT_MESSAGE_DELETE_USED_BY_NODE_DEFN_ERROR, msg);
      }

   }


   private ResourceType findResourceType(long resourceTypeId, ResourceTypeDAI resourceTypeDAO){
      ResourceType resourceType = resourceTypeDAO.find(resourceTypeId);
      // A missing id is reported as an already-deleted resource type and not returned as null.
      // Every lookup by id in this class relies on this.
      if (resourceType == null){
         String msg = "The Resource Type has already been deleted, cannot perform operation on this Resource Type.";
         throw new ServiceException(ServiceErrorCode.WT_OPERATION_ON_DELETED_TEMPLATE, msg);
      }
      return resourceType;
   }

   private ResourceTypeDAI createResourceTypeDAO(IPersistenceContext context ){
      @SuppressWarnings("unchecked")
      Class<ResourceType> entityClass = ResourceType.class;
      DataAccessInterface<ResourceType,?> dao = this.daFactory.createDataAccessObject(entityClass,context);
      return (ResourceTypeDAI)dao;
   }

   private NodeDefinitionDTODAI createNodeDefinitionDAO(IPersistenceContext context ){
      @SuppressWarnings("unchecked")
      Class<NodeDefinitionDTO> entityClass = NodeDefinitionDTO.class;
      DataAccessInterface<NodeDefinitionDTO,?> dao = this.daFactory.createDataAccessObject(entityClass,context);
      return (NodeDefinitionDTODAI)dao;
   }

   private ConnectionTypeDAI createConnectionTypeDAO(IPersistenceContext context ){
      @SuppressWarnings("unchecked")
      Class<ConnectionType> entityClass = ConnectionType.class;
      DataAccessInterface<ConnectionType,?> dao = this.daFactory.createDataAccessObject(entityClass,context);
      return (ConnectionTypeDAI)dao;
   }


   private MessageDAI createMessageDAO(IPersistenceContext context ){
      @SuppressWarnings("unchecked")
      Class<Message> entityClass = Message.class;
      DataAccessInterface<Message,?> dao = this.daFactory.createDataAccessObject(entityClass,context);
      return (MessageDAI)dao;
   }

   private Set<Message> getMessagesForUpdate(ResourceType resourceType, ResourceType currentResourceType){
      Set<Message> messagesForUpdate = new HashSet<Message>();
      Set<Message> messages = resourceType.getMessages();
      Set<Message> currentMessages = currentResourceType.getMessages();
      // A null set on either side means no messages to match, so the empty set is returned.
      if ((messages == null) || (currentMessages == null)){
         // Returns the newly created empty Set.
         return messagesForUpdate;
      }

      for (Message message : messages){
         // Matching depends on Message equality and its hash code as defined on the Message class.
         if (currentMessages.contains(message)){
            messagesForUpdate.add(message);
         }
      }

      return messagesForUpdate;
   }


   /**
    * Generate a Message UID.  The message UID will be contained in the message object passed in.
    * Note that message sequence number will be updated in the ResourceType bean as well.
    * @param resourceType the ResourceType object in which the Message UID is being generated for.
    * @param messageForGeneration the Message object for which a Message UID is being generated for.
    */
   @Override
   public void generateMessageUID(ResourceType resourceType, Message messageForGeneration) {
      //Store all message UID(s) in a Set to check for duplicates.
      Set<String> usedUIDs = new HashSet<String>();
      // Messages that still need generation carry no usable UID yet and are left out. This
      // includes the message being generated, which createMessage adds to the clone before calling
      // here.
      for (Message message : resourceType.getMessages()){
         //Add to set only if UID has been specified.
         if (!message.isUIDGenerationRequired()){
            usedUIDs.add(message.getUid());
         }
      }

      ServiceFactory factory = ServiceFactory.createFactory();
      IMessageUIDGenerator uidGenerator = factory.createMessageUIDGenerator();

      int sequenceNumber = resourceType.getMessageSequenceNumber();
      int attemptCount = 0;

      // Retries stop at the first UID not already held by a message with a fixed UID, or after
      // MAX_UIDGEN_RETRY_COUNT attempts. The sequence number advances on every attempt, including
      // rejected ones, so from a starting value of 5 with two collisions it ends at 8.
      while (messageForGeneration.isUIDGenerationRequired()  && (attemptCount < MAX_UIDGEN_RETRY_COUNT)){
         //Generate UID based on Resource Type/Message/Sequence Number
         String uid = uidGenerator.generateMessageUID(messageForGeneration, resourceType);
         sequenceNumber++;
         // Writing the sequence back before each next attempt lets the generator, which is given
         // the resource type, see the advanced number. Without this it would be called with the
         // same input again.
         resourceType.setMessageSequenceNumber(sequenceNumber);
         attemptCount++;
         if (!usedUIDs.contains(uid)){
            messageForGeneration.setUid(uid);
            messageForGeneration.setUIDGenerationRequired(false); // Make sure that we can break this loop.
         }
      }
      // The flag is still set only when all attempts collided or the message never became
      // eligible. The caller gets an error rather than a message without a UID.
      if (messageForGeneration.isUIDGenerationRequired()){
         String msg = "Failed to generate a Message UID for the resource type.";
         throw new ServiceException(ServiceErrorCode.RT_UID_GENERATION_ERROR, msg);
      }
   }


}
