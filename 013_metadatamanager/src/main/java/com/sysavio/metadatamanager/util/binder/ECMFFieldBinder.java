/*
 * Converts between a DOM document rooted at "Fields" and flat lists of Field objects, each
 * carrying an xpath, one position index per path step and a value. buildXml walks each field's
 * xpath step by step, reusing or creating elements by position, while extractXPaths runs a pooled
 * XSLT over a document, splits its text output into "path==value" records, merges the records
 * under CustomFields into one entry per custom field and then reads the brace-enclosed indices.
 * getUnParsableFields and buildUnparsableFields read and write UnparsableField elements whose
 * indices are joined by commas. Transformers come from a static pool built once at class load, and
 * document builders are borrowed for each call; the builder and transformer fields hold only what
 * the latest call borrowed.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.CustomField;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.util.ResourceResolver;
import com.sysavio.metadatamanager.util.XmlUtil;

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
 * Class holding functionality to add fields into the provided document.
 * 
 * 
 */
public class ECMFFieldBinder {

	/** Logger instance. */
	private static final Logger logger = Logger.getLogger(ECMFFieldBinder.class);
	public static final String _CUSTOMFIELD_NAME = "CustomField[@name=";
	private DocumentBuilder builder;
	private Transformer transformer;

	/** Location of the xslt used to extract xpaths. */
	public static final String XSLT = "com/sysavio/metadatamanager/util/binder/xpath.xsl";

	private static final String CUSTOMFIELD = "CustomField";
	private static final String CUSTOMFIELDS = "CustomFields";

	private static final String PROPERTY_NAME_TRANSFORMERPOOL_MAXACTIVE = "transformerpool.maxactive";
	private static final String PROPERTY_NAME_TRANSFORMERPOOL_MAXWAITMILLISECS = "transformerpool.maxwait";
	/**
	 * Shared by all instances; it stays null if the static block fails, and then every
	 * extractXPaths call fails when it tries to borrow.
	 */
	private static ObjectPool<Transformer> transformerPool;

	static {
		// Reads the pool size and the wait limit in milliseconds from objectpools.properties at
		// the classpath root; when every transformer is in use, a borrower blocks for up to that
		// wait. A missing file (load on a null stream) or a missing key (parsing null) is only
		// logged, leaving the pool unset.
		try {
			Properties poolProps = new Properties();
			InputStream propsStream = ECMFFieldBinder.class.getResourceAsStream("/objectpools.properties");
			try {
				poolProps.load(propsStream);
			} finally {
				if (propsStream != null) propsStream.close();
			}
			int maxActiveTransformers = Integer.parseInt(poolProps.getProperty(PROPERTY_NAME_TRANSFORMERPOOL_MAXACTIVE));
			long maxWaitTransformers = Long.parseLong(poolProps.getProperty(PROPERTY_NAME_TRANSFORMERPOOL_MAXWAITMILLISECS));
			transformerPool = new GenericObjectPool<Transformer>(new PoolableTransformerFactory(), maxActiveTransformers, GenericObjectPool.WHEN_EXHAUSTED_BLOCK, maxWaitTransformers);
			logger.info("ECMFFieldBinder Transformers pool initialized...");
		} catch (Exception e) {
			logger.error("Exception occurred creating ECMFFieldBinder Transformers pool", e);
		}
	}

	/**
	 * Each pooled Transformer is compiled from the XSLT resource, so the stylesheet is parsed once
	 * per pooled object rather than once per call.
	 */
	private static class PoolableTransformerFactory extends BasePoolableObjectFactory<Transformer> {

