/*
 * Applies the file properties carried by a workflow message to one file item inside a title's
 * asset tree, then saves the title. The handler loads the title for update and finds the file by
 * its asset id among all descendant files of the title's group asset. It can free a lookup key
 * held by sibling files, then writes each supplied property through updateField, which updates an
 * existing field or adds a new one. If saving fails validation, the title is kept as a draft and a
 * validation-failure status is sent, yet the reply is an ack carrying SUCCESS either way.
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
import com.sysavio.watchpoint.pmm.util.ProgressStatusHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Handle the SetFileProperties message.
 * 
 *
 */
public class SetFilePropertiesMessageHandler implements MessageHandler {
	
    /**
     * Paths to custom fields in an asset's field tree. updateField uses the same string both to
     * find a field and as the path of a newly created one, so a field added here is found by the
     * same path later.
     */
    private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
    private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
	
    /**
     * Keys read from the incoming message. Only titleId, fileURI and fileAssetId are validated as
     * required, and the code below allows the other values to be null.
     */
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

    /**
     * Key and value placed in the ack response on every normal return, including the draft-save
     * path.
     */
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";
    private static final String CHECKSUM = "checksum";

    /**
     * Handles the given message, and returns a message representing the result.
     *
     * @param message The message to handle
     * @return The response WorkflowMessage
     * @throws Exception if there is a problem handling the message 
     */
	@Override
	@Transactional
	public WorkflowMessage handleMessage (WorkflowMessage message) throws Exception {
		
        //Required values:
        Util.validateRequired(message, TITLE_ID, FILE_URI, FILE_ASSET_ID);

        //Message-provided values:
        Long titleId = Util.getLongValue(message, TITLE_ID);
        String fileURI = Util.getStringValueTrimmed(message, FILE_URI);
        Long fileAssetId = Util.getLongValue(message, FILE_ASSET_ID);
        // These values are optional. A null one is skipped by updateField, so the stored field
        // keeps its old value, while an empty string overwrites it with an empty value.
        String encodeFormat = Util.getStringValueTrimmed(message, ENCODE_FORMAT);
        String encodeProfile = Util.getStringValueTrimmed(message, ENCODE_PROFILE);
        String materialId = Util.getStringValueTrimmed(message, MATERIAL_ID);        
        String resolution = Util.getStringValueTrimmed(message, RESOLUTION);        
        String bitrate = Util.getStringValueTrimmed(message, BITRATE);        
        String aspectratio = Util.getStringValueTrimmed(message, ASPECTRATIO);        
        String duration = Util.getStringValueTrimmed(message, DURATION);        
        String fileName = Util.getStringValueTrimmed(message, FILE_NAME);        
        String mimeType = Util.getStringValueTrimmed(message, MIME_TYPE);        
        String fileSize = Util.getStringValueTrimmed(message, FILE_SIZE);        
        String width = Util.getStringValueTrimmed(message, WIDTH);        
        String height = Util.getStringValueTrimmed(message, HEIGHT);        
        String lookupKey = Util.getStringValueTrimmed(message, LOOKUP_KEY);  
        String checksum = Util.getStringValueTrimmed(message, CHECKSUM);
        // Source identifiers are not validated here; they are only passed on to the title update
        // and status calls.
        String sourceComponentName = Util.getStringValueTrimmed(message, "sourceComponentName");
        String sourceEntityName = Util.getStringValueTrimmed(message, "sourceEntityName");
        String sourceId = Util.getStringValueTrimmed(message, "sourceId");
        
        //Lookup services:
        ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        // The title service is looked up from the default registry on each message.
        ITitleService titleService = serviceRegistry.lookup(ITitleService.class);
        
        // get Title from PMM storage by titleId
        Title title = null;
        try {
        	// The title is read for update because it is changed and saved later in this method.
        	// Any read failure is wrapped as ERR-003, keeping the cause.
        	title = titleService.getTitleForUpdate(titleId);
        } catch (Exception e ) {
        	String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException ("ERR-003", msg, e);
        } 

        // A missing title, group asset or target file is reported with the same ERR-003 code,
        // before any field is changed.
        if ( title == null ) {
        	String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException ("ERR-003", msg);            
        }

        //Get here a group asset. Find an item asset inside, based on the fileAssetId:
        Asset groupAsset = title.getAsset();
        if ( groupAsset == null ) {
        	String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException ("ERR-003", msg);            
        }
        
        Asset targetAsset = null;
        // Searches files at every depth under the group asset and stops at the first one whose id
        // matches fileAssetId.
        for ( File f: groupAsset.getAllDescendantFiles() ) {
        	if ( f.getId() == fileAssetId) {
        		targetAsset = f;
        		break;
        	}
        }
        
        if ( targetAsset == null ) {
        	String msg = "Did not get an item object for a given fileAssetId.";
            throw new MessageHandlerException ("ERR-003", msg);            
        }

        // There is an option for a PMM to signal that a particular lookupKey got changed now.
        // Therefore we need to clear this key for the previous File that might use it.
        // If lookupKey is not empty:
        if ( lookupKey != null && !lookupKey.equals("") ) {

        	//Then traverse through all sibling files and clear the lookup_key, if needed
        	Asset parentAsset = groupAsset.getAssetsParent(targetAsset);
        	// Only direct file children of the target's parent are checked, so files elsewhere in
        	// the tree keep the key. The target itself is among them and may be blanked here, then
        	// set again below. Example: siblings A and B hold keys K1 and K2, and the message sets
        	// lookupKey K2 on A; B's key becomes empty and A's becomes K2.
        	for ( File f: parentAsset.getDirectDescendantFiles() ) {
        		Field f2 = f.getFirstField(LOOKUP_KEY_XPATH);
        		if ( f2 != null &&
        			 f2.getTypedValue().equals(lookupKey) ) {
        			//signal to clear lookup_key
        			f2.setValue("");
        		}
        	}
        	
        }
        
        //Update URI:
        updateField(targetAsset, FieldName.FILE_URL.toString(), fileURI);
        //Update EncodeFormat:
        updateField(targetAsset, ENCODE_FORMAT_XPATH, encodeFormat);
        //Update EncodeProfile:
        updateField(targetAsset, ENCODE_PROFILE_XPATH, encodeProfile);
        //Update MaterialId:
        updateField(targetAsset, MATERIAL_ID_XPATH, materialId);
        //Update lookupKey:
        updateField(targetAsset, LOOKUP_KEY_XPATH, lookupKey);
        
        // The FieldName constants' string forms serve as field paths, in the same way as the
        // custom-field paths above.
        updateField(targetAsset, FieldName.RESOLUTION.toString(), resolution);
        updateField(targetAsset, FieldName.BITRATE.toString(), bitrate);
        updateField(targetAsset, FieldName.ASPECTRATIO.toString(), aspectratio);
        updateField(targetAsset, FieldName.DURATION.toString(), duration);
        updateField(targetAsset, FieldName.FILE_NAME.toString(), fileName);
        updateField(targetAsset, FieldName.MIME_TYPE.toString(), mimeType );

        // With no size in the message, fileURI is treated as a local file path and its length is
        // used. java.io.File.length returns 0 for a path that does not exist, so such a value
        // gives "0". Example: a 2048-byte file at that path gives "2048".
        if ( fileSize == null || fileSize.equals("") ) {
        	fileSize = (new java.io.File(fileURI)).length() + "";
        }
        updateField(targetAsset, FieldName.FILE_SIZE.toString(), fileSize);	
        updateField(targetAsset, FieldName.WIDTH.toString(), width);
        updateField(targetAsset, FieldName.HEIGHT.toString(), height);
        
        updateField(targetAsset, FieldName.FILE_CHECKSUM.toString(), checksum);
        
		// save title
        try {
            // A TitleValidationException here does not fail the message; the catch block below
            // handles it instead.
            titleService.update(title, sourceComponentName,sourceEntityName, sourceId);
        } catch (TitleValidationException tve) {
        	 // title will be still saved as Draft
    		titleService.validate(title, true);
        	// validate(title, true) runs before saveAsDraft, and the exception is not rethrown, so
        	// the response below still reports SUCCESS.
        	titleService.saveAsDraft(title);
        	
			// and a validation failure status is sent
			ITitleStatusService statusService = new TitleStatusService();
			// The status carries the validation message and the same source identifiers that were
			// given to update.
			statusService.sendStatus(title, ProgressStatusHelper.VALIDATION_FAILURE, tve.getMessage(), false,sourceComponentName,sourceEntityName, sourceId);
        }

        //Message response ==========================
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack reuses the UID and key of the incoming message.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        //Success:
        response.putValue(RESULT, SUCCESS);
        return response;
	}
	
	/**
	 * Sets the first field matching the path, or adds a new Field with that path when none exists.
	 * A null value changes nothing. An empty string is written as is, which is how the target's
	 * lookup key ends up empty when the message sends an empty lookupKey.
	 */
	private void updateField (Asset asset, String ttvXPath, String value ) {
        if ( value != null ) {
        	Field f = asset.getFirstField(ttvXPath);
        	if ( f != null ) {
            	f.setValue(value);
        	}
        	else {
            	f = new com.sysavio.metadatamanager.model.Field(ttvXPath, value);
            	asset.addField(f);
        	}
        }
	}

}
