/*
 * Returns one metadata value from the first asset of a requested type under a title. It loads the
 * title through the registry's title manager, takes its group asset, picks the first member whose
 * asset type equals itemType, and asks that member for the fields at ttvXPath. The first field's
 * value goes into an ack reply under fieldValue, or an empty string when no field matches. A
 * missing title, group asset or member of that type ends the call with an ERR-003
 * MessageHandlerException.
 */
package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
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
 * This class handles the retrieval of specific metadata field.
 * 
 *
 */
public class GetMetadataFieldValueMessageHandler implements MessageHandler {

    private static final String FIELD_VALUE = "fieldValue";
    private static final String TTV_X_PATH = "ttvXPath";
    private static final String ITEM_TYPE = "itemType";
    private static final String TITLE_ID = "titleId";

    /**
     *
     * This method retrieves object for a given title id and gets the field from it.
     *
     * @param message
     *            that includes parameter for fetching the field from the entity
     * @return a message which indicates success or error message.
     * @throws MessageHandlerException
     */
    @Override
    @Transactional
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

        Util.validateRequired(message, TITLE_ID, TTV_X_PATH, ITEM_TYPE);
        
        Long titleId = Util.getLongValue(message, TITLE_ID);

        String ttvXPath = Util.getStringValueTrimmed(message, TTV_X_PATH);

        String itemType = Util.getStringValueTrimmed(message, ITEM_TYPE);

        ServiceRegistry registry = ServiceRegistry.getDefault();
        ITitleManager service = registry.lookup(ITitleManager.class);

        Title title = null;
        try {
            // Read failures are rewrapped as ERR-003 with the cause attached, the same code used
            // below for a null title.
            title = service.get(titleId);
        } catch (Exception e) {
            String msg = "Failed to read the Title from the persistence service, error: " + e.getMessage();
            throw new MessageHandlerException("ERR-003", msg, e);
        }

        if (title == null) {
            String msg = "Did not get a Title from the persistence service.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        Asset groupAsset = title.getAsset();
        
        if (groupAsset == null) {
            String msg = "Did not get a group object for a given title.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        List<Field> fields = null;

        Asset targetAsset = null;
        List<Asset> assets = groupAsset.getAllAssets(false);
        for (Asset asset : assets) {
           // Only the first member of the requested type is used; later members of that type are
           // never searched, even if they hold the field.
           if ( asset.getAssetType().equals(itemType)) {
              targetAsset = asset;
              break;
        	}
        }
        
        if (targetAsset == null) {
            String msg = "Did not get an item object of a given itemType.";
            throw new MessageHandlerException("ERR-003", msg);
        }

        // itemType is passed to the asset's field lookup together with the XPath.
        fields = targetAsset.getAllFieldsForXpath(itemType, ttvXPath);
        
        String value = "";
        if (fields != null && fields.size() > 0) {
            // Only the first field's raw value is returned: if two fields match, the second is
            // dropped. Unlike the file handler, getValue is read here rather than getTypedValue.
            value = fields.get(0).getValue();
        }

        // Create a message and add the field value to the message
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(),message.getKey(), WorkflowMessage.MessageType.ack);
        response.putValue(FIELD_VALUE, value);

        return response;
    }
}
