/*
 * Loads the classpath resource /watchfolder.xml into a DOM, selects every directory element under
 * a directories element with XPath, and turns each one into a DirectoryEntry. Each entry carries
 * its path, filter, frequency, process class, thread count, events, two flags and a name-to-value
 * parameter map. getConfigDoc does the parsing and returns null on any failure, and
 * readConfiguration then returns an empty configuration. getChildElement and getAttributeValue are
 * the lookups used for every field. Parameters come first from the process's parameter list; the
 * RSS and ADI tag elements of the directory are then copied in under fixed keys.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class WatchfolderConfigurationReader {
    /**
     * The leading slash makes getResourceAsStream resolve the name from the classpath root rather
     * than relative to this class's package.
     */
    static final String WATCHFOLDER_CONFIG_FILE = "/watchfolder.xml";

    private static final String DIRECTORY_PATH = "//directories/directory";
    private static final String PATH = "path";
    private static final String FILTER = "filter";
    private static final String FREQUENCY = "frequency";
    private static final String PROCESS = "process";
    private static final String PARAMETER_LIST = "parameterList";
    private static final String PARAMETER = "parameter";
    private static final String PARAM_NAME = "name";
    private static final String PARAM_VALUE = "value";
    private static final String CLASS_NAME = "class";
    private static final String NUM_THREADS = "threads";
    private static final String EVENTS = "events";
    private static final String IS_SEQUENTIAL = "isSequential";
    private static final String IS_RSS_FEED = "isRssFeed";


    /**
     * Public keys for a directory's parameter map; the last six are filled in by readConfiguration
     * from child elements of the same name.
     */
    public static final String PROVIDER_ID = "messageParameter.providerId";
    public static final String DOWNLOAD_DIR = "downloadDir";
    public static final String RSS_FEED_ID = "rssFeedId";
    public static final String RSS_FEED_BATCH_SIZE = "rssFeedBatchSize";
    public static final String RSS_FEED_VIDEO_SOURCE_DESC = "rssFeedVideoSourceDesc";
    public static final String RSS_FEED_VIDEO_EXTENSION = "rssFeedVideoExtension";
    public static final String RSS_FEED_IMAGE_EXTENSION = "rssFeedImageExtension";
    public static final String ADI_TAGS = "adiTags";

    private static final Logger logger = Logger.getLogger(WatchfolderConfigurationReader.class);

    public WatchfolderConfiguration readConfiguration() {
        WatchfolderConfiguration configuration = new WatchfolderConfiguration();

        Document configDoc = getConfigDoc();
        // getConfigDoc has already logged the failure; returning here leaves the directory list
        // empty.
        if(configDoc == null) {
            return configuration;
        }

        try {
            XPath xpath = XPathFactory.newInstance().newXPath();
            // The double slash matches directory elements under a directories element at any depth
            // in the document.
            NodeList directories = (NodeList)xpath.evaluate(DIRECTORY_PATH, configDoc, XPathConstants.NODESET);
            logger.debug("directories.size="+directories.getLength());

            List<DirectoryEntry> dirList = new ArrayList<>();
            for(int index=0; index<directories.getLength(); index++) {
                Element directory = (Element)directories.item(index);
                Element process = getChildElement(directory, PROCESS);

                // parameterList may be absent, and it is null-checked before use below.
                Element parameterList = getChildElement(process, PARAMETER_LIST);

                String dirName = directory.getAttribute(PATH);
                String filter = getChildElement(directory, FILTER).getTextContent();
                // Frequency and thread count go through Integer.parseInt, so text such as "five"
                // raises NumberFormatException; the XPath catch below does not handle it, and it
                // propagates out of readConfiguration.
                int frequency = Integer.parseInt(getChildElement(directory, FREQUENCY).getTextContent());
                // Only the class name is trimmed; the filter text is kept as written, including
                // surrounding whitespace.
                String processClass = getChildElement(process, CLASS_NAME).getTextContent().trim();

                Map<String, String> paramList = new HashMap<>();
                if(parameterList != null) {
                    // getElementsByTagName finds parameter elements at any depth below
                    // parameterList. Names and values are matched case-insensitively, a later
                    // parameter with the same name replaces an earlier one, and a missing
                    // attribute gives a null key or value.
                    NodeList paraList = parameterList.getElementsByTagName(PARAMETER);
                    for(int i=0; i<paraList.getLength(); i++) {
                        String parName = getAttributeValue(paraList.item(i), PARAM_NAME);
                        String parValue = getAttributeValue(paraList.item(i), PARAM_VALUE);
                        paramList.put(parName, parValue);
                    }
                }

                int numThreads = Integer.parseInt(getChildElement(directory, NUM_THREADS).getTextContent());
                // Lower-cased, so mixed-case text in the file such as "Create" is stored as
                // "create".
                String events = getChildElement(directory, EVENTS).getTextContent().toLowerCase();

                // Thread counts of zero or below are raised to one, so both 0 and -3 become 1.
                if(numThreads < 1) numThreads = 1;
                Element isSequentialElement = getChildElement(directory, IS_SEQUENTIAL);
                // An absent element gives false; otherwise Boolean.valueOf is true only for "true"
                // ignoring case, so "TRUE" is true and "yes" is false.
                boolean isSequential = isSequentialElement != null && Boolean.valueOf(isSequentialElement.getTextContent());

                Element isRssFeedElement = getChildElement(directory, IS_RSS_FEED);
                boolean isRssFeed = isRssFeedElement != null && Boolean.valueOf(isRssFeedElement.getTextContent());
                // These elements are written after the parameter-list entries, so a parameter
                // named rssFeedId is overwritten when a rssFeedId element is present.
                Element rssFeedIdElement = getChildElement(directory, RSS_FEED_ID);
                if(rssFeedIdElement != null) paramList.put(RSS_FEED_ID, rssFeedIdElement.getTextContent());
                Element rssFeedBatchSizeElement = getChildElement(directory, RSS_FEED_BATCH_SIZE);
                if(rssFeedBatchSizeElement != null) paramList.put(RSS_FEED_BATCH_SIZE, rssFeedBatchSizeElement.getTextContent());
                Element videoSourceDescElement = getChildElement(directory, RSS_FEED_VIDEO_SOURCE_DESC);
                if(videoSourceDescElement != null) paramList.put(RSS_FEED_VIDEO_SOURCE_DESC, videoSourceDescElement.getTextContent());
                Element videoExtensionElement = getChildElement(directory, RSS_FEED_VIDEO_EXTENSION);
                if(videoExtensionElement != null) paramList.put(RSS_FEED_VIDEO_EXTENSION, videoExtensionElement.getTextContent());
                Element imageExtensionElement = getChildElement(directory, RSS_FEED_IMAGE_EXTENSION);
                if(imageExtensionElement != null) paramList.put(RSS_FEED_IMAGE_EXTENSION, imageExtensionElement.getTextContent());
                Element adiTagsElement = getChildElement(directory, ADI_TAGS);
                if(adiTagsElement != null) paramList.put(ADI_TAGS, adiTagsElement.getTextContent());

                DirectoryEntry dir = new DirectoryEntry(dirName, filter, frequency, processClass,
                                                        numThreads, events, isSequential, isRssFeed);
                dir.setParameterList(paramList);
                dirList.add(dir);
            }

            // Reached only when every directory has been read; an XPath failure skips it and
            // leaves the initial empty list.
            configuration.setDirectories(dirList);
        } catch (XPathExpressionException e) {
            logger.error("Exception while xpathing...", e);
        }

        return configuration;
    }

    private Document getConfigDoc() {
        Document configDoc = null;
        // getResourceAsStream returns null for a missing resource; parse then throws, and the
        // catch turns that into a logged error and a null document.
        try (InputStream configStream = this.getClass().getResourceAsStream(WATCHFOLDER_CONFIG_FILE)) {
            DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
            // Do not resolve external entities
            domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // setFeature throws ParserConfigurationException when the parser lacks a feature, and
            // the catch below handles that as a parse failure.
            domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            DocumentBuilder builder = domFactory.newDocumentBuilder();
            configDoc = builder.parse(configStream);
        } catch (Exception e) {
            logger.error("Failed to parse configuration file - " + WATCHFOLDER_CONFIG_FILE, e);
        }

        return configDoc;
    }

    /**
     * Returns the first descendant with the tag in document order, not just the first direct
     * child, or null when there is none; element itself must not be null.
     */
    private static Element getChildElement(Element element, String childElementName) {
        NodeList list = element.getElementsByTagName(childElementName);
        return list.getLength() > 0? (Element)list.item(0) : null;
    }

    /**
     * Compares attribute names ignoring case, so "NAME" matches "name", and returns null when no
     * attribute matches.
     */
    private String getAttributeValue(Node node, String attributeName) {
        NamedNodeMap attributes = node.getAttributes();
        for(int i=0; i<attributes.getLength(); i++) {
            Node attributeNode = attributes.item(i);
            if(attributeNode != null && attributeNode.getNodeName() != null &&
               attributeNode.getNodeName().equalsIgnoreCase(attributeName))
                return attributeNode.getNodeValue();
        }

        return null;
    }
}
