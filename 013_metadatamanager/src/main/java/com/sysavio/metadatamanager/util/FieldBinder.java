/*
 * Converts between lists of Field objects and tns:Fields XML documents in both directions.
 * buildXml creates a namespaced root and, for each field, lets XPathTranslator map it to a TTV
 * xpath, then walks that xpath step by step, using the field's indices to reuse or create repeated
 * elements, and sets the value as text or attribute. extractXPaths runs a pooled XSLT Transformer
 * over a document to get one "xpath==value" entry per item, merges the custom field entries into
 * CustomField objects, and parses each entry back into a Field with its indices. The Transformers
 * come from one static pool shared by all instances.
 */
package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.CustomField;
import com.sysavio.metadatamanager.model.Field;

import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.pool.BasePoolableObjectFactory;
import org.apache.commons.pool.ObjectPool;
import org.apache.commons.pool.impl.GenericObjectPool;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Builds and Extracts OSMP specific xml fields, using an object pool of
 * Transformers.
 */
public class FieldBinder {

	private static final Logger logger = Logger.getLogger(FieldBinder.class);

	public static final String _CUSTOMFIELD_NAME = "tns:CustomField[@name=";

	public static final String _CUSTOMFIELDS = "/tns:CustomFields";

	public static final String _CUSTOMFIELD = "tns:CustomField";

	private DocumentBuilder builder;

	private Transformer transformer;


	private static final String FIELDS = "tns:Fields";

	private static final String XMLNS_TNS_NAME = "xmlns:tns";

	private static final String XMLNS_TNS_VALUE = "http://www.schema-vendor.example/TTVSchema";

	private static final String XMLNS_XSI_NAME = "xmlns:xsi";

	private static final String XMLNS_XSI_VALUE = "http://www.w3.org/2001/XMLSchema-instance";

	private static final String XSI_SCHEMA_LOCATION_NAME = "xsi:schemaLocation";

	private static final String XSI_SCHEMA_LOCATION_VALUE = "http://www.schema-vendor.example/TTVSchema TTVSpec.xsd";

	/*
	 * Used to extract xpaths from xml
	 */
	private static final String XSLT = "com/sysavio/metadatamanager/util/xpath.xsl";

	private static final String PROPERTY_NAME_TRANSFORMERPOOL_MAXACTIVE = "transformerpool.maxactive";

	private static final String PROPERTY_NAME_TRANSFORMERPOOL_MAXWAITMILLISECS = "transformerpool.maxwait";

	/**
	 * Filled by the static initializer; extractXPaths borrows from it and returns what it borrowed
	 * in a finally block.
	 */
	private static ObjectPool<Transformer> transformerPool;

	static {
		/*
		 * Initialize the transformerPool at load time.
		 */
		try {
			Properties poolProps = new Properties();
			// Both pool settings must be present in /objectpools.properties on the classpath; a
			// missing key or a bad number ends in the catch below, which logs it.
			poolProps.load(FieldBinder.class.getResourceAsStream("/objectpools.properties"));
			int maxActiveTransformers = Integer.parseInt(poolProps
					.getProperty(PROPERTY_NAME_TRANSFORMERPOOL_MAXACTIVE));
			long maxWaitTransformers = Long.parseLong(poolProps
					.getProperty(PROPERTY_NAME_TRANSFORMERPOOL_MAXWAITMILLISECS));
			// The byte 1 is the pool's when-exhausted action, which in commons-pool makes a
			// borrower block for up to maxWaitTransformers milliseconds while
			// maxActiveTransformers are in use.
			transformerPool = new GenericObjectPool<Transformer>(
					new PoolableTransformerFactory(), maxActiveTransformers, (byte) 1, maxWaitTransformers);
			logger.info("FieldBinder Transformers pool initialized...");
		} catch (Exception e) {
			logger.error(
					"Exception occurred creating FieldBinder Transformers Pool",
					e);
		}
	}

