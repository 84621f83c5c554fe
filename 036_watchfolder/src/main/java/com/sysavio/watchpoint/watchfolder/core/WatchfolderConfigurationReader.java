/*
 * Loads the classpath resource watchfolder.xml and turns each directory element into a
 * DirectoryEntry inside one WatchfolderConfiguration. readConfiguration first calls getConfigDoc,
 * which returns either a parsed DOM or null. It then walks every directory node, reading required
 * and optional child elements through getChildElement and parameter attributes through
 * getAttributeValue. Optional directory-level elements are merged into the same parameter map that
 * the process classes read through the public key constants.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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

/**
 * A utility class to read the XML watch folder configuration file.
 *
 */
public class WatchfolderConfigurationReader {

    /**
     * The leading slash makes Class.getResourceAsStream resolve the name from the classpath root,
     * not from this class's package.
     */
    static final String WATCHFOLDER_CONFIG_FILE = "/watchfolder.xml";

    /**
     * The leading // matches directories elements at any depth in the document, not only under the
     * root.
     */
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
     * These public keys are also the lookup keys process classes use in a directory's parameter
     * map. The ones from RSS_FEED_ID to SKIP_PROCESSOR_NOTIFICATION double as element names copied
     * from each directory below.
     */
    public static final String PROVIDER_ID ="messageParameter.providerId";
    public static final String DOWNLOAD_DIR = "downloadDir";
    public static final String RSS_FEED_ID = "rssFeedId";
    public static final String RSS_FEED_BATCH_SIZE = "rssFeedBatchSize";
    public static final String RSS_FEED_VIDEO_SOURCE_DESC = "rssFeedVideoSourceDesc";
    public static final String RSS_FEED_VIDEO_EXTENSION = "rssFeedVideoExtension";
    public static final String RSS_FEED_IMAGE_EXTENSION = "rssFeedImageExtension";
    public static final String RSS_FEED_REFETCH_COUNT = "rssFeedRefetchCount";
    public static final String ADI_TAGS = "adiTags";
    public static final String RSS_FEED_FORMAT = "rssFeedFormat";
    public static final String INGEST_FORMAT = "ingestFormat";
    public static final String SKIP_CONTENT_DOWNLOAD = "skipContentDownload";
    public static final String SKIP_PROCESSOR_NOTIFICATION = "skipProcessorNotification";

   

    private static final Logger logger = Logger.getLogger(WatchfolderConfigurationReader.class);

