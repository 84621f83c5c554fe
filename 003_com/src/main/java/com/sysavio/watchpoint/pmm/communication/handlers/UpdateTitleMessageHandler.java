package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.pmm.core.IPMMService;
import com.sysavio.watchpoint.pmm.core.MetadataMapInfo;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.WorkflowMessage;

/**
 * Maps an arrived metadata file to titles and answers with an ack carrying the mapping status,
 * duplicate asset details and mapped title ids.
 */
public class UpdateTitleMessageHandler implements MessageHandler {

	/**
	 * Message attribute for list of duplicate assets.
	 */
	private static final String DUPLICATE_ASSETS = "duplicateAssets";
	/**
	 * Message attribute for list of duplicate assetIds.
	 */
	private static final String DUPLICATE_ASSET_IDS = "duplicateAssetIds";
	/**
	 * Message attribute for Metadata file path.
	 */
	private static final String METADATA_PATH = "filePath";
	/**
	 * Asset ID for the asset.
	 */
	private static final String ASSET_ID = "assetId";
	/**
	 * source component name.
	 */
	private static final String SOURCE_COMPONENT_NAME = "sourceComponentName";
	/**
	 * source entity name.
	 */
	private static final String SOURCE_ENTITY_NAME = "sourceEntityName";
	/**
	 * source Id.
	 */
	private static final String SOURCEID = "sourceId";

	/**
	 * Message attribute for the mapping status.
	 */
	private static final String STATUS = "status";

	/**
	 * Mapped Response Status Mapped.
	 */
	private static final String MAP_RESPONSE_STATUS_MAPPED = "Map Successful";

	/**
	 * Mapped Response Status Not Mapped.
	 */
	private static final String MAP_RESPONSE_STATUS_NOTMAPPED = "Manual Mapping Required";
	
	/**
	 * Mapped Response Status Duplicate Assets.
	 */
	private static final String MAP_RESPONSE_STATUS_DUPLICATE_ASSETS = "Manual Asset Mapping Required";

	/**
	 * Mapped titles.
	 */
	private static final String MAPPED_TITLES = "mappedTitles";

	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {

		// Perform the message processing
		return buildResponse(message);
	}

	/**
	 * Build the response message.
	 * @param message WorkflowMessage
	 * @return The new response WorkflowMessage.
	 */
	private static final WorkflowMessage buildResponse(WorkflowMessage message) {

		// Validate inputs
		Util.validateRequired(message, METADATA_PATH, ASSET_ID, SOURCE_COMPONENT_NAME, SOURCEID);

		// Extract values to map
		String metadataFilePath = Util.getStringValueTrimmed(message, METADATA_PATH);
		Long assetId = Util.getLongValue(message, ASSET_ID);
		String componentName = Util.getStringValueTrimmed(message, SOURCE_COMPONENT_NAME);
		// SOURCE_ENTITY_NAME is not in the required list above, so entityName may be null when the
		// message lacks it.
		String entityName = Util.getStringValueTrimmed(message, SOURCE_ENTITY_NAME);
		String sourceId = Util.getStringValueTrimmed(message, SOURCEID);

		// Perform the mapping of asset file with title.
		IPMMService pmmService = ServiceRegistry.getDefault().lookup(IPMMService.class);
		// The true flag and the source fields are passed straight through; the returned status
		// decides which response branch runs below.
		MetadataMapInfo mapInfo = pmmService.metadataArrived(metadataFilePath, assetId, true, componentName, entityName, sourceId);

		// build and return the response.
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(),
				message.getKey(),
				WorkflowMessage.MessageType.ack);
		
		// Set the mapping status
		if (mapInfo.getStatus() == MetadataMapInfo.Status.TITLES_NOT_FOUND) {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_NOTMAPPED);
		} else if (mapInfo.getStatus() == MetadataMapInfo.Status.DUPLICATE_ASSETS_FOUND) {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_DUPLICATE_ASSETS);
			
			// Extract the parts from the duplicateAssets information:
			// asset ids between the first and last '|', asset names between the last '|' and the last ']'
			String duplicateAssets = mapInfo.getDuplicateAssets();
			// A duplicateAssets text without any '|' yields no id or name lists, only the status,
			// so the receiver must handle their absence.
			int firstBarIndex = duplicateAssets.indexOf('|');
			if (firstBarIndex != -1) {
				int lastBarIndex = duplicateAssets.lastIndexOf('|');
				if (lastBarIndex != -1) {
					// With a single '|' the first and last index match and this gives an empty id
					// list rather than failing.
					String assetIdsList = duplicateAssets.substring(firstBarIndex+1, lastBarIndex);
					response.putValue(DUPLICATE_ASSET_IDS, assetIdsList);
					
					// The last ']' is looked up across the whole string, so if it comes before the
					// last '|' the substring below throws.
					int bracketIndex = duplicateAssets.lastIndexOf(']');
					if (bracketIndex != -1) {
						String assetNameList = duplicateAssets.substring(lastBarIndex+1, bracketIndex);
						response.putValue(DUPLICATE_ASSETS, assetNameList);
					}
				}
			}

		} else {
			response.putValue(STATUS, MAP_RESPONSE_STATUS_MAPPED);
		}

		// Set the mapped title IDs.
		response.putValue(MAPPED_TITLES, mapInfo.getMappedTitles());

		// The mapped titles value is set in every branch, including the not-mapped and duplicate
		// cases.
		return response;
	}
}