		@Override
		public Transformer makeObject() throws Exception {
			InputStream is = ECMFFieldBinder.class.getClassLoader().getResourceAsStream(XSLT);
			try {
				TransformerFactory tf = XmlUtil.createTransformerFactory(ECMFFieldBinder.class.getClassLoader());			
				// URIs referenced while compiling the stylesheet are resolved through
				// ResourceResolver.
				tf.setURIResolver(new ResourceResolver());
				return tf.newTransformer(new StreamSource(is));
			} catch (TransformerConfigurationException e) {
				// Configuration failures are rethrown unchecked, so they surface from the pool's
				// borrowObject.
				throw new RuntimeException(e);
			} catch (TransformerFactoryConfigurationError e) {
				throw new RuntimeException(e);
			} finally {
				if (is != null) is.close();
			}
		}

		@Override
		public void passivateObject(Transformer obj) throws Exception {
			if (obj != null) {
				// reset returns the transformer to its freshly created state, so parameters or
				// output settings from one borrower do not carry over to the next.
				obj.reset();
			}
			super.passivateObject(obj);
		}
	}


	/**
	 * Method to build the XML file representing the passed fields.
	 * 
	 * @param fields The list of fields to populate in the XML.
	 */
	public Document buildXml(List<Field> fields) {
		// The builder goes back to the pool in finally right after newDocument, because only
		// document creation needs it.
		Document doc = null;
		builder = null;
		try {
			builder = XmlUtil.borrowDocumentBuilder();	
			doc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			XmlUtil.returnDocumentBuilder(builder);
		}		

		Element root = doc.createElement("Fields");
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		doc.appendChild(root);

		// Fields are appended in list order, which fixes the order of new elements; each step
		// reuses existing same-named siblings by position, so later fields can extend elements
		// made by earlier ones.
		for (Field field : fields) {
			appendFieldToDocument(field, root);
		}

		return doc;
	}

	/**
	 * Method to append the field node representing the field passed to the document.
	 * 
	 * @param field The field to add to the document.
	 * @param root The root element of the document.
	 */
	private void appendFieldToDocument(Field field, Element root) {
		// Splits off a trailing attribute: "/Fields/A/B/@id" gives attribute "id" and path
		// "/Fields/A/B".
		String xpath = field.getTtvXPath();
		String attribute = "";
		if (xpath.indexOf("/@") > -1) {
			attribute = xpath.replaceFirst(".*/@", "");
			xpath = xpath.replaceFirst("/@.*", "");
		}

		// "/Fields/A/B" splits into ["", "Fields", "A", "B"], so the index at position i belongs
		// to the step at xpathSplit[i+1]; indices must not outnumber the path steps.
		String[] xpathSplit = xpath.split("/");
		List<Integer> indices = field.getIndices();
		String value = field.getValue();
		Document document = root.getOwnerDocument();
		Element parent = root;
		boolean isCustomField = false;
		for (int i=1; i<indices.size(); i++) { //don't use index 0 (Fields node, already set)			
			Element node = null;
			String xpathChild = xpathSplit[i+1];
			int index = indices.get(i);

			// An ordinary step counts element children with this name and stops at the index-th
			// one, as indices are one-based.
			if (!xpathChild.contains(_CUSTOMFIELD_NAME)) {	   			
				NodeList children = parent.getChildNodes();
				int currentIndex = 0;
				for (int childIndex=0; childIndex<children.getLength(); childIndex++) {
					Node child = children.item(childIndex);
					if (child instanceof Element && xpathChild.equals(child.getNodeName())) {
						if (++currentIndex == index) {
							node = (Element)child; 
							break;
						}
					}
				}            
				// Creates any missing siblings: with index 3 and one existing "B", the scan ends
				// at 1, two new "B" elements are appended, and the last becomes the node. Index 0
				// matches nothing and creates nothing, so the check below throws.
				for (;currentIndex<index; currentIndex++) {
					node = document.createElement(xpathChild);
					parent.appendChild(node);
				}
			} else {
				// A custom-field step always appends a new CustomField element with its value
				// already set; the index is not used to find an existing one.
				String cfName = extractCustomFieldName(xpathChild);
				node = appendCustomFieldElement(document, parent, cfName, field);
				isCustomField = true;
			}
			if (node == null) throw new RuntimeException("Failed to create new child node for field: " + field);
			parent = node;
		}
		// Attribute values are written to the final element except along a custom-field path,
		// where the name and value were already written by appendCustomFieldElement. Without an
		// attribute, setTextContent replaces the final element's children with the value.
		if (!attribute.equals("")) {
			if (!isCustomField) {				
				parent.setAttribute(attribute, value);
			}
		} else {
			parent.setTextContent(value);
		}
	}

