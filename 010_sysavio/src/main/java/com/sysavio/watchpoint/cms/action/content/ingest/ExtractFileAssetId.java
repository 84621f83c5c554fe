package com.sysavio.watchpoint.cms.action.content.ingest;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Reads the file asset id for "mapFilePath" out of the "titlesMapped" string.
 */
public class ExtractFileAssetId implements ActionHandler{

	private static final long serialVersionUID = 5392414567166087106L;

	public void execute(ExecutionContext exeCtx) throws Exception {
		// the file asset id follows the file path and one separator character, up to the next comma
		
		String mappedTitles = getStringValue(exeCtx, "titlesMapped");
		String filePath = getStringValue(exeCtx, "mapFilePath");
		
		// A null "titlesMapped" or "mapFilePath" throws NullPointerException.
		int filePathIndex = mappedTitles.indexOf(filePath);

		if(filePathIndex != -1){
			int commaIndex = mappedTitles.indexOf(",", filePathIndex);
			if( (commaIndex != -1) && (commaIndex > filePathIndex + filePath.length()) ){			
				// The +1 skips one separator after the path. In "/a/b.mp4:123,..." this yields
				// "123". The first comma after the path must exist, or nothing is set.
				String fileAssetId = mappedTitles.substring( (filePathIndex + filePath.length()) + 1, commaIndex);
				exeCtx.setVariable("fileAssetId", fileAssetId);
			}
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