    /**
     * Reads xml configuration file and store the values into DirectoryEntry objects.
     *
     * @return the configuration read from the file
     */
    public WatchfolderConfiguration readConfiguration() {
        // The configuration object is returned on every path, so a caller gets an object with no
        // directories set rather than null when parsing fails.
        WatchfolderConfiguration configuration = new WatchfolderConfiguration();
        Document configDoc = getConfigDoc();
        
        // getConfigDoc has already logged the cause, so a null document is quietly turned into an
        // empty configuration.
        if (configDoc == null) {
            return configuration;
        }

        try {
            XPath xPath = XPathFactory.newInstance().newXPath();

            NodeList directories = (NodeList) xPath.evaluate(DIRECTORY_PATH, configDoc, XPathConstants.NODESET);
            logger.debug("directories.size=" + directories.getLength());
            List<DirectoryEntry> dirList = new ArrayList<>();
            for (int i = 0; i < directories.getLength(); i++) {
                Element directory = (Element) directories.item(i);
                // process, filter, frequency, class, threads and events must be present.
                // getChildElement returns null for a missing one, and the NullPointerException
                // that follows is not caught by the XPathExpressionException handler, so it
                // escapes readConfiguration.
                Element process = getChildElement(directory, PROCESS);
                Element parameterList = getChildElement(process, PARAMETER_LIST);

                String dirName = directory.getAttribute(PATH);
                String filter = getChildElement(directory, FILTER).getTextContent();
                // The frequency text goes to Integer.parseInt as is, so surrounding whitespace or
                // a non-number throws NumberFormatException out of this method.
                int frequency = Integer.parseInt(getChildElement(directory, FREQUENCY).getTextContent());
                String processClass = getChildElement(process, CLASS_NAME).getTextContent().trim();
                Map<String,String> paramList = new HashMap<>();
                // parameterList is optional; without it the directory starts with an empty map
                // that only the directory-level elements below can fill.
                if(parameterList!=null) {
                	NodeList paraList =  parameterList.getElementsByTagName(PARAMETER);
                	for(int j=0;j<paraList.getLength();j++) {
                		// Attribute names are matched case-insensitively. A duplicate parameter
                		// name overwrites the earlier value, and a parameter with no name
                		// attribute is stored under a null key, which HashMap allows.
                		String parName = this.getAttributeValue(paraList.item(j),PARAM_NAME);
                		String parValue = this.getAttributeValue(paraList.item(j),PARAM_VALUE);
                		paramList.put(parName, parValue);
                	}
                }
                int numThreads = Integer.parseInt(getChildElement(directory, NUM_THREADS).getTextContent());
                // Events are lowercased so later comparisons can ignore case, for example
                // "Create,Delete" becomes "create,delete".
                String events = getChildElement(directory, EVENTS).getTextContent().toLowerCase();
                // The thread count is clamped to at least one, so 0 or -3 both become 1; larger
                // values are kept.
                if(numThreads < 1) {
                	numThreads = 1;
                }
              //isSequential tag
                Element isSequentialElement = getChildElement(directory, IS_SEQUENTIAL);
                // Boolean.valueOf gives true only for "true" in any case and does not trim, so "
                // true" or "yes" read as false, as does a missing element.
                boolean isSequential = isSequentialElement != null ? Boolean.valueOf(isSequentialElement.getTextContent()) : false;
                
				//isRssFeed tag
                Element isRssFeedElement = getChildElement(directory, IS_RSS_FEED);
                boolean isRssFeed = isRssFeedElement != null ? Boolean.valueOf(isRssFeedElement.getTextContent()) : false;

                // The directory-level elements are put after the parameter loop, so each one
                // overwrites a parameterList entry with the same key.
                Element rssFeedIdElement = getChildElement(directory, RSS_FEED_ID);
                if(rssFeedIdElement != null) {
                    paramList.put(RSS_FEED_ID, rssFeedIdElement.getTextContent());
                }
                Element rssFeedBatchSizeElement = getChildElement(directory, RSS_FEED_BATCH_SIZE);
                if(rssFeedBatchSizeElement != null) {
                    paramList.put(RSS_FEED_BATCH_SIZE, rssFeedBatchSizeElement.getTextContent());
                }
                Element videoSourceDescElement = getChildElement(directory, RSS_FEED_VIDEO_SOURCE_DESC);
                if(videoSourceDescElement != null) {
                    paramList.put(RSS_FEED_VIDEO_SOURCE_DESC, videoSourceDescElement.getTextContent());
                }
                Element videoExtensionElement = getChildElement(directory, RSS_FEED_VIDEO_EXTENSION);
                if(videoExtensionElement != null) {
                    paramList.put(RSS_FEED_VIDEO_EXTENSION, videoExtensionElement.getTextContent());
                }
                
                Element imageExtensionElement = getChildElement(directory, RSS_FEED_IMAGE_EXTENSION);
                if(imageExtensionElement != null) {
                    paramList.put(RSS_FEED_IMAGE_EXTENSION, imageExtensionElement.getTextContent());
                }
                
                Element adiTagsElement =  getChildElement(directory, ADI_TAGS);
                if(adiTagsElement != null) {
                	paramList.put(ADI_TAGS, adiTagsElement.getTextContent());
                }
                Element formatExtensionElement = getChildElement(directory, RSS_FEED_FORMAT);
                if (formatExtensionElement != null) {
                    paramList.put(RSS_FEED_FORMAT, formatExtensionElement.getTextContent());
                }
                
                Element ingestExtensionElement = getChildElement(directory, INGEST_FORMAT);
                if (ingestExtensionElement != null) {
                    paramList.put(INGEST_FORMAT, ingestExtensionElement.getTextContent());
                }
                Element downloadExtensionElement = getChildElement(directory, SKIP_CONTENT_DOWNLOAD);
                if (downloadExtensionElement != null) {
                	paramList.put(SKIP_CONTENT_DOWNLOAD, downloadExtensionElement.getTextContent());
                }
                Element processorExtensionElement = getChildElement(directory, SKIP_PROCESSOR_NOTIFICATION);
                if (processorExtensionElement != null) {
                	paramList.put(SKIP_PROCESSOR_NOTIFICATION, processorExtensionElement.getTextContent());
                }
                
                Element refetchExtensionElement = getChildElement(directory, RSS_FEED_REFETCH_COUNT);
                if (refetchExtensionElement != null) {
                    paramList.put(RSS_FEED_REFETCH_COUNT, refetchExtensionElement.getTextContent());
                }
                                
                // The merged parameter map is attached with a setter after construction rather
                // than passed to the constructor.
                DirectoryEntry dir = new DirectoryEntry(dirName, filter, frequency, processClass, numThreads, events, isSequential, isRssFeed);
                dir.setParameterList(paramList);

                dirList.add(dir);
            }
            // If the XPath evaluation throws, this line is skipped and the configuration keeps
            // whatever directories it had by default.
            configuration.setDirectories(dirList);
        } catch (XPathExpressionException e) {
            logger.error("Exception while xpathing...", e);
        }
        return configuration;
    }
    
    /**
     * Parses the config resource with external general and parameter entities turned off. Any
     * exception is logged and null is returned, including a missing resource, because parse then
     * gets a null stream.
     */
    private Document getConfigDoc() {
    	Document configDoc = null;
    	try (InputStream configStream = this.getClass().getResourceAsStream(WATCHFOLDER_CONFIG_FILE)){
        	DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        	// Do not resolve external entities
        	domFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        	domFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        	configDoc = domFactory.newDocumentBuilder().parse(configStream);
        }catch(Exception ex) {
        	logger.error("Failed to parse configuration file - " + WATCHFOLDER_CONFIG_FILE, ex);
        }
    	
		return configDoc;
    }

    /**
     * getElementsByTagName searches all descendants, not only direct children, so this returns the
     * first match in document order even if it is nested deeper.
     */
    private static Element getChildElement(Element element, String childElementName) {
        NodeList list = element.getElementsByTagName(childElementName);
        return (list.getLength() > 0) ? (Element) list.item(0) : null;
    }
    
    /**
	 * Returns attribute value of the given node
	 * 
	 * @param node
	 *            Node the node whose attribute value has to be retrieved
	 * @param attributeName
	 *            String name of the attribute
	 * 
	 * @return String the attribute value
	 * 
	 */
	private String getAttributeValue(Node node , String attributeName ) {
		// Stays null when no attribute matches, and that null then reaches the parameter map as a
		// key or a value.
		String nodeValue = null;
		NamedNodeMap attributes = node.getAttributes();
		for (int temp = 0; temp < attributes.getLength(); temp++) {
			final Node attributeNode = attributes.item(temp);
			if (attributeNode != null && attributeNode.getNodeName() != null
					&& attributeNode.getNodeName().equalsIgnoreCase(attributeName)) {
				nodeValue = attributeNode.getNodeValue();
				break;
			}

		}

		return nodeValue;
	}
	
	
}
