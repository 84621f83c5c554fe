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
 *   <li>mapFileCount - the total number of assets being processed for mapping</li>
 * </ul>
 */
public class UpdateLoopVariablesAssetIngest implements ActionHandler {
	
	private static final long serialVersionUID = 4860895485280005433L;
	
	private static final Logger logger = Logger.getLogger(UpdateLoopVariablesAssetIngest.class);
	
	
	@Override
	public void execute(ExecutionContext context) throws IOException {
		
		// Both lists are indexed by the same position, so fileAssetIds must line up with
		// mappedAssets one to one.
		String assetIds = getStringValue(context, "mappedAssets");
		String fileAssetIds = getStringValue(context, "fileAssetIds");
		
		logger.debug("assetIds=" + assetIds);
		logger.debug("fileAssetIds=" + fileAssetIds);
		
		// Either variable being null makes split throw.
		List<String> assetIdList = convertCommaSepListtoList(assetIds);
		List<String> fileAssetIdList = convertCommaSepListtoList(fileAssetIds);
		
		// Set up looping, including index, count, and current asset ids
		int loopIndex = getIntegerValue(context, "mapFileIndex", -1);
		loopIndex++;
		String assetId = assetIdList.get(loopIndex).trim();
		// Throws when fileAssetIds is shorter than mappedAssets, which happens if an asset had no
		// ORIGINAL file.
		String fileAssetId = fileAssetIdList.get(loopIndex).trim();
		// The count comes from assetIdList only; extra file ids are never visited.
		boolean hasMoreFiles = (loopIndex+1 < assetIdList.size() ? true : false);
		
		context.setVariable("currentAssetId",  assetId);
		context.setVariable("currentFileAssetId",  fileAssetId);
		context.setVariable("hasMoreMapFiles", hasMoreFiles);
		context.setVariable("mapFileIndex", loopIndex);
		context.setVariable("mapFileCount", new Integer(assetIdList.size()));
	}

    private List<String> convertCommaSepListtoList(String commaSepList) {
        return Arrays.asList(commaSepList.split(","));
    }

	private String getStringValue(ExecutionContext context, String variableName){
		Object value = context.getVariable(variableName);
		return value != null ? value.toString() : null;
	}

	/**
	 * Strings are parsed untrimmed, so " 3" falls back to the default and restarts the loop.
	 */
	private int getIntegerValue(ExecutionContext context, String variableName, int defaultValue){
		int intValue = defaultValue;
		
		Object value = context.getVariable(variableName);
		if(value == null){
			intValue = defaultValue;
		}else if(value instanceof Integer) { 
			intValue = ((Integer)value).intValue();
		}else {
			try{
				intValue = Integer.parseInt(value.toString());
			} catch(NumberFormatException e) {
				logger.warn("Failed to parse value: " + value + " to an integer when getting Asset Mapping Loop Index, using default value: " + defaultValue, e);
			}
		}
		return intValue;	  
	}

}
