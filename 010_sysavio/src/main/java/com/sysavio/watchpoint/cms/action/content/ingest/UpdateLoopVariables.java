package com.sysavio.watchpoint.cms.action.content.ingest;

import com.sysavio.watchpoint.cms.util.PathConverter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
 * Action to update all variables used to support looping over content assets for mapping. This includes
 * updating the following variables:
 * <ul>
 *   <li>mapFileIndex - the index of the current asset being processed for mapping (starts with value of 0)</li>
 *   <li>hasMoreMapFiles - boolean value indicating whether or not there are more assets to map</li>
 *   <li>mapFilePath - the full filepath of the current asset being processed for mapping</li>
 *   <li>mapFilePathUNC - the UNC filepath of the current asset being processed for mapping</li>
 *   <li>mapFilePaths - all the assets to be mapped from the content</li>
 *   <li>mapFileCount - the total number of assets being processed for mapping</li>
 *   <li>inputFileExtension - the lower-case extension of the file, including the dot</li>
 * </ul>
 */
public class UpdateLoopVariables implements ActionHandler {
	
	private static final long serialVersionUID = 4860895485280005433L;
	
	private static final String MAPPED_ASSET_FILES = "mappedAssetFiles:";

	private static final Logger logger = Logger.getLogger(UpdateLoopVariables.class);
	
	
	@Override
	public void execute(ExecutionContext context) throws IOException {
		// Present only after the first pass, which stores the parsed list so later passes skip
		// reparsing titlesMapped.
		String mapFilePaths = getStringValue(context, "mapFilePaths");
		logger.debug("mapFilePaths=" + mapFilePaths);
		List<String> filePathList;
		if (mapFilePaths != null)
		{
			// Subsequent times -- filepaths were stored on the first pass
			filePathList = convertCommaSepListtoList(mapFilePaths);
		} else {
			// First time -- need to get filepaths from titlesMapped string
			filePathList = new ArrayList<String>();
			// titlesMapped must be set on the first pass, or indexOf throws.
			String mappedTitles = getStringValue(context, "titlesMapped");
			int mappedFilesInd = mappedTitles.indexOf(MAPPED_ASSET_FILES);
			if (mappedFilesInd != -1)
			{
				int vertBarInd = mappedTitles.indexOf("|", mappedFilesInd);
				if (vertBarInd != -1)
				{
					// The end index is one before the bar, so the character just before the bar is
					// dropped. Example: "mappedAssetFiles:/a.mpg=T1,/b.mpg=T2;|" gives
					// "/a.mpg=T1,/b.mpg=T2".
					String mappedFiles = mappedTitles.substring(mappedFilesInd + MAPPED_ASSET_FILES.length(), vertBarInd - 1);
					String pairs[] = mappedFiles.split(",");
					for (String s : pairs)
					{
						if (s != null && !s.equals("")) // Handle 0-length asset file titles
						{
							logger.debug("pair=" + s);
							int equalsInd = s.indexOf("=");
							if (equalsInd != -1)
							{
								// Only the part before the first equals sign is kept as the file
								// path; entries without one are skipped.
								String filePath = s.substring(0, equalsInd);
								filePathList.add(filePath.trim());
							}
						}
					}
				}
			}
			// An empty list stores an empty string, which later passes split into a single empty
			// path.
			context.setVariable("mapFilePaths", convertListToCommaSepList(filePathList));
			logger.debug("filePathList [" + filePathList + "] converted to mapFilePaths");
		}

		// Set up looping, including index, count, and filepath
		int loopIndex = getIntegerValue(context, "mapFileIndex", -1);
		loopIndex++;
		// Throws IndexOutOfBoundsException when the index runs past the list, for example when no
		// paths were found or the loop is driven past hasMoreMapFiles.
		String filePath = filePathList.get(loopIndex).trim();
		// False on the last element, e.g. index 2 of 3 paths, which ends the loop.
		boolean hasMoreFiles = (loopIndex+1 < filePathList.size() ? true : false);
		
		// Check the value of the extension of the file
		int lastDotIndex = filePath.lastIndexOf(".");
		String fileExtension = "";
		if (lastDotIndex > Math.max(filePath.lastIndexOf('/'), filePath.lastIndexOf('\\')))
		{
			// Lower-cased and including the dot, e.g. "/x/Movie.MPG" gives ".mpg"; no dot in the
			// file name gives an empty string.
			fileExtension = (filePath.substring(lastDotIndex)).toLowerCase();
		}
		logger.debug("filePath=" + filePath + ".");
		context.setVariable("mapFilePath", filePath);
		context.setVariable("mapFilePathUNC", PathConverter.getInstance().convertUnixToUNC(filePath));
		context.setVariable("hasMoreMapFiles", hasMoreFiles);
		context.setVariable("mapFileIndex", loopIndex);
		context.setVariable("mapFileCount", new Integer(filePathList.size()));
		context.setVariable("inputFileExtension", fileExtension);
	}
	
    private String convertListToCommaSepList(List<String> list) {
        StringBuffer commaSepListSB = new StringBuffer();
        boolean firstTime = true;
        
        for( String s:list ){
            if(firstTime){
            	firstTime = false;
            }else{
            	commaSepListSB.append(",");
            }
            commaSepListSB.append(s);
        }
        
        return commaSepListSB.toString();
    }
    
    private List<String> convertCommaSepListtoList(String commaSepList) {
        return Arrays.asList(commaSepList.split(","));
    }


	private String getStringValue(ExecutionContext context, String variableName){
		Object value = context.getVariable(variableName);
		return value != null ? value.toString() : null;
	}

	/**
	 * An unparsable value is logged and the default is used, which restarts the loop at index 0.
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
