/*
 * Maps an arriving package, made of a metadata file and a comma-separated list of asset file
 * names, to a title. handleMessage checks the required keys and splits the asset list. It passes
 * everything, with the optional titleId and sourceEntityName, to IPMMService.packageArrived. The
 * returned TitleMapInfo status picks the status string on an ack response, which also carries the
 * mapped titles.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.TitleMapInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.Arrays;
import java.util.List;

public class MapPackageMessageHandler implements MessageHandler {

    private static final String TITLE_ID = "titleId";
    private static final String METADATA_PATH = "metadataFilePath";
    
    private static final String ASSET_FILE_NAMES = "assetFileNames";   
    private static final String CREATE_IF_NOT_EXIST = "createIfNotExist";
    
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";    
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    private static final String SOURCEID = "sourceId";
    
    private static final String STATUS = "status";
    private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";
    private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";
    
    private static final String MAPPED_TITLES = "mappedTitles";

    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception{
        // titleId and sourceEntityName are read below but are not required here.
        Util.validateRequired(message, METADATA_PATH, ASSET_FILE_NAMES, CREATE_IF_NOT_EXIST, SOURCE_COMPONENT_NAME ,SOURCEID);
        String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);  
        String assetFilePaths = Util.getStringValueTrimmed(message, ASSET_FILE_NAMES);
        boolean createIfNotExist = Util.getBooleanValue(message, CREATE_IF_NOT_EXIST);
        String componentName = Util.getStringValueTrimmed(message,SOURCE_COMPONENT_NAME);
        String entityName = Util.getStringValueTrimmed(message,SOURCE_ENTITY_NAME);        
        String sourceId = Util.getStringValueTrimmed(message,SOURCEID);
        Long titleId = Util.getLongValue(message, TITLE_ID);
        
        // Splitting must happen here because the service takes a List of names, not the raw
        // comma-separated string.
        List<String> assetFiles = convertCommaSepListtoList(assetFilePaths);
        
        // lookup the service from service registry
        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);

        // delegate to business service
        TitleMapInfo mapInfo = pmmService.packageArrived(metadataFilePath, assetFiles, titleId, createIfNotExist, componentName, entityName, sourceId);

        // prepare and return workflow message
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
        
        // Only TITLES_NOT_FOUND reports manual mapping. Every other status, whatever it is, is
        // reported as "Map Successful".
        if (mapInfo.getStatus() == TitleMapInfo.Status.TITLES_NOT_FOUND){
            response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);
        } else {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
        }
        response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());
        
        return response;
    }   
    
    /**
     * Splits on each comma without trimming. For example, "a.mxf, b.mxf" gives "a.mxf" and "
     * b.mxf" with a leading space, "a,,b" keeps an empty middle entry, and trailing empty entries
     * are dropped by String.split. The list from Arrays.asList is fixed-size, so adding to or
     * removing from it throws.
     */
    private List<String> convertCommaSepListtoList (String commaSepList){
        return Arrays.asList(commaSepList.split(","));
    }

}
