/*
 * Shared base for tar-handling processes. loadADI reads one named entry from a tar into a fresh
 * ADI11Parser held in a protected field, and isVODAsset and sendAssetArrivalFailure then read that
 * parser, so loadADI has to run first in each subclass flow.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.adi.ADI11Parser;
import com.sysavio.workflow.util.adi.Asset;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import org.apache.log4j.Logger;

/**
 * 
 * This class is responsible for some of the common methods for processing tar files.
 */
public abstract class TarProcess extends ADIAbstractProcess {

	private static final Logger logger = Logger.getLogger(TarProcess.class);
	
	protected static final String CONTENT_TYPE_MOVIE = "movie";

	protected static final String CONTENT_TYPE_PREVIEW = "preview";

	protected static final String CONTENT_TYPE_POSTER = "poster";
	
	/**
	 * Replaced by every loadADI call and null until the first one. The failure message below copes
	 * with a null parser by using "Unknown".
	 */
	protected ADI11Parser adiParser;


	protected void loadADI(String filePath, String name) throws FileNotFoundException {
		// The entry stream is closed by try-with-resources even when loading fails. An IOException
		// is rethrown wrapped in WatchfolderProcessingException.
		try (InputStream in = TarUtil.getInstance().getInputStream(filePath, name)) {
			adiParser = ADI11Parser.newInstance();
			adiParser.load(in);
		} catch (IOException e) {
			throw new WatchfolderProcessingException(e);
		}
	}

	/**
	 * Checks the type of asset
	 * 
	 * @return true if the asset is of types movie, poster or preview
	 */
	protected boolean isVODAsset() {
		// Only the first extracted asset decides, and an empty asset list makes get(0) throw. The
		// comparisons are case-sensitive, so "Movie" does not count.
		Asset asset = adiParser.extractAssets().get(0);

		return (asset.getContentType().equals(CONTENT_TYPE_MOVIE)
				|| asset.getContentType().equals(CONTENT_TYPE_POSTER)
				|| asset.getContentType().equals(CONTENT_TYPE_PREVIEW));
	}


	/**
	 * messageUidProperty is a property key, and the message UID is looked up from it.
	 */
	protected void sendAssetArrivalFailure(String errorMessage, String messageUidProperty) {
		logger.debug("Sending Asset Arrival Failure message to Workflow");

		String providerID = null;
		String packageAssetID = null;

		try {
			providerID = adiParser.getProviderID();
			packageAssetID = adiParser.getPackageAssetID();
		} catch (Exception e) {
			logger.debug("Exception while reading adi file", e);
		}

		providerID = (providerID == null) ? "Unknown" : providerID;
		packageAssetID = (packageAssetID == null) ? "Unknown" : packageAssetID;

		try {
			// The caller passes the property key, not the UID itself, so each subclass can pick
			// its own AAF message entry.
			WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(getWatchfolderProperty(messageUidProperty)),
					WorkflowMessage.MessageType.control);
			message.setSource(new HTTPDevice(getWatchfolderProperty("SourceURL")));
			message.putValue("providerId", providerID);
			message.putValue("packageAssetId", packageAssetID);
			message.putValue("error-message", errorMessage);

			message.setCommand(new WPCLCommand("create"));

			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Exception while sending Asset Arrival Failure messsage to Workflow", e);
		}
	}
}
