/*
 * Advances a loop over the title IDs held in the loopTitleIdsList variable. Each call takes the
 * text between the first colon and the first comma as the next ID, drops everything up to that
 * comma from the list, and sets loopTitleId, a per-title metadata file path and moreTitles to
 * true. When no ID can be found, moreTitles becomes false and the list is left as it is.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * This class is used to take the next planner or title guid from the list of titles or guids and 
 * update necessary jBPM objects.
 */
public class UpdateLoopVariables implements ActionHandler {

	private static final String MORE_TITLES = "moreTitles";
	private static final String LOOP_OUTPUT_METADATA_FILE_PATH = "loopOutputMetadataFilePath";

	private static final String TOKEN_ID = "tokenId";
	
	private static final String LOOP_TITLE_ID = "loopTitleId";
	private static final String LOOP_TITLE_IDS_LIST = "loopTitleIdsList";
	private static final String SOURCE_PROVIDER_ID = "providerId";

	private static final long serialVersionUID = 2434081168396299089L;

	private static final Logger logger = Logger.getLogger(UpdateLoopVariables.class);

	public void execute(ExecutionContext context) throws Exception {

		String tokenId = getStringValue(context, TOKEN_ID);

		String commaSepListOfTitleIds = getStringValue(context, LOOP_TITLE_IDS_LIST);
		logger.debug("commaSepListOfTitleIds=" + commaSepListOfTitleIds);
		// Resolved before the list is checked, so the asset folder is created even on the call
		// that ends the loop.
		String assetFolder = getAssetFolder(getStringValue(context, SOURCE_PROVIDER_ID));
		

		
		// The list must be set, since indexOf on null throws. Example: "p:T1,p:T2," yields T1 and
		// leaves "p:T2,"; the next call yields T2 and leaves ""; the third call finds no colon and
		// stops.
		int colonIndex = commaSepListOfTitleIds.indexOf(":");
		int commaIndex = commaSepListOfTitleIds.indexOf(",");

		// A colon that comes after the first comma, as in "T1,p:T2", also ends the loop.
		if (colonIndex == -1 || commaIndex == -1 || colonIndex >= commaIndex) {
			context.setVariable(MORE_TITLES, false);
		} else {
			String loopTitleId = commaSepListOfTitleIds.substring(colonIndex + 1, commaIndex).trim();
			logger.debug("loopTitleId=" + loopTitleId);
			if (loopTitleId.equals("")) {
				context.setVariable(MORE_TITLES, false);
			} else {
				context.setVariable(LOOP_TITLE_IDS_LIST, commaSepListOfTitleIds.substring(commaIndex + 1));

				// For ID T1 and tokenId 7 this gives assetFolder/T1_7_metadata.xml.
				String loopOutputMetadataFilePath = assetFolder + File.separator + loopTitleId + "_" + tokenId + "_metadata.xml";
				context.setVariable(LOOP_TITLE_ID, loopTitleId);
				context.setVariable(LOOP_OUTPUT_METADATA_FILE_PATH, loopOutputMetadataFilePath);
				context.setVariable(MORE_TITLES, true);
			}
		}
	}
	
	private String getStringValue(ExecutionContext context, String variableName){
		Object value = context.getVariable(variableName);
		// Any variable type is accepted through toString; a missing variable stays null.
		return value != null ? value.toString() : null;
	}

	private String getAssetFolder(String providerId) {
		String contentPath = PathProperties.getProperty("contentPath");
		String assetFolder = PathProperties.getProperty("provider.ingest.asset");
		String assetPath = contentPath + File.separator + providerId + File.separator + assetFolder;
		File file = new File(assetPath);
		if(!file.exists()) {
			file.mkdirs();
		}
		return assetPath;
	}
}
