/*
 * Maps newly arrived metadata through the PMM service and answers with an ack. The required fields
 * are checked first and the values are read trimmed. The metadata path, asset id and source
 * details then go to metadataArrived, with true as the third argument. The reply carries a status
 * text chosen from the mapping result and always includes the mapped titles. For duplicate assets
 * it also splits the duplicate description into ids and names.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.MetadataMapInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Passes arrived metadata to the PMM for mapping and replies with the mapping status, the mapped titles and,
 * if duplicate assets were found, their ids and names.
 */
public class UpdateTitleMessageHandler implements MessageHandler {

	private static final String DUPLICATE_ASSETS = "duplicateAssets";
	private static final String DUPLICATE_ASSET_IDS = "duplicateAssetIds";
	private static final String METADATA_PATH = "filePath";
	private static final String ASSET_ID = "assetId";
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	private static final String SOURCEID = "sourceId";
	private static final String STATUS = "status";
	private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";
	private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";
	private static final String MAP_RESPONSE_STATUS_DUPLICATE_ASSETS = "Manual Asset Mapping Required";
	private static final String MAPPED_TITLES = "mappedTitles";

	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		// The source entity name is not in the required list, so it is the only input read without
		// this check.
		Util.validateRequired(message, METADATA_PATH, ASSET_ID, SOURCE_COMPONENT_NAME, SOURCEID);

		String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);
		Long assetId = Util.getLongValue(message, ASSET_ID);
		String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
		String entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
		String sourceId = Util.getStringValueTrimmed(message, SOURCEID);

		IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);
		MetadataMapInfo mapInfo = pmmService.metadataArrived(metadataFilePath, assetId, true, componentName, entityName, sourceId);
		// The ack reuses the request's message UID and key, which ties the reply to the request.
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);

		// Not-found and duplicate results get their own status texts, and every other status is
		// reported as mapped.
		if (mapInfo.getStatus() == MetadataMapInfo.Status.TITLES_NOT_FOUND) {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);

		} else if (mapInfo.getStatus() == MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND) {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_DUPLICATE_ASSETS);
			String duplicateAssets = mapInfo.getDuplicateAssets();
			// Ids are taken from between the first and last '|', and names from between the last
			// '|' and the last ']'. For example, "[x|1,2|A,B]" gives the ids "1,2" and the names
			// "A,B". With no '|', neither key is set and only the status is sent.
			int firstBarIndex = duplicateAssets.indexOf('|');
			if (firstBarIndex != -1) {
				int lastBarIndex = duplicateAssets.lastIndexOf('|');
				if (lastBarIndex != -1) {
					String assetIdsList = duplicateAssets.substring(firstBarIndex + 1, lastBarIndex);
					response.putValue(DUPLICATE_ASSET_IDS, assetIdsList);
					int bracketIndex = duplicateAssets.lastIndexOf(']');
					if (bracketIndex != -1) {
						String assetNameList = duplicateAssets.substring(lastBarIndex + 1, bracketIndex);
						response.putValue(DUPLICATE_ASSETS, assetNameList);
					}
				}
			}

		} else {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
		}

		// Added for every status, including the not-mapped and duplicate cases.
		response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());

		return response;
	}
}
