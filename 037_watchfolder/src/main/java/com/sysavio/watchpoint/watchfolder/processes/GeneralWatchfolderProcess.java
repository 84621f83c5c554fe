/*
 * Handles new entries in a watched folder and decides whether each should be split into loose XML
 * files in a routing directory or announced to the workflow system as a notification message.
 * fileCreated first waits until the entry stops being copied, then branches on whether it is a
 * regular file or a directory. Tar archives and directories go through the same rule: they are
 * split only if every entry is XML or DTD and there are at least two XML files. Single XML files
 * have their DTD-bearing doctype handled before sending. Every failure path ends in handleFailure,
 * which builds a nack with the same prepareMessage logic and the per-instance parameterList.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.util.Dispatcher;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil2;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;
import com.sysavio.watchpoint.watchfolder.util.WatchfolderProperties;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * One instance is bound to one parameter map, which supplies the message UID, the command, the
 * routing directory and any prefixed parameters.
 */
public class GeneralWatchfolderProcess implements IProcess {
	private final static Logger logger = Logger.getLogger(GeneralWatchfolderProcess.class);	
	
	/**
	 * Keys looked up in WatchfolderProperties, the global fallback configuration.
	 */
	private final static String SOURCE_URL = "SourceURL";
	private final static String DPS_MESSAGE_UID = "DefaultProcess.MessageUID";
	private final static String THREAD_SLEEP_TIME = "ThreadSleepTime";
	private final static String MAX_COPY_WAIT_TIME = "MaxCopyWaitTime";
	private final static String DEFAULT_ROUTING_DIR = "DefaultInteralWatchfolder";
	private final static String COMMAND_PARAMETER_PREFIX = "commandParameter.";
	private final static String MESSAGE_PARAMETER_PREFIX = "messageParameter.";
	
	/**
	 * Keys looked up in parameterList; where a matching property exists, the parameter takes
	 * precedence.
	 */
	private final static String COMMAND_NAME_PARAMETER = "command";
	private final static String MESSAGE_UID_PARAMETER = "messageUID";
	private final static String INTERNAL_ROUTING_DIR = "routingDir";
	
	private final static String FILE_EXTENTION_XML = "XML"; 
	private final static String FILE_EXTENTION_DTD = "DTD"; 
	private final static String FILE_EXTENTION_TAR = "tar"; 

	/**
	 * Read by prepareMessage, getMessageParameters and getRoutingDir.
	 */
	private Map<String, String> parameterList;

	public GeneralWatchfolderProcess () {		
	}
	
	public GeneralWatchfolderProcess (Map<String, String> parameterList) {
		this.parameterList = parameterList;
	}

