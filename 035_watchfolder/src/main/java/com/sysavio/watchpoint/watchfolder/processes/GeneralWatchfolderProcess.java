/*
 * Handles create events from a watched folder: it waits until the new item has finished copying,
 * then sorts it by kind. A standalone XML file is reparsed without fetching its DTD, rewritten if
 * it declares a DOCTYPE, and passed on through CommonUtils.sendmessage. A tar archive or directory
 * holding only XML and DTD entries, with at least two XML files, has its XML files copied under
 * timestamped names into a routing directory and the source removed; anything else is passed on as
 * an ADI item. Errors go to CommonUtils.handleFailure with the same parameter map, and delete and
 * update events are only logged.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil2;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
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
 * This process will provide the general process for tfs watchfolders. This class will
 * determine if the created object is an ADI or metadata. In the case
 * of metadata the process will determine if it should route to another watchfolder or
 * if this is an internal package.
 * 
 * Additionaly some metadata providers specify an additional DTD with XML files. The
 * XML file location can contain ADI, metadata XML files and DTDs. This process will
 * remove the DTD from the provided file before placing in the target location
 * 
 */
public class GeneralWatchfolderProcess implements IProcess{
	private static final Logger logger = Logger.getLogger(GeneralWatchfolderProcess.class);
	
	/**
	 * Key looked up in the constructor's parameter map; when it is absent, getRoutingDir falls
	 * back to the DefaultInteralWatchfolder property.
	 */
	private static final String INTERNAL_ROUTING_DIR = "routingDir";
	
	private static final String FILE_EXTENTION_XML = "XML";
	private static final String FILE_EXTENTION_DTD = "DTD";
	private static final String FILE_EXTENTION_TAR = "tar";
	
	/**
	 * Stays null when the default constructor is used, yet getRoutingDir reads it directly, so the
	 * routing paths need the map-taking constructor.
	 */
	private Map<String, String> parameterList;
	
	/**
	 * Default constructor
	 */
	public GeneralWatchfolderProcess(){
	}
	
	/**
	 * Constructor for recording the requested parameter list
	 * 
	 * @param parameterList A map of parameters (current supprts "routingDir")
	 */
	public GeneralWatchfolderProcess(Map<String, String> parameterList){
		this.parameterList = parameterList;
	}
	