	/**
	 * The value child's tag follows the field's data type, for example "integer" gives
	 * IntegerValue; any other type gives Value. The data type must not be null.
	 */
	private Element appendCustomFieldElement(Document doc, Element parent, String cfName, Field field) {

		Element cfElem = doc.createElement(CUSTOMFIELD);
		cfElem.setAttribute("name", cfName);
		String dataType = field.getDataType();
		Element valueElem = null;
		if (dataType.equals("integer")) {
			valueElem = doc.createElement("IntegerValue");
		} else if (dataType.equals("float")) {
			valueElem = doc.createElement("FloatValue");
		} else if (dataType.equals("date")) {
			valueElem = doc.createElement("DatetimeValue");
		} else if (dataType.equals("time")) {
			valueElem = doc.createElement("TimeValue");
		} else if (dataType.equals("boolean")) {
			valueElem = doc.createElement("BooleanValue");
		} else {
			valueElem = doc.createElement("Value");
		}
		String value = field.getValue();			
		valueElem.setTextContent(value);
		cfElem.appendChild(valueElem);
		parent.appendChild(cfElem);
		return cfElem;
	}


	/**
	 * Method to parse a configuration object xml to produce a list of Field objects representing
	 * the xml.
	 * 
	 * @param doc the xml document to process, representing the configuration object.
	 * @return A list of Field objects
	 */
	public List<Field> extractXPaths(Document doc) {
		List<Field> fields = new ArrayList<Field>();
		
		//use transformation to extract xpaths / indices
		StringWriter sw = new StringWriter();
		Result result = new StreamResult(sw);
		try {
			// Cleared before borrowing so that, if borrowing fails, finally does not return a
			// transformer left over from an earlier call.
			transformer = null;
			transformer = transformerPool.borrowObject();
			transformer.transform(new DOMSource(doc), result);			
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			try {
				// A failure to return the transformer is only logged, so the already finished
				// transformation still counts.
				if (transformer != null) transformerPool.returnObject(transformer);
			} catch (Exception e) { 
				logger.error("Error occurred giving back Transformer to pool : " + e); 
			} 
		}

		//split into individual XPaths
		String[] xpaths = sw.toString().split("#ttv#ttv#ttv#ttv#\n");

		//join xpaths representing a single custom field
		xpaths = handleCustomFieldXpaths(xpaths);

		//create field objects
		for (String xpath : xpaths) {
			// Skips attribute records on the root, such as the namespace attributes written by
			// buildXml.
			if (xpath.matches("/Fields\\{[0-9]*\\}/@.*")) continue; //skip attributes of the root Fields node

			Field field = new Field();
			// Every record must contain "=="; without it the substring call fails. Example:
			// "/Fields{1}/Item{2}/Name{1}==abc" gives path "/Fields/Item/Name", value "abc" and
			// indices [1, 2, 1].
			int equalSign = xpath.indexOf("==");
			String indexedXPath = xpath.substring(0, equalSign);

			field.setTtvXPath(indexedXPath.replaceAll("\\{[0-9]*\\}", ""));
			field.setValue(xpath.substring(equalSign + 2));
			List<Integer> indices = new ArrayList<Integer>();
			// The first piece, "/Fields", has no "}" and is skipped; each later piece starts with
			// the digits of one index. Only the path part is split, so braces in the value are
			// ignored.
			String[] indexSplit = indexedXPath.split("\\{");
			for (String indexStr : indexSplit) {
				int bracket = indexStr.indexOf("}");
				if (bracket > -1) indices.add(Integer.parseInt(indexStr.substring(0, bracket)));
			}
			field.setIndices(indices);

			fields.add(field);
		}

		return fields;
	}

