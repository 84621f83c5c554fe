package com.sysavio.watchpoint.cms.action.content.ingest;

import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/*
 * Extract the TitleId from the Mapped Titles string and set
 * the validation result.
 */
public class ExtractTitleId implements ActionHandler{

	private static final long serialVersionUID = 8696287660000604659L;

	/* Markers in the mapped titles string */
	private static final String TITLE_ID_COLON = "titleId:";
	private static final String VALIDATION_SUCCESS = "Validation Success";
	
	/**
	 * Sets "titleId" and "result" from the "titlesMapped" string. A null string throws
	 * NullPointerException.
	 */
	public void execute(ExecutionContext exeCtx) throws Exception {
		// the title id lies between "titleId:" and the first '|'
		String titlesMapped = getStringValue(exeCtx, "titlesMapped");
		
		int titleIdColonIndex = titlesMapped.indexOf(TITLE_ID_COLON);
		// This takes the first '|' after the marker, so a bar that comes before "titleId:"
		// is skipped.
		int vertBarIndex = titlesMapped.indexOf("|", titleIdColonIndex + TITLE_ID_COLON.length());

		// If either marker is missing, "titleId" stays unset, but "result" is still written.
		if( (titleIdColonIndex != -1) && (vertBarIndex != -1) ){			
			String titleId = titlesMapped.substring(titleIdColonIndex + TITLE_ID_COLON.length(), vertBarIndex);
			exeCtx.setVariable("titleId", titleId);
		}
		
		// Check for 'Validation Success'
		if(titlesMapped.indexOf(VALIDATION_SUCCESS) != -1){
			// if success, set result == "true"
			exeCtx.setVariable("result", "true");
		}
		else{
			// if failure, set result == "false"
			exeCtx.setVariable("result", "false");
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
