package com.sysavio.metadatamanager.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.namespace.NamespaceContext;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.om.NamePool;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Some utilies for working with XML.
 * 
 */
public class XmlUtil {

	private final static Logger logger = Logger.getLogger(XmlUtil.class);

	/**
	 * Only the "tns" prefix resolves; any other prefix in an XPath has no namespace URI.
	 */
	private static NamespaceContext ctx = new NamespaceContext() {
		@Override
		public String getNamespaceURI(String prefix) {
			String uri;
			if (prefix.equals("tns")) {
				uri = "http://www.vendor.example/Schema";
			} else {
				uri = null;
			}
			return uri;
		}

		@Override
		public Iterator getPrefixes(String val) {
			return null;
		}

		@Override
		public String getPrefix(String uri) {
			return null;
		}
	};


	private final static String PROPERTY_NAME_DOCUMENTBUILDERPOOL_MAXACTIVE = "documentbuilderpool.maxactive";
	private final static String PROPERTY_NAME_DOCUMENTBUILDERPOOL_MAXWAITMILLISECS = "documentbuilderpool.maxwait";

	private static ObjectPool<DocumentBuilder> builderPool;

	/**
	 * Create an object pool for DocumentBuilder.
	 */
	static {

		try {
			Properties poolProps = new Properties();
			poolProps.load(XmlUtil.class.getResourceAsStream("/objectpools.properties"));

			int maxActiveDocumentBuilders = Integer.parseInt(poolProps
					.getProperty(PROPERTY_NAME_DOCUMENTBUILDERPOOL_MAXACTIVE));
			long maxWaitDocumentBuilders = Long.parseLong(poolProps
					.getProperty(PROPERTY_NAME_DOCUMENTBUILDERPOOL_MAXWAITMILLISECS));

			// When all builders are in use a borrower blocks for up to the configured wait before
			// borrowing fails.
			builderPool = new GenericObjectPool<DocumentBuilder>(new PoolableDocumentBuilderFactory(),
					maxActiveDocumentBuilders, GenericObjectPool.WHEN_EXHAUSTED_BLOCK,
					maxWaitDocumentBuilders);

			logger.info("XmlUtil DocumentBuilders pool initialized...");

		} catch (Exception e) {
			logger.error("Exception occurred creating DocumentBuilders pool", e);
		}
	}

	private static class PoolableDocumentBuilderFactory extends
			BasePoolableObjectFactory<DocumentBuilder> {

		public PoolableDocumentBuilderFactory() {

		}

		@Override
		public DocumentBuilder makeObject() throws Exception {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			// Builders in the pool are namespace aware, like those from
			// createDocumentBuilder, so "tns:" XPath queries match documents they parse.
			documentBuilderFactory.setNamespaceAware(true);
			disableExternalEntities(documentBuilderFactory);
			DocumentBuilder builder = documentBuilderFactory.newDocumentBuilder();

			return builder;
		}

		@Override
		public void passivateObject(DocumentBuilder obj) throws Exception {
			if (obj != null) {
				// Reset before going back to the pool so state from one parse does not reach the
				// next borrower.
				obj.reset();
			}
			super.passivateObject(obj);
		}

	}

