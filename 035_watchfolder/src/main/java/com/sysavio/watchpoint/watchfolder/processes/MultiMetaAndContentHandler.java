/*
 * Splits a watched folder that holds several XML metadata files and their content files into one
 * routing subfolder per metadata file, then sends a message for each resulting folder.
 * `getReferCounterAndFile` parses every metadata file first. It records which content files and
 * which DTD each one references, counts how many metadata files reference each name, and deletes
 * unreferenced non-XML files. `handle` then builds each subfolder, copying a content file while
 * other metadata files still need it and moving it for the last one. It moves the metadata file
 * in, calls `sendMessage`, and finally deletes the emptied source folder.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.watchpoint.watchfolder.core.FileInfo;
import com.sysavio.watchpoint.watchfolder.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class MultiMetaAndContentHandler {
    private static final Logger logger = Logger.getLogger(MultiMetaAndContentHandler.class);
    private static final String FILE_EXTENTION_XML = "XML";
    /**
     * Selects the Value attribute of Content elements inside nested Asset elements; these values
     * name the content files a metadata file references.
     */
    private static final String CONTENT_XPATH = "/ADI/Asset/Asset/Content/@Value";
    private static final String STATIC_FOLDER_PARAMETER = "staticDir";
    /**
     * Selects the Value attributes of elements that follow the parent of any AMS element whose
     * Asset_Class is movie or preview; `sendMessage` turns these into the asset contents
     * parameter.
     */
    private static final String MOVIE_PREVIEW_XPATH = "//AMS[@Asset_Class='movie' or @Asset_Class='preview']/parent::*/following-sibling::*/@Value";
    private static final String ASSET_CONTENTS = "messageParameter.assetContents";
    
    public static MultiMetaAndContentHandler newInstance() {
        return new MultiMetaAndContentHandler();
    }
    
    public void handle(String origDir, String routingDir, Map<String, String> parameterList) throws Exception {
        logger.info("come to MultiMetaAndContentHandler");
        // Name of the folder that contains `origDir`, used as a prefix of each routing subfolder
        // name.
        String parentName = new File(new File(origDir).getParent()).getName();
        if (routingDir == null) {
            logger.error("The routing dir is not configured, please check the watchfolder.xml!!");
            return;
        }
        
        String staticFolder = "";
        // The staticDir entry is taken out of `parameterList` here, and `sendMessage` puts it back
        // trimmed just before each message.
        Map<String, String> parameters = CommonUtils.getMessageParameters("messageParameter.",
                parameterList);
        if (parameters.containsKey(STATIC_FOLDER_PARAMETER)) {
            staticFolder = parameters.get(STATIC_FOLDER_PARAMETER).trim();
            parameterList.remove("messageParameter." + STATIC_FOLDER_PARAMETER);
        }
        
        logger.debug("staticFolder : " + staticFolder);
        Map<String, List<String>> referMap = new HashMap<String, List<String>>();
        Map<String, Integer> contentMap = new HashMap<String, Integer>();
        this.getReferCounterAndFile(origDir, contentMap, referMap);
        
        // A single metadata file means nothing needs splitting, so the original folder is
        // announced in place and nothing is moved or deleted.
        if (referMap.entrySet().size() == 1) {
            sendMessage(new File(origDir), staticFolder, parameterList);
            return;
        }

        for (Map.Entry<String, List<String>> entry : referMap.entrySet()) {
            String metadataFileName = entry.getKey();
            List<String> contentValues = entry.getValue();
            // For example, `origDir` `/watch/in/pkg` with metadata `a.xml` gives
            // `<routingDir>/in-pkg-a`.
            String destDirPath = routingDir + File.separator + parentName + "-" + new File(origDir).getName() + "-" + getName(metadataFileName);
            File destDir = new File(destDirPath);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            for (String contentFile : contentValues) {
                // Entries whose canonical path leaves either folder, such as `../x.mpg`, are
                // skipped without touching any file.
                if (!isWithinDir(new File(origDir), contentFile) || !isWithinDir(destDir, contentFile)) {
                    logger.warn("Content file " + contentFile + " is outside of the folder, ignored");
                    continue;
                }
                String origContentFilePath = origDir + File.separator + contentFile;
                String destContentFile = destDir + File.separator + contentFile;
                if (!new File(origContentFilePath).exists()) {
                    continue;
                }
                // The file is already in this subfolder, for example when one metadata file lists
                // the same content twice, so only its pending reference count is lowered.
                if (new File(destContentFile).exists()) {
                    contentMap.put(contentFile, contentMap.get(contentFile) - 1);
                    continue;
                }
                // If `a.mpg` is referenced by two metadata files, its count is 2, so the first
                // subfolder gets a copy and the count drops to 1. The second subfolder then takes
                // the original by a move.
                if (contentMap.get(contentFile) > 1) {
                    FileUtils.copyFile(new File(origContentFilePath), new File(
                            destContentFile));
                    logger.debug("Copy Content File " + origContentFilePath + " to "
                            + destContentFile);
                    contentMap.put(contentFile, contentMap.get(contentFile) - 1);
                } else {
                    FileUtils.moveFile(new File(origContentFilePath), new File(
                            destContentFile));
                    logger.debug("Moved Content File " + origContentFilePath + " to "
                            + destContentFile);
                }
            }

            String metaDestFile = destDir + File.separator + metadataFileName;
            // Commons IO `moveFile` throws when the destination exists, so a leftover metadata
            // file in the subfolder is removed first.
            if (new File(metaDestFile).exists()) {
                new File(metaDestFile).delete();
            }
            FileUtils.moveFile(
                    new File(origDir + File.separator + metadataFileName),
                    new File(metaDestFile));
            logger.debug("Move MetaData file " + metadataFileName + " to "
                    + metaDestFile);
            // `parameterList` is the same map for every iteration, so each message sees the
            // entries `sendMessage` set for this subfolder.
            sendMessage(destDir, staticFolder, parameterList);
        }
        // The source folder is removed once every metadata file has been routed. A failed delete
        // is reported through the failure handler as a directory, and the method returns.
        if (new File(origDir).exists()) {
            try {
                FileUtils.deleteDirectory(new File(origDir));
                logger.debug("Folder: " + origDir + " deleted");
            } catch (IOException e) {
                String errorMessage = "Fail to delete Folder: " + origDir;
                logger.error(errorMessage, e);
                File origFile = new File(origDir);
                FileInfo fileInfo = new FileInfo(origFile.getName(),
                        origFile.length(), origFile.lastModified(),
                        origFile.getAbsolutePath(), FileInfo.FileType.DIRECTORY);
                CommonUtils.handleFailure(errorMessage, fileInfo, parameterList);
                return;
            }
        }
    }
    
    /**
     * Compares canonical paths, so `..` segments and symbolic links are resolved before the check.
     * A separator is appended to the base so that `/a/bc` does not count as inside `/a/b`.
     */
    private boolean isWithinDir(File baseDir, String fileName) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        String filePath = new File(baseDir, fileName).getCanonicalPath();
        return filePath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
    }
    
    /**
     * Announces one folder. It reads media paths from the folder's metadata file, stores them in
     * the parameter map, and passes a directory `FileInfo` to `CommonUtils.sendmessage`.
     */
    private void sendMessage(File destDirFile, String staticFolder, Map<String, String> parameterList) throws Exception {
        File[] metadataFiles = destDirFile.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return FILE_EXTENTION_XML.equalsIgnoreCase(getExtension(name));
            }
        });
        
        if (metadataFiles.length == 0) {
            logger.error("The directory " + destDirFile.getAbsolutePath() + " does not have metadata file");
            return;
        }
        // Only the first XML file in the listing's order is read.
        List<String> mediaPathList = getContentValuefromMetaData(metadataFiles[0], MOVIE_PREVIEW_XPATH);
        StringBuilder mediaPathStr = new StringBuilder();
        for (String mediaPath : mediaPathList) {
            // For example, `staticFolder` `/static` and value `media/a.mpg` give
            // `/static/media/a.mpg`, with separators converted to the platform's form.
            String mediaAbsolutePath = FilenameUtils.separatorsToSystem(staticFolder + File.separator + mediaPath);
            logger.debug("mediaAbsolutePath : " + mediaAbsolutePath);
            if (mediaPathStr.length() == 0) {
                mediaPathStr.append(mediaAbsolutePath);
            } else {
                mediaPathStr.append(",").append(mediaAbsolutePath);
            }
        }
        
        if (!mediaPathStr.toString().isEmpty()) {
            parameterList.put(ASSET_CONTENTS, mediaPathStr.toString());
        } else {
            // Removing the key keeps a list built for an earlier folder in the same `handle` call
            // from riding along with this message.
            parameterList.remove(ASSET_CONTENTS);
        }
        
        parameterList.put("messageParameter." + STATIC_FOLDER_PARAMETER, staticFolder);
        FileInfo fileInfo = new FileInfo(destDirFile.getName(),
                destDirFile.length(), destDirFile.lastModified(),
                destDirFile.getAbsolutePath(), FileInfo.FileType.DIRECTORY);
        logger.info("The directory " + destDirFile.getAbsolutePath() + " is a ADI folder");
        CommonUtils.sendmessage(fileInfo, parameterList);
    }
    
    /**
     * Counts how many metadata files reference each content file, records the
     * references of every metadata file and deletes unreferenced non-XML files.
     * @param origDir
     * @param contentMap
     * @param referContentMap
     * @throws Exception 
     */
    public void getReferCounterAndFile(String origDir, Map<String, Integer> contentMap,
            Map<String, List<String>> referContentMap) throws Exception {
        // Only names ending in `.xml` in any case are treated as metadata. Each is parsed twice:
        // once for content references and once for its doctype.
        File[] metadataFiles = new File(origDir).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return FILE_EXTENTION_XML.equalsIgnoreCase(getExtension(name));
            }
        });
        
        for (File metadataFile : metadataFiles) {
            List<String> referList = new ArrayList<String>(); 
            List<String> contentValues = getContentValuefromMetaData(metadataFile,
                    CONTENT_XPATH);
            for (String contentFile : contentValues) {
                Integer refCounter = contentMap.containsKey(contentFile) ? contentMap
                        .get(contentFile) + 1 : 1;
                contentMap.put(contentFile, refCounter);
                logger.debug(contentFile + " counter: " + refCounter);
                referList.add(contentFile);
            }
            // The DOCTYPE system id is counted like a content file, so the DTD is copied or moved
            // into each subfolder along with the content files.
            String dtdFileName = getDTDFileName(metadataFile.getAbsolutePath());
            if (!dtdFileName.isEmpty()) {
                contentMap.put(dtdFileName, contentMap.containsKey(dtdFileName) ? contentMap
                        .get(dtdFileName) + 1 : 1);
                referList.add(dtdFileName);
            }
            // Keys are bare file names, which `handle` also uses to build destination subfolder
            // names.
            referContentMap.put(metadataFile.getName(), referList);
        }
        // Every non-XML entry is checked against the reference counts, and any name no metadata
        // file mentions is deleted.
        File[] contentFiles = new File(origDir).listFiles(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return !FILE_EXTENTION_XML.equalsIgnoreCase(getExtension(name));
            }
        });
        for (File contentFile : contentFiles) {
            if (!contentMap.containsKey(contentFile.getName())) {
                contentFile.delete();
                logger.debug("delete no referenced content file : " + contentFile.getName());
            }
        }
    }

    /**
     * Get the trimmed values of the nodes selected by the Xpath
     * @param file
     * @param xpath
     * @throws Exception 
     */
    public List<String> getContentValuefromMetaData(File file, String xpath) throws Exception {
        List<String> contentFileList = new ArrayList<String>();
        // The document is parsed again on each call. A null node list yields an empty immutable
        // list.
        NodeList nodeList = (NodeList) getNodeValueforXpath(file, xpath, XPathConstants.NODESET);
        if (nodeList == null) {
            return Collections.emptyList();
        }
        for (int i = 0; i < nodeList.getLength(); i++) {
            // For an attribute node `getTextContent` returns the attribute value, trimmed here of
            // surrounding whitespace.
            String contentFile = nodeList.item(i).getTextContent().trim();
            contentFileList.add(contentFile);
        }
        return contentFileList;
    }
     /**
     * Evaluate the Xpath on the file with the given return type
     * @param file
     * @param xpath
     * @param returnType
     * @throws Exception
     */
    public Object getNodeValueforXpath(File file, String xpath, QName returnType) throws Exception {
        Document document = getDocument(file);
        return XPathFactory.newInstance().newXPath().compile(xpath).evaluate(document, returnType);
    }
    
    /**
     * Loads the file into a DOM document through an identity transform.
     * @param file
     * @throws Exception
     */
    private Document getDocument(File file) throws Exception {
        // An identity `Transformer` copies the SAX parse of the file into an empty DOM document.
        // That lets the SAX reader carry the custom entity resolver and namespace awareness.
        Document document = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().newDocument();
        Transformer transformer = TransformerFactory.newInstance()
                .newTransformer();
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        parserFactory.setNamespaceAware(true);
        XMLReader reader = parserFactory.newSAXParser().getXMLReader();
        reader.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, java.io.IOException {
                // Returning null lets the parser fall back to its default handling. Any entity
                // with a system id, including an external DTD, is read as empty text instead.
                if (systemId == null || systemId.isEmpty()) {
                    return null;
                }
                return new InputSource(new StringReader(""));
            }
        });
        transformer.transform(new SAXSource(reader, new InputSource(file.toURI().toString())), new DOMResult(document));
        return document;
    }
    
    /**
     * Returns the DOCTYPE system id of the file, or an empty string when there is no doctype or no
     * system id.
     */
    private String getDTDFileName(String metadataPath) throws Exception{
        String fileName = "";
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        Document doc = null;
        InputStream stream = new FileInputStream(metadataPath);
        DocumentBuilder db = factory.newDocumentBuilder();
        factory.setValidating(false);
        // External entities and the DTD are replaced by empty input, so only the doctype is read
        db.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) throws SAXException, java.io.IOException {
                if (systemId == null || systemId.isEmpty()) {
                    return null;
                }
                return new InputSource(new StringReader(""));
            }
        });
        try {
            doc = db.parse(stream);
        } finally {
            // The stream is closed even when parsing throws, and the exception still propagates.
            stream.close();
        }
        if (doc.getDoctype() != null && doc.getDoctype().getSystemId() != null) {
            fileName = doc.getDoctype().getSystemId();
        }
        return fileName;
    }
    
    
    /**
     * Returns the text after the last dot, such as `xml` for `a.tar.xml`. It returns an empty
     * string for a trailing dot, and null when there is no dot or the name is null.
     */
    public String getExtension(String name) {
        if (name != null) {
            int index = name.lastIndexOf(".");
            if (index != -1) {
                return name.substring(index + 1);
            }
        }
        return null;
    }

    /**
     * Returns the text before the last dot, such as `a.b` for `a.b.xml`, or the whole name when it
     * has no dot.
     */
    public String getName(String name) {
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