	/**
	 * A factory class for Transformer objects to be used with instances of
	 * {@link ObjectPool}.
	 */
	private static class PoolableTransformerFactory extends
			BasePoolableObjectFactory<Transformer> {

		/**
		 * Create an instance that can be served by the pool.
		 */
		@Override
		public Transformer makeObject() throws Exception {
			// Every new Transformer compiles the stylesheet from a fresh stream, which the finally
			// block closes once compiling is done.
			InputStream is = FieldBinder.class.getClassLoader()
					.getResourceAsStream(XSLT);
			try {
				TransformerFactory tf = XmlUtil
						.createTransformerFactory(FieldBinder.class
								.getClassLoader());
				tf.setURIResolver(new ResourceResolver());
				return tf.newTransformer(new StreamSource(is));

			} catch (TransformerConfigurationException e) {
				throw new RuntimeException(e);
			} catch (TransformerFactoryConfigurationError e) {
				throw new RuntimeException(e);
			} finally {
				if (is != null) {
					is.close();
				}
			}
		}

		/**
		 * Reverts a Transformer to its initial state when it is returned
		 * to the pool.
		 */
		@Override
		public void passivateObject(Transformer obj) throws Exception {
			if (obj != null) {
				// reset clears parameters and output properties set by the last user, so the next
				// borrower starts from the compiled stylesheet's defaults.
				obj.reset();
			}
			super.passivateObject(obj);
		}

	}

