/*
 * Splits a folder that holds several XML metadata files and their content files into one folder
 * per metadata file under a routing directory, and sends one message per resulting folder.
 * getReferCounterAndFile first parses every XML file, records which content names and which DTD
 * each one references and how many metadata files share each name, and deletes top-level non-XML
 * files that nobody references. handle then builds each destination folder. Shared content is
 * copied while other referrers remain and moved for the last one, the metadata file is moved in,
 * and sendMessage puts the movie and preview paths into the shared parameter map before
 * dispatching. A folder with a single metadata file is sent in place; otherwise the emptied
 * original folder is deleted at the end.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MultiMetaAndContentHandler {
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MultiMetaAndContentHandler.class));
	/**
	 * Compared case-insensitively with the extension, so both .xml and .XML count as metadata.
	 */
	private static final String FILE_EXTENTION_XML = "XML";
	
	/**
	 * Selects the Value attribute of each Content element under a nested Asset; these are the
	 * content file names a metadata file references, resolved against its own folder.
	 */
	private static final String CONTENT_XPATH = "/ADI/Asset/Asset/Content/@Value";
	private static final String STATIC_FOLDER_PARAMETER = "staticDir";
	/**
	 * Selects the Value attribute of every element that follows the parent of an AMS element whose
	 * Asset_Class is movie or preview, giving the media paths reported in the message.
	 */
	private static final String MOVIE_PREVIEW_XPATH = "//AMS[@Asset_Class='movie' or @Asset_Class='preview']/parent::*/following-sibling::*/@Value";
	/**
	 * Key under which sendMessage stores the comma-separated media paths; it is removed when a
	 * folder yields none, so a value left by an earlier folder is not sent again.
	 */
	private static final String ASSET_CONTENTS = "messageParameter.assetContents";
	
	public static MultiMetaAndContentHandler newInstance() {
		return new MultiMetaAndContentHandler(); 
	}
	
	public void handle(String origDir, String routingDir, Map<String, String> parameterList)
			throws XPathExpressionException, ParserConfigurationException, IOException, TransformerException {
		logger.info("come to MultiMetaAndContentHandler");
		// Name of the folder containing origDir, used as the first part of each destination folder
		// name; for /in/batch/pkg1 it is batch.
		String parentName = new File(new File(origDir).getParent()).getName();
		
		if(null == routingDir) {
			logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
			return;
		}
		
		String staticFolder = "";
		// The staticDir value is taken out of the map here and put back, trimmed, by sendMessage
		// before each dispatch; when it is absent, an empty static folder is used and sendMessage
		// still adds the key with an empty value.
		Map<String, String> parameters = CommonUtils.getMessageParameters("messageParameter.", parameterList);	
		if (parameters.containsKey(STATIC_FOLDER_PARAMETER)) {
			staticFolder = parameters.get(STATIC_FOLDER_PARAMETER).trim();
			parameterList.remove("messageParameter." + STATIC_FOLDER_PARAMETER);
		}	
		logger.debug("staticFolder : " + staticFolder);
		
		Map<String, List<String>> referMap = new HashMap<String, List<String>>();//[{metadata.xml, [file1, file2]},{metadata2.xml, [file1, file3]}...] 
		Map<String, Integer> contentMap = new HashMap<String, Integer>();//[{file1,2}, {file2, 1}, {file3,1},{dtdfile1,1}]
		// Fills both maps and deletes unreferenced content files before any folder is split; the
		// counts built here drive the copy-or-move choice below.
		getReferCounterAndFile(origDir, contentMap, referMap);
		
		// if there is only one metadata, send the message for the original folder as it is
		if(referMap.entrySet().size() == 1){
			sendMessage(new File(origDir), staticFolder, parameterList);
			return;
		}
		
		// With no metadata files the map is empty, this loop does nothing and the original folder
		// is deleted below.
		for (Map.Entry<String, List<String>> entry : referMap.entrySet()) {
			//create title/asset folder
			String metadataFileName = entry.getKey();
			List<String> contentValues = entry.getValue();
			// For routingDir /out, origDir /in/batch/pkg1 and metadata title1.xml this gives
			// /out/batch-pkg1- followed by CommonUtils.getName of title1.xml, so each metadata
			// file gets its own folder.
			String destDirPath = routingDir + File.separator + parentName + "-" + new File(origDir).getName() + "-" + CommonUtils.getName(metadataFileName);
			File destDir = new File(destDirPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			
			// copy/move content file to destination folder
			for (String contentFile : contentValues) {
				String origContentFilePath = origDir + File.separator + contentFile;
				String destContentFile = destDir + File.separator + contentFile;
				
				//ignore the referenced content files that resolve outside the original or destination folder
				if (!isWithinDir(new File(origDir), new File(origContentFilePath))
						|| !isWithinDir(destDir, new File(destContentFile))) {
					logger.warn("Ignore content file " + contentFile + " which is outside of the folder");
					continue;
				}
				
				//ignore the referenced content files that are not in the original folder
				if(!(new File(origContentFilePath).exists())){
					continue;
				}
				
				//the content have copied to dest, just need decrease the counter
				if(new File(destContentFile).exists()){
					contentMap.put(contentFile, contentMap.get(contentFile) -1);
					continue;
				}
				
				//if this file is shared with other tiles, copy to destDir
				if(contentMap.get(contentFile)> 1){
					FileUtils.copyFile(new File(origContentFilePath), new File(destContentFile));
					logger.debug("Copy Content File " + origContentFilePath + " to " + destContentFile);
					contentMap.put(contentFile, contentMap.get(contentFile) -1);
					continue ;
				}
				
				//if this file only have one reference, move to destDir
				FileUtils.moveFile(new File(origContentFilePath), new File(destContentFile));
				logger.debug("Moved Content File " + origContentFilePath + " to " + destContentFile);			
			}
			
			// move metadata file to dest folder
			String metaDestFile = destDir + File.separator + metadataFileName;
			// Clears any earlier file at the destination because FileUtils.moveFile fails when the
			// target already exists.
			Files.deleteIfExists(new File(metaDestFile).toPath());
			FileUtils.moveFile(new File(origDir + File.separator + metadataFileName), new File(metaDestFile));
			logger.debug("Move MetaData file " + metadataFileName + " to " + metaDestFile);
			// Called once per destination folder with the same parameterList, so the per-folder
			// keys are overwritten on each call.
			sendMessage(destDir, staticFolder, parameterList);
		}
		
		//delete the original folder
		if (new File(origDir).exists()) {
			try {
				FileUtils.deleteDirectory(new File(origDir));
				logger.debug("Folder: " + origDir + " deleted");
			} catch (IOException e) {
				String errorMessage = "Fail to delete Folder: " + origDir;
				logger.error(errorMessage, e);
				File origFile = new File(origDir);
				FileInfo fileInfo = new FileInfo(origFile.getName(), origFile.length(), origFile.lastModified(), origFile
						.getAbsolutePath(), FileInfo.FileType.DIRECTORY);
				CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
			}
		}
	}

	/**
	 * True only when target lies strictly inside baseDir after both are resolved to canonical
	 * paths. The base itself gives false, so an empty reference is rejected. Path.startsWith
	 * compares whole name elements, so /in/pkg10 is not inside /in/pkg1.
	 */
	private static boolean isWithinDir(File baseDir, File target) throws IOException {
		java.nio.file.Path base = baseDir.getCanonicalFile().toPath();
		java.nio.file.Path path = target.getCanonicalFile().toPath();
		return path.startsWith(base) && !path.equals(base);
	}

	/**
	 * Reports one folder: it reads media paths from the first XML file listed in it, stores them
	 * and the static folder in parameterList, and dispatches a DIRECTORY FileInfo through
	 * CommonUtils.sendmessage. parameterList is changed in place.
	 */
	private void sendMessage(File destDirFile, String staticFolder, Map<String, String> parameterList)
			throws XPathExpressionException, ParserConfigurationException, TransformerException {
		//send message parameter is the metadata parameter
		File[] metadataFiles = destDirFile.listFiles(( dir, name) -> FILE_EXTENTION_XML.equalsIgnoreCase(CommonUtils.getExtension(name)));
		if(0 == metadataFiles.length) {
			logger.error("The directory " + destDirFile.getAbsolutePath() + " does not have metadata file");
			return;
		}
		
		// Only the first matching file is read; listFiles gives no order guarantee, which matters
		// only when the folder holds more than one XML file.
		List<String> mediaPathList  = getContentValuefromMetaData(metadataFiles[0], MOVIE_PREVIEW_XPATH);
		
		StringBuilder mediaPathStr = new StringBuilder();
		for(String mediaPath : mediaPathList){
			String mediaAbsolutePath = FilenameUtils.separatorsToSystem(staticFolder +File.separator+ mediaPath); 
			logger.debug("mediaAbsolutePath : " + mediaAbsolutePath);
			
			if(mediaPathStr.length() == 0)
				mediaPathStr.append(mediaAbsolutePath);
			else
				mediaPathStr.append(",").append(mediaAbsolutePath);
		}
				
		if (!mediaPathStr.toString().isEmpty())
			parameterList.put(ASSET_CONTENTS, mediaPathStr.toString());
		else
			parameterList.remove(ASSET_CONTENTS);
		parameterList.put("messageParameter."+ STATIC_FOLDER_PARAMETER, staticFolder);		
		FileInfo fileInfo = new FileInfo(destDirFile.getName(), destDirFile.length(), destDirFile.lastModified(), destDirFile
				.getAbsolutePath(), FileInfo.FileType.DIRECTORY);
		logger.info("The directory " + destDirFile.getAbsolutePath() + " is a ADI folder");
		CommonUtils.sendmessage(fileInfo, parameterList);
	}		
	
	/**
	 * contentMap counts references per file name across all metadata files. referContentMap lists,
	 * per metadata file name, its references in document order with its DTD last. Counts add to
	 * whatever the maps already hold.
	 */
	public void getReferCounterAndFile(String origDir, Map<String, Integer> contentMap, Map<String, List<String>> referContentMap)
			throws XPathExpressionException, ParserConfigurationException, TransformerException, IOException {

		//count number of reference
		File[] metadataFiles = new File(origDir).listFiles((dir, name) -> FILE_EXTENTION_XML.equalsIgnoreCase(CommonUtils.getExtension(name)));

		for (File metadataFile : metadataFiles) {
			List<String> referList = new ArrayList<String>();
			List<String> contentValues = getContentValuefromMetaData(metadataFile, CONTENT_XPATH);
			for (String contentFile : contentValues) {
				// A name referenced twice by the same file is counted twice and listed twice.
				Integer refCounter = contentMap.containsKey(contentFile) ? contentMap.get(contentFile) + 1 : 1;
				contentMap.put(contentFile, refCounter);
				logger.debug(contentFile + " counter: " + refCounter);
				referList.add(contentFile);
			}
			
			//dtd parser
			String dtdFileName = getDTDFileName(metadataFile.getAbsolutePath());
			if (!dtdFileName.isEmpty()) {
				contentMap.put(dtdFileName, contentMap.containsKey(dtdFileName) ? contentMap.get(dtdFileName) + 1 : 1);
				referList.add(dtdFileName);
			}
			referContentMap.put(metadataFile.getName(), referList);
		}
		
		//if the counter is not in map, means nobody reference this content file
		//so delete this files
		File[] contentFiles = new File(origDir).listFiles(( dir, name) -> !FILE_EXTENTION_XML.equalsIgnoreCase(CommonUtils.getExtension(name)));
		for (File contentFile : contentFiles) {
			if(!contentMap.containsKey(contentFile.getName())) {
				Files.deleteIfExists(contentFile.toPath());
				logger.debug("delete no referenced content file : " + contentFile.getName());
			}
		}
	}
	
	/**
	 * Parses the file anew on each call and returns the trimmed text of each matching node in
	 * document order; a null node list gives an empty, unmodifiable list.
	 */
	public List<String> getContentValuefromMetaData(File file, String xpath) throws XPathExpressionException, ParserConfigurationException, TransformerException {
		List<String> contentFileList = new ArrayList<String>();
		NodeList nodeList = (NodeList) getNodeValueforXpath(file, xpath, XPathConstants.NODESET);
		if (null == nodeList)
			return Collections.emptyList();
		for (int i = 0; i < nodeList.getLength(); ++i) {
			String contentFile = nodeList.item(i).getTextContent().trim();
			contentFileList.add(contentFile);
		}
		return contentFileList;
	}

	/**
	 * returnType is one of the XPathConstants types; callers here pass NODESET and cast the result
	 * to NodeList.
	 */
	public Object getNodeValueforXpath(File file, String xpath, QName returnType)
			throws ParserConfigurationException, TransformerException, XPathExpressionException {
		Document document = getDocument(file);
		return XPathFactory.newInstance().newXPath().compile(xpath).evaluate(document, returnType);		
	}
	
	/**
	 * Builds a namespace-aware DOM by streaming a SAX parse of the file through an identity
	 * Transformer into an empty Document.
	 */
	private Document getDocument(File file) throws ParserConfigurationException, TransformerException {
		Document document = DocumentBuilderFactory.newInstance()
				.newDocumentBuilder().newDocument();

		TransformerFactory transformerFactory = TransformerFactory
				.newInstance();
		Transformer transformer = transformerFactory
				.newTransformer();
		SAXParserFactory saxParserFactory = SAXParserFactory.newInstance();
		saxParserFactory.setNamespaceAware(true);
		XMLReader reader;
		try {
			reader = saxParserFactory.newSAXParser().getXMLReader();
		} catch (SAXException e) {
			// SAX setup errors are wrapped so that callers only see TransformerException.
			throw new TransformerException(e);
		}
		// resolve external entities and DTDs to empty content
		reader.setEntityResolver((publicId, systemId) -> new InputSource(new StringReader("")));
		transformer.transform(new SAXSource(reader,
				new InputSource(file.toURI().toString())), new DOMResult(document));
		return document;
	}
	
	/**
	 * Returns the doctype system identifier as written, for example meta.dtd, or an empty string
	 * when there is no doctype or system id or the file cannot be parsed; parse errors are logged,
	 * not thrown.
	 */
	private String getDTDFileName(String metadataPath) {

		String fileName = "";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document doc = null;
		try (InputStream stream = new FileInputStream(metadataPath)) {
			DocumentBuilder db = factory.newDocumentBuilder();
			factory.setValidating(false);

			// resolve external entities to empty content so only the doctype declaration is read
			db.setEntityResolver((publicId, systemId) -> {
				// A null or empty systemId returns null, which leaves resolution to the parser's
				// default.
				if (systemId != null && !systemId.isEmpty()) {
					return new InputSource(new StringReader(""));
				} else {
					return null;
				}
			});

			doc = db.parse(stream);
		} catch (ParserConfigurationException | IOException | SAXException e) {
			logger.error(e.getMessage(), e);
		}

		if (doc != null && doc.getDoctype() != null && doc.getDoctype().getSystemId() != null)
			fileName = doc.getDoctype().getSystemId();

		return fileName;
	}


}
