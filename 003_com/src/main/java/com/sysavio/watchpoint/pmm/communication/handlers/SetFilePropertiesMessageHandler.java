/*
 * Updates the metadata of an existing file on a title. handleMessage reads the title id, file URI
 * and file asset id, plus optional metadata, from a workflow message and loads the title for
 * update through the title service. It then finds the file with that id among the files returned
 * by the root asset's getAllDescendantFiles. A supplied lookup key is blanked on the direct files
 * of that file's parent asset, and each supplied value then overwrites or creates a field on the
 * target file. The title is saved with the message's source details; if that save raises
 * TitleValidationException, the title is validated, stored as a draft and a VALIDATION FAILED
 * status is sent, and in both cases an ack with result SUCCESS is returned.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.core.ITitleStatusService;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleService;
import com.sysavio.watchpoint.pmm.title.TitleStatusService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Set;

public class SetFilePropertiesMessageHandler implements MessageHandler {
    
    /**
     * These XPath-style custom-field names are used both for matching sibling lookup keys and for
     * writing fields, so they must stay identical to each other and to the names used wherever
     * these fields are read.
     */
    private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
    private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    private static final String LOOKUP_KEY = "lookupKey";
    private static final String HEIGHT = "height";
    private static final String WIDTH = "width";
    private static final String FILE_SIZE = "fileSize";
    private static final String MIME_TYPE = "mimeType";
    private static final String FILE_NAME = "fileName";
    private static final String DURATION = "duration";
    private static final String ASPECTRATIO = "aspectratio";
    private static final String BITRATE = "bitrate";
    private static final String RESOLUTION = "resolution";
    private static final String MATERIAL_ID = "materialId";
    private static final String ENCODE_PROFILE = "encodeProfile";
    private static final String ENCODE_FORMAT = "encodeFormat";
    private static final String TITLE_ID = "titleId";
    private static final String FILE_URI = "fileURI";
    private static final String FILE_ASSET_ID = "fileAssetId";
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";
    private static final String CHECKSUM = "checksum";
    
    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
    	// Only titleId, fileURI and fileAssetId are required; fileAssetId identifies the file to
    	// change, not its parent asset.
    	Util.validateRequired(message, TITLE_ID, FILE_URI, FILE_ASSET_ID);
        Long   titleId      			= Util.getLongValue(message, TITLE_ID);
        String fileURI      			= Util.getStringValueTrimmed(message, FILE_URI); 
        Long   fileAssetId     			= Util.getLongValue(message, FILE_ASSET_ID);
        String encodeFormat 			= Util.getStringValueTrimmed(message, ENCODE_FORMAT);  
        String encodeProfile			= Util.getStringValueTrimmed(message, ENCODE_PROFILE); 
        String materialId   			= Util.getStringValueTrimmed(message, MATERIAL_ID); 
        String resolution   			= Util.getStringValueTrimmed(message, RESOLUTION); 
        String bitrate      			= Util.getStringValueTrimmed(message, BITRATE); 
        String aspectratio  			= Util.getStringValueTrimmed(message, ASPECTRATIO); 
        String duration     			= Util.getStringValueTrimmed(message, DURATION); 
        String fileName     			= Util.getStringValueTrimmed(message, FILE_NAME); 
        String mimeType     			= Util.getStringValueTrimmed(message, MIME_TYPE); 
        String fileSize     			= Util.getStringValueTrimmed(message, FILE_SIZE); 
        String width        			= Util.getStringValueTrimmed(message, WIDTH); 
        String height       			= Util.getStringValueTrimmed(message, HEIGHT); 
        String lookupKey    			= Util.getStringValueTrimmed(message, LOOKUP_KEY);
        String  checksum 				= Util.getStringValueTrimmed(message, CHECKSUM);
        // Source details are optional and go straight into the title update and any status
        // message.
        String sourceComponentName 		= Util.getStringValueTrimmed(message, "sourceComponentName");
        String sourceEntityName 		= Util.getStringValueTrimmed(message, "sourceEntityName");
        String sourceId 				= Util.getStringValueTrimmed(message, "sourceId");
        
        ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        ITitleService ts = serviceRegistry.lookup(ITitleService.class);
        Title title = null;
        try {
            // A failed read is rethrown as ERR-003, with the cause's message appended.
            title = ts.getTitleForUpdate(titleId);
        } catch (Exception e1) {
            String msg = "Failed to read the Title from the persistence service, error: " + e1.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e1);
        }
        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        Asset group = title.getAsset();
        if (group == null) {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }
  
        File targetFile = null;
        // The first file in getAllDescendantFiles whose id matches becomes the target; if none
        // matches, the handler fails with ERR-003.
        Set<File> files = group.getAllDescendantFiles();
        for (File file:files){
        	if(file.getId() == fileAssetId){
        		targetFile = file;
        		break;
        	}
        }
        
        if(targetFile == null){
        	String msg = "Did not get an item object for a given fileAssetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        
        //clear the lookupkey on all of the sibling files if it is connected to any of them
        if (lookupKey != null && !lookupKey.equals("")) {
        	// If the target is among its parent's direct files, its own key is blanked here too
        	// and then written back by updateField below, so the target ends up as the only direct
        	// file of that parent holding the key.
        	Asset parent = group.getAssetsParent(targetFile);
        	files = parent.getDirectDescendantFiles();
            for (File assetFile : files) {
               Field lookupKeyField = assetFile.getFirstField(LOOKUP_KEY_XPATH);
               if (lookupKeyField != null) {
                   	Object lookupKeyValue = lookupKeyField.getTypedValue();
                   	if(lookupKeyValue.equals(lookupKey)){
                   		lookupKeyField.setValue("");
                   	}                
               }
            }
        }  
        
        // updateField ignores null values, so keys absent from the message leave the file's
        // existing fields untouched, while an empty string does overwrite them.
        updateField(targetFile, FieldName.FILE_URL.toString(), fileURI);
        updateField(targetFile, ENCODE_FORMAT_XPATH, encodeFormat);
        updateField(targetFile, ENCODE_PROFILE_XPATH, encodeProfile);
        updateField(targetFile, MATERIAL_ID_XPATH, materialId);
        updateField(targetFile, LOOKUP_KEY_XPATH, lookupKey);
        updateField(targetFile, FieldName.RESOLUTION.toString(), resolution);
        updateField(targetFile, FieldName.BITRATE.toString(), bitrate);
        updateField(targetFile, FieldName.ASPECTRATIO.toString(), aspectratio);
        updateField(targetFile, FieldName.DURATION.toString(), duration);
        updateField(targetFile, FieldName.FILE_NAME.toString(), fileName);
        updateField(targetFile, FieldName.MIME_TYPE.toString(), mimeType);
        
        // An absent or empty fileSize is replaced with the length of fileURI read as a local path,
        // so the stored size is overwritten even when the message did not mention size; a missing
        // file gives "0".
        if(fileSize == null || fileSize.equals("")){
        	java.io.File file = new java.io.File(fileURI);
        	fileSize = file.length()+"";
        }
        updateField(targetFile, FieldName.FILE_SIZE.toString(), fileSize);
        updateField(targetFile, FieldName.WIDTH.toString(), width);
        updateField(targetFile, FieldName.HEIGHT.toString(), height);
        updateField(targetFile, FieldName.FILE_CHECKSUM.toString(), checksum);
        
        // Unlike the register handler, this update receives the source details as three separate
        // strings.
        try {
        	ts.update(title, sourceComponentName, sourceEntityName, sourceId);
		} catch (TitleValidationException e) {
			// On a validation failure the changes are kept by saving the title as a draft after
			// validate(title, true), instead of being discarded.
			ts.validate(title, true);
			ts.saveAsDraft(title);
			
			// The caller still receives SUCCESS below; only this status message reports the
			// validation failure and carries the exception text.
			ITitleStatusService statusService = new TitleStatusService();
			statusService.sendStatus(title, "VALIDATION FAILED", e.getMessage(), false, sourceComponentName, sourceEntityName, sourceId);
		}

        // The ack echoes the request's UID and key.
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
        response.putValue(RESULT, SUCCESS);
        return response;
    }
    
    /**
     * Writes the value into the first field found under the name or XPath, or adds a new field
     * when none exists. A null value changes nothing, and the name is not checked for blank.
     */
    private void updateField(Asset asset, String ttvXPath, String value){
    	
    	 if (value != null) {
    		 Field exitsingField = asset.getFirstField(ttvXPath);
    		 if(exitsingField != null){
    			 exitsingField.setValue(value);
    		 } else {
    			 Field newField = new Field(ttvXPath, value);
    			 asset.addField(newField);
    		 }
         }
    }
}
