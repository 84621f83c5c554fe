package com.sysavio.watchpoint.cms.action.content.ingest;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Sets "titleId" and "fileAssetId" from the "mappedTitles" variable, which is a different variable
 * name from the "titlesMapped" read by the other extractors.
 */
public class ExtractTitleIdAndFileAssetId implements ActionHandler{

	private static final long serialVersionUID = 8696287660000604659L;

	/* Markers in the mapped titles string */
	private static final String TITLE_ID_COLON = "titleId:";
	private static final String FILE_ASSET_ID_COLON = "fileAssetId:";
	
	public void execute(ExecutionContext exeCtx) throws Exception {
		// each id lies between its marker and the next '|'
		
		String mappedTitles = getStringValue(exeCtx, "mappedTitles");
		
		int titleIdColonIndex = mappedTitles.indexOf(TITLE_ID_COLON);
		// A missing marker gives index -1, so the search starts at 0. The check below then rejects
		// it.
		int vertBarTitleIdIndex = mappedTitles.indexOf("|", titleIdColonIndex);

		if( (titleIdColonIndex != -1) && (vertBarTitleIdIndex != -1) ){			
			// "titleId:12|..." gives "12". The bar is found at or after the marker, so the
			// substring bounds are valid.
			String titleId = mappedTitles.substring(titleIdColonIndex + TITLE_ID_COLON.length(), vertBarTitleIdIndex);
			exeCtx.setVariable("titleId", titleId);
		}
		
		// Each id is looked up independently, so either one may be set without the other.
		int fileAssetIdColonIndex = mappedTitles.indexOf(FILE_ASSET_ID_COLON);
		int vertBarFileAssetIdIndex= mappedTitles.indexOf("|", fileAssetIdColonIndex);
		if( (fileAssetIdColonIndex != -1) && (vertBarFileAssetIdIndex != -1) ){			
			String fileAssetId = mappedTitles.substring(fileAssetIdColonIndex + FILE_ASSET_ID_COLON.length(), vertBarFileAssetIdIndex);
			exeCtx.setVariable("fileAssetId", fileAssetId);
		}
		
	}
	
	/**
	 * Utility method to get a (String representation of an) object value from the ExecutionContext
	 * @param ctx - the ExecutionContext
	 * @param key - the variable name
	 * @return - String representation of value (null if null)
	 */
	private String getStringValue(ExecutionContext ctx, String key){
		Object val = ctx.getVariable(key);
		return (val != null ? val.toString() : null);
	}	
}
