package com.sysavio.watchpoint.cms.action.schedule.ingest;

import com.sysavio.watchpoint.cms.action.schedule.ingest.converter.IScheduleConverter;
import com.sysavio.watchpoint.cms.util.PathProperties;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionHelper;
import com.sysavio.watchpoint.cms.util.schedule.ingest.ConversionResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.jbpm.graph.def.ActionHandler;
import org.jbpm.graph.exe.ExecutionContext;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Tries each configured converter in order and stores the first successful output path, type and
 * spec in the workflow.
 */
public class ScheduleConversionAction implements ActionHandler {

	private static final long serialVersionUID = 1L;
	private static final Logger logger = Logger.getLogger(ScheduleConversionAction.class);
	private static String ARCHIVE_FILEPATH = "archiveFilepath";
	private static String PROVIDER_ID = "providerId";
	private static String FILE_TYPE =  "type";
	private static String CONVERTED_TEMP_FILE_PATH =  "convertedTempFilepath";
	private static String FAILED_TITLE = "failedTitle";
	private static String PROCESS_ID = "processId";	
	private static String TOKEN_ID = "tokenId";
	private static String CONVERSION_ERROR_MESSAGE = "conversionErrorMsg";
	private static final String SPEC = "spec";
	
	private static String TEMP_FILE_DELIMITER = "_";
	private static String CONVERTER_CONFIG = "/cms-template-actions/scheduleConverters.xml";
	private static String CONVERTER_CLASS_ELEMENT = "class";
	
	@Override
	public void execute(ExecutionContext context) throws Exception {
		boolean foundConverter = false;
		// Config or class loading errors are only logged, so a bad config leaves this list empty
		// and ends in "No suitable converter found".
		List<IScheduleConverter> converterList = getConverters();
		logger.debug("Got " + converterList.size() + " converter(s).");
		String inputFilepath = (String)context.getVariable(ARCHIVE_FILEPATH);
		String folderPath;
		try {
			folderPath = PathProperties.getProperty("tempContentPath");
		} catch(RuntimeException e) {
			String errorMsg = "'tempContentPath' not defined in path.properties";
			context.setVariable(CONVERSION_ERROR_MESSAGE, errorMsg);
			throw new RuntimeException(errorMsg);
		}
		
		String inputFileName = ConversionHelper.getFilename(inputFilepath);
		// processId and tokenId may be Integer (SetProcessIdAction) or String (InitializeProcessVariables);
		// unset values give "null", e.g. 12, 34 and "a.xml" give "12_34_a.xml".
		String tempFilename = String.valueOf(context.getVariable(PROCESS_ID)) + TEMP_FILE_DELIMITER + 
				String.valueOf(context.getVariable(TOKEN_ID)) + TEMP_FILE_DELIMITER + inputFileName;
		// All converters write to the same output path.
		String outputFilepath = ConversionHelper.generateFileName(folderPath, tempFilename);
			
		for(int i=0; i < converterList.size(); i++) {
			IScheduleConverter converter = converterList.get(i);
			
			// Call the converter's canConvert method to check if it can convert the file.
			try {
				boolean canConvert = converter.canConvert(inputFilepath); 
				if (canConvert == false) {
					logger.debug(converter.getClass().getName() + 
					    "cannot convert " + inputFilepath + " to PMM format planner/program list.");
					continue;
				}
			} catch (RuntimeException e) {
				logger.warn(new StringBuilder().append("Failed to determine if converter: ")
						    .append(converter.getClass().getName())
							.append(" can convert: ")
							.append(inputFilepath).toString(), e);
				// A converter that throws while checking is skipped, not treated as a failure.
				continue;
			}
			// A suitable converter was found.
			foundConverter = true;
			// We've found a converter so do conversion
			ConversionResult result = null; 
			try {
				// A converter that throws stops the search; its message is kept for the workflow.
				result = converter.convert(inputFilepath, outputFilepath);
			} catch(RuntimeException e) {
				context.setVariable(CONVERSION_ERROR_MESSAGE, e.getMessage());
				throw new Exception(e.getMessage());
			}
			// An error message in the result fails the action even when output was written.
			if (result.getErrorMsg() != null && result.getErrorMsg().trim().length() > 0) {
				// Populate conversion Error Msg Variable with the error message that was generated.
				context.setVariable(CONVERSION_ERROR_MESSAGE, result.getErrorMsg());
				// set the variable for title failure to the title that failed
				context.setVariable(FAILED_TITLE, result.getFailedTitle());
				// if there is an error message, set the appropriate conversion Error Msg and throw exception
				throw new Exception(result.getErrorMsg());
			}
			File outfile = new File(outputFilepath);
			// if outfile does not exist, then try another converter
			if (outfile.exists()) {
				context.setVariable(FILE_TYPE, result.getFileType().getValue());
				context.setVariable(CONVERTED_TEMP_FILE_PATH, outputFilepath);
				context.setVariable(SPEC, result.getSpec());
				String providerId = (String)context.getVariable(PROVIDER_ID);
				logger.info("Incoming file is a " + result.getFileType().getValue() + " from providerId: " + providerId);
				logger.info("Converted incoming file. Output filepath: " + outputFilepath);
				// Found a converter we can stop looking
				break;
			}
		}
		if (!foundConverter) {
			// if we didn't find a suitable converter, then set the conversion Error Msg and throw an exception.
			String errorMsg = "No suitable converter found for file: " + inputFilepath;
			context.setVariable(CONVERSION_ERROR_MESSAGE, errorMsg);
			throw new Exception(errorMsg);
		}
	}
	
	/**
	 * <p>Parse scheduleConverters.xml file and load list of IScheduleConverter objects.</p> 
	 * 
	 * @return List<IScheduleConverter>
	 */
	private List<IScheduleConverter> getConverters() {
	    List<IScheduleConverter> converters = new ArrayList<IScheduleConverter>();
	    
		try {
	        //Get the DOM Builder Factory
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

	        //Get the DOM Builder
			DocumentBuilder docBuilder = factory.newDocumentBuilder();

	        //Load and Parse the XML document
	        Document doc = docBuilder.parse(this.getClass().getResourceAsStream(CONVERTER_CONFIG));

	        // Each class element names a converter with a public no-argument constructor; failing
	        // entries are logged and skipped.
	        NodeList converterClasses = doc.getElementsByTagName(CONVERTER_CLASS_ELEMENT);
	        for(int i=0; i < converterClasses.getLength(); i++) {
	        	try {
		        	@SuppressWarnings("unchecked")
					Class<IScheduleConverter> converter = (Class<IScheduleConverter>)Class.forName(converterClasses.item(i).getTextContent());
			        converters.add(converter.newInstance());
	        	} catch (DOMException e) {
	        		logger.error(e.toString());
				} catch (ClassNotFoundException e) {
	        		logger.error(e.toString());
				} catch (InstantiationException e) {
	        		logger.error(e.toString());
				}  catch (IllegalAccessException e) {
	        		logger.error(e.toString());
				}
	        }
		} catch (ParserConfigurationException e) {
    		logger.error(e.toString());
		} catch (SAXException e) {
    		logger.error(e.toString());
		} catch (IOException e) {
    		logger.error(e.toString());
		}
		
		return converters;
	}

}