	/**
	 * Handles the file/folder create event. This function doesn't return until all the required
	 * processing is completed.
	 * 
	 * @param fileInfo Meta data about the file/folder to process
	 */
	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());
		// Both timings come from CommonUtils properties; if either is missing or not an integer,
		// the failure handler runs and nothing else is done.
		int threadSleepTime = 0;
		int maxCopyTime = 0;
		
		try {
			threadSleepTime = Integer.parseInt(CommonUtils.getProperty("ThreadSleepTime")); 
			maxCopyTime = Integer.parseInt(CommonUtils.getProperty("MaxCopyWaitTime")); 
		} catch(Exception e){
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}
		
		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
		String filePath = fileInfo.getAbsolutePath();
		// Processing a file that is still being written would read a partial archive or XML. A
		// false result covers a missing file, an access error or running past maxCopyTime, and all
		// three go to the failure handler.
		if(!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)){
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: " + filePath;
			logger.error(errorMessage);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}
	
		File f = new File(filePath);
		if (f.isFile()){
			handleFile(fileInfo);
		} else if (f.isDirectory()){
			handleFolder(fileInfo);
		} else {
			// Something that is neither a regular file nor a directory, such as an item removed
			// after the wait, is only logged; handleFailure is not called.
			logger.error("file \"" + filePath + "\" is unexpected by watchfolder!");
		}
	}
	
	
	/**
	 * Handles the file/folder delete event.
	 * 
	 * @param fileInfo Meta data about the file/folder to process
	 */
	@Override
	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File Delete event called for: " + fileInfo.getAbsolutePath());
	}
	
	/**
	 * Handles the file/folder update event.
	 * 
	 * @param fileInfo Meta data about the file/folder to process
	 */
	@Override
	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File Moidify event called for: " + fileInfo.getAbsolutePath());
	}
	
	private void handleFile(FileInfo fileInfo){
		// Extensions are compared case-insensitively, so "a.XML" and "a.xml" both count as XML.
		// Files with any other extension are neither processed nor removed.
		String fileType = fileInfo.getExtension();
		if (FILE_EXTENTION_XML.equalsIgnoreCase(fileType)){
			handleSingleMetadataFile(fileInfo);
		} else if (FILE_EXTENTION_TAR.equalsIgnoreCase(fileType)){
			handlePackage(fileInfo);
		} else if (FILE_EXTENTION_DTD.equalsIgnoreCase(fileType)){
			// A loose DTD is deleted; this branch only logs when the delete succeeds.
			File f = new File(fileInfo.getAbsolutePath());
			if (f.exists()){
				if (f.delete()){
					logger.error("file " + f.getAbsolutePath() + " is ingored and delted");
				}				
			}			
		}
	}
	
	private void handleFolder(FileInfo fileInfo){
		String origDir = fileInfo.getAbsolutePath();
		File fileFolder = new File(origDir);
		File[] fileList = fileFolder.listFiles();
		// Classification runs in two passes: the first counts XML files, and the second checks
		// that every entry is XML or DTD. The second pass stops at the first other entry.
		boolean metadataFolder = true;
		//checks whether this is a metadata only folder or an ADI folder
		int mdCounter = 0;
		for(File f : fileList){
			if (isXMLFile(f.getName())){
				mdCounter++;
			}
		}
		
		for(File f : fileList){
			String fileName = f.getName();
			logger.debug("processing file: " + fileName);
			metadataFolder = isXMLFile(fileName) || isDTDFile(fileName);
			if (!metadataFolder){
				break;
			}
		}
		
		//in case there is at most one XML file
		if (metadataFolder && (mdCounter <= 1)){
			metadataFolder = false;
		}
		// Resolved before the branch, so an exception from the property lookup triggers
		// handleFailure even for folders that take the ADI path.
		String routingDir = getRoutingDir(fileInfo);
		if (metadataFolder){
			logger.info("The directory " + fileInfo.getAbsolutePath() + " is a metadata only folder");
			if (routingDir == null){
				logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
				return;
			}
			
			File destDir = new File(routingDir);
			if (!destDir.exists()){
				destDir.mkdirs();
			}
			
			//copy metadata files to the target folder
			for(File f : fileList){
				try {
					// Only XML files are copied; DTD files in the folder are not copied and are
					// lost when the folder is deleted below.
					if (checkXMLFile(f.getName())){
						// The millisecond suffix keeps copies from overwriting files already in
						// the routing dir, e.g. "a.xml" becomes "a_<millis>.xml". Two copies made
						// within the same millisecond with the same base name would still collide.
						String nameFile = destDir + File.separator + getName(f.getName()) + "_" + System.currentTimeMillis() + "." + getExtension(f.getName());
						File destFile = new File(nameFile);
						FileUtils.copyFile(f, destFile);
						logger.debug("Copy file " + f.getAbsolutePath() + " to " + destFile.getAbsolutePath());
					}
				} catch (IOException e) {
					String errorMessage = "Exception in copying the folder.";
					logger.error(errorMessage, e);
					CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
					// Returning on the first copy failure leaves the source folder in place,
					// though files copied before the failure stay in the routing dir.
					return;
				}
			}
			
			if(fileFolder.exists()){
				try {
					FileUtils.deleteDirectory(fileFolder);
					logger.debug("Folder: " + fileFolder.getAbsolutePath() + " deleted");
				} catch (IOException e) {
					String errorMessage = "Fail to delete Folder: " + fileFolder.getAbsolutePath();
					logger.error(errorMessage, e);
					CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
					return;
				}
			}
			
		}else{
			//perform regular folder operation
			logger.info("The directory " + fileInfo.getAbsolutePath() + " is a ADI folder");
			CommonUtils.sendmessage(fileInfo, parameterList);
		}		
	}
	
	private void handleSingleMetadataFile(FileInfo fileInfo){
		logger.debug("handling metadata file: " + fileInfo.getName());
		// Success does not mean a DOCTYPE was present; a file without one is parsed, left
		// untouched and still passed on.
		if (!removeDTDValidation(fileInfo.getAbsolutePath())){
			String errorMessage = "Failed to process metadata file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}
		CommonUtils.sendmessage(fileInfo, parameterList);
	}
	
	private void handlePackage(FileInfo fileInfo){
		logger.debug("handling package: " + fileInfo.getAbsolutePath());
		// Classifies the archive by its entry names without extracting it, using the same two-pass
		// rule as handleFolder.
		String[] fileList = TarUtil.getInstance().list(fileInfo.getAbsolutePath());
		
		boolean metadataPackage = true;
		//checks whether this is a metadata only package or an ADI package
		int mdCounter = 0;
		for(String fileName: fileList){
			logger.debug("processing file: " + fileName);
			if(isXMLFile(fileName)){
				mdCounter++;
			}
		}
		
		for(String fileName: fileList){
			metadataPackage = isXMLFile(fileName) || isDTDFile(fileName);
			if (!metadataPackage){
				break;
			}
		}
		
		//in case there is at most one XML file
		if (metadataPackage && (mdCounter <= 1)){
			metadataPackage = false;
		}
		
		if (metadataPackage){
			logger.info("The package " + fileInfo.getAbsolutePath() + " is a metadata only package");
			handleMetadataFiles(fileInfo);
		}else{
			//perform regular package operation
			logger.info("The package " + fileInfo.getAbsolutePath() + " is a ADI package");
			CommonUtils.sendmessage(fileInfo, parameterList);
		}
	}
	
	private void handleMetadataFiles(FileInfo fileInfo){
		String path = fileInfo.getAbsolutePath();
		String routingDir = getRoutingDir(fileInfo);
		if (routingDir == null){
			logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
			return;
		}

		File destDir = new File(routingDir);
		if (!destDir.exists()){
			destDir.mkdirs();
		}	
		
		// The temporary extraction directory is created inside the routing directory and named
		// after the archive plus a timestamp, e.g. "pkg.tar_<millis>".
		String tempDirectory = routingDir + File.separator + new File(path).getName() + "_" +System.currentTimeMillis();
		
		try{
			TarUtil.getInstance().unpack(path, tempDirectory);
			// The filter only sees top-level entries of the extraction directory, so XML files
			// inside subdirectories of the archive are not copied.
			File[] metadataFiles = (new File(tempDirectory)).listFiles(new FilenameFilter(){
				@Override
				public boolean accept(File dir, String name) {
					return FILE_EXTENTION_XML.equalsIgnoreCase(getExtension(name));
				}
			});

			if(metadataFiles != null){
				for(File f : metadataFiles){
					File newFile = new File(routingDir + File.separator + getName(f.getName()) + "_" + System.currentTimeMillis() + "." + getExtension(f.getName()));
					logger.debug("Copying file " + f.getAbsolutePath() + " to " + newFile.getAbsolutePath());
					FileUtils.copyFile(f, newFile);
				}
			}
		}catch(Exception e){
			String errorMessage = "unable to extract package " + path + " to " + tempDirectory;
			logger.error(errorMessage, e);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}finally{
			try{
				logger.debug("deleting temp directory " + tempDirectory);
				FileUtils.deleteDirectory(new File(tempDirectory));
			}catch(IOException e){
				logger.error("Fail to delete temp directory " + tempDirectory + ". " + e.getMessage());
				// A return inside finally also ends the method when the temp directory cannot be
				// removed, and the source tar is then kept.
				return;
			}
		}
		
		//deleting source package
		File tarFile = new File(path);
		if (tarFile.exists()){
			tarFile.delete();
		}
	}
	
	/**
	 * Returns false for names with no dot; the comparison ignores case.
	 */
	private boolean isXMLFile(String fileName){
		String extention = getExtension(fileName);
		if (extention == null){
			return false;
		}
				
		if (FILE_EXTENTION_XML.equalsIgnoreCase(extention)){
			return true;
		}
		return false;	
	}
	
	private boolean isDTDFile(String fileName){
		String extention = getExtension(fileName);
		if (extention == null){
			return false;
		}
				
		if (FILE_EXTENTION_DTD.equalsIgnoreCase(extention)){
			return true;
		}
		return false;	
	}
	
	/**
	 * Gives the same answer as isXMLFile for non-null names, but calls lastIndexOf directly, so it
	 * expects a non-null name.
	 */
	private boolean checkXMLFile(String fileName){
		int index = fileName.lastIndexOf(".");
		if (index != -1){
			String extention = fileName.substring(index+1);
			if (FILE_EXTENTION_XML.equalsIgnoreCase(extention)){
				return true;
			}
		}
		return false;	
	}
	
	/**
	 * When the parameter is missing and the fallback property lookup throws, it reports the
	 * failure itself and returns null. Callers then only log and stop.
	 */
	private String getRoutingDir(FileInfo fileInfo){
		String routingDir = parameterList.get(INTERNAL_ROUTING_DIR);
		
		if (routingDir == null){
			try {
				routingDir = CommonUtils.getProperty("DefaultInteralWatchfolder");
			} catch (Exception e){				
				String errorMessage = "Exception in reading the required properties.";
				logger.error(errorMessage, e);
				CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
				return null;
			}		
		}
		
		return routingDir;
	}
	
	private boolean removeDTDValidation(String metadataPath){		
		boolean dtdSpecified = false;
		boolean processed = false;
		
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();

		Document doc = null;
		
		try{
			InputStream stream = new FileInputStream(metadataPath);
			DocumentBuilder db = factory.newDocumentBuilder();
			// setValidating is called on the factory after db was created from it.
			factory.setValidating(false);  
			// Any reference with a non-empty system id, such as an external DTD, resolves to empty
			// text, so the parse needs neither the DTD file nor network access. A null or empty id
			// returns null, and the parser then uses its default resolution.
			db.setEntityResolver(new EntityResolver(){
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					logger.debug(publicId + ":" + systemId);
					if ((systemId != null) && !(systemId.isEmpty())){
						return new InputSource(new StringReader(""));
					}
					return null;
				}	
			});
			
			try{
				doc = db.parse (stream);
			}finally{
				// Closing the input stream before the rewrite matters because saveToXml opens the
				// same path for writing.
				stream.close();
			}
			
			// The file is rewritten from the parsed DOM only when a DOCTYPE was declared;
			// otherwise it is left as it is.
			if (doc.getDoctype() != null){
				logger.debug("DTD specified: " + doc.getDoctype().getName());
				dtdSpecified = true;
				saveToXml(doc, metadataPath);
			}			
			processed = true;
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(SAXException e){
			e.printStackTrace();
		}catch (IOException e){
			e.printStackTrace();
		}catch (ParserConfigurationException e){
			e.printStackTrace();
		}catch (TransformerException e){
			e.printStackTrace();
		}catch (Exception e){
			e.printStackTrace();
		}
		
		return processed;
	}
	
	/**
	 * Serializes the DOM with indentation, overwriting the file at filePath. Exceptions from
	 * creating the transformer or from the transform reach the caller, while a failure to close is
	 * only logged as a warning.
	 */
	private void saveToXml(Document xmlDoc, String filePath) throws Exception {
		DOMSource source = new DOMSource(xmlDoc);
		FileOutputStream fos = null;
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		
		try{
			fos = new FileOutputStream(new File(filePath));
			transformer.transform(source, new StreamResult(fos));
		}finally{
			if (fos != null){
				try{
					fos.close();
				}catch(Exception e){
					logger.warn("Failed to close file: " + filePath, e);
				}
			}
		}
	}
	
	/**
	 * Returns the text after the last dot, or null for a null name or a name with no dot. For
	 * example, "a.b.xml" gives "xml" and "README" gives null.
	 */
	private String getExtension(String name){
		if (name != null){
			int index = name.lastIndexOf(".");
			if (index != -1){
				return name.substring(index+1);
			}
		}
		
		return null;
	}
	
	/**
	 * Returns the text before the last dot, or the whole name when it has none. For example,
	 * "a.b.xml" gives "a.b"; a null name gives null.
	 */
	private String getName(String name){
		if (name != null){
			int index = name.lastIndexOf(".");
			if (index != -1){
				return name.substring(0, index);
			}else{
				return name;
			}
		}
		
		return null;
	}
}
