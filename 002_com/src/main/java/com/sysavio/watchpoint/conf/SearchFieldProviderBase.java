package com.sysavio.watchpoint.conf;

import com.sysavio.watchpoint.pmm.util.ExternalLocalizedMessageResolver;

import java.io.File;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Base class for providers of search fields read from XML search files.
 * 
 *
 */
public abstract class SearchFieldProviderBase {

    /**
     * A single abstract method, so a lambda can serve as the per-field callback.
     */
    @FunctionalInterface
    public interface ProcessSerachFieldNode {
        /**
         * isMultiValued comes through as the raw attribute text; when the attribute is missing, it
         * and the other values are empty strings.
         */
        public void process(String assetType, String xpath, String displayName, String isMultiValued) throws Exception;
    }

    /** Name of the system property holding the product directory. */
    protected static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";

    /** The bsearchfile directory, relative to the product directory. */
    protected static final String BSEARCH_FILE_DIRECTORY = "conf" + File.separator + "contentMgmt";

    /** The full paths to the bsearchfile directory. */
    protected static final String CONTENT_MGMT_CONFIG_DIR_FULL_PATH = System.getProperty( PRODUCT_DIR ) + File.separator + BSEARCH_FILE_DIRECTORY;

    /**
     * Use a ThreadLocal variables here since DocumentBuilder is not thread safe
     */
    protected static ThreadLocal<DocumentBuilder> getThreadLocalDocumentBuilder(URL schemaUrl) {
        // Each thread gets its own builder on first use; the schema is parsed again for each
        // thread.
        return new ThreadLocal<DocumentBuilder>() {
            @Override
            protected DocumentBuilder initialValue() {
                try {
                    Schema schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schemaUrl);
                    DocumentBuilderFactory dbmFactory = DocumentBuilderFactory.newInstance();
                    // do not resolve external entities
                    dbmFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    dbmFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    // Every document parsed with this builder is validated against the given
                    // schema.
                    dbmFactory.setSchema(schema);
                    return dbmFactory.newDocumentBuilder();
                } catch (ParserConfigurationException | SAXException e) {
                    // Wrapped unchecked because initialValue cannot throw checked exceptions; the
                    // error appears at the thread's first get().
                    throw new RuntimeException(e);
                }
            }
        };
    }

    /**
     * Process documents with helper code dealing with parsing and repetitive parts.
     *
     * @param doc A single search file.
     * @param messageResolver Used to resolve the localized display names.
     * @param processSerachFieldNode The callback to actually process each found serach field.
     */
    protected void processDocument(Document doc, ExternalLocalizedMessageResolver messageResolver, ProcessSerachFieldNode processSerachFieldNode) throws Exception {
        // Matches the element name at any depth, in document order.
        NodeList nodes = doc.getElementsByTagName("mdmsearchfield");
        for (int i = 0; i < nodes.getLength(); i++) {
            Element e = (Element) nodes.item(i);
            String assetType = e.getAttribute("assetType");
            String xpath = e.getAttribute("xpath");
            String displayNameKey = e.getAttribute("displayName");
            // The attribute is a message key, resolved to the localized display name here.
            String displayName = messageResolver.getI18nString(displayNameKey);
            String isMultiValue = e.getAttribute("isMultiValued");
            // An exception from the callback ends the loop, so later fields in the document are
            // not processed.
            processSerachFieldNode.process(assetType, xpath, displayName, isMultiValue);
        }
    }

}
