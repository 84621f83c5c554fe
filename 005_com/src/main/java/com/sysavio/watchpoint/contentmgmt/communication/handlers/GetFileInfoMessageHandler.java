/*
 * Answers a workflow request for one media file's technical details. It loads a title through the
 * registry's title manager, takes the title's group asset, finds the member asset whose id matches
 * assetId, and then picks the first direct file whose LookupKey custom field equals the trimmed
 * lookupKey. That file's properties and three custom fields are copied into an ack reply under the
 * outgoing keys, with result SUCCESS; if no file matches, the reply carries only result FAILED. A
 * missing title, group asset or member asset instead ends the call with an ERR-003
 * MessageHandlerException.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

/**
 * 
 * This class handles the retrieval of the file information of an asset.
 * 
 *
 */
public class GetFileInfoMessageHandler implements MessageHandler {

       // incoming
       private static final String TITLE_ID = "titleId";
       private static final String ASSET_ID = "assetId";
       private static final String LOOKUP_KEY = "lookupKey";
       // outgoing
       private static final String FILE_URI = "fileUri";
       private static final String FILE_NAME = "fileName";
       private static final String FILE_SIZE = "fileSize";
       private static final String MIME_TYPE = "mimeType";
       private static final String RESOLUTION = "resolution";
       private static final String DURATION = "duration";
	   private static final String BITRATE = "bitrate";
	   private static final String CHECKSUM = "checksum";
	   private static final String ASPECTRATIO = "aspectratio";
	   private static final String WIDTH = "width";
	   private static final String HEIGHT = "height";
       private static final String ENCODE_FORMAT = "encodeFormat";
       private static final String ENCODE_PROFILE = "encodeProfile";
       private static final String MATERIAL_ID = "materialId";
       private static final String RESULT = "result";
       
       /**
        * Each XPath selects the value attribute of the named entry under tns:CustomFields; a file
        * is read through getFirstField, so only the first matching field counts.
        */
       private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
       private static final String MATERIAL_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value";
       private static final String ENCODE_PROFILE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value";
       private static final String ENCODE_FORMAT_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value";

    /**
     *
     * This method retrieves the asset of a given title and returns the information of its file
     * that matches the given lookup key.
     *
     * @param message
     *            that includes parameter for fetching the file from the entity
     * @return a message which indicates success or error message.
     * @throws MessageHandlerException
     */
    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

        // The three incoming keys are checked before any lookup runs, even though assetId and
        // lookupKey are only read further down.
        Util.validateRequired(message, TITLE_ID, ASSET_ID, LOOKUP_KEY);
        
        Long titleId = Util.getLongValue(message, TITLE_ID);

        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);

        Title title = null;
        try {
            // Any exception from the title manager is rewrapped as ERR-003 with the cause
            // attached, the same code used below when the title comes back null.
            title = service.get(titleId);
        } catch (Exception e) {
            String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        }

        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Long assetId = Util.getLongValue(message, ASSET_ID);

        Asset groupAsset = title.getAsset();
        
        if (groupAsset == null) {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Asset targetAsset = null;
        // getAllAssets(false) lists the group's members; the loop keeps the first whose id matches
        // assetId and stops there, so any later member with the same id is ignored.
        List<Asset> assets = groupAsset.getAllAssets(false);
        for (Asset asset : assets) {
           if (asset.getId() == assetId) {
              targetAsset = asset;
              break;
           }
        }
        
        if (targetAsset == null) {
            String msg = "Did not get an item object for a given assetId.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        
        // Get the file for this asset that matches the given look up key (could be more than 1 file per segment)
        String lookUpKey = Util.getStringValueTrimmed(message, LOOKUP_KEY);
        
        File targetFile = null;

        // A null file list is handled like an empty one: no file matches, and the reply reports
        // FAILED rather than throwing.
        List<File> files  = targetAsset.getDirectDescendantFiles();
        if (files != null) {
           for(File file : files ) {
              // We have a custom field LookupKey on the file that identifies it

              if ( file.getFirstField(LOOKUP_KEY_XPATH) != null &&
                   file.getFirstField(LOOKUP_KEY_XPATH).getTypedValue().equals(lookUpKey )) {
                 // The first file whose LookupKey value equals the trimmed request value wins;
                 // files without that field are skipped, and the match uses equals, so it is
                 // exact.
                 targetFile = file;                 
                 break;
              }
           }
        }

        // The reply reuses the request's UID and key and is an ack whether or not a file was
        // found; the outcome travels in the result entry instead.
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(),message.getKey(), WorkflowMessage.MessageType.ack);

        // Initialize results
        String result = "";

        if ( targetFile != null ) {
           result = "SUCCESS";
           
           // Nullable string properties become empty strings so these keys always get a value;
           // fileSize is passed through exactly as returned.
           String fileUri = (targetFile.getURL() != null ) ? targetFile.getURL() : ""; 
           String fileName = ( targetFile.getName() != null) ? targetFile.getName() : ""; 
           String fileSize = targetFile.getSize(); 
           String mimeType = ( targetFile.getMIMEType() != null) ? targetFile.getMIMEType() : ""; 
           String resolution = ( targetFile.getResolution() != null) ? targetFile.getResolution() : ""; 
           String duration = ( targetFile.getDuration() != null) ? targetFile.getDuration() : ""; 
		   String bitrate = ( targetFile.getBitrate() != null) ? targetFile.getBitrate() : ""; 
		   String aspectratio = (targetFile.getAspectratio() != null ) ? targetFile.getAspectratio() : "";  
		   // Width and height are turned into strings by concatenation, so a width of 1920 is sent
		   // as "1920".
		   String width = targetFile.getWidth() + ""; 
		   String height = targetFile.getHeight() + ""; 
		   
           // These three come from custom fields; getFieldValue yields null when the file lacks
           // the field, and that null is put into the reply as is.
           String encodeFormat = (String) getFieldValue(targetFile, ENCODE_FORMAT_XPATH);
           String encodeProfile = (String) getFieldValue(targetFile, ENCODE_PROFILE_XPATH);
           String materialId = (String) getFieldValue(targetFile, MATERIAL_ID_XPATH);

           String checksum = ( targetFile.getChecksum() != null) ? targetFile.getChecksum() : ""; 

           response.putValue(FILE_URI, fileUri);
           response.putValue(FILE_NAME, fileName);
           response.putValue(FILE_SIZE, fileSize);
           response.putValue(MIME_TYPE, mimeType);
           response.putValue(RESOLUTION, resolution);
           response.putValue(DURATION, duration);
           response.putValue(BITRATE, bitrate);
           response.putValue(ASPECTRATIO, aspectratio);
           response.putValue(WIDTH, width);
           response.putValue(HEIGHT, height);
           response.putValue(ENCODE_FORMAT, encodeFormat);
           response.putValue(ENCODE_PROFILE, encodeProfile);
           response.putValue(MATERIAL_ID, materialId);
           response.putValue(CHECKSUM, checksum);
           
        } else {
           // A missing file is not treated as an error here: only the result key is set, and none
           // of the file keys are added.
           result = "FAILED";
        }

        response.putValue(RESULT, result);

        return response;
    }
    
    /**
     * Returns the typed value of the first field found at the given XPath, or null when the file
     * has no such field.
     */
    private Object getFieldValue(File file, String xpath) {
       Field field = file.getFirstField(xpath);
      Object typedValue = null;
      if (field != null) {
         typedValue = field.getTypedValue();
      }
      return typedValue;
    }
}
