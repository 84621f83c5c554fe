package com.sysavio.watchpoint.communication.config;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * A utility class that can be used to load the XML configuration file for the
 * Message Handlers specific to this Workflow.
 *
 */
public final class MessageHandlerConfigReader {
    
    /**
     * The filename of the XML Schema used to validate the XML configuration file.
     */
    private static final String MH_CONFIG_SCHEMA_FILE =
            "messagehandlerconfiguration.xsd";
    
    /**
     * The namespace for all of the elements within the XML configuration file.
     */
    private static final String MH_CONFIG_NAMESPACE =
            "http://www.tandergtv.com/watchpoint/pmm/messagehandlerconfiguration";
    
    /**
     * String constant representing the "MessageHandlerConfiguration" XML element,
     * contained within the schema file.
     */
    private static final String MESSAGE_HANDLER_CONFIGURATION_ELEMENT =
            "MessageHandlerConfiguration";
    /**
     * String constant representing the "MessageHandler" XML element,
     * contained within the schema file.
     */
    private static final String MESSAGE_HANDLER_ELEMENT =
            "MessageHandler";
    /**
     * String constant representing the "MessageUID" XML element,
     * contained within the schema file.
     */
    private static final String MESSAGE_UID_ELEMENT = "MessageUID";    
    /**
     * String constant representing the "Async" XML element,
     * contained within the schema file.
     */
    private static final String MESSAGE_ASYNC_MODE_ELEMENT = "Async";
    /**
     * String constant representing the "responseUID" XML element attribute,
     * contained within the schema file.  This attribute is used with the <Async> element.
     */
    private static final String MESSAGE_ASYNC_RESPONSE_UID_ATTR = "responseUID";
    
    /**
     * String constant representing the "MessageHandlerClassName" XML element,
     * contained within the schema file.
     */
    private static final String CLASS_NAME_ELEMENT =
            "MessageHandlerClassName";
    
    /**
     * Static logging instance for this class.
     */
    private static final Logger logger =
            new TitleWoContextLogger(Logger.getLogger(MessageHandlerConfigReader.class));
    
    /**
     * DOM Document Builder Factory singleton instance.
     */
    private static final DocumentBuilderFactory DOM_FACTORY =
            initializeDOMFactory();

    /**
     * Private constructor for the Message Handler config reader utility.
     */
    private MessageHandlerConfigReader() {
    }
    
    /**
     * Get the Map of configuration information for the Message Handlers, keyed
     * by the Message UIDs.
     * 
     * @param configStream The stream of input used to load the XML config file.
     * 
     * @return A reference to the loaded configuration information, keyed by
     *         the Message UIDs.
     * 
     * @throws MessageHandlerConfigurationException Exception that is thrown if
     *         there was a problem loading or reading the input stream for the
     *         configuration file, or if there was a parsing error.
     */
    static Map<String, MessageConfiguration> readConfiguration(InputStream configStream)
            throws MessageHandlerConfigurationException {
        // create the config MAP now
        Map<String, MessageConfiguration> configMap = new HashMap<String, MessageConfiguration>();
        // Every failure, including a missing required element, leaves this method as a
        // MessageHandlerConfigurationException.
        try {
            DocumentBuilder domBuilder = DOM_FACTORY.newDocumentBuilder();
            domBuilder.setErrorHandler(new ErrorHandler() {
                public void warning(SAXParseException ex) {
                    logger.warn("Warning while parsing the Message Handler Configuration File.", ex);
                }
                public void error(SAXParseException ex) throws SAXException {
                    throw ex;
                }
                public void fatalError(SAXParseException ex) throws SAXException {
                    throw ex;
                }
            });
            Document configDoc = domBuilder.parse(configStream);
            
            Element messageConfigList = null;
            // This namespace lookup relies on the namespace-aware factory. Only the first matching
            // root element is used. If there is none, messageConfigList stays null and the next
            // call ends in the general catch below.
            NodeList childNodes = configDoc.getElementsByTagNameNS(MH_CONFIG_NAMESPACE, MESSAGE_HANDLER_CONFIGURATION_ELEMENT);
            if(childNodes != null && childNodes.getLength() > 0) {
                messageConfigList = (Element)childNodes.item(0);
            }
            
            // getElementsByTagName compares the full tag name and searches all descendants.
            // Handler elements must therefore be written without a namespace prefix, and nested
            // matches are included.
            childNodes = messageConfigList.getElementsByTagName(MESSAGE_HANDLER_ELEMENT);
            for(int index = 0; index < childNodes.getLength(); index++) {
                Element childElement = (Element)childNodes.item(index);
                parseMessageHandler(childElement, configMap);
            }
            
            return configMap;
        } catch(ParserConfigurationException ex) {
            String msg = "Failed to create the DocumentBuilder to parse the "
                    + "Message Handler Configuration File.";
            throw new MessageHandlerConfigurationException(msg, ex);
        } catch(SAXException ex) {
            String msg = "Failed to load the Message Handler Configuration File "
                    + "or Schema, the XML configuration is not valid.";
            throw new MessageHandlerConfigurationException(msg, ex);
        } catch(IOException ex) {
            String msg = "Failed to read the Message Handler Configuration File or Schema.";
            throw new MessageHandlerConfigurationException(msg, ex);
        } catch (Exception ex) {
            String msg = "Failed to parse the Message Handler Configuration File.";
            throw new MessageHandlerConfigurationException(msg, ex);
        }
    }
    