	/*
	 * The logic of the GeneralWatchfolderProcess is as follows:
	 * 		tar or folder
	 * 			if it only contains xml and DTD files with more than one xml file,
	 * 			the xml files are copied to the routing directory
	 * 			otherwise it is sent to workflow
	 * 		xml file: the DTD reference is removed and the file is sent to workflow
	 * 		DTD file: deleted
	 */
	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());
		int threadSleepTime;
		int maxCopyTime; 
		try {
			// A missing or non-numeric value throws here (for example NumberFormatException), and
			// the file is reported as a nack instead of being processed.
			threadSleepTime = Integer.parseInt(getProperty(THREAD_SLEEP_TIME));
			maxCopyTime = Integer.parseInt(getProperty(MAX_COPY_WAIT_TIME));
		} catch (Exception e) {
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			this.handleFailure(errorMessage, fileInfo);
			return;
		} 
	
		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
		String filePath = fileInfo.getAbsolutePath();
		// Processing a file that is still being written could send a partial file or list an
		// incomplete tar, so nothing runs until the copy has settled or the maximum wait is
		// reached.
		if (!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)) {
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: " + filePath;
			logger.error(errorMessage);
			this.handleFailure(errorMessage, fileInfo);
			return;
		}
		
		File f = new File(filePath);
		if (f.isFile()) {
			this.handleFile(fileInfo);	
		} else if (f.isDirectory()) {
			this.handleFolder(fileInfo);
		} else {
			// Neither a file nor a directory, for example because the entry vanished after the
			// wait; this is only logged, with no nack.
			logger.error("file " + "\"" +  filePath + "\"" + " is unexpected by watchfolder!");
		}
	}
	
	@Override
	public void fileDeleted(FileInfo fileInfo) {	
	}

	@Override
	public void fileUpdated(FileInfo fileInfo) {
	}

	// Package or xml&DTD files
	private void handleFile(FileInfo fileInfo) {
		
		// The extension comes from fileInfo, while the helpers below compute extensions from
		// names. Files whose extension is not xml, tar or dtd match no branch and are left in
		// place untouched.
		String fileType = fileInfo.getExtension();		
		if (FILE_EXTENTION_XML.equalsIgnoreCase(fileType)) {
			this.handleSingleMetadataFile(fileInfo);
		} else if (FILE_EXTENTION_TAR.equalsIgnoreCase(fileType)){
			this.handlePackage(fileInfo);
		} else if (FILE_EXTENTION_DTD.equalsIgnoreCase(fileType)) {
			File f = new File(fileInfo.getAbsolutePath());
			if (f.exists() && f.delete()) {
				logger.error("file " + f.getAbsolutePath() + " is ingored and delted");
			}
		}
	}
	
	// Folder
	private void handleFolder(FileInfo fileInfo) {
		String origDir = fileInfo.getAbsolutePath();
		File fileFolder = new File(origDir);
		File[] fileList = fileFolder.listFiles();
		
		// check if the folder only contains metadata files
		boolean metadataFolder = true;
		int count = 0;
		// The flag is reassigned on each entry and the loop stops at the first entry that is
		// neither XML nor DTD. After the loop it is therefore true only if every entry passed.
		for (File f : fileList) {
			String fileName = f.getName();
			logger.debug("processing file: " + fileName);
			boolean isXML = this.isXMLFile(fileName);
			if (isXML) { 
				count++;
			}
			metadataFolder = isXML || this.isDTDFile(fileName);
			if (metadataFolder == false) break;
		}
		
		// only one metadata file indicates its an ADI folder
		if (metadataFolder == true && count <= 1) {
			metadataFolder = false;
		}
		
		if (metadataFolder == true) {
			logger.info("The directory " + fileInfo.getAbsolutePath() + " is a metadata only folder");
			// Check if routingDir is valid
			String routingDir = this.getRoutingDir(fileInfo);
			if (routingDir == null) {
				logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
				return;
			}
			
			File destDir = new File(routingDir);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			// copy files from the original folder to the routing directory
			for (File f : fileList) {
				try {
					// Only .xml entries are copied; DTD files are left behind and disappear when
					// the folder is deleted below.
					if (checkXMLFile(f.getName())) {
						// A timestamp suffix is added so repeated names do not overwrite earlier
						// files. For example, asset.xml becomes asset_<millis>.xml.
						String nameFile = destDir + File.separator + this.getName(f.getName())
								+ "_" + System.currentTimeMillis() + "." + this.getExtension(f.getName());
						File destFile = new File(nameFile);
						
						FileUtils.copyFile(f, destFile);
						logger.debug("Copy file " + f.getAbsolutePath() + " to " + destFile.getAbsolutePath());
					}
				} catch (IOException e) {
					String errorMessage = "Exception in copying the folder.";
					logger.error(errorMessage, e);
					this.handleFailure(errorMessage, fileInfo);
					// The first copy error stops the loop, so files already copied stay in the
					// routing directory and the source folder is not deleted.
					return;
				} 
			}
			
			// Delete folder
			if (fileFolder.exists()) {
				try {
					FileUtils.deleteDirectory(fileFolder);
					logger.debug("Folder: " + fileFolder.getAbsolutePath() + " deleted");
				} catch (IOException e) {
					String errorMessage = "Fail to delete Folder: " + fileFolder.getAbsolutePath();
					logger.error(errorMessage, e);
					this.handleFailure(errorMessage, fileInfo);
					return;
				}
			}
		} else {
			logger.info("The directory " + fileInfo.getAbsolutePath() + " is a ADI folder");
			this.sendmessage(fileInfo);		
		}
	}
	
	// Strip the DTD reference from a single xml file and send it to workflow
	private void handleSingleMetadataFile(FileInfo fileInfo) {
		logger.debug("handling metadata file: " + fileInfo.getName());
		// A false result means the XML could not be parsed or rewritten. In that case the file is
		// reported as a nack and no notification is sent.
		if (!this.removeDTDValidation(fileInfo.getAbsolutePath())) {
			String errorMessage = "Failed to process metadata file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage);
			this.handleFailure(errorMessage, fileInfo);
			return;
		}
		
		this.sendmessage(fileInfo);	
	}
	
	// Check if tar has only metadata files
	private void handlePackage(FileInfo fileInfo) {
		logger.debug("handling package: " + fileInfo.getAbsolutePath());
		
		// check if the package only contains metadata files
		String[] fileList = TarUtil.getInstance().list(fileInfo.getAbsolutePath());
		boolean metadataPackage = true;
		int count = 0;
		for (String fileName: fileList) {
			logger.debug("processing file: " + fileName);
			boolean isXML = this.isXMLFile(fileName);
			if (isXML) { 
				count++;
			}
			metadataPackage = isXML || this.isDTDFile(fileName);
			if (metadataPackage == false) break;
		}
		
		// only one metadata file indicates its an ADI folder
		if (metadataPackage == true && count <= 1) {
			metadataPackage = false;
		}
		
		if (metadataPackage == true) {
			logger.info("The package " + fileInfo.getAbsolutePath() + " is a metadata only package");
			this.handleMetadataFiles(fileInfo);
		} else {
			logger.info("The package " + fileInfo.getAbsolutePath() + " is a ADI package");
			this.sendmessage(fileInfo);		
		}	
	}
	
	// unpack files to the routing directory
	private void handleMetadataFiles(FileInfo fileInfo) {

		String path = fileInfo.getAbsolutePath();
		String routingDir = this.getRoutingDir(fileInfo);
		if (routingDir == null) {
			logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
			return;
		}
		
		File destDir = new File(routingDir);
		if (!destDir.exists()) {
			destDir.mkdirs();
		}
		
		// unpack the folder to a temp dir first
		String tempDirectory = routingDir + File.separator + new File(path).getName() + "_" + System.currentTimeMillis();
		
		try {
			TarUtil.getInstance().unpack(path, tempDirectory);
			
			// Only direct children of the unpack directory are listed, so XML files stored in
			// subdirectories of the archive are not copied.
			File[] metadataFiles = (new File(tempDirectory)).listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					return FILE_EXTENTION_XML.equalsIgnoreCase(getExtension(name));	
				}
			});

			// copy the xml files in the directory to the routing directory.
			if (metadataFiles != null) {
				for (File f : metadataFiles) {
					File newFile = new File(routingDir + File.separator + this.getName(f.getName()) + 
							"_" + System.currentTimeMillis() + "." + this.getExtension(f.getName()));
					logger.debug("Copying file " + f.getAbsolutePath() + " to " + newFile.getAbsolutePath());
					FileUtils.copyFile(f, newFile);
				}
			}	
		} catch (Exception e) {
			logger.warn("unable to extract package " + path + " to " + tempDirectory);
			this.handleFailure("unable to extract package " + path + " to " + tempDirectory, fileInfo);
			return;
		} finally {
			try {
				logger.debug("deleting temp directory " + tempDirectory);
				FileUtils.deleteDirectory(new File(tempDirectory));
			} catch (IOException e1) {
				logger.error("Fail to delete temp directory " + tempDirectory + ". " + e1.getMessage());
				// If the temporary directory cannot be removed, the method returns before the tar
				// is deleted, so the archive remains in the watch folder.
				return;
			}
		}
		
		// delete the tar file
		File tarFile = new File(path);
		if (tarFile.exists()) {
			tarFile.delete();
		}
	}

	private void sendmessage(FileInfo fileInfo) {
		WorkflowMessage message = null;
		try {
			// Preparation and dispatch are caught separately so the nack text says which stage
			// failed. Both paths end in handleFailure.
			message = this.prepareMessage(fileInfo);
		} catch (Exception e) {
			String errorMessage = "Exception while preparing WPCL message to send to Workflow System for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
			return;
		} 
		
		try {
			Dispatcher.send(message);
		} catch (Exception e) {
			String errorMessage = "Unable to send message to WatchPoint for file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage, e);
			handleFailure(errorMessage + ", failure reason: " + e.getMessage(), fileInfo);
			return;
		}
	}
	

	private WorkflowMessage prepareMessage(FileInfo fileInfo) throws InvalidPropertiesFormatException, IOException {
		WorkflowMessage message = null;

		// A per-process UID overrides the global DefaultProcess.MessageUID property.
		String uidValue = parameterList.get(MESSAGE_UID_PARAMETER);
		if (uidValue == null) {
			uidValue = this.getProperty(DPS_MESSAGE_UID);
		}		
		
		IMessageUID messageUID = new MessageUIDImpl(uidValue);
		message = new WorkflowMessage(messageUID,  WorkflowMessage.MessageType.notification);

		String commandName = parameterList.get(COMMAND_NAME_PARAMETER);
		// A command is attached only when the name has non-whitespace content; otherwise the
		// message carries no command.
		if (commandName != null && commandName.trim().length() > 0)  {
			WPCLCommand command = new WPCLCommand(commandName);
			command.setParameters(this.getMessageParameters(COMMAND_PARAMETER_PREFIX));
			message.setCommand(command);
		}

		WorkflowPayload payload = new WorkflowPayload();
		message.setPayload(payload);
		
		// Prefixed parameters are copied in first, and filePath and fileName are set after them.
		// The message always ends up with the watched file's path and name.
		Map<String, String>parameters = this.getMessageParameters(MESSAGE_PARAMETER_PREFIX);
		for(String key: parameters.keySet()) {
	
			message.putValue(key, parameters.get(key));
		}

		message.putValue("filePath", fileInfo.getAbsolutePath());
		message.putValue("fileName", fileInfo.getName());		
		// The source URL is read from global properties on every call, so a read failure aborts
		// the whole message.
		message.setSource( new HTTPDevice(this.getProperty(SOURCE_URL)) );
		return message;
	}

	
	/**
	 * The prefix is stripped from matching keys. For example, "commandParameter.target" with value
	 * "x" becomes "target" with value "x". Keys without the prefix are ignored, and an empty map
	 * is returned if none match.
	 */
	private Map<String, String> getMessageParameters(String prefix) {
		Map<String, String> parameters = new HashMap<String, String>();
		
		for (String key : parameterList.keySet()) {
			if (key.startsWith(prefix)) {
				String name = key.substring(prefix.length());
				String value = parameterList.get(key);
				parameters.put(name, value);
			}
		}
		return parameters;
	}		

	/**
	 * The nack reuses prepareMessage, so it carries the same UID, command and file fields as a
	 * normal notification. Exceptions here are only logged, which means a failure to report is not
	 * retried and does not propagate.
	 */
	private void handleFailure(String errorMessage, FileInfo fileInfo) {
		logger.debug("Sending Failure message to Workflow");
		WorkflowMessage message = null;
		try {
			message = this.prepareMessage(fileInfo);
			message.setType(WorkflowMessage.MessageType.nack);
			message.putValue("error-message", errorMessage);
			Dispatcher.send(message);
		} catch (Exception e) {
			logger.error("Exception while sending  Failure messsage to Workflow", e);
		}
	}
	private String getProperty(String propertyName) throws InvalidPropertiesFormatException, IOException {
		return WatchfolderProperties.getInstance().getProperty(propertyName);
	}
	
	/**
	 * Names without a dot yield a null extension and are never classified as XML or DTD.
	 */
	private boolean isXMLFile(String fileName) {
		String extention = getExtension(fileName);
		if (extention == null) return false;
		
		if (FILE_EXTENTION_XML.equalsIgnoreCase(extention)) {
			return true;
		} else {
			return false;
		}
	}
	
	private boolean isDTDFile(String fileName) {
		String extention = getExtension(fileName);
		if (extention == null) return false;
		
		if (FILE_EXTENTION_DTD.equalsIgnoreCase(extention)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * This gives the same result as isXMLFile: true only when the text after the last dot equals
	 * "xml", ignoring case.
	 */
	private boolean checkXMLFile(String fileName) {
		int index = fileName.lastIndexOf("."); 
		if (index != -1) {
			String extention = fileName.substring(index + 1);
			if (FILE_EXTENTION_XML.equalsIgnoreCase(extention)) {
				return true;
			}
		}
		return false;
	}
	
	private String getRoutingDir(FileInfo fileInfo) {
		// The routingDir parameter overrides the DefaultInteralWatchfolder property. A property
		// read error sends a nack and returns null, and callers then stop after logging.
		String routingDir = parameterList.get(INTERNAL_ROUTING_DIR);
		if (routingDir == null) {
			try {
				routingDir = this.getProperty(DEFAULT_ROUTING_DIR);
			} catch (Exception e) {
				String errorMessage = "Exception in reading the required properties.";
				logger.error(errorMessage, e);
				this.handleFailure(errorMessage, fileInfo);
				return null;
			} 
		}		
		return routingDir;
	}
	
	private boolean removeDTDValidation(String metadataPath) {
		boolean dtdSpecified = false;
		boolean processed = false;
		
		Document doc;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		try {
			InputStream stream = new FileInputStream(metadataPath);
			DocumentBuilder db = factory.newDocumentBuilder();
			factory.setValidating(false);
		    // external entities are resolved to empty content
		    db.setEntityResolver(new EntityResolver() {
		        public InputSource resolveEntity(String publicId, String systemId) 
		        			throws SAXException, IOException {
		            logger.debug(publicId + ":" + systemId);
		            if (systemId != null && !systemId.isEmpty()){
		            	return new InputSource(new StringReader(""));
		            }
		            // use default processing 
		            return null;
		        }
		    });
		    try {
		    	doc = db.parse(stream);
		    } finally {
		    	stream.close();
		    }
		    
		    // Only documents with a doctype are written back to disk; documents without one are
		    // left byte-for-byte unchanged.
		    if (doc.getDoctype() != null) {
		    	logger.debug("DTD specified: " +  doc.getDoctype().getName());
		    	dtdSpecified = true;  
		    	this.saveToXml(doc, metadataPath);
		    }
		    // Processed means the parse (and any rewrite) completed. Any exception leaves this
		    // false after printing the stack trace.
		    processed = true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (TransformerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return processed;
	}
	
	/**
	 * The parsed DOM is serialised over the original path with an identity transform. Indentation
	 * is switched on, and no doctype output property is set.
	 */
	private void saveToXml(Document xmlDoc, String filePath) throws Exception {
		DOMSource source = new DOMSource(xmlDoc);
        FileOutputStream fos = null;
        
        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        Transformer transformer = transformerFactory.newTransformer();
        transformer.setOutputProperty(OutputKeys.INDENT,"yes");
        
        try {
            fos = new FileOutputStream(new File(filePath));
            StreamResult result = new StreamResult(fos);
            // The file is opened for writing before the transform runs, so a transform failure can
            // leave it truncated. The exception propagates to removeDTDValidation, which then
            // returns false.
            transformer.transform(source, result);
        } finally {
            // Close file stream, if available.
            if(fos != null) {
                try {
                    fos.close();
                } catch(Exception e) {
                    logger.warn("Failed to close file: " + filePath, e);
                }
            }
        }
	}

	/**
	 * Returns the text after the last dot, or null when there is no dot or the name is null. For
	 * example, "a.tar.gz" gives "gz" and ".hidden" gives "hidden".
	 */
	private String getExtension(String name) {
		if (name != null) {
			int index = name.lastIndexOf(".");
			if (index != -1) {
				return name.substring(index + 1);
			}
		}
		return null;
	}
	
	/**
	 * This is the counterpart of getExtension: everything before the last dot, or the whole name
	 * when there is no dot. For example, "a.tar.gz" gives "a.tar".
	 */
	private String getName(String name) {
		if (name != null) {
			int index = name.lastIndexOf(".");
			if (index != -1) {
				return name.substring(0, index);
			} else {
				return name;
			}
		}
		return null;
	}
	
}
