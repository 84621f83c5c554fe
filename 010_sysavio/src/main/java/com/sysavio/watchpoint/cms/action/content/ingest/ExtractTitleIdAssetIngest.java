package com.sysavio.watchpoint.cms.action.content.ingest;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/*
 * Extract from the Mapped Titles string:
 * 
 * 1. titleId
 * 2. Success or Failure
 * 3. mapped assets, taken from the FileURI:fileAssetId pairs
 *    after the last '|', as a comma separated string
 *
 */
public class ExtractTitleIdAssetIngest implements ActionHandler {

	private static final long serialVersionUID = 8696287660000604659L;

	/* Markers in the mapped titles string */
	private static final String TITLE_ID_COLON = "titleId:";
	private static final String VALIDATION_SUCCESS = "Validation Success";
	
	private static final Logger logger = Logger.getLogger(ExtractTitleIdAssetIngest.class);
	
	/**
	 * A null "titlesMapped" throws NullPointerException before any variable is set.
	 */
	public void execute(ExecutionContext exeCtx) throws Exception {

		String titlesMapped = getStringValue(exeCtx, "titlesMapped");

		int titleIdColonIndex = titlesMapped.indexOf(TITLE_ID_COLON);
		// This uses the first '|' after the marker.
		int vertBarIndex = titlesMapped.indexOf("|", titleIdColonIndex);

		if ((titleIdColonIndex != -1) && (vertBarIndex != -1)) {
			String titleId = titlesMapped.substring( titleIdColonIndex + TITLE_ID_COLON.length(), 	vertBarIndex);
			exeCtx.setVariable("titleId", titleId);
		}

		// Check for 'Validation Success'
		if (titlesMapped.indexOf(VALIDATION_SUCCESS) != -1) {
			// if success, set result == "true"
			exeCtx.setVariable("result", "true");
		} else {
			// if failure, set result == "false"
			exeCtx.setVariable("result", "false");
		}
		
		/*
		 * Handle mapped information
		 * Store each pair
		 */
		int lastVertBarIndex = titlesMapped.lastIndexOf("|");
		int closingBracketIndex = titlesMapped.indexOf("]");
		String mappedAssets = "";
		
        // The pairs are read only when there is content between the last '|' and the first ']'. If
        // there is none, "mappedAssets" stays "".
        if (closingBracketIndex - lastVertBarIndex > 1)
        {
        	int colonIndex = titlesMapped.indexOf(":", lastVertBarIndex);

	        // Get fileURIIndex:fsresourceID pair	        
	        int commaIndex = titlesMapped.indexOf(",", lastVertBarIndex);
	        if (commaIndex != -1)
	        {
	        	boolean firstTime = true;
	        	// Get all fileURI mapping
				while (commaIndex != -1)
				{
					// Each id runs from the colon up to the next comma. "|/x.mp4:11,/y.mp4:22]"
					// yields "11" first.
					String assetId = titlesMapped.substring(colonIndex + 1, commaIndex);
					
					if (firstTime)
					{
						mappedAssets = mappedAssets + assetId;
						firstTime = false;
					}
					else
					{
						mappedAssets = mappedAssets + "," + assetId;
					}
					
					// Continue to next pair
					colonIndex = titlesMapped.indexOf(":", commaIndex);
					commaIndex = titlesMapped.indexOf(",", commaIndex + 1);
				}
	
				// The final pair has no trailing comma and ends at ']', which makes the example
				// above yield "11,22".
				String assetId = titlesMapped.substring(colonIndex + 1, closingBracketIndex);
				mappedAssets = mappedAssets + "," + assetId;
	        }
	        else 	// Only one fileURI
	        {	        	
	        	mappedAssets = titlesMapped.substring(colonIndex + 1, closingBracketIndex);
	        }
        }
        
        logger.debug("titlesMapped=" + titlesMapped);
		logger.debug("mappedAssets=" + mappedAssets);
			
		// Store the mapped assets
		exeCtx.setVariable("mappedAssets", mappedAssets);
	}
	

	/**
	 * Utility method to get a (String representation of an) object value from
	 * the ExecutionContext
	 * 
	 * @param ctx
	 *            - the ExecutionContext
	 * @param key
	 *            - the variable name
	 * @return - String representation of value (null if null)
	 */
	private String getStringValue(ExecutionContext ctx, String key) {
		Object val = ctx.getVariable(key);
		return (val != null ? val.toString() : null);
	}
}