	//extract all defined UnparsableField elements from the upFields XML element.
	public List<Field> getUnParsableFields(Element upFields) { 
		List<Field> fields = new ArrayList<Field>();
		// A null element gives an empty list, not null.
		if (upFields == null) return fields;

		// getElementsByTagName also finds UnparsableField elements nested at any depth.
		NodeList upFieldList = upFields.getElementsByTagName("UnparsableField");
		for (int i=0; i<upFieldList.getLength(); i++) {
			Element upf = (Element) upFieldList.item(i);
			Field f = new Field();
			f.setParsable(false);
			// getAttribute returns an empty string for an absent attribute, so a missing xpath or
			// value becomes empty.
			String xpath = upf.getAttribute("xpath");
			if (xpath != null) f.setTtvXPath(xpath);
			String indicesStr = upf.getAttribute("indices");
			if (indicesStr != null) {
				List<Integer> indices = new ArrayList<Integer>();
				// Blank entries are skipped, so "1, 2,,3" gives [1, 2, 3]; a non-numeric entry
				// throws NumberFormatException.
				String[] ind = indicesStr.split(",");
				for (int j=0; j<ind.length; j++) { 					
					if (ind[j].trim().isEmpty()) continue;
					indices.add(Integer.valueOf(ind[j].trim()));
				}
				f.setIndices(indices);
			}
			String value = upf.getAttribute("value");
			if (value != null) f.setValue(value);

			fields.add(f);
		}
		return fields;
	}

