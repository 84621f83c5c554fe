package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.TemplateProperties;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * This action sets a URL for asset mapping. The URL points to the TitleSearch
 * controller.
 */
public class SetTitleURLForAssetMapping implements ActionHandler{
	
	private static final long serialVersionUID = 51643334311370816L;

	/**
	 * Sets a URL in the ExecutionContext variable titleURL. This URL points to the
	 * TitleSearch controller service. It takes parameters actionValue=MAP_ASSET,
	 * listOfAssetIds and titleId.
	 * 
	 */
	@Override
	public void execute(ExecutionContext context) throws Exception {
		// MAP_ASSET is appended as the action value, as in SetTitleURL.
		String titleURL = TemplateProperties.getString("AssetArrival.TitleSearchURL") + "MAP_ASSET";
		String duplicateAssetIds = (String)context.getVariable("duplicateAssetIds");
		// Ids are inserted as stored, comma separated and not URL-encoded; a missing value appears
		// as null.
		titleURL = titleURL + "&listOfAssetIds=" + duplicateAssetIds;
		String titleId = (String)context.getVariable("titleId");
		titleURL = titleURL + "&titleId=" + titleId;
		context.setVariable("titleURL", titleURL);

	}

}
