/*
 * Handles a workflow message announcing that a metadata file has arrived, and answers it with an
 * ack that reports how the metadata was mapped to titles. The handler validates the message, reads
 * trimmed values from it and passes them to the PMM service's metadataArrived call. It then turns
 * the returned MetadataMapInfo into a response that carries a status text and the mapped titles.
 * For a duplicate-assets result, the response also carries asset id and asset name lists, cut out
 * of a single delimited string.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.MetadataMapInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

public class MapMetadataMessageHandler implements MessageHandler {
    private static final String DUPLICATE_ASSETS = "duplicateAssets";
    private static final String DUPLICATE_ASSET_IDS = "duplicateAssetIds";

    private static final String METADATA_PATH = "metadataPath";
    private static final String CREATE_IF_NOT_EXIST = "createIfNotExist";
    private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
    private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
    private static final String SOURCEID = "sourceId";
    private static final String STATUS = "status";
    private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";
    private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";
    private static final String MAP_RESPONSE_STATUS_DUPLICATE_ASSETS = "Manual Asset Mapping Required";
    private static final String MAPPED_TITLES = "mappedTitles";


    @Override
    public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

        // sourceEntityName is read below but is not in this required list, so the message may omit
        // it.
        Util.validateRequired(message, METADATA_PATH, CREATE_IF_NOT_EXIST, SOURCE_COMPONENT_NAME, SOURCEID);

        String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);
        boolean createIfNotExist = Util.getBooleanValue(message, CREATE_IF_NOT_EXIST);
        String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
        String entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
        String sourceId = Util.getStringValueTrimmed(message, SOURCEID);

        IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);
        // The second argument is always passed as null. The remaining arguments are the values
        // read above, in the order the service call takes them.
        MetadataMapInfo mapInfo = pmmService.metadataArrived(metadataFilePath, null, createIfNotExist, componentName, entityName, sourceId);

        // The ack reuses the incoming message's UID and key, so the reply is paired with the
        // request.
        WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);

        // TITLES_NOT_FOUND and DUPLICATE_ASSETS_FOUND each get their own status text. Every other
        // status is reported as a successful map.
        if (mapInfo.getStatus() == MetadataMapInfo.Status.TITLES_NOT_FOUND) {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);
        }
        else if (mapInfo.getStatus() == MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND) {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_DUPLICATE_ASSETS);
            // expected layout: ...|<asset ids>|<asset names>]
            String duplicateAssets = mapInfo.getDuplicateAssets();
            // Ids lie between the first and last "|", and names lie between the last "|" and the
            // last "]". For example, "x|12,34|A,B]" gives ids "12,34" and names "A,B".
            int firstBarIndex = duplicateAssets.indexOf("|");
            if (firstBarIndex != -1)
            {
                int lastBarIndex = duplicateAssets.lastIndexOf("|");
                if (lastBarIndex != -1)
                {
                    String assetIdsList = duplicateAssets.substring(firstBarIndex + 1, lastBarIndex);
                    response.putValue(DUPLICATE_ASSET_IDS, assetIdsList);

                    int bracketIndex = duplicateAssets.lastIndexOf("]");
                    // Without a closing "]" only the id list is returned, and the name list is
                    // left out.
                    if (bracketIndex != -1) {
                        String assetNameList = duplicateAssets.substring(lastBarIndex + 1, bracketIndex);
                        response.putValue(DUPLICATE_ASSETS, assetNameList);
                    }
                }
            }
        }
        else {
            response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
        }

        // Mapped titles are added whatever the status, including the not-mapped and duplicate
        // cases.
        response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());

        return response;
    }

}
