/*
 * Handles files and folders that are created in a watch folder. It first waits until the copy has
 * finished, then routes the item by its kind. A single XML file has any DOCTYPE stripped and is
 * then passed on with CommonUtils.sendmessage. A tar or folder counts as metadata only when every
 * entry is XML or DTD and it holds at least two XML entries; its XML files are copied under
 * timestamped names into a routing directory, and the other items are sent on whole. A DTD
 * arriving alone is deleted, and delete and update events are only logged. Failures go to
 * CommonUtils.handleFailure together with this instance's parameter map.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.core.IProcess;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil2;
import com.sysavio.watchpoint.watchfolder.util.TarUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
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

public class GeneralWatchfolderProcess implements IProcess {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(GeneralWatchfolderProcess.class));

	/**
	 * Key looked up in the parameter map before falling back to the DefaultInteralWatchfolder
	 * property.
	 */
	private static final String INTERNAL_ROUTING_DIR = "routingDir";

	private static final String FILE_EXTENTION_XML = "XML";
	
	private static final String FILE_EXTENTION_DTD = "DTD";

	private static final String FILE_EXTENTION_TAR = "tar";

	/**
	 * Per-watch-folder settings: read for the routing directory and passed to every handleFailure
	 * and sendmessage call. Only the map constructor sets it.
	 */
	private Map<String, String> parameterList;

	public GeneralWatchfolderProcess() {
	}

	public  GeneralWatchfolderProcess(Map<String, String> parameterList){
		this.parameterList = parameterList;
	}

	@Override
	public void fileCreated(FileInfo fileInfo) {
		logger.info("File created event called for: " + fileInfo.getAbsolutePath());

		int threadSleepTime;
		int maxCopyTime;

		// A missing or non-numeric property reports a failure and stops here, before any waiting
		// is done.
		try{
			threadSleepTime = Integer.parseInt(CommonUtils.getProperty("ThreadSleepTime"));
			maxCopyTime = Integer.parseInt(CommonUtils.getProperty("MaxCopyWaitTime"));
		}catch(Exception e){
			String errorMessage = "Exception in reading the required properties.";
			logger.error(errorMessage, e);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}

		ProcessUtil2 processUtil = ProcessUtil2.newInstance();
		String filePath = fileInfo.getAbsolutePath();
		// A false result covers a missing file, an access error or running past maxCopyTime, so
		// all three are reported the same way.
		if (!processUtil.waitTillFileCopyComplete(filePath, threadSleepTime, maxCopyTime)){
			String errorMessage = "File not found or file access exception or timeout exceeded when waiting for file copy completion for: " + filePath;
			logger.error(errorMessage);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}

		File f = new File(filePath);
		// If the path is gone or is neither a file nor a directory after the wait, the case is
		// only logged and not reported through handleFailure.
		if (f.isFile()){
			handleFile(fileInfo);
		}else if (f.isDirectory()){
			handleFolder(fileInfo);
		}else{
			logger.error("Unexpected file type of \"" + filePath + "\".");
		}
	}

	@Override
	public void fileDeleted(FileInfo fileInfo) {
		logger.info("File Delete event called for: " + fileInfo.getAbsolutePath());
	}

	@Override
	public void fileUpdated(FileInfo fileInfo) {
		logger.info("File Moidify event called for: " + fileInfo.getAbsolutePath());
	}

	/**
	 * The extension is matched case-insensitively, so "A.XML" is handled as XML. Extensions other
	 * than XML, tar and DTD are silently ignored.
	 */
	private void handleFile(FileInfo fileInfo){

		String fileType = fileInfo.getExtension();

		if (FILE_EXTENTION_XML.equalsIgnoreCase(fileType)){
			handleSingleMetadataFile(fileInfo);
		}else if (FILE_EXTENTION_TAR.equalsIgnoreCase(fileType)){
			handlePackage(fileInfo);
		}
		else if (FILE_EXTENTION_DTD.equalsIgnoreCase(fileType)) {
			File f = new File(fileInfo.getAbsolutePath());
			try {
				if (Files.deleteIfExists(f.toPath())) {
					logger.error("file " + f.getAbsolutePath() + " is ignored and deleted");
				}
			} catch (IOException e) {
				logger.error("Error occur when file " + f.getAbsolutePath() + " is deleting, message: " + e.getMessage(),
						e);
			}
		}
	}

	/**
	 * Example: a.xml, b.xml and x.dtd give mdCounter 2 with every entry XML or DTD, so the folder
	 * is metadata only. A lone a.xml gives mdCounter 1, so it is sent as ADI. a.xml, b.xml and
	 * movie.ts break at movie.ts, so they are also sent as ADI. An empty folder keeps the flag
	 * true with mdCounter 0, so it ends up treated as ADI.
	 */
	private void handleFolder(FileInfo fileInfo){
		String origDir = fileInfo.getAbsolutePath();
		File fileFolder = new File(origDir);
		File[] fileList = fileFolder.listFiles();
		
		boolean metadataFolder = true;
		int mdCounter = 0;

		for (File f : fileList){
			
			if(isXMLFile(f.getName())) {
				mdCounter++;
			}
		}

		for (File f : fileList){
			String fileName = f.getName();
			logger.debug("processing file: " + fileName);
			// Each pass overwrites the flag, and the break keeps it false at the first entry that
			// is neither XML nor DTD.
			metadataFolder = isXMLFile(fileName) || isDTDFile(fileName);
			if (!metadataFolder) {
				break;
			}
		}
		// One or no XML entry means the item is treated as an ADI folder even when everything in
		// it is metadata.
		if(metadataFolder && mdCounter <= 1) {
			metadataFolder = false;
		}
		//need to search the routingDir from the properties or watch folder configuration
		String routingDir = getRoutingDir(fileInfo);

		if (metadataFolder){
			logger.info("The directory " + fileInfo.getAbsolutePath() + " is a metadata only folder");

			if (routingDir == null){
				logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
				return;
			}

			//copy the matadata file to the routing dir
			File destDir = new File(routingDir);
			// The destination is created on demand, so a configured but not yet existing routing
			// directory still works.
			if (!destDir.exists()){
				destDir.mkdirs();
			}

			for (File f : fileList){
				try {
					// Only XML files are copied, so any DTD files are lost when the folder is
					// deleted below.
					if (checkXMLFile(f.getName())) {
						// The destination name is the base name, an underscore, the current
						// milliseconds and the original extension, e.g. "meta.xml" becomes
						// "meta_<millis>.xml" in the routing directory.
						String nameFile = destDir + File.separator + CommonUtils.getName(f.getName()) + "_" +
								System.currentTimeMillis() + "." + CommonUtils.getExtension(f.getName());
						File destFile = new File(nameFile);
						FileUtils.copyFile(f, destFile);
						logger.debug("Copy file " + f.getAbsolutePath() + " to " + destFile.getAbsolutePath());
					}
				}
				catch (IOException e) {
					String errorMessage = "Exception in copying the folder.";
					logger.error(errorMessage, e);
					CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
					// Stopping here leaves the source folder in place, while files copied before
					// the failure stay in the routing directory.
					return;
				}
			}
			// This point is reached only when every copy succeeded, so the folder is removed only
			// after all of its XML files have been routed.
			if (fileFolder.exists()){
				try {
					FileUtils.deleteDirectory(fileFolder);
					logger.debug("Folder: " + fileFolder.getAbsolutePath() + " deleted");
				} catch (IOException e) {
					String errorMessage = "Fail to delete Folder: " + fileFolder.getAbsolutePath();
					logger.error(errorMessage, e);
					CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
				}
			}
		}else{
			logger.info("The directory " + fileInfo.getAbsolutePath() + " is a ADI folder");
			CommonUtils.sendmessage(fileInfo, parameterList);
		}

	}

	/**
	 * The DOCTYPE must be removed before the file is sent; if parsing or rewriting fails, the file
	 * is reported as failed instead of being sent.
	 */
	private void handleSingleMetadataFile(FileInfo fileInfo){
		logger.debug("handling metadata file: " + fileInfo.getName());
		if (!removeDTDValidation(fileInfo.getAbsolutePath())){
			String errorMessage = "Failed to process metadata file: " + fileInfo.getAbsolutePath();
			logger.error(errorMessage);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		}
		CommonUtils.sendmessage(fileInfo, parameterList);
	}

	/**
	 * Applies the same metadata-only rule as handleFolder, but to the entry names listed from the
	 * tar without extracting it.
	 */
	private void handlePackage(FileInfo fileInfo){
		logger.debug("handling package: " + fileInfo.getAbsolutePath());

		String[] fileList = TarUtil.getInstance().list(fileInfo.getAbsolutePath());

		boolean metadataPackage = true;
		int mdCounter = 0;

		for (String fileName : fileList){
			logger.debug("processing file: " + fileName);
			if(isXMLFile(fileName)) {
				mdCounter++;
			}
		}

		for (String fileName : fileList){

			metadataPackage = isXMLFile(fileName) || isDTDFile(fileName);

			if (!metadataPackage) break;
		}
		if(metadataPackage && mdCounter <= 1) {
			metadataPackage = false;
		}
		if (metadataPackage){

			logger.info("The package " + fileInfo.getAbsolutePath() + " is a metadata only package");
            handleMetadataFiles(fileInfo);
		}else{
			logger.info("The package " + fileInfo.getAbsolutePath() + " is a ADI package");
			CommonUtils.sendmessage(fileInfo, parameterList);
		}
	}

	/**
	 * Unpacks the tar into a temporary directory named "<tar name>_<millis>" inside the routing
	 * directory, copies its XML files out under timestamped names and removes the temporary
	 * directory. The tar is deleted only if every step succeeds.
	 */
	private void handleMetadataFiles(FileInfo fileInfo){
		String path = fileInfo.getAbsolutePath();

		String routingDir = getRoutingDir(fileInfo);

		if (routingDir == null){
			logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
			return;
		}

		//copy the matadata file to the routing dir
		File destDir = new File(routingDir);
		if (!destDir.exists()){
			destDir.mkdirs();
		}

		String tempDirectory = routingDir + File.separator + (new File(path)).getName() + "_" + System.currentTimeMillis();
		try {
			TarUtil.getInstance().unpack(path, tempDirectory);

			// Only the top level of the extracted tree is listed, so XML files inside
			// subdirectories of the tar are not copied.
			File[] metadataFiles = new File(tempDirectory).listFiles((dir, name) -> FILE_EXTENTION_XML.equalsIgnoreCase(
					CommonUtils.getExtension(name)));

			// listFiles returns null when the directory is missing or cannot be read; in that case
			// nothing is copied, and the tar is still deleted below.
			if (metadataFiles != null){
				for (File f : metadataFiles){
					File newFile = new File(routingDir + File.separator + CommonUtils.getName(f.getName()) + "_" +
							System.currentTimeMillis() + "." + CommonUtils.getExtension(f.getName()));
					logger.debug("Copying file " + f.getAbsolutePath() + " to " + newFile.getAbsolutePath());
					FileUtils.copyFile(f, newFile);
				}
			}
		} catch (Exception e) {
			String errorMessage = "unable to extract package " + path + " to " + tempDirectory;
			logger.error(errorMessage, e);
			CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			return;
		} finally{
			// The finally block also runs on the failure return above, so the temporary directory
			// is removed on success and on failure alike.
			try {
				logger.debug("deleting temp directory " + tempDirectory);
				FileUtils.deleteDirectory(new File(tempDirectory));
			} catch (IOException e) {
				logger.error("Fail to delete temp directory " + tempDirectory + ". " + e.getMessage());
			}
		}

		// The tar is deleted only after extraction and copying succeeded; a failure returns above.
		File tarFile = new File(path);
		try {
			Files.deleteIfExists(tarFile.toPath());
		} catch (IOException e){
			logger.error("Fail to delete tar file " + path + ". " + e.getMessage(), e);
		}
	}

	/**
	 * A null extension, such as a name with no dot, counts as not XML.
	 */
	private boolean isXMLFile(String fileName){
		String extention = CommonUtils.getExtension(fileName);
		if (extention == null){
			return false;
		}
		return FILE_EXTENTION_XML.equalsIgnoreCase(extention);
	}

	private boolean isDTDFile(String fileName) {
		String extention = CommonUtils.getExtension(fileName);
		if (extention == null) {
			return false;
		}
		return FILE_EXTENTION_DTD.equalsIgnoreCase(extention);
	}

	/**
	 * Takes the text after the last dot: "a.b.xml" gives "xml", which is true, and "xml" with no
	 * dot gives false.
	 */
	private boolean checkXMLFile(String fileName){
		int index = fileName.lastIndexOf('.');

		if (index != -1){
			String extention = fileName.substring(index + 1);
			if (FILE_EXTENTION_XML.equalsIgnoreCase(extention)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A routing directory in the parameter map wins over the property. If reading the property
	 * throws, the failure is reported and null is returned, and callers then stop without copying.
	 */
	private String getRoutingDir(FileInfo fileInfo){
		//need to search the routingDir from the properties or watch folder configuration
		String routingDir = parameterList.get(INTERNAL_ROUTING_DIR);
		if (routingDir == null){
			try {
				routingDir = CommonUtils.getProperty("DefaultInteralWatchfolder");
			}catch(Exception e){
				String errorMessage = "Exception in reading the required properties.";
				logger.error(errorMessage, e);
				CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
				return null;
			}
		}
		return routingDir;
	}

	/**
	 * Parses the file only to find a DOCTYPE and, if one is present, writes the file back without
	 * it. Returns false when the file cannot be parsed or written back; the error is logged and the
	 * caller reports the failure instead of sending the file on.
	 */
	private boolean removeDTDValidation(String metadataPath){
		boolean dtdSpecified= false;
		boolean processed = false;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try (InputStream stream = new FileInputStream(metadataPath)) {
			// These settings stop external entities and external DTDs from being loaded, so
			// parsing reads only the file itself.
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setXIncludeAware(false);
			DocumentBuilder db = factory.newDocumentBuilder();

			factory.setValidating(false);
			// Any entity with a system id resolves to empty input, so external references add
			// nothing to the document.
			db.setEntityResolver(new EntityResolver(){
				@Override
				public InputSource resolveEntity(String publicId, String systemId)
						throws SAXException, IOException {
					logger.debug(publicId + ":" + systemId);

					if (systemId == null || systemId.isEmpty())
						return null;

					return new InputSource(new StringReader(""));
				}
			});

			doc = db.parse(stream);

			// A file without a DOCTYPE is left untouched on disk; only files that declare one are
			// rewritten.
			if (doc.getDoctype() != null){
				logger.debug("DTD specified: " + doc.getDoctype().getName());
				dtdSpecified = true;
				saveToXml(doc, metadataPath);
			}
			// Reached only when parsing and any rewrite both succeeded. Any exception skips it,
			// and the method returns false.
			processed = true;
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}

		return processed;
	}

	/**
	 * Serializes the DOM back over the same path with indentation. Exceptions propagate so that
	 * removeDTDValidation reports the file as not processed.
	 */
	private void saveToXml(Document xmlDoc, String filePath) throws TransformerException, IOException {
		TransformerFactory transformerFactory = TransformerFactory.newInstance();
		Transformer transformer = transformerFactory.newTransformer();
		transformer.setOutputProperty(OutputKeys.INDENT, "yes");
		DOMSource source = new DOMSource(xmlDoc);
		try (FileOutputStream fos = new FileOutputStream(new File(filePath))) {
			StreamResult result = new StreamResult(fos);
			transformer.transform(source, result);
		}
	}

}
