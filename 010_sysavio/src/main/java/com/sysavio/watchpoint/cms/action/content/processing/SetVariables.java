package com.sysavio.watchpoint.cms.action.content.processing;

import com.sysavio.watchpoint.cms.util.PathProperties;

import java.io.File;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;

/**
* Set variables before calling the transcode node in asset processing.
*
 */
public class SetVariables implements ActionHandler {

	private static final long serialVersionUID = 6510671693435967893L;
	
	/** the logger */
	private static final Logger logger = Logger.getLogger(SetVariables.class);

	public static String ASSET_PROCESSING_PROPERTIES = "/cms-template-actions/contentProcessing.properties";

	/* (non-Javadoc)
	 * @see org.jbpm.graph.def.ActionHandler#execute(org.jbpm.graph.exe.ExecutionContext)
	 */
	public void execute(ExecutionContext context) throws Exception {
		InputStream stream = this.getClass().getResourceAsStream(ASSET_PROCESSING_PROPERTIES);
		Properties assetProcessing = new Properties();
		try {
			assetProcessing.load(stream);
		} finally {
			stream.close();
		}
		
		// Set the internal spec.
		String internalSpec = assetProcessing.getProperty("spec.internal.format");
		// Values read from the properties file are stored as they are; a missing key stores null.
		context.setVariable("internalSpec", internalSpec);
		
		// Set the internal metadata file path.
		String tempFolder = PathProperties.getProperty("tempContentPath");
		long processId = context.getProcessInstance().getId();
		// Prefixing the process id keeps metadata files of concurrent processes apart, e.g.
		// process 12 gives "12_TTV_METADATA.XML".
		String outputMetadataFileName = processId + "_TTV_METADATA.XML";
		String outputMetadataFilePathInternalSpec = tempFolder + File.separator + outputMetadataFileName;
		logger.debug("outputMetadataFilePathInternalSpec=" + outputMetadataFilePathInternalSpec);
		
		context.setVariable("outputMetadataFilePathInternalSpec", outputMetadataFilePathInternalSpec);

		// Set the output spec.
		String outputSpec = assetProcessing.getProperty("spec.output.format");
		context.setVariable("outputSpec", outputSpec);
		
		// Set adi dtd file.
		String adiDtdFile = assetProcessing.getProperty("adi.dtd.path");
		context.setVariable("adiDtdFile", adiDtdFile);

		// Set the output metadata file path.
		outputMetadataFileName = processId + "_ADI.XML";
		String outputMetadataFilePathOutputSpec = tempFolder + File.separator + outputMetadataFileName;
		logger.debug("outputMetadataFilePathOutputSpec=" + outputMetadataFilePathOutputSpec);
		
		context.setVariable("outputMetadataFilePathOutputSpec", outputMetadataFilePathOutputSpec);

		long token = context.getToken().getId();

		// Set required source params for logging
		context.setVariable("sourceComponentName", "WatchPoint");
		context.setVariable("sourceEntityName", "Workflow");
		// Joins process and token ids with "|", e.g. "12|34".
		context.setVariable("sourceId", Long.toString(processId) + "|" + Long.toString(token));

		// Lookup keys and an empty string for later nodes
		context.setVariable("vodLookupKey", "VOD");
		context.setVariable("tarLookupKey", "VOD PACKAGE");
		// Stores a literal empty string so later nodes can refer to it as a variable.
		context.setVariable("emptyString", "");
	}
}
