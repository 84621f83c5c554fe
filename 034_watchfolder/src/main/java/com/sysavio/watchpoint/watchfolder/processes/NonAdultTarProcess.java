/*
 * Handles a TAR arriving in a non-adult watch folder. After the copy finishes, it loads the ADI
 * metadata from the archive, decides the asset kind and hands the same file to the matching
 * process along with the loaded parser. VOD is checked first, then row ad by content type closed
 * or open, then home page by complete or background. When the metadata cannot be loaded or the
 * kind is not recognised, the TAR is moved to the failed folder and an asset-arrival-failure
 * message reports the outcome of the move.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;
import com.sysavio.workflow.util.adi.Asset;

import org.apache.log4j.Logger;

/**
 * This process will monitor file creations in a directory And then handle each
 * new file.
 * 
 */
public class NonAdultTarProcess extends TarProcess {

	//class level logger
	private static final Logger logger = Logger.getLogger(NonAdultTarProcess.class);
	
    //Watchfolder property.
    private static final String AAF_MESSAGE_UID = "AAFMessageUID";
    
    /**
     * Content types that mark a row ad asset; compared case-sensitively.
     */
    private static final String CONTENT_TYPE_CLOSED = "closed"; 
    private static final String CONTENT_TYPE_OPEN = "open"; 
    
    /**
     * Content types that mark a home page asset; compared case-sensitively.
     */
    private static final String CONTENT_TYPE_COMPLETE = "complete";
    private static final String CONTENT_TYPE_BACKGROUND = "background";
	
	/**
     * Called when a file creation event occurs. Waits for the file copy to
     * complete and then processes the new file.
     * 
     * @param fileInfo
     *            the newly created file
     */	
    @Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo);
		try
		{
			// A parse error here, like any other exception in this method, is only logged; no
			// failure message is sent.
			int threadSleepTime = Integer.parseInt(getWatchfolderProperty("ThreadSleepTime"));
			int maxCopyTime = Integer.parseInt(getWatchfolderProperty("MaxCopyWaitTime"));
			String failedFolder = getFailedFolder();

			// Wait for the file copy to complete
			if (!ProcessUtil.newInstance().waitTillFileCopyComplete(fileInfo.getAbsolutePath(), threadSleepTime, maxCopyTime))
			{
				String errorMessage = "File not found or Max wait time for completion of file copy exceeded for: " + fileInfo;
				logger.error(errorMessage);
				sendAssetArrivalFailure(errorMessage, AAF_MESSAGE_UID);
				return;
			}
			
			processFileCreate(fileInfo, failedFolder);
		}
		catch (Exception e)
		{
			logger.error("Exception while processing fileCreated event for: " + fileInfo, e);
		}	  
	} 
	

	private void processFileCreate(FileInfo fileInfo, String failedFolder)
	{
		String adiFileName = null;
		//Load the content of the metadata file.
		try 
		{
			// Both steps share one try so that a missing ADI entry and an unreadable ADI take the
			// same failed-folder path.
			adiFileName = getADIFileNameFromTar(fileInfo.getAbsolutePath());
			loadADI(fileInfo.getAbsolutePath(), adiFileName);
		}
		catch(Exception e) 
		{
			String errorMessage = "Unable to load metadata file from: " + fileInfo;
			logger.error(errorMessage, e);
			// The message records the cause and whether the move to the failed folder succeeded.
			String aafMessageStr = errorMessage + " | Reason: " + e.getMessage(); 
			if (moveFileToFailedFolder(fileInfo.getAbsolutePath()))
			{
				aafMessageStr = aafMessageStr + " | File moved to: " + failedFolder;
			}
			else
			{
				aafMessageStr = aafMessageStr + "Failed moving file to: " + failedFolder;
			}
			sendAssetArrivalFailure(aafMessageStr, AAF_MESSAGE_UID);
			return;
		}
		
		if (isVODAsset())
		{
			logger.info("The asset type is VOD");
			// delegate the rest work to VODProcess
			NonAdultVODProcess vodProcess = new NonAdultVODProcess(adiParser);
			vodProcess.fileCreated(fileInfo);
		}
		else if(isRowAdAsset()){
			logger.info("The asset type is RowAd");
			// delegate the rest work to RowAdProcess
			RowAdProcess rowAdProcess = new RowAdProcess(adiParser);
			rowAdProcess.fileCreated(fileInfo);
		}
		else if(isHomePageAsset()){
			logger.info("The asset type is HomePage");
			// delegate the rest work to HomePageProcess
			HomePageProcess homePageProcess = new HomePageProcess(adiParser);
			homePageProcess.fileCreated(fileInfo);
		}
		else 
		{
			String errorMessage = "The asset type cannot be recognized. Tar file: " + fileInfo + " | ADI file name: " + adiFileName;
			logger.error(errorMessage);
			String aafMessageStr = errorMessage;
			if (moveFileToFailedFolder(fileInfo.getAbsolutePath()))
			{
				aafMessageStr = aafMessageStr + " | File moved to: " + failedFolder;
			}
			else
			{
				aafMessageStr = aafMessageStr + "Failed moving file to: " + failedFolder;
			}
			sendAssetArrivalFailure(aafMessageStr, AAF_MESSAGE_UID);
			return;		
		}
		
	}
	
	private boolean isRowAdAsset() {
		// Only the first extracted asset is examined. An empty asset list or a null content type
		// throws, and the exception reaches the catch in fileCreated, where it is logged.
		Asset asset = (Asset) adiParser.extractAssets().get(0);
		return asset.getContentType().equals(CONTENT_TYPE_CLOSED) || asset.getContentType().equals(CONTENT_TYPE_OPEN);
	}

	
	private boolean isHomePageAsset() {
		// Same first-asset rule as isRowAdAsset, with the home page content types; reached only
		// when the asset is neither VOD nor row ad.
		Asset asset = (Asset) adiParser.extractAssets().get(0);
		return asset.getContentType().equals(CONTENT_TYPE_COMPLETE) || asset.getContentType().equals(CONTENT_TYPE_BACKGROUND);
	}

}
