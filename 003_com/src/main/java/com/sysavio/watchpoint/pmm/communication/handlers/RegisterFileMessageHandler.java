/*
 * Registers a newly produced file on a title. handleMessage reads the title id, asset id and file
 * URI, plus optional technical metadata, from a workflow message. It loads the title for update,
 * finds the asset with that id among the title's group assets, and attaches a new DERIVED file
 * that carries the metadata as fields. When originalFilePath is given, the derived file hangs
 * under the asset's direct file whose URL equals that path; otherwise it hangs under the asset
 * itself. A supplied lookup key is first blanked on the asset's existing direct files, then the
 * title is saved through the title manager with the message's source details and an ack with
 * result SUCCESS is returned.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleActionSource;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Set;

public class RegisterFileMessageHandler implements MessageHandler {
    /**
     * These XPath-style names address custom fields; the same string is used both to find the
     * lookup key on sibling files and to write it on the new file, so the two uses must stay in
     * step.
     */
    private static final String LOOKUP_KEY_XPATH = "/Fields/CustomFields/CustomField[@name=LookupKey]/@value";
    private static final String MATERIAL_ID_XPATH = "/Fields/CustomFields/CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/Fields/CustomFields/CustomField[@name=EncodeFormat]/@value";
    /**
     * These are keys read from the incoming WorkflowMessage; the field names stored on the file
     * come from FieldName or the XPath constants instead.
     */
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
    private static final String ORIGINAL_FILE_PATH = "originalFilePath";
    private static final String TITLE_ID = "titleId";
    private static final String FILE_URI = "fileURI";
    private static final String ASSET_ID = "assetId";
    /**
     * Key and value written into the ack response on success.
     */
    private static final String RESULT = "result";
    private static final String SUCCESS = "SUCCESS";
    private static final String LOOKUP_KEY = "lookupKey";
    private static final String CHECKSUM = "checksum";
    
    /**
     * Each lookup failure below throws MessageHandlerException with code ERR-003 before tm.update
     * is reached.
     */
    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
        
        // Rejects the message at once if titleId, fileURI or assetId is missing; every other value
        // read below is optional.
        Util.validateRequired(message, TITLE_ID, FILE_URI, ASSET_ID);

        Long   titleId      = Util.getLongValue(message, TITLE_ID);
        String fileURI      = Util.getStringValueTrimmed(message, FILE_URI);
        
        Long   assetId      = Util.getLongValue(message, ASSET_ID);
        String originalFilePath  = Util.getStringValueTrimmed(message, ORIGINAL_FILE_PATH); // optional 
        
        String encodeFormat = Util.getStringValueTrimmed(message, ENCODE_FORMAT); // optional 
        String encodeProfile= Util.getStringValueTrimmed(message, ENCODE_PROFILE); // optional 
        String materialId   = Util.getStringValueTrimmed(message, MATERIAL_ID); // optional
        
        String lookupKey    = Util.getStringValueTrimmed(message, LOOKUP_KEY); // optional 
        
        String resolution   = Util.getStringValueTrimmed(message, RESOLUTION); // optional 
        String bitrate      = Util.getStringValueTrimmed(message, BITRATE); // optional 
        String aspectratio  = Util.getStringValueTrimmed(message, ASPECTRATIO); // optional 
        String duration     = Util.getStringValueTrimmed(message, DURATION); // optional 
        String fileName     = Util.getStringValueTrimmed(message, FILE_NAME); // optional 
        String mimeType     = Util.getStringValueTrimmed(message, MIME_TYPE); // optional 
        String fileSize     = Util.getStringValueTrimmed(message, FILE_SIZE); // optional 
        String width        = Util.getStringValueTrimmed(message, WIDTH); // optional 
        String height       = Util.getStringValueTrimmed(message, HEIGHT); // optional
        
        // Source details are not validated; they are passed unchanged into the TitleActionSource
        // used when the title is saved.
        String sourceComponentName = Util.getStringValueTrimmed(message, "sourceComponentName");
        String sourceEntityName = Util.getStringValueTrimmed(message, "sourceEntityName");
        String sourceId = Util.getStringValueTrimmed(message, "sourceId");
        
        String  checksum = Util.getStringValueTrimmed(message, CHECKSUM); 
        
        ServiceRegistry serviceRegistry = ServiceRegistry.getDefault();
        ITitleManager tm = serviceRegistry.lookup(ITitleManager.class);
        Title title = null;
        try {
            // Any read failure is wrapped with the cause's message, so the workflow always sees
            // ERR-003 rather than the raw exception.
            title = tm.getForUpdate(titleId);
        } catch (Exception e1) {
            String msg = "Failed to read the Title from the persistence service, error: " + e1.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e1);
        }
        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        // The title's root asset holds the assets that are searched for assetId.
        Asset group = title.getAsset();
        if (group == null) {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        Asset assetParent = null;
        
        // The assets from getAllAssets(false) are scanned in order, and the first one whose id
        // matches becomes the parent of the new file.
        for (Asset asset: group.getAllAssets(false)){
        	if(asset.getId() == assetId){
        		assetParent = asset;
        		break;
        	}
        }
        
        if(assetParent == null){
        	String msg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }
        
        //clear the lookupkey on all of the sibling files if it is connected to any of them
        if (lookupKey != null && !lookupKey.equals("")) {
            // Only the parent's direct files are checked, and a field is blanked only when its
            // typed value equals the incoming key exactly; for example, key ABC clears a sibling
            // holding ABC but not one holding abc.
            Set<File> assetFiles = assetParent.getDirectDescendantFiles();
            for (File assetFile : assetFiles) {
                Field lookupKeyField = assetFile.getFirstField(LOOKUP_KEY_XPATH);
                if (lookupKeyField != null) {
                	Object lookupKeyValue = lookupKeyField.getTypedValue();
                	if(lookupKeyValue.equals(lookupKey)){
                		lookupKeyField.setValue("");
                	}                
                }
            }
        }
        
        // The new file exists only in memory until the title is saved through tm.update below.
        File derivedFile = new File();
        derivedFile.setFileType(FileType.DERIVED);
        
        // addField skips null values, so optional metadata that was absent leaves no field at all;
        // fileURI passed validation above, so it is always offered.
        addField(derivedFile, FieldName.FILE_URL.toString(), fileURI);
        addField(derivedFile, ENCODE_FORMAT_XPATH, encodeFormat);
        addField(derivedFile, ENCODE_PROFILE_XPATH, encodeProfile);
        addField(derivedFile, MATERIAL_ID_XPATH, materialId);
        addField(derivedFile, LOOKUP_KEY_XPATH, lookupKey);
        addField(derivedFile, FieldName.RESOLUTION.toString(), resolution);
        addField(derivedFile, FieldName.BITRATE.toString(), bitrate);
        addField(derivedFile, FieldName.ASPECTRATIO.toString(), aspectratio);
        addField(derivedFile, FieldName.DURATION.toString(), duration);
        addField(derivedFile, FieldName.FILE_NAME.toString(), fileName);
        addField(derivedFile, FieldName.MIME_TYPE.toString(), mimeType);
        // When no size was sent, fileURI is treated as a local path and java.io.File.length()
        // supplies the size; length() returns 0 for a missing file, so an unreachable URI records
        // the size "0".
        if(fileSize == null || fileSize.equals("")){
        	java.io.File file = new java.io.File(fileURI);
        	fileSize = file.length()+"";
        }
        addField(derivedFile, FieldName.FILE_SIZE.toString(), fileSize);
        addField(derivedFile, FieldName.WIDTH.toString(), width);
        addField(derivedFile, FieldName.HEIGHT.toString(), height);
        addField(derivedFile, FieldName.FILE_CHECKSUM.toString(), checksum);
        
        // The match is exact string equality against each direct file's URL; if none matches, the
        // message fails after the sibling lookup keys above have already been blanked in memory.
        if(originalFilePath != null){
	        File originalFile = null;
	        Set<File> assetFiles = assetParent.getDirectDescendantFiles();
	        
	        for (File assetFile : assetFiles) {
	        	if (assetFile.getURL().equals(originalFilePath)){
	        		originalFile = assetFile;
	        		break;
	        	}
	        }
	        if (originalFile == null) {
	            String msg = "Did not find a file object for a given assetId and originalFilePath.";
	            throw new MessageHandlerException("ERR-003", msg);
	        }
	        originalFile.addChild(derivedFile);
        } else {
        	// Without originalFilePath, the derived file sits directly under the asset found by
        	// assetId.
        	assetParent.addChild(derivedFile);
        }
 
        // Saving the whole title carries the cleared lookup keys and the new file together.
        ITitleActionSource tas = new TitleActionSource(sourceComponentName, sourceEntityName, sourceId);
        tm.update(title, false, tas);
        
        // The ack reuses the request's UID and key, so the sender can pair the reply with its
        // request.
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
        response.putValue(RESULT, SUCCESS);
        return response;
    }
    
    /**
     * Adds one field named by a FieldName string or an XPath; null values and blank names are
     * skipped, but an empty-string value is still stored as a field.
     */
    private void addField(File derivedFile, String fieldNameORXPath, String value){
    	 if (value != null && fieldNameORXPath != null && !fieldNameORXPath.trim().isEmpty()) {
             Field newField = new Field(fieldNameORXPath, value);
             derivedFile.addField(newField);
         }
    }
    
}
