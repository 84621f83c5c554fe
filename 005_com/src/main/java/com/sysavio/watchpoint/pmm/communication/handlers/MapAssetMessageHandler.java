/*
 * Maps an arriving asset to a title. The asset path and filter value are required, while titleId,
 * assetId and the source fields are read as optional. All of these are passed to
 * IPMMService.assetArrived. The returned AssetMapInfo status is turned into fixed status and
 * message strings on an ack response, and that response also carries the mapped titles.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.AssetMapInfo;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

public class MapAssetMessageHandler implements MessageHandler {

    private static final String ASSET_PATH = "assetPath";    
    private static final String ASSET_MAP_FILTER_VALUE = "filterValue";
    
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";   
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    private static final String SOURCEID = "sourceId";
    
    private static final String STATUS = "status";
    private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";
    private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";   
    private static final String MESSAGE = "message";
    
    private static final String FAILURE_MESSAGE_NO_MATCH = "No matching titles found";    
    private static final String FAILURE_MESSAGE_MULTIPLE_MATCHES = "Multiple matching titles found";    
    
    private static final String MAPPED_TITLES = "mappedTitles";
    private static final String EMPTY_STRING = "";
    
    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) throws PMMException, TitleValidationException {
        Util.validateRequired(message, ASSET_PATH, ASSET_MAP_FILTER_VALUE);
        String assetPath = Util.getStringValueTrimmed(message, ASSET_PATH);            
        String filterValue = Util.getStringValueTrimmed(message, ASSET_MAP_FILTER_VALUE);
        
        // titleId and assetId are not validated as required, so whatever Util.getLongValue yields
        // is passed straight to the service.
        Long titleId = Util.getLongValue(message, "titleId");
        Long assetId = Util.getLongValue(message, "assetId");
        
        String componentName = Util.getStringValueTrimmed(message,SOURCE_COMPONENT_NAME);
        String entityName = Util.getStringValueTrimmed(message,SOURCE_ENTITY_NAME);   
        String sourceId = Util.getStringValueTrimmed(message,SOURCEID);

        
        // lookup the service from service registry
        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);

        // delegate to business service
        AssetMapInfo mapInfo = pmmService.assetArrived(assetPath, filterValue, titleId, assetId, componentName,entityName,sourceId);

        // prepare and return workflow message
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
        
        // Only MATCHED_TITLE_UPDATED counts as mapped, and any other status leads to manual
        // mapping.
        if (mapInfo.getStatus() == AssetMapInfo.Status.MATCHED_TITLE_UPDATED){
            response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
            // The message key is set in both branches, here to an empty string, so the response
            // carries it either way.
            response.putValue(MESSAGE,EMPTY_STRING);   
        } else {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);
            // NO_MATCH gives "No matching titles found", and every other unmatched status gets the
            // multiple-matches text.
            String failureMessage = (mapInfo.getStatus() == AssetMapInfo.Status.NO_MATCH)?FAILURE_MESSAGE_NO_MATCH:FAILURE_MESSAGE_MULTIPLE_MATCHES;
            response.putValue(MESSAGE, failureMessage);
        }
        // The mapped titles are attached whether or not the mapping succeeded.
        response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());
        
        return response;
    }

}
