/*
 * Answers questions about the XML Schema document loaded by SpecLoader: which complex types count
 * as asset types, which asset paths lie below a given path or declare a File element, and how a
 * search path maps onto schema elements and their maxOccurs. Each query walks complexType
 * definitions recursively through getElementsofTypeExp. It follows xs:sequence, xs:all and
 * xs:choice children, and for xs:complexContent it follows the extension base type first, then the
 * extension's own elements. getXpathCardinality is the core resolver, and getCorrectedAssetPath
 * and prepareSelectXpath turn its XpathNodeCardinality list into path strings. Every XPath call
 * gets a fresh XPath object from getXpath, with a namespace context built from the spec and a
 * resolver that supplies fn:upper-case.
 */
package com.sysavio.metadatamanager.search;

import com.sysavio.metadatamanager.exception.SearchValidationException;
import com.sysavio.metadatamanager.specimpl.ttv.schema.SpecLoader;
import com.sysavio.metadatamanager.util.CustomFieldXPathConverter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.namespace.NamespaceContext;
import javax.xml.namespace.QName;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;
import javax.xml.xpath.XPathFunction;
import javax.xml.xpath.XPathFunctionResolver;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SearchSchemaHelper {

	public static final String CUSTOM_FIELD = "/Fields/CustomFields/CustomField";

	/**
	 * Prefix that isCustomField tests; a custom field path selects one CustomField by its name
	 * attribute, with the name value following this text.
	 */
	public static final String CUSTOM_FIELD_CHECK = "/Fields/CustomFields/CustomField[@name=";
	/**
	 * Schema document read once in the constructor; every query below reads it and none of them
	 * modifies it.
	 */
	private Document spec;

	/**
	 * Shared factory; getXpath makes a new XPath from it for each evaluation.
	 */
	private XPathFactory factory = XPathFactory.newInstance();

	/**
	 * Times a full getFieldComplexTypes scan, then prints the type recorded for
	 * /Fields/Description and how many paths were found.
	 */
	public static void main(String[] args) {

		System.out.println("start" + new Date().toString());

		Map<String, String> result = new SearchSchemaHelper().getFieldComplexTypes();
		System.out.println("fin" + new Date().toString());
		System.out.println(result.get("/Fields/Description"));
		System.out.println(result.size());
		System.out.println("fin" + new Date().toString());
	}

	/**
	 * Any loading failure is wrapped in a RuntimeException, so a constructed helper always has its
	 * spec set.
	 */
	public SearchSchemaHelper() {
		try {
			SpecLoader sl = new SpecLoader();
			this.spec = sl.getSpecAsDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * The xpath of an asset type in the document, as AssetSearchQueryBuilder.getEcmfComplientSectionType
	 * gives it (for example "Package/Movie" gives /ECMFSpec/Package/Movie).
	 */
	public String getEcmfComplientSectionType(String assetType, boolean includeEcmf) {
		return AssetSearchQueryBuilder.getEcmfComplientSectionType(assetType, includeEcmf);
	}

	/**
	 * Only a prefix test, so the field must not be null and anything after the prefix is not
	 * checked.
	 */
	public static boolean isCustomField(String field) {

		if (field.startsWith(CUSTOM_FIELD_CHECK)) {
			return true;
		}

		return false;
	}

	/**
	 * Concatenates in order, e.g. [Package, Movie] and [Fields, Title] give [Package, Movie,
	 * Fields, Title].
	 */
	private String[] combineArrays(String[] assetTypes, String[] xpaths) {

		String[] result = new String[assetTypes.length + xpaths.length];

		int pos = 0;

		for (String str : assetTypes) {
			result[pos++] = str;
		}

		for (String str : xpaths) {
			result[pos++] = str;
		}

		return result;
	}

	/**
	 * Starts at the root type ECMFSpecComplexType with an empty prefix, so every collected path
	 * begins with "/", e.g. "/Package/Movie".
	 */
	public Set<String> getAssetTypesWFile() {

		Set<String> assetTypes = new HashSet<String>();
		try {

			getAssetTypesWFileRec(assetTypes, "", "ECMFSpecComplexType");
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}

		return assetTypes;
	}

	/**
	 * Returns true when currType, or its base type, directly declares an element named File. A
	 * child asset's path is added to the set only when the recursion into that child returns true,
	 * which means the child type itself declares File.
	 */
	private boolean getAssetTypesWFileRec(Set<String> assetTypes, String assetPrefix, String currType)
			throws XPathExpressionException {

		NodeList immediateChildren = getElementsofTypeExp(currType);

		NodeList childItems = null;

		// The first sequence, all, choice or complexContent child ends the search, so later groups
		// and attributes of the type are not looked at.
		for (int i = 0; i < immediateChildren.getLength(); i++) {
			Node node = immediateChildren.item(i);

			String nodeName = node.getNodeName();

			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
				childItems = node.getChildNodes();
				break;
			} else if (nodeName.equals("xs:complexContent")) {
				String baseType = getXpath().evaluate("xs:extension/@base", node);
				// A File inherited from the base type counts for the derived type, so the
				// extension's own elements are not examined in that case.
				if (getAssetTypesWFileRec(assetTypes, assetPrefix, baseType)) {
					return true;
				}
				// could make a func that returns the type of base framework
				// assets

				NodeList childNodes = (NodeList) getXpath().evaluate("xs:extension/*/xs:element", node,
						XPathConstants.NODESET);
				// Only elements inside the extension's groups are taken; if there are none,
				// childItems stays null and the loop below does nothing.
				if (childNodes.getLength() > 0) {
					childItems = childNodes;
				}
				break;
			}

		}

		// getChildNodes of a group also returns text and whitespace nodes, which is why only
		// xs:element nodes are handled.
		for (int i = 0; childItems != null && i < childItems.getLength(); i++) {

			Node childItem = childItems.item(i);
			if ((childItem.getNodeName().equals("xs:element"))) {
				NamedNodeMap attributes = childItem.getAttributes();
				// Each child element must carry both type and name attributes.
				String type = attributes.getNamedItem("type").getNodeValue();
				String name = attributes.getNamedItem("name").getNodeValue();

				// Finding File returns at once, so the sibling elements after it are not visited.
				if (name.equals("File")) {
					return true;
				}

				// Skipping a child whose type equals its parent's type stops direct
				// self-recursion; only asset types are descended into.
				if (!type.equals(currType) && isAssetType(type)) {
					if (getAssetTypesWFileRec(assetTypes, assetPrefix + "/" + name, type)) {
						assetTypes.add(assetPrefix + "/" + name);
					}
				}

			}
		}

		return false;
	}

	/**
	 * Finds the first schema element named like the last path segment whose type is an asset type,
	 * then lists every asset path below it, each parent before its own descendants.
	 */
	public List<String> getChildAssetTypes(String assetPath) throws XPathExpressionException {

		// get rid of [1] entries so we only get types, not instances
		assetPath = getCorrectedAssetPath(assetPath, false);

		List<String> assetTypes = new ArrayList<String>();

		// E.g. "Package/Movie" gives start index 8 and last name "Movie"; a path without a slash
		// is used whole.
		int lastAssetStart = assetPath.lastIndexOf('/') == -1 ? 0 : assetPath.lastIndexOf('/') + 1;
		String lastAssetName = assetPath.substring(lastAssetStart);

		// The name is matched anywhere in the schema, not relative to the parent path, and the
		// first asset-typed match wins because of the break below.
		String expression = "//xs:element[@name='" + lastAssetName + "']";

		Object result = getXpath().evaluate(expression, getSpec(), XPathConstants.NODESET);

		NodeList nodes = (NodeList) result;

		for (int i = 0; i < nodes.getLength(); i++) {
			String type = nodes.item(i).getAttributes().getNamedItem("type").getNodeValue();
			if (isAssetType(type)) {
				getChildAssetTypesRec(assetTypes, assetPath, type);
				break;
			}
		}

		return assetTypes;
	}

	/**
	 * Unlike the File walk, this adds every asset-typed child that is not named File, prefixed
	 * with the parent path, and then descends into it. Assets from the base type are listed before
	 * those from the extension.
	 */
	private void getChildAssetTypesRec(List<String> assetTypes, String assetPrefix, String currType)
			throws XPathExpressionException {

		NodeList immediateChildren = getElementsofTypeExp(currType);

		NodeList childItems = null;

		for (int i = 0; i < immediateChildren.getLength(); i++) {
			Node node = immediateChildren.item(i);

			String nodeName = node.getNodeName();

			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
				childItems = node.getChildNodes();
				break;
			} else if (nodeName.equals("xs:complexContent")) {
				String baseType = getXpath().evaluate("xs:extension/@base", node);
				getChildAssetTypesRec(assetTypes, assetPrefix, baseType);
				// could make a func that returns the type of base framework
				// assets

				NodeList childNodes = (NodeList) getXpath().evaluate("xs:extension/*/xs:element", node,
						XPathConstants.NODESET);
				if (childNodes.getLength() > 0) {
					childItems = childNodes;
				}
				break;
			}

		}

		for (int i = 0; childItems != null && i < childItems.getLength(); i++) {

			Node childItem = childItems.item(i);
			if ((childItem.getNodeName().equals("xs:element"))) {
				NamedNodeMap attributes = childItem.getAttributes();
				String type = attributes.getNamedItem("type").getNodeValue();
				String name = attributes.getNamedItem("name").getNodeValue();
				if (!type.equals(currType) && !name.equals("File") && isAssetType(type)) {
					assetTypes.add(assetPrefix + "/" + name);
					getChildAssetTypesRec(assetTypes, assetPrefix + "/" + name, type);
				}

			}
		}
	}

	/**
	 * Rebuilds the path from the names resolved in the schema, so the casing follows the schema
	 * and a NEW/ prefix is dropped, e.g. "package/movie" gives "Package/Movie". With
	 * includeFirstIndex it gives "Package[1]/Movie[1]".
	 */
	public String getCorrectedAssetPath(String assetPath, boolean includeFirstIndex) {

		StringBuffer sb = new StringBuffer();

		List<XpathNodeCardinality> nodes = getXpathCardinality(assetPath, "");

		for (XpathNodeCardinality node : nodes) {

			if (sb.length() > 0) {
				sb.append("/");
			}

			sb.append(node.getNodeName());

			if (includeFirstIndex) {
				if (node.getCardinality() > 0) {
					sb.append("[1]");
				}
			}
		}

		return sb.toString();
	}

	/**
	 * Resolves the asset path plus field path to schema elements, each paired with its maxOccurs.
	 * The first segment is matched case-insensitively against any element name, and the remaining
	 * segments are resolved by buildAssetType below the matched type. An unknown first segment or
	 * an unresolvable path throws SearchValidationException, and XPath errors surface as
	 * RuntimeException.
	 */
	public List<XpathNodeCardinality> getXpathCardinality(String assetType, String fieldXpath) {

		// E.g. "NEW/Package/Movie" is treated as "Package/Movie".
		if (assetType.startsWith("NEW/")) {
			assetType = assetType.substring(4);
		}

		List<XpathNodeCardinality> nodes = new ArrayList<XpathNodeCardinality>();

		if (isCustomField(fieldXpath)) {

			// Custom fields resolve the asset path alone and then append a fixed tail ending in
			// the value attribute of a repeating CustomField.
			nodes = getXpathCardinality(assetType, "");
			nodes.add(new XpathNodeCardinality("Fields", 1));
			nodes.add(new XpathNodeCardinality("CustomFields", 1));
			// Integer.MAX_VALUE marks a repeating element, the same value handleNodeList uses for
			// unbounded.
			nodes.add(new XpathNodeCardinality("CustomField", Integer.MAX_VALUE));
			nodes.add(new XpathNodeCardinality("@value", 1));
		} else {
			try {
				String[] fieldPaths;

				// A leading slash is removed before splitting so there is no empty first segment:
				// "/Fields/Title" gives [Fields, Title]. An empty field path adds no segments.
				if (fieldXpath.isEmpty()) {
					fieldPaths = new String[0];
				} else if (fieldXpath.startsWith("/")) {
					fieldPaths = fieldXpath.substring(1).split("/");
				} else {
					fieldPaths = fieldXpath.split("/");
				}

				String[] assetTypes = assetType.split("/");

				// fn:upper-case is supplied by MyFunctionResolver, and the segment is upper-cased
				// here so the comparison ignores case.
				String expression = "//xs:element[fn:upper-case(@name)='" + assetTypes[0].toUpperCase() + "']";
				Object result = getXpath().evaluate(expression, getSpec(), XPathConstants.NODESET);
				NodeList nodeList = (NodeList) result;

				int i = 0;

				boolean found = false;

				if (nodeList.getLength() == 0) {
					throw new SearchValidationException("Invalid asset type: " + assetType);
				}

				// If names match but none has an asset type, the loop ends without throwing and
				// the list comes back empty.
				while (i < nodeList.getLength() && found == false) {

					String type = nodeList.item(i).getAttributes().getNamedItem("type").getNodeValue();
					String name = nodeList.item(i).getAttributes().getNamedItem("name").getNodeValue();

					if (isAssetType(type)) {

						String[] fullPath = combineArrays(assetTypes, fieldPaths);

						nodes.add(new XpathNodeCardinality(name, 1));

						// A one-segment path needs no descent; otherwise resolution starts at
						// index 1 below the matched type. E.g. "Package/Movie" plus
						// "/Fields/Title" gives [Package, Movie, Fields, Title].
						if ((fullPath.length > 1) && !buildAssetType(fullPath, 1, type, nodes)) {
							throw new SearchValidationException("Invalid path: " + Arrays.toString(fullPath));
						}

						found = true;
					}

					i++;
				}
			} catch (XPathExpressionException e) {
				throw new RuntimeException(e);
			}
		}

		return nodes;
	}

	/**
	 * A complex type counts as an asset type if it extends BasePackageType or declares an assetId
	 * attribute.
	 */
	private boolean isAssetType(String type) throws XPathExpressionException {

		if (expHelper("//xs:complexType[@name='" + type + "' and xs:complexContent/xs:extension/@base ='"
				+ "BasePackageType" + "']")) {
			return true;
		} else {
			return expHelper("//xs:complexType[@name='" + type + "' and xs:attribute/@name='assetId']");
		}
	}

	/**
	 * True only for exactly one match, so both zero matches and a type name defined more than once
	 * give false.
	 */
	private boolean expHelper(String exp) throws XPathExpressionException {

		NodeList assetNodes = (NodeList) getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);

		if (assetNodes.getLength() == 1) {
			return true;
		}

		return false;

	}

	public String getDataType(String assetType, String xpath) {

		if (assetType.isEmpty()) {
		}
		return null;
	}

	/**
	 * Maps each path under /Fields to the name of its non-simple type, starting from every type
	 * used by an element named Fields. All those types share the root path "/Fields", so their
	 * entries merge into one map.
	 */
	public Map<String, String> getFieldComplexTypes() {

		Map<String, String> results = new HashMap<String, String>();

		String exp = "//xs:element[@name='Fields']/@type";
		try {

			NodeList nodes = (NodeList) getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);

			for (int i = 0; i < nodes.getLength(); i++) {

				String type = nodes.item(i).getTextContent();
				getFieldComplexTypes(results, "/Fields", type);
			}
		} catch (XPathExpressionException e) {
			throw new RuntimeException(e);
		}

		return results;
	}

	/**
	 * Unlike the other walks, this visits every child of the complexType instead of stopping at
	 * the first group. An attribute of non-simple type is recorded under the current element's own
	 * path, not a path of its own.
	 */
	public void getFieldComplexTypes(Map<String, String> results, String currentPath, String currType)
			throws XPathExpressionException {

		NodeList immediateChildren = getElementsofTypeExp(currType);

		for (int i = 0; i < immediateChildren.getLength(); i++) {

			// Reset for each child so each group is handled on its own.
			NodeList childItems = null;

			Node node = immediateChildren.item(i);

			String nodeName = node.getNodeName();

			if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
				childItems = immediateChildren.item(i).getChildNodes();
			} else if (nodeName.equals("xs:complexContent")) {
				String baseType = getXpath().evaluate("xs:extension/@base", node);
				getFieldComplexTypes(results, currentPath, baseType);
				// could make a func that returns the type of base framework
				// assets

				NodeList childNodes = (NodeList) getXpath().evaluate("xs:extension/*/xs:element", node,
						XPathConstants.NODESET);
				if (childNodes.getLength() > 0) {
					childItems = childNodes;
				}
			} else if (nodeName.equals("xs:attribute")) {

				String childType = node.getAttributes().getNamedItem("type").getNodeValue();
				getFieldComplexTypesHelper(results, currentPath, childType);

			}

			if (childItems != null) {

				for (int j = 0; j < childItems.getLength(); j++) {

					Node childNode = childItems.item(j);
					if ((childNode.getNodeName().equals("xs:element"))) {
						String childAssetName = childItems.item(j).getAttributes().getNamedItem("name").getNodeValue();
						String childType = childItems.item(j).getAttributes().getNamedItem("type").getNodeValue();
						String newPath = currentPath + "/" + childAssetName;
						if (!childType.equals(currType)) {
							getFieldComplexTypesHelper(results, newPath, childType);
						}
					}

				}
			}
		}
	}

	/**
	 * The listed simple types are leaves and are never recorded. Any other type is recorded at its
	 * path and walked. The containsKey check means each path is walked only once, which ends the
	 * recursion on paths already seen.
	 */
	private void getFieldComplexTypesHelper(Map<String, String> results, String currentPath, String childType)
			throws XPathExpressionException {

		if (!(childType.equals("xs:string") || childType.equals("DateTimeType") || childType.equals("xs:dateTime")
				|| childType.equals("xs:integer") || childType.equals("xs:nonNegativeInteger")
				|| childType.equals("xs:boolean") || childType.equals("xs:float") || childType.equals("TimeType")
				|| childType.equals("xs:time"))) {

			if (!results.containsKey(currentPath)) {
				results.put(currentPath, childType);
				getFieldComplexTypes(results, currentPath, childType);
			}

		}
	}

	/**
	 * Builds an absolute path under /ECMFSpec from the resolved nodes, adding [1] after each
	 * element that may repeat. E.g. if Title allowed many occurrences, Package/Movie with
	 * /Fields/Title would give "/ECMFSpec/Package/Movie/Fields/Title[1]".
	 */
	public String prepareSelectXpath(String assetType, String fieldXpath) {

		if (isCustomField(fieldXpath)) {
			CustomFieldXPathConverter.getActualXpath(fieldXpath);
		}

		StringBuffer sb = new StringBuffer("/" + "ECMFSpec");

		List<XpathNodeCardinality> nodes = getXpathCardinality(assetType, fieldXpath);

		for (XpathNodeCardinality node : nodes) {

			sb.append("/");
			sb.append(node.getNodeName());

			if (node.getCardinality() > 1) {
				sb.append("[1]");
			}
		}

		return sb.toString();
	}

	/**
	 * The * step selects only the element children of the named complexType; an unknown type name
	 * yields an empty list.
	 */
	private NodeList getElementsofTypeExp(String type) throws XPathExpressionException {
		String exp = "//xs:complexType[@name='" + type + "']/*";
		return (NodeList) getXpath().evaluate(exp, getSpec(), XPathConstants.NODESET);
	}

	/**
	 * Resolves path[pos] onward below currType and appends one node per step. A segment starting
	 * with "@" is accepted as the final step with cardinality 1 and is not checked against the
	 * schema. The base type of an extension is tried before the extension's own elements.
	 */
	private boolean buildAssetType(String[] path, int pos, String currType, List<XpathNodeCardinality> nodes)
			throws XPathExpressionException {

		if (path[pos].startsWith("@")) {
			nodes.add(new XpathNodeCardinality(path[pos], 1));
			return true;
		} else {
			NodeList immediateChildren = getElementsofTypeExp(currType);

			NodeList childItems = null;

			for (int i = 0; i < immediateChildren.getLength(); i++) {
				Node node = immediateChildren.item(i);

				String nodeName = node.getNodeName();

				if (nodeName.equals("xs:sequence") || nodeName.equals("xs:all") || nodeName.equals("xs:choice")) {
					childItems = immediateChildren.item(i).getChildNodes();
					break;
				} else if (nodeName.equals("xs:complexContent")) {
					String baseType = getXpath().evaluate("xs:extension/@base", node);

					if (buildAssetType(path, pos, baseType, nodes)) {
						return true;
					}

					NodeList childNodes = (NodeList) getXpath().evaluate("xs:extension/*/xs:element", node,
							XPathConstants.NODESET);
					if (childNodes.getLength() > 0) {
						childItems = childNodes;
					}
				}

			}

			// A type with neither a group nor extension elements throws. This differs from a group
			// with no matching name, which makes handleNodeList return false.
			if (childItems == null) {
				throw new SearchValidationException("Error evaluating xpath: " + Arrays.toString(path));
			}

			return handleNodeList(childItems, path, pos, nodes);
		}
	}

	/**
	 * Compares names case-insensitively and stops at the first element that matches. A missing
	 * maxOccurs gives 1, "unbounded" gives Integer.MAX_VALUE, and any other value is parsed as an
	 * int. The next segment is resolved under the matched element's type; the last segment returns
	 * true.
	 */
	private boolean handleNodeList(NodeList childItems, String[] path, int pos, List<XpathNodeCardinality> nodes)
			throws XPathExpressionException {

		for (int j = 0; j < childItems.getLength(); j++) {
			Node childNode = childItems.item(j);
			if ((childNode.getNodeName().equals("xs:element"))) {
				String childAssetName = childItems.item(j).getAttributes().getNamedItem("name").getNodeValue();
				if (childAssetName.equalsIgnoreCase(path[pos])) {
					int maxOccurs = 1;
					Node maxOccursNode = childItems.item(j).getAttributes().getNamedItem("maxOccurs");
					if (maxOccursNode != null && maxOccursNode.getNodeValue().equalsIgnoreCase("unbounded")) {
						maxOccurs = Integer.MAX_VALUE;
					} else if (maxOccursNode != null) {
						maxOccurs = Integer.parseInt(maxOccursNode.getNodeValue());
					}

					nodes.add(new XpathNodeCardinality(childAssetName, maxOccurs));
					pos++;
					if (pos < path.length) {
						String childType = childItems.item(j).getAttributes().getNamedItem("type").getNodeValue();
						return buildAssetType(path, pos, childType, nodes);
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * The xs: and fn: prefixes used in every expression in this class depend on both the namespace
	 * context and the function resolver set here.
	 */
	private XPath getXpath() {

		XPath xpath = this.factory.newXPath();
		xpath.setNamespaceContext(new UniversalNamespaceResolver(spec));
		xpath.setXPathFunctionResolver(new MyFunctionResolver());
		return xpath;
	}

	/**
	 * Resolves prefixes through the spec document's own declarations, so xs means whatever
	 * namespace the schema binds to it, while fn is fixed to the standard XPath functions
	 * namespace that MyFunctionResolver checks.
	 */
	private class UniversalNamespaceResolver implements NamespaceContext {

		// The XML document for which namespace prefixes are being resolved
		private Document sourceDocument;

		// Initializes UniversalNamespaceResolver with the document representing
		// the source XML document
		public UniversalNamespaceResolver(Document document) {
			sourceDocument = document;
		}

		// The lookup for the namespace uris is delegated to the
		// Document.lookupNamespaceURI()
		// method.
		public String getNamespaceURI(String prefix) {
			// The empty prefix maps to the document's default namespace, found by looking up null.
			if (prefix.equals("")) {
				return sourceDocument.lookupNamespaceURI(null);
			} else if (prefix.equals("fn")) {
				return "http://www.w3.org/2005/xpath-functions";
			} else {
				return sourceDocument.lookupNamespaceURI(prefix);
			}

		}

		public String getPrefix(String namespaceURI) {
			return sourceDocument.lookupPrefix(namespaceURI);
		}

		@SuppressWarnings("rawtypes")
		public Iterator getPrefixes(String namespaceURI) {
			// Not implemented
			return null;
		}

	}

	/**
	 * Knows only fn:upper-case and returns null for every other function name.
	 */
	public class MyFunctionResolver implements XPathFunctionResolver {

		@Override
		public XPathFunction resolveFunction(QName fname, int arity) {
			if (fname == null) {
				throw new NullPointerException("The function name cannot be null.");
			}

			if (fname.equals(new QName("http://www.w3.org/2005/xpath-functions", "upper-case", "fn"))) {
				return new XPathFunction() {
					// Takes the first argument as a node-set and upper-cases the value of its
					// first node, e.g. an @name of "Movie" gives "MOVIE"; the arity is not
					// checked.
					public Object evaluate(List args) {
						NodeList nodes = (NodeList) args.get(0);
						return nodes.item(0).getNodeValue().toUpperCase();
					}
				};
			}
			return null;
		}
	}

	private Document getSpec() {
		return spec;
	}
}
