package com.sysavio.watchpoint.cms.action.content.ingest;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Action to ingest content assets. This includes
 * updating the following variables:
 * <ul>
 *   <li>mapFileIndex - the index of the current asset being processed for mapping (starts with value of 0)</li>
 *   <li>hasMoreMapFiles - boolean value indicating whether or not there are more assets to map</li>
 *   <li>currentAssetId - the id of the current asset</li>
 * </ul>
 */
public class UpdateLoopVariablesDemoAssetIngest implements ActionHandler {
	
	private static final long serialVersionUID = 4860895485280005433L;
	
	private static final Logger logger = Logger.getLogger(UpdateLoopVariablesDemoAssetIngest.class);

	
	@Override
	public void execute(ExecutionContext context) throws IOException {
		
		// A null contentAssetIdList makes split throw.
		String assetIds = getStringValue(context, "contentAssetIdList");

		logger.debug("contentAssetIds=" + assetIds);
		
		List<String> assetIdList = convertCommaSepListtoList(assetIds);
		
		// Set up looping, including index and current asset id
		int loopIndex = getIntegerValue(context, "mapFileIndex", -1);
		loopIndex++;
		// Throws once the index passes the last id; the caller must stop when hasMoreMapFiles is
		// false.
		String assetId = assetIdList.get(loopIndex).trim();
		// For ids "7,8,9" at index 2 this is false, ending the loop.
		boolean hasMoreFiles = (loopIndex+1 < assetIdList.size() ? true : false);
		
		context.setVariable("currentAssetId",  assetId);

		context.setVariable("hasMoreMapFiles", hasMoreFiles);
		context.setVariable("mapFileIndex", loopIndex);
	}

    private List<String> convertCommaSepListtoList(String commaSepList) {
        return Arrays.asList(commaSepList.split(","));
    }

	private String getStringValue(ExecutionContext context, String variableName){
		Object value = context.getVariable(variableName);
		return value != null ? value.toString() : null;
	}

	private int getIntegerValue(ExecutionContext context, String variableName, int defaultValue){
		int intValue = defaultValue;
		
		Object value = context.getVariable(variableName);
		if(value == null){
			intValue = defaultValue;
		}else if(value instanceof Integer) { 
			intValue = ((Integer)value).intValue();
		}else {
			try{
				String stringValue = value.toString();
				// A blank value counts as unset and restarts at the default instead of logging a
				// parse failure.
				if (stringValue.trim().length() == 0)
				{
					return defaultValue;
				}
				intValue = Integer.parseInt(value.toString().trim());
			} catch(NumberFormatException e) {
				logger.warn("Failed to parse value: " + value + " to an integer when getting Asset Mapping Loop Index, using default value: " + defaultValue, e);
			}
		}
		return intValue;	  
	}

}