	/**
	 * Builds OSMP xml from the given fields.
	 */
	public Document buildXml(List<Field> fields) {
		Document doc = null;
		builder = null;
		try {
			// The pooled builder is needed only to create an empty document and is handed back in
			// the finally block, even when newDocument fails.
			builder = XmlUtil.borrowDocumentBuilder();
			doc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			if (builder != null) {
				XmlUtil.returnDocumentBuilder(builder);
			}
		}
		// The root declares the tns and xsi namespaces and a schemaLocation, so the emitted
		// document names the TTV schema.
		Element root = doc.createElementNS(XMLNS_TNS_VALUE, FIELDS);
		root.setAttribute("xmlns", XMLNS_TNS_VALUE);
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME,
				XMLNS_XSI_VALUE);
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME,
				XMLNS_TNS_VALUE);
		root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME,
				XSI_SCHEMA_LOCATION_VALUE);
		doc.appendChild(root);
		XPathTranslator x = new XPathTranslator();
		// Fields are appended in list order; a later field's indices resolve against elements
		// added by earlier fields, so two fields with the same path and indices share one element.
		for (Field newField : fields) {
			appendFieldToDocument(newField, root, x);
		}

		return doc;

	}

	private void appendFieldToDocument(Field fieldToAppend, Element root,
			XPathTranslator x) {
		// we don't change the incoming Field, so clone it
		Field field = new Field(fieldToAppend);
		// Works on a copy so translating the xpath does not change the caller's Field.
		x.translateECMFtoTTV(field);
		String xpath = field.getTtvXPath();

		String attribute = "";
		// A trailing attribute step is split off; e.g. "/tns:Fields/tns:A/tns:B/@x" gives
		// attribute "x" and element path "/tns:Fields/tns:A/tns:B".
		if (xpath.indexOf("/@") > -1) {
			attribute = xpath.replaceFirst(".*/@", "");
			xpath = xpath.replaceFirst("/@.*", "");
		}

		// The leading "/" makes element 0 empty and element 1 the root name, so xpathSplit[i + 1]
		// is the step for indices[i]; indices[0] belongs to the root, which already exists, hence
		// the loop starts at 1. With indices [1, 2, 1], tns:A gets index 2 and tns:B index 1.
		String[] xpathSplit = xpath.split("/");
		List<Integer> indices = field.getIndices();
		String value = field.getValue();
		int index;
		Element node, parent;
			Document document = root.getOwnerDocument();
		parent = root;
			for (int i = 1; i < indices.size(); i++) {
				node = null;
				String xpathChild = xpathSplit[i + 1];
				index = indices.get(i).intValue();

				// Indices are 1-based; e.g. index 2 for tns:A picks the second tns:A child of
				// parent, counting only elements with exactly that name.
				if (!xpathChild.contains(_CUSTOMFIELD_NAME)) {
					// search children for same type of element, and add to last
					// index
					NodeList children = parent.getChildNodes();
					int currentIndex = 0;
					for (int childIndex = 0; childIndex < children.getLength(); childIndex++) {
						Node child = children.item(childIndex);
						if (child instanceof Element) {
							if (xpathChild.equals(child.getNodeName())) {
								currentIndex++;
								if (currentIndex == index) {
									node = (Element) child;
									break;
								}
							}
						}
					}

					// When fewer matches exist, the missing siblings are created so the new
					// element sits at the requested position; with one existing tns:A and index 3,
					// two are appended and node is the last.
					for (; currentIndex < index; currentIndex++) {
						node = document.createElementNS(XMLNS_TNS_VALUE,
								xpathChild);
						parent.appendChild(node);
					}
				} else {
					// add new child node at end of xpath
					node = (Element) parent.appendChild(document.createElementNS(XMLNS_TNS_VALUE,
							_CUSTOMFIELD));
					String cfName = extractCustomFieldName(xpathChild);
					node.setAttribute("name", cfName);
				}

				// node stays null only when index is 0 or less, since then no child matches and
				// nothing is created.
				if (node == null) {
					throw new RuntimeException(
							"Failed to create new child node for field: "
									+ field);
				}

				parent = node;
			}

			// set the value as attribute or as text content of the last node
			if (!attribute.equals("")) {
				parent.setAttribute(attribute, value);
			} else {
				parent.setTextContent(value);
			}
	}

	public List<Field> extractXPaths(Document doc) {
		List<Field> fields = new ArrayList<Field>();
		StringWriter sw = new StringWriter();
		Result result = new StreamResult(sw);
		transformer = null;
		try {
			// Borrowing may block as configured for the pool; a failure while giving the
			// Transformer back is only logged.
			transformer = transformerPool.borrowObject();
			transformer.transform(new DOMSource(doc),
					result);
		} catch(Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				if (transformer != null) {
					transformerPool.returnObject(transformer);
				}
			} catch (Exception e) {
				logger.error("Error occurred giving back Transformer to pool : " + e);
			}
		}

		// The stylesheet output is split on this marker line; each piece is expected as an indexed
		// xpath, "==", then the value, such as "/tns:Fields{1}/tns:A{2}/tns:B{1}==val".
		String[] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");

		XPathTranslator x = new XPathTranslator();
		Field field;

		// Custom field entries are swapped for one combined entry per CustomField, placed after
		// all other entries.
		xpaths = handleCustomFieldXpaths(xpaths);
		for (String xpath : xpaths) {

			// skip attributes of the root element
			if (!xpath.matches("/tns:Fields\\{[0-9]*\\}/@.*")) {
				field = new Field();
				// Each remaining entry must contain "=="; the value is everything after the first
				// one.
				int equalSign = xpath.indexOf("==");
				String indexedXPath = xpath.substring(0, equalSign);
				field.setTtvXPath(indexedXPath.replaceAll("\\{[0-9]*\\}", ""));
				field.setValue(xpath.substring(equalSign + 2));

				List<Integer> indices = new ArrayList<Integer>();
				// The numbers before each "}" become the indices in order;
				// "/tns:Fields{1}/tns:A{2}/tns:B{1}" splits into "/tns:Fields", "1}/tns:A",
				// "2}/tns:B" and "1}", giving [1, 2, 1] as appendFieldToDocument expects.
				String[] indexSplit = indexedXPath.split("\\{");
				int bracket;
				for (String indexStr : indexSplit) {
					bracket = indexStr.indexOf("}");
					if (bracket > -1) {
						indices.add(Integer.parseInt(indexStr.substring(0,
								bracket)));
					}
				}

				field.setIndices(indices);
				x.translateTTVtoECMF(field);
				fields.add(field);
			}
		}

		return fields;
	}

	private String[] handleCustomFieldXpaths(String[] xpaths) {
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> cfList = new ArrayList<String>();
		for (String xpath : xpaths) {
			if (xpath.contains(_CUSTOMFIELDS)) {
				cfList.add(xpath);
			} else {
				list.add(xpath);
			}
		}

		Collection<CustomField> customFields = getCustomFields(cfList);

		for (CustomField customField : customFields) {
			list.add(customField.constructTTVString());
		}

		return list.toArray(new String[0]);
	}

	public Collection<CustomField> getCustomFields(
			List<String> customFieldsXPaths) {
		Map<String, CustomField> customFields = new HashMap<String, CustomField>();
		for (String xpath : customFieldsXPaths) {
			// Only entries under a CustomField element are grouped; others in the list are
			// dropped.
			if (!xpath.contains("CustomField{")) {
				continue;
			}
			// The split stops at the first ==, so a value that itself contains == is kept whole,
			// and an empty value is stored as "".
			String[] xpathSplit = xpath.split("==", 2);
			// The @name and @value entries of one element share a key, the path without the
			// attribute, so both fill the same CustomField.
			if (xpathSplit[0].endsWith("/@value")) {
				CustomField customField = getCustomField(customFields,
						xpathSplit[0], "@value");

				String customFieldValue = (xpathSplit.length != 2) ? "" : xpathSplit[1];
				customField.setValue(customFieldValue);

			} else if (xpathSplit[0].endsWith("/@name")) {
				CustomField customField = getCustomField(customFields,
						xpathSplit[0], "@name");
				customField.setName(xpathSplit[1]);
			}
		}

		List<CustomField> allCustomFields = new ArrayList<CustomField>(
				customFields.values());

		// Sorting by each CustomField's own index puts the fields in document order before
		// renumbering.
		Collections.sort(allCustomFields, new Comparator<CustomField>() {
			@Override
			public int compare(CustomField customField1,
					CustomField customField2) {
				Integer index1 = customField1.getCustomFieldIndex();
				Integer index2 = customField2.getCustomFieldIndex();
				return index1.compareTo(index2);
			}
		});

		updateTTVXPathCustomFieldIndices(allCustomFields);

		return allCustomFields;
	}

	private CustomField getCustomField(Map<String, CustomField> customFields,
			String xPath, String attributeKey) {
		// Cuts at the last "/@value" or "/@name", so ".../tns:CustomField{2}/@value" is keyed as
		// ".../tns:CustomField{2}".
		String xPathWithoutAttribute = xPath.substring(0,
				xPath.lastIndexOf("/" + attributeKey));
		CustomField customField = customFields.get(xPathWithoutAttribute);
		if (customField == null) {
			customField = new CustomField(xPathWithoutAttribute);
			customFields.put(xPathWithoutAttribute, customField);
		}
		return customField;
	}
	
	/**
	 * Extracts the CustomField name from an xpath step, e.g.
	 * tns:CustomField[@name=myfield] becomes myfield.
	 */
	private String extractCustomFieldName(String xpathChild) {
		String cfName = "";
		// Only the first "=" splits and only "]" is removed, so quotes around the name stay; a
		// step without "=" yields "".
		String[] parts = xpathChild.split("=", 2);
		if (parts.length == 2) {
			cfName = parts[1];
			cfName = cfName.replaceAll("\\]", "");

		}
		return cfName;
	}

	private void updateTTVXPathCustomFieldIndices(
			List<CustomField> allCustomFields) {
		Map<String, List<CustomField>> fieldMap = new HashMap<String, List<CustomField>>();

		for (CustomField customField : allCustomFields) {
			List<CustomField> fields = fieldMap.get(customField.getName());
			if (fields == null) {
				fields = new ArrayList<CustomField>();
				fieldMap.put(customField.getName(), fields);
			}
			fields.add(customField);
		}

		Collection<CustomField> customFields;

		for (String customFieldName : fieldMap.keySet()) {
			customFields = fieldMap.get(customFieldName);

			// Numbering restarts at 1 for each name and follows the sorted order; e.g. names a, b,
			// a get 1, 1 and 2.
			int newIndex = 1;

			for (CustomField customField : customFields) {
				customField.setTtvXPathCustomFieldIndex(newIndex++);
			}
		}
	}
}
