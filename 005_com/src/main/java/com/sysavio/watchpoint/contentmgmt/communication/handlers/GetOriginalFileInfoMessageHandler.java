/*
 * Answers a request for the original media file of one asset inside a title. The handler loads the
 * title by id and walks the title's group asset to the asset whose id matches the message. It then
 * picks the first child file flagged as original. That file's properties, plus four custom fields
 * read by XPath, are copied into an ack message that reuses the request's UID and key. Every
 * lookup failure along the way raises a MessageHandlerException with code ERR-003, so the caller
 * never gets a partial answer.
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
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

public class GetOriginalFileInfoMessageHandler
implements MessageHandler
{
	/**
	 * Keys of the values written into the ack message; TITLE_ID and ASSET_ID are instead the keys
	 * read from the request.
	 */
	private static final String MATERIAL_ID = "materialId";
	private static final String ENCODE_PROFILE = "encodeProfile";
	private static final String ENCODE_FORMAT = "encodeFormat";
	private static final String HEIGHT = "height";
	private static final String WIDTH = "width";
	private static final String ASPECTRATIO = "aspectratio";
	private static final String BITRATE = "bitrate";
	private static final String LOOKUP_KEY = "lookupKey";
	private static final String DURATION = "duration";
	private static final String RESOLUTION = "resolution";
	private static final String MIME_TYPE = "mimeType";
	private static final String FILE_SIZE = "fileSize";
	private static final String FILE_NAME = "fileName";
	private static final String FILE_URI = "fileUri";
	private static final String TITLE_ID = "titleId";
	private static final String ASSET_ID = "assetId";
    private static final String CHECKSUM = "checksum";
	/**
	 * XPath expressions that select the value attribute of one named custom field in the file's
	 * metadata; each is passed to getFieldValue, which yields null when no field matches.
	 */
	private static final String LOOKUP_KEY_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=LookupKey]/@value";
    private static final String MATERIAL_ID_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=MaterialId]/@value";
    private static final String ENCODE_PROFILE_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeProfile]/@value";
    private static final String ENCODE_FORMAT_XPATH = "/tns:Fields/tns:CustomFields/tns:CustomField[@name=EncodeFormat]/@value";


    /* (non-Javadoc)
	 * @see com.sysavio.watchpoint.communication.config.MessageHandler#handleMessage(com.sysavio.workflow.message.WorkflowMessage)
	 */
    @Override
    @Transactional
	public WorkflowMessage handleMessage(WorkflowMessage srcMessage)
            throws Exception
    {
        //Validate incoming message
        Util.validateRequired(srcMessage, TITLE_ID, ASSET_ID);
        Long     titleId          = Util.getLongValue(srcMessage, TITLE_ID);
        
        // Get entity service
        ServiceRegistry registry      = ServiceRegistry.getDefault();       
        // The title manager is resolved from the default registry on every call rather than held
        // in a field.
        ITitleManager   service       = registry.lookup(ITitleManager.class);
        
		Title title = null;
		try 
		{
			title = service.get(titleId);
		}
		catch(Exception e)
		{
			// A persistence error is wrapped with the same ERR-003 code as the not-found cases
			// below, keeping the original exception as the cause.
			String message = "Failed to read the Title from the persistence service, error: " + e.getMessage();
			throw new MessageHandlerException("ERR-003", message, e);			
		}
		
		// A null title is treated as a failure, not as an empty answer.
		if (title == null)
		{
			String message = "Did not get a Title from the persistence service.";
			throw new MessageHandlerException("ERR-003", message);
		}
		
		/*
		 * Find the asset
		 */
        Long     assetId          = Util.getLongValue(srcMessage, ASSET_ID);
		// The title's group asset is the root from which the requested asset is searched.
		Asset groupAsset = title.getAsset();
		if (groupAsset == null)
		{
			String message = "Did not get a group object for a given title.";
			throw new MessageHandlerException("ERR-003", message);
		}

		Asset targetAsset = null;
	    // Linear search over the group's assets, with false passed to getAllAssets; the first
	    // asset whose id equals the requested one is used.
	    for (Asset item : groupAsset.getAllAssets(false))
	    {
	        if ((item.getId() == assetId.longValue())){
	        	targetAsset = item;
	        	break;
	        }
	    }
	    
		if (targetAsset == null)
		{
			String message = "Did not get an item object for a given assetId.";
			throw new MessageHandlerException("ERR-003", message);
		}
		
		/*
		 * Find the original file
		 */
		
	    File originalFile = null;
		// Child files are scanned in list order and only the first one marked original is taken; a
		// null list is handled like an empty one and leads to the error below.
		List<File> files = targetAsset.getChildrenOfType(File.class);
	    if (files != null)
	    {
	    	for (File tmpFile:files)
	    	{
	    		if (tmpFile.isOriginal())
	    		{
	    			originalFile = tmpFile;
	    			break;
	    		}
	    	}
	    }
	    
		if (originalFile == null)
		{
			String message = "Could not find an original file associated with the given assetId.";
			throw new MessageHandlerException("ERR-003", message);
		}

        IMessageUID     uid      = srcMessage.getMessageUID();
        IMessageKey     key      = srcMessage.getKey();

        // The ack echoes the request's UID and key so the sender can pair it with its request.
        WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
        
        
        // Null text properties become empty strings, so each of these keys is always present in
        // the response; the file size is copied exactly as returned.
        String fileUri     = originalFile.getURL() != null ? originalFile.getURL() : "";
        String fileName    = originalFile.getName() != null ? originalFile.getName() : "";
        String fileSize    = originalFile.getSize();
        String mimeType    = originalFile.getMIMEType() != null ? originalFile.getMIMEType() : "";
        String resolution  = originalFile.getResolution() != null ? originalFile.getResolution() : "";
        String duration    = originalFile.getDuration() != null ? originalFile.getDuration() : "";
        String bitrate     = originalFile.getBitrate() != null ? originalFile.getBitrate() : "";
        String aspectratio = originalFile.getAspectratio() != null ? originalFile.getAspectratio() : "";
        String checksum = originalFile.getChecksum() != null ? originalFile.getChecksum() : "";
        // Width and height are turned into text by string concatenation, so a width of 1920
        // becomes "1920".
        String width       = originalFile.getWidth() + "";
        String height      = originalFile.getHeight() + "";
        

        // Custom fields go through getFieldValue and, unlike the properties above, are passed on
        // as null when the field is absent.
        String encodeFormat = (String)getFieldValue(originalFile, ENCODE_FORMAT_XPATH);
        
        String encodeProfile = (String)getFieldValue(originalFile, ENCODE_PROFILE_XPATH);
        
        String materialId = (String)getFieldValue(originalFile, MATERIAL_ID_XPATH);
        
        String lookupKey = (String)getFieldValue(originalFile, LOOKUP_KEY_XPATH);
               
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
        response.putValue(LOOKUP_KEY, lookupKey);
        response.putValue(CHECKSUM, checksum);
        
        return response;
    }
    
    /**
     * Returns the typed value of the first field that matches the XPath, or null when none
     * matches; the callers cast the result to String.
     */
    private Object getFieldValue(File file, String xpath)
    {
    	Field field = file.getFirstField(xpath);
    	if (field != null)
    	{
    		return field.getTypedValue();
    	}
    	else 
    	{
    		return null;
    	}
    }
}
