package com.sysavio.watchpoint.contentmgmt.communication.handlers;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchField;
import com.sysavio.cms.title.search.entities.ParamType;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * Handler class for processing title search message from a client.<br /><br />
 * This class accepts the following parameters in the TS message. (Note that the first search
 * field is required, and the remaining 4 fields are optional).<br /><br />
 * 
 * <table border=0 width=50% cellpadding="2" cellspacing="0"> <tr>
 * <td width="33%"><b>Param</b></td><td><b>Description</b></td></tr>
 * <tr><td>field1Xpath</td><td>First search field xpath</td></tr>
 * <tr><td>field1AssetType</td><td>First search field asset type</td></tr>
 * <tr><td>field1Value</td><td>Search value for the first search field</td></tr>
 * <tr><td>field2Xpath</td><td>Second search field xpath</td></tr>
 * <tr><td>field2AssetType</td><td>Second search field asset type</td></tr>
 * <tr><td>field2Value</td><td>Search value for the second search field</td></tr>
 * <tr><td>field3Xpath</td><td>Third search field xpath</td></tr>
 * <tr><td>field3AssetType</td><td>Third search field asset type</td></tr>
 * <tr><td>field3Value</td><td>Search value for the third search field</td></tr>
 * <tr><td>field4Xpath</td><td>Fourth search field xpath</td></tr>
 * <tr><td>field4AssetType</td><td>Fourth search field asset type</td></tr>
 * <tr><td>field4Value</td><td>Search value for the fourth search field</td></tr>
 * <tr><td>field5Xpath</td><td>Fifth search field xpath</td></tr>
 * <tr><td>field5AssetType</td><td>Fifth search field asset type</td></tr>
 * <tr><td>field5Value</td><td>Search value for the fifth search field</td></tr>
 * </table>
 */
public class SearchTitleMessageHandler implements MessageHandler {
	/**
	 * Message parameter names for up to five search fields, plus the two keys written to the
	 * reply.
	 */
	private static String
		FIELD_1_XPATH = "field1Xpath",
		FIELD_1_ASSET_TYPE = "field1AssetType",
		FIELD_1_VALUE = "field1Value",
		
		FIELD_2_XPATH = "field2Xpath",
		FIELD_2_ASSET_TYPE = "field2AssetType",
		FIELD_2_VALUE = "field2Value",
		
		FIELD_3_XPATH = "field3Xpath",
		FIELD_3_ASSET_TYPE = "field3AssetType",
		FIELD_3_VALUE = "field3Value",
		
		FIELD_4_XPATH = "field4Xpath",
		FIELD_4_ASSET_TYPE = "field4AssetType",
		FIELD_4_VALUE = "field4Value",
		
		FIELD_5_XPATH = "field5Xpath",
		FIELD_5_ASSET_TYPE = "field5AssetType",
		FIELD_5_VALUE = "field5Value",
		
		MATCHING_TITLE_IDS = "titleIds",
		MATCHING_TITLE_IDS_COUNT = "matchingTitleCount";
	
	/**
	 * Runs the title search in one transaction and replies with an ack that carries the matching
	 * ids and how many there are.
	 */
	@Override
	@Transactional
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		
		try {
			// Any failure of the required-field check is replaced by this message, so the caller
			// never learns which of the three field-1 parameters was missing.
			Util.validateRequired(message, FIELD_1_XPATH, FIELD_1_ASSET_TYPE, FIELD_1_VALUE);
		} catch (Exception ex) {
			throw new RuntimeException("At least 1 search field must be provided.");
		}
		
		List<SearchFieldNode> searchFields = buildSearchFields(message);
		
		ITitleSearchService service = ServiceRegistry.getDefault().lookup(ITitleSearchService.class);
		// This empty list is always replaced by the search result or left behind by the exception
		// thrown below.
		List<Long> titleIds = new ArrayList<Long>();
		
		try {
			// Search failures are rethrown as ERR-001 with the cause kept. The earlier validation
			// failure is a plain RuntimeException, not an ERR-001.
			titleIds = service.getTitleIds(searchFields);
		} catch (Exception ex) {
			String msg = "Failed to search for titles: " + ex.getMessage();
			throw new MessageHandlerException("ERR-001", msg, ex);
		}
		
