/*
 * Computes where a transcode step in a jBPM process writes its output and stores the results as
 * process variables. It loads contentProcessing.properties from the classpath and copies
 * outputDirectory into transcodeOutputDirectory, along with its UNC form. When transcodeFormat is
 * set, it looks up the extension for that format and builds a file name. It then stores that name,
 * the full path and the path's UNC form.
 */
package com.sysavio.watchpoint.cms.action.content.processing;

import com.sysavio.watchpoint.cms.action.ActionException;
import com.sysavio.watchpoint.cms.util.PathConverter;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

public class SetTranscodeVariablesAction implements ActionHandler {

	/** the logger */
	private static final Logger logger = Logger
			.getLogger(SetTranscodeVariablesAction.class);

	private static final long serialVersionUID = 6510671693435967893L;

	/**
	 * The leading slash makes getResourceAsStream resolve this from the classpath root. The file
	 * is read again on every execute.
	 */
	public static String ASSET_PROCESSING_PROPERTIES = "/cms-template-actions/contentProcessing.properties";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.graph.def.ActionHandler#execute(org.jbpm.graph.exe.ExecutionContext
	 * )
	 */
	@Override
	public void execute(ExecutionContext context) throws Exception {
		InputStream stream = this.getClass().getResourceAsStream(
				ASSET_PROCESSING_PROPERTIES);
		Properties assetProcessing = new Properties();
		try {
			assetProcessing.load(stream);
		} finally {
			if (stream != null) {
				stream.close();
			}
		}

		// Set transcodeOutputDirectoryUNC output folder and filename
		String pureFileName = extractFileName(context.getVariable("movieFilePath").toString());
		context.setVariable("transcodeOutputDirectory", context.getVariable("outputDirectory"));
		context.setVariable("transcodeOutputDirectoryUNC", PathConverter.getInstance().convertUnixToUNC(context.getVariable("outputDirectory").toString()));

		String transcodeOutputFileName = "";
		String transcodedOutputFile = "";
		String transcodedExtension = "";
		String transcodeFormat = getStringValue(context, "transcodeFormat");

		logger.debug("transcodeFormat=" + transcodeFormat);
		// When transcodeFormat is unset, only the two directory variables above are written.
		if (transcodeFormat != null) {
			// get the transcode format
			if (assetProcessing.getProperty("transcode." + transcodeFormat.toLowerCase()) == null) {
				String errorMessage = "Transcode format " + transcodeFormat + " is not specified in the 'contentProcessing.properties' configuration file";
				context.setVariable("error-message", errorMessage);
				logger.error(errorMessage);
				throw new ActionException(errorMessage);
			}
			
			//set the transcoding extension
			transcodedExtension = assetProcessing.getProperty("transcode." + transcodeFormat.toLowerCase());

			// Set transcoded output filename
			String transcodeProfileName = getStringValue(context, "transcodeProfile");
			int lastIndex = transcodeProfileName.lastIndexOf(".");
			if (lastIndex != -1) {
				transcodeProfileName = transcodeProfileName.substring(0, lastIndex);
			}
			long token = context.getToken().getId();
			long processId = context.getProcessInstance().getId();
			// Example: movie /in/show.mov, profile hd.xml, process 12, token 34 and a stored value
			// of .mp4 give show_hd_12_34.mp4. No dot is added before the extension.
			transcodeOutputFileName = pureFileName + "_" + transcodeProfileName + "_" + Long.toString(processId) + "_" + Long.toString(token) + transcodedExtension;
			
			// set the context variables
			context.setVariable("transcodeOutputFileName", transcodeOutputFileName);
			// Uses the platform separator, so on Unix an outputDirectory of /out gives
			// /out/show_hd_12_34.mp4.
			transcodedOutputFile = context.getVariable("outputDirectory").toString() + File.separator + transcodeOutputFileName;
			context.setVariable("transcodedOutputFile", transcodedOutputFile);
			String transcodedOutputFileNameUNC = PathConverter.getInstance().convertUnixToUNC(transcodedOutputFile);
			context.setVariable("transcodedOutputFileNameUNC", transcodedOutputFileNameUNC);
			logger.debug("transcodedOutputFileName=" + transcodeOutputFileName);
		}
	}

	/**
	 * Keeps the last path component up to its last dot. For example, /in/a.b.mov gives a.b, a name
	 * without a dot is returned whole, and .hidden gives an empty string.
	 */
	private String extractFileName(String aMoviePath) {
		File f = new File(aMoviePath);
		String fileName = f.getName();
		int lastIndex = fileName.lastIndexOf(".");
		if (lastIndex != -1) {
			return fileName.substring(0, lastIndex);
		}
		return fileName;
	}

	/**
	 * Returns null when the variable is unset, and otherwise the value's toString.
	 */
	private String getStringValue(ExecutionContext context, String variable) {
		Object value = context.getVariable(variable);
		if (value == null) {
			return null;
		}
		return value.toString();
	}

}