	/**
	 * Records under CustomFields are taken out and replaced by one merged record per custom field,
	 * placed after all other records in the sorted order from getCustomFields.
	 */
	private String[] handleCustomFieldXpaths(String[] xpaths) {  
		ArrayList<String> list = new ArrayList<String>();
		ArrayList<String> cfList = new ArrayList<String>();
		for (String xpath : xpaths) {
			if (xpath.contains(CUSTOMFIELDS)) { 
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

	private Collection<CustomField> getCustomFields(List<String> customFieldsXPaths) {
		Map<String, CustomField> customFields = new HashMap<String, CustomField>();
		for (String xpath : customFieldsXPaths) {
			// Records without a CustomField step, such as those for the CustomFields container
			// itself, are dropped.
			if (!xpath.contains(CUSTOMFIELD+"{")) { continue; }
			// The limit of 2 keeps any "==" inside the value as part of the value.
			String[] xpathSplit = xpath.split("==", 2);						
			if (xpathSplit[0].contains("Value")) {
				// "/Fields{1}/CustomFields{1}/CustomField{2}/IntegerValue{1}==5" is grouped under
				// "/Fields{1}/CustomFields{1}/CustomField{2}" with value "5".
				int index = xpathSplit[0].lastIndexOf("/");
				CustomField customField = getCustomField(customFields, xpathSplit[0], xpathSplit[0].substring(index + 1));
				// A value element with no text yields "path==" only, so the second part is empty
				// and the value becomes empty.
				String customFieldValue = (xpathSplit.length != 2) ? "" : xpathSplit[1];
				customField.setValue(customFieldValue);
				continue;
			}
			// "…/CustomField{2}/@name==Foo" joins that same group and sets its name to "Foo".
			if (xpathSplit[0].endsWith("/@name")) {				
				CustomField customField = getCustomField(customFields, xpathSplit[0], "@name");
				// An empty name attribute also leaves an empty second part, so the name becomes
				// empty.
				customField.setName(xpathSplit[1]);
				continue;
			}
		}

		List<CustomField> allCustomFields = new ArrayList<CustomField>(customFields.values());
		// Sorted by the index each CustomField reports, so the renumbering below follows document
		// order.
		Collections.sort(allCustomFields, new Comparator<CustomField>() {
			@Override
			public int compare(CustomField customField1, CustomField customField2) {
				Integer index1 = customField1.getCustomFieldIndex();
				Integer index2 = customField2.getCustomFieldIndex();
				return index1.compareTo(index2);
			}
		});		

		updateTTVXPathCustomFieldIndices(allCustomFields);
		return allCustomFields;
	}

	/**
	 * Finds or creates the CustomField keyed by the path without its final segment, so a value
	 * record and a name record from one element share a single object.
	 */
	private CustomField getCustomField(Map<String, CustomField> customFields, String xPath, String attributeKey) {
		String xPathWithoutAttribute = xPath.substring(0, xPath.lastIndexOf("/" + attributeKey));
		CustomField customField = customFields.get(xPathWithoutAttribute);
		if (customField == null) {
			customField = new CustomField(xPathWithoutAttribute);
			customFields.put(xPathWithoutAttribute, customField);
		}
		return customField;
	}

	private String extractCustomFieldName(String xpathChild) {
		String cfName = "";
		// For "CustomField[@name=Foo]" the name is "Foo". The split stops at the first "=", so a
		// name that contains "=" is kept whole.
		String[] parts = xpathChild.split("=", 2);
		// Without "=" the name stays empty; every "]" is removed, including any inside the name.
		if (parts.length == 2) {
			cfName = parts[1];
			cfName = cfName.replaceAll("\\]", "");
		}			
		return cfName;
	}

	//renumbers the ttv xpath index of custom fields sharing a name, starting at 1 in sorted order
	private void updateTTVXPathCustomFieldIndices(List<CustomField> allCustomFields) {
		// Groups by name while keeping the sorted order; a field with a null name forms its own
		// group. Example: A(1), B(2), A(3) gives A indices 1 and 2 and B index 1.
		Map<String, List<CustomField>> fieldMap = new HashMap<String, List<CustomField>>();
		for (CustomField customField : allCustomFields) {
			List<CustomField> fields = fieldMap.get(customField.getName());
			if (fields == null) {
				fields = new ArrayList<CustomField>();
				fieldMap.put(customField.getName(), fields);
			}
			fields.add(customField);
		}
		for (String customFieldName : fieldMap.keySet()) {
			Collection<CustomField> customFields = fieldMap.get(customFieldName);
			int newIndex = 1;
			for (CustomField customField : customFields) {
				customField.setTtvXPathCustomFieldIndex(newIndex++);
			}
		}
	}

	//build a unparsablefields xml element to add to configuration markup from the passed in fields.
	public Document buildUnparsableFields(List<Field> upFields) {
		// An empty list gives null rather than an empty document; a null list throws.
		if (upFields.size() == 0) return null;

		Document doc = null;
		builder = null;
		try {
			this.builder = XmlUtil.borrowDocumentBuilder();	
			doc = this.builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			XmlUtil.returnDocumentBuilder(this.builder);
		}		

		Element root = doc.createElement("UnparsableFields");
		root.setAttribute("xmlns", "http://www.w3.org/2000/xmlns/");
		root.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		root.setAttributeNS("http://www.w3.org/2001/XMLSchema-instance", "xsi:noNamespaceSchemaLocation", "ECMFSpec.xsd");
		doc.appendChild(root);

		for (Field f : upFields) {
			Element upFieldElement = doc.createElement("UnparsableField");
			upFieldElement.setAttribute("xpath", f.getTtvXPath());
			upFieldElement.setAttribute("value", f.getValue());
			// Joins indices with commas, so [1, 2, 1] becomes "1,2,1", the form
			// getUnParsableFields splits back into a list.
			StringBuilder sbIndices = new StringBuilder();
			for (Integer ind : f.getIndices()) {
				if (sbIndices.length() > 0) sbIndices.append(",");
				sbIndices.append(ind);
			}
			upFieldElement.setAttribute("indices", sbIndices.toString());
			root.appendChild(upFieldElement);
		}
		return doc;
	}
}