		return buildResponse(message, titleIds);
	}
	
	private WorkflowMessage buildResponse(WorkflowMessage message, List<Long> titleIds) {
		IMessageUID uid = message.getMessageUID();
		IMessageKey key = message.getKey();
		WorkflowMessage response = new WorkflowMessage(uid, key, WorkflowMessage.MessageType.ack);
		
		// Builds a comma-separated id list; for example ids 12, 7 and 30 give "12,7,30" with a
		// count of "3". An empty result gives "" and "0".
		StringBuffer sb = new StringBuffer();
		int matchingTitleCount = 0;
		for (long id : titleIds) {
			matchingTitleCount++;
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(id);
		}
		
		response.putValue(MATCHING_TITLE_IDS, sb.toString());
		response.putValue(MATCHING_TITLE_IDS_COUNT, String.valueOf(matchingTitleCount));
		return response;
	}
	
	private List<SearchFieldNode> buildSearchFields(WorkflowMessage message) {
		List<SearchFieldNode> searchFields = new ArrayList<SearchFieldNode>();
		String xpath = null;
		String assetType = null;
		String value = null;
		
		
		// Process the first field
		xpath = message.getValue(FIELD_1_XPATH);
		assetType = message.getValue(FIELD_1_ASSET_TYPE);
		value = message.getValue(FIELD_1_VALUE);
		
		// Field 1 is added without a null check; it cannot be null here because line 77 already
		// required a field-1 xpath.
		AssetSearchField field1 = getSearchField(xpath, assetType, value);
		searchFields.add(field1);
		
		// Process the second field
		xpath = message.getValue(FIELD_2_XPATH);
		assetType = message.getValue(FIELD_2_ASSET_TYPE);
		value = message.getValue(FIELD_2_VALUE);
		
		// Fields 2 to 5 are optional: a blank or missing xpath yields null and the field is
		// skipped, even when its value and asset type are set.
		AssetSearchField field2 = getSearchField(xpath, assetType, value);
		if (field2 != null) {
			searchFields.add(field2);
		}
		
		// Process the third field
		xpath = message.getValue(FIELD_3_XPATH);
		assetType = message.getValue(FIELD_3_ASSET_TYPE);
		value = message.getValue(FIELD_3_VALUE);
		AssetSearchField field3 = getSearchField(xpath, assetType, value);
		if (field3 != null) {
			searchFields.add(field3);
		}
		
		// Process the fourth field
		xpath = message.getValue(FIELD_4_XPATH);
		assetType = message.getValue(FIELD_4_ASSET_TYPE);
		value = message.getValue(FIELD_4_VALUE);
		AssetSearchField field4 = getSearchField(xpath, assetType, value);
		if (field4 != null) {
			searchFields.add(field4);
		}
		
		// Process the fifth field
		xpath = message.getValue(FIELD_5_XPATH);
		assetType = message.getValue(FIELD_5_ASSET_TYPE);
		value = message.getValue(FIELD_5_VALUE);
		AssetSearchField field5 = getSearchField(xpath, assetType, value);
		if (field5 != null) {
			searchFields.add(field5);
		}
		
		
		return searchFields;
	}
	
	/**
	 * Returns null when the xpath is null or only whitespace. The value is passed as given, so a
	 * missing value becomes a single null entry in the list.
	 */
	private AssetSearchField getSearchField(String fieldXpath, String fieldAssetType, String value) {
		if (fieldXpath == null || fieldXpath.trim().isEmpty()) {
			return null;
		}
		
		List<String> values = new ArrayList<String>();
		values.add(value);
		
		AssetSearchField searchField =  new AssetSearchField(fieldXpath, values, 
				getSearchType(fieldXpath), 
				LogicalOperator.EQUAL, 
				ParamType.VALUE, 
				true, 
				fieldAssetType, 
				true);
		
		return searchField;
	}

	/**
	 * Maps the data type recorded for the xpath to a search type: boolean, float and integer
	 * search as numbers, date and time as dates, and everything else, including an unknown type,
	 * as a string.
	 */
	private SearchType getSearchType(String ttvXpath) {
		String dataType = DataTypeMappingReader.getInstance().determineDataType(ttvXpath);
		if ("boolean".equals(dataType) ||  
			"float".equals(dataType) || 
			"integer".equals(dataType)) {
			return SearchType.NUMERIC;
			
		} else if ("date".equals(dataType) || "time".equals(dataType)) {
			return SearchType.DATE;
			
		} if ("string".equals(dataType)) {
			return SearchType.STRING;
			
		} else {
			// Any other or unknown data type is searched by the string value.
			return SearchType.STRING;
		}
	}
}