	/**
	 * Prevents parsers created by the factory from resolving external entities and DTDs.
	 */
	private static void disableExternalEntities(DocumentBuilderFactory documentBuilderFactory)
			throws ParserConfigurationException {
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		documentBuilderFactory.setExpandEntityReferences(false);
	}

	
	/**
	 * Extracts fields from the {@link Document} based on the specified
	 * map of field aliases and XPath expressions.
	 *
	 * A field alias is the name of the field in the metamanager whereas the XPath
	 * expression is targeting a particular node in the XML {@link Document}.
	 *
	 * @param source
	 *              the source document from which the fields will be extracted
	 * @param fields
	 *              the Map with field-aliases and xpath-expressions
	 * @return the extracted fields as a map of field aliases and string values.
	 */
	public static Map<String, List<String>> extractFields(Document source, Map<String, String> fields) {

		Map<String, List<String>> extractedFields = new HashMap<String, List<String>>();
		Iterator<Map.Entry<String, String>> iterator =  fields.entrySet().iterator();

		while (iterator.hasNext()) {
			Map.Entry<String, String> entry = iterator.next();
			// Value might match multiple nodes
			List<String> values = new ArrayList<String>();
			// A new XPath is built per entry because XPath objects are not thread-safe and this
			// method is static.
			XPath xPath = XPathFactory.newInstance().newXPath();
			xPath.setNamespaceContext(ctx);

			NodeList matchingNodes;
			try {
				matchingNodes = (NodeList) xPath.evaluate(entry.getValue(), source, XPathConstants.NODESET);
				for (int i=0; i<matchingNodes.getLength(); i++) {
					values.add(matchingNodes.item(i).getTextContent());
				}
				// A field whose expression matches nothing is still present, with an empty list.
				extractedFields.put(entry.getKey(), values);

			} catch (XPathExpressionException e) {

				// An invalid expression aborts the whole extraction; no partial map is returned.
				throw new RuntimeException(e);
			}
		}

		return extractedFields;
	}

	/**
	 * Look up a value in an XML document using the specified FieldPath.  
	 *
	 * @param source the source document in which the value is looked up
	 * @param fieldPath the XPath expression of the value
	 * @return the text content of the first matching node, or an empty string if none matches
	 */
	public static String getValue(Document source, String fieldPath) {
		XPath xPath = XPathFactory.newInstance().newXPath();
		xPath.setNamespaceContext(ctx);

		Node matchingNode;
		try {
			matchingNode = (Node) xPath.evaluate(fieldPath, source, XPathConstants.NODE);
		} catch (XPathExpressionException e) {
	
			throw new RuntimeException(e);
		}
		// Only the first match in document order is used; no match gives "" rather than null.
		return (matchingNode != null)? matchingNode.getTextContent(): "";
	}

	/**
	 * Creates a new {@link DocumentBuilder} that supports XML namespaces.
	 * 
	 * @return A newly create namespace aware {@link DocumentBuilder}
	 * @throws ParserConfigurationException if a parser can't be created
	 */
	public static DocumentBuilder createDocumentBuilder() throws ParserConfigurationException {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		documentBuilderFactory.setNamespaceAware(true);
		disableExternalEntities(documentBuilderFactory);
		return documentBuilderFactory.newDocumentBuilder();
	}

	/**
	 * Creates a new {@link TransformerFactory} with the specified {@link ClassLoader}.
	 * <p>
	 * As here the {@link TransformerFactory} is created manually, this method
	 * also ensures that unnecessary information about the collection of names is
	 * not present when compiling the stylesheet.
	 * 
	 * @param classLoader the classLoader which is used to load the {@link TransformerFactory}
	 * @return The new {@link TransformerFactory}
	 */
	public static TransformerFactory createTransformerFactory(ClassLoader classLoader){
		TransformerFactory factory = TransformerFactory.newInstance(
				"net.sf.saxon.TransformerFactoryImpl", classLoader);
		((TransformerFactoryImpl) factory).getConfiguration().setNamePool(new NamePool());
		factory.setAttribute("http://saxon.sf.net/feature/version-warning", false);
		return factory;
	}


	/**
	 * A new XPath factory for the caller; XPath factories are not safe to share between threads.
	 */
	public static XPathFactory borrowXpathFactory() {
		return XPathFactory.newInstance();
	}

	public static DocumentBuilder borrowDocumentBuilder() {

		if (logger.isDebugEnabled()) {
			logger.debug("builderPool.numActive : " + builderPool.getNumActive()
			        + " builderPool.numIdle : " +builderPool.getNumIdle());
		}

		try {
			// Every borrowed builder must be handed back through returnDocumentBuilder, or the
			// pool runs out and later callers block.
			return builderPool.borrowObject();

		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}


	/**
	 * A null builder (none was borrowed) is not handed to the pool, which would lend it out again.
	 */
	public static void returnDocumentBuilder(DocumentBuilder builder) {
		try {
			if (builder != null)
				builderPool.returnObject(builder);
		} catch (Exception e) {
			throw new RuntimeException(e);

		}
	}
}