    private static void parseMessageHandler(Element handlerElement,
            Map<String,MessageConfiguration> configMap) {

        // MessageUID and MessageHandlerClassName must be present. A missing element returns null
        // here, and the read then fails as a whole through the general catch.
        Element element = getChildElement(handlerElement, MESSAGE_UID_ELEMENT);
        String messageUID = element.getTextContent();
        if(messageUID != null) {
            messageUID = messageUID.trim();
        }
        
        element = getChildElement(handlerElement, CLASS_NAME_ELEMENT);
        String className = element.getTextContent();
        if(className != null) {
            className = className.trim();
        }
        
        MessageConfiguration config = new MessageConfiguration(messageUID);
        config.setHandlerClassName(className);

        element = getChildElement(handlerElement, MESSAGE_ASYNC_MODE_ELEMENT);
        if(element != null) {
            // The presence of the Async element alone switches the handler to asynchronous mode.
            // getAttribute returns an empty string, not null, when responseUID is absent.
            String responseUID = element.getAttribute(MESSAGE_ASYNC_RESPONSE_UID_ATTR);
            config.setResponseUID(responseUID);
            config.setSynchronous(false);
        }
        
        // If two handlers declare the same UID, the one later in the document replaces the earlier
        // one.
        configMap.put(messageUID, config);
    }
    
    /**
     * Get a single Child Element from the provided parent element.  Each one
     * of the Message Handler child elements are optional or singular elements,
     * so it is assumed this method when retrieving child elements.
     * 
     * @param element The parent Element that is used to find child elements.
     * @param childElementName The name of the child element to retrieve.
     * 
     * @return Zero or One Element that matches the child element name.
     */
    private static Element getChildElement(Element element, String childElementName) {
        // Searches all descendants, not only direct children. item(0) is null when nothing
        // matches.
        NodeList list = element.getElementsByTagName(childElementName);
        return (Element)list.item(0);
    }
    
    /**
     * Initialize the DocumentBuilderFactory to be used to load the XML configuration
     * file.  Also, the configuration schema is loaded so the configuration
     * is validated.
     * 
     * @return The namespace-aware DocumentBuilderFactory.
     */
    private static DocumentBuilderFactory initializeDOMFactory() {
        // Built once when the class loads and shared by every read. A new DocumentBuilder is
        // created for each read.
        DocumentBuilderFactory domFactory = DocumentBuilderFactory.newInstance();
        // Required for the getElementsByTagNameNS lookup in readConfiguration.
        domFactory.setNamespaceAware(true);
        
        InputStream schemaStream = null;
        try {
            SchemaFactory schemaFactory = SchemaFactory.newInstance("http://www.w3.org/2001/XMLSchema");
            // The name has no leading slash, so it resolves relative to this class's package.
            schemaStream = MessageHandlerConfigReader.class
                    .getResourceAsStream(MH_CONFIG_SCHEMA_FILE);
            Source schemaFile = new StreamSource(schemaStream);
            Schema schema = schemaFactory.newSchema(schemaFile);
            domFactory.setSchema(schema);
        } catch (SAXException ex) {
            logger.warn("Failed to load the XML Schema for the Message Handler Configuration,"
                    + " will not validate the Message Handler Configuration XML document.", ex);
        } finally {
            if (schemaStream != null) {
                try {
                    schemaStream.close();
                } catch (IOException ex) {
                    logger.debug("Failed to close the Message Handler Configuration schema stream.", ex);
                }
            }
        }
        
        return domFactory;
    }
}
