/*
 * Turns a parsed ECMF XML document into asset trees. Each top-level Package or Series element
 * under the root becomes a Group, and its recognised child elements become Items, Groups and Files
 * through getAsset, with nested File elements built recursively by prepFile. prepAsset is the
 * common step for every node: it copies the element's Fields into a standalone document for
 * ECMFFieldBinder, adds any UnparsableFields, and sets IDs and revision numbers. convert reads the
 * document-level revision numbers first and stores them in fields that prepAsset then reads. After
 * a root's children are attached, its descendant fields and assets are gathered and its paths are
 * set.
 */
package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Group.GroupType;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Item.ItemType;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ECMFDocToAssetConverter {
	
	/**
	 * Holds the builder borrowed in getFieldsDoc; it is reset to null and reassigned on every
	 * call, so it carries nothing between calls.
	 */
	private DocumentBuilder builder;
	/**
	 * The default of 1 is used when the root has no revision attribute; a value read by convert
	 * stays here for later convert calls on the same instance whose documents omit the attribute.
	 */
	private int revisionNumber = 1;
	/**
	 * -1 means no originalDocumentRevision was found, and prepAsset then leaves the asset's
	 * original revision unset.
	 */
	private int originalRevisionNumber = -1;
	
	private static final Logger logger = Logger.getLogger(ECMFDocToAssetConverter.class);

	/**
	 * Converts a document (ECMF XML) to a list of assets
	 * 
	 * @param doc
	 * 
	 * @return
	 */
	public List<Asset> convert(Document doc) {
		List<Asset> assetList = new ArrayList<Asset>();
		
		// Revision No.
		if (!"".equals(doc.getDocumentElement().getAttribute("revision"))) {
			revisionNumber = Integer.valueOf(doc.getDocumentElement().getAttribute("revision"));
		}
		
		// Original Revision No.
		String orgDocVersion = doc.getDocumentElement().getAttribute("originalDocumentRevision");
		if (orgDocVersion != null && !orgDocVersion.isEmpty()) {
			originalRevisionNumber = Integer.valueOf(orgDocVersion);
		}

		// getChildNodes also yields text and comment nodes, so the loop below keeps only element
		// nodes.
		NodeList nodeList = doc.getDocumentElement().getChildNodes();
		
		// Both IDs are read once and applied only to PACKAGE roots; the season ID is set only when
		// a series document ID is also present.
		String seriesDocId = doc.getDocumentElement().getAttribute("seriesDocumentId");
		String seasonAssetId = doc.getDocumentElement().getAttribute("seasonAssetId");

        for (int i = 0; i < nodeList.getLength(); i++) {
            Node rootAssetNode = nodeList.item(i);
            if (rootAssetNode.getNodeType() == Node.ELEMENT_NODE) {
                Element rootAssetElement = (Element) rootAssetNode;
                Group rootAsset = null;
                // Node names are matched case-insensitively against the enum names, so "Package"
                // and "PACKAGE" both qualify; any other top-level element is skipped and produces
                // no asset.
                if (rootAssetElement.getNodeName().equalsIgnoreCase(GroupType.PACKAGE.name()) || 
                		rootAssetElement.getNodeName().equalsIgnoreCase(GroupType.SERIES.name())) {
                	
                	rootAsset = new Group();
                	if (rootAssetElement.getNodeName().equalsIgnoreCase(GroupType.PACKAGE.name())) {
                		rootAsset.setType(Group.GroupType.PACKAGE.name());
                		
                		if (seriesDocId != null && !seriesDocId.isEmpty()) {
                			rootAsset.setSeriesDocumentId(Long.valueOf(seriesDocId));
                			
                			if (seasonAssetId != null && !seasonAssetId.isEmpty()) {
                				rootAsset.setSeasonAssetId(Long.valueOf(seasonAssetId));
                			}
                		}

                	} else {
                		rootAsset.setType(Group.GroupType.SERIES.name());
                	}
                	// Passing true gives the root the document's original revision number, if one
                	// was given.
                	prepAsset(rootAsset, rootAssetElement, true);
                	
                    // Children that getAsset does not recognise come back as null and are only
                    // logged, so unknown elements are left out of the tree.
                    for (int j = 0; j < rootAssetNode.getChildNodes().getLength(); j++)
                    {
                      Node packageChild = rootAssetNode.getChildNodes().item(j);
                      if (packageChild instanceof Element) {
                    	  Asset childAsset = getAsset((Element) packageChild);
                    	  if (childAsset != null) { // only process child nodes of certain types
                    		  rootAsset.addChild(childAsset);
                    	  } else {
                    		  logger.debug("Could not create asset for child: " + packageChild);
                    	  }
                      }
                    }
                    // These run only after all children are attached, because both collect from
                    // getAllAssets(true) over the finished subtree.
                    setAllDescFields(rootAsset);
                    setAllDescAssets(rootAsset);
                    Asset.setPaths(rootAsset, null);
                    assetList.add(rootAsset);
                }
            }
        }

		return assetList;
	}

	/**
	 * Sets all descendent assets of the given package.
	 * 
	 * @param packageAsset
	 */
	private void setAllDescAssets(Asset packageAsset) {
		// Stores on the root the flattened list of descendants returned by getAllAssets(true).
		packageAsset.setAllDescendantAssets(packageAsset.getAllAssets(true));
	}

	/**
	 * Sets all descendent fields of the given package.
	 * 
	 * @param packageAsset
	 */
	private void setAllDescFields(Asset packageAsset) {
		List<Field> allFields = new ArrayList<Field>(); 

		// Fields are gathered from getFields of each descendant, in the order getAllAssets returns
		// them.
		List<Asset> allChildAssets = packageAsset.getAllAssets(true);
		for (Asset childAsset : allChildAssets) {
			allFields.addAll(childAsset.getFields());
		}

		packageAsset.setAllDescendantAssetFields(allFields);			
	}

	/**
	 * Prepares an asset
	 * 
	 * @param asset
	 * @param assetElement
	 * @return
	 */
	private Asset prepAsset(Asset asset, Element assetElement, boolean setOriginalRevisionNumber) {
		StringBuilder assetLineage =  new StringBuilder();
		getAssetLineage(assetElement, assetLineage);

		Document fieldDoc = getFieldsDoc(assetElement);
		// The Fields copy is the document element of fieldDoc, which is what the binder's XPath
		// extraction runs against; each resulting field is then linked back to this asset.
		List<Field> parsableFields = new ECMFFieldBinder().extractXPaths(fieldDoc);
		for (Field f : parsableFields) {
			f.setParentAsset(asset);
		}
		asset.setFields(parsableFields);
		
		// Set unparseable/non-XML fields, if any
		if (getNamedChildren(assetElement, "UnparsableFields").size() == 1) {
			Element upFields = getNamedChildren(assetElement, "UnparsableFields").get(0);
			if (upFields != null) {
				List<Field> up = new ECMFFieldBinder().getUnParsableFields(upFields);
				for (Field f: up) {
					asset.addField(f);
					f.setParentAsset(asset);
				}
			}
		}
		
		// A missing assetId and the value -1 both end as id 0. Example: assetId="-1" gives -1,
		// then 0; a missing assetId stays 0; assetId="42" gives 42.
		long id = 0;
		if (!"".equals(assetElement.getAttribute("assetId"))) {
			id = Long.valueOf(assetElement.getAttribute("assetId"));
		}
		id = (id == -1) ? 0 : id;
		asset.setTTVId(new TTVId(id));
		// Every asset built from one document gets the same latest revision number read in
		// convert.
		asset.setLatestRevisionNumber(revisionNumber);
		
		// Assign original asset ID
		String orgAssetId = assetElement.getAttribute("originalAssetId");
		if (orgAssetId != null && !orgAssetId.isEmpty()) {
			asset.setOriginalAssetID(Long.valueOf(orgAssetId));
		}
		
		// Callers pass false for files, logical clips and season posters or box covers. Only roots
		// and the elements matched in getAsset receive the original revision number.
		if (setOriginalRevisionNumber && originalRevisionNumber != -1) {
			asset.setOriginalRevisionNumber(originalRevisionNumber);
		}

		return asset;
	}

	/**
	 * Generates the lineage of an asset
	 * 
	 * @param assetElement
	 * @param assetLineage
	 */
	private void getAssetLineage(Element assetElement, StringBuilder assetLineage) {
		// Recurses to the topmost ancestor first and appends on the way back, so names come out
		// root-first, separated by "/", and recursion stops below an ECMFSpec parent. Example:
		// ECMFSpec > Package > Title gives "Package/Title".
		if (assetElement == null)
			return;

		if ((assetElement.getParentNode() != null) && (!assetElement.getParentNode().getNodeName().equalsIgnoreCase("ECMFSpec"))){
			getAssetLineage((Element) assetElement.getParentNode(), assetLineage);
		}

		if (assetLineage.length() > 0){
			assetLineage.append("/");
		}
    	assetLineage.append(assetElement.getNodeName());
	}

	/**
	 * Gets a document consisting only of all the fields of a given asset (element)
	 * 
	 * @param assetElement
	 * @return
	 */
	private Document getFieldsDoc(Element assetElement) {
		// Expects a direct Fields child; get(0) throws IndexOutOfBoundsException when the element
		// has none.
		Element fields = getNamedChildren(assetElement, "Fields").get(0);

		Document fieldDoc = null;
		builder = null;
		try {
			// The builder is returned in the finally block even when newDocument fails, and the
			// failure is rethrown unchecked.
			builder = XmlUtil.borrowDocumentBuilder();
	        // Create a new Document
			fieldDoc = builder.newDocument();
		} catch (Exception e) {
			throw new RuntimeException(e);
		} finally {
			XmlUtil.returnDocumentBuilder(builder);
		}

        // importNode with deep set to true copies the whole Fields subtree into the new document
        // and leaves the source element untouched.
        Element fieldsCopy = (Element) fieldDoc.importNode(fields, true);
		fieldDoc.appendChild(fieldsCopy);

		return fieldDoc;
	}

	/**
	 * Generate asset from an asset element
	 * 
	 * @param assetElement
	 * @return
	 */
	private Asset getAsset(Element assetElement) {
		// File
		if (assetElement.getNodeName().equalsIgnoreCase(ItemType.FILE.name())) {
			// A FILE element becomes a File directly, and prepFile handles its nested files
			// recursively.
			File fileAsset = new File();
			prepFile(fileAsset, assetElement);
			return fileAsset;
		}
		// ...so we have an item or group
		if (assetElement.getNodeName().equalsIgnoreCase(ItemType.TITLE.name())) { // Title
			Item titleAsset = new Item();
			titleAsset.setType(Item.ItemType.TITLE);			
			prepAsset(titleAsset, assetElement, true);

			// A title's files are only its direct File children; getNamedChildren matches the
			// exact node name, unlike the case-insensitive checks on the element itself.
			List<Element> fileElements = getNamedChildren(assetElement, AssetType.FILE.toString());
			for (int i = 0; i < fileElements.size(); i++) {
				File fileAsset = new File();
				prepFile(fileAsset, fileElements.get(i));
				titleAsset.addChild(fileAsset);
			}
			return titleAsset;
		} else if (assetElement.getNodeName().equalsIgnoreCase(GroupType.MOVIE.name())
			|| assetElement.getNodeName().equalsIgnoreCase(GroupType.PREVIEW.name()) 
			|| assetElement.getNodeName().equalsIgnoreCase(GroupType.SEASON.name())) { // Movie, preview or season
			Group groupAsset = new Group();
			// The group type is the upper-cased element name, e.g. "Season" becomes "SEASON".
			groupAsset.setType(assetElement.getNodeName().toUpperCase());
			prepAsset(groupAsset, assetElement, true);
			
			List<Element> fileElements = getNamedChildren(assetElement, AssetType.FILE.toString());
			for (int i = 0; i < fileElements.size(); i++) {
				File fileAsset = new File();
				prepFile(fileAsset, fileElements.get(i));
				groupAsset.addChild(fileAsset);
			}

			// Seasons take POSTER and BOXCOVER children as items, while movies and previews take
			// LOGICALCLIP children instead.
			if (assetElement.getNodeName().equalsIgnoreCase(GroupType.SEASON.name())) {
				prepChildAssets(groupAsset, assetElement, AssetType.POSTER);
				prepChildAssets(groupAsset, assetElement, AssetType.BOXCOVER);
			} else {
				prepLogicalClip(groupAsset, assetElement);
			}
			return groupAsset;
		} else if (assetElement.getNodeName().equalsIgnoreCase(ItemType.POSTER.name()) 
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.BOXCOVER.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.TRICK.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.BARKER.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.ENCRYPTED.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.MOVIESEGMENTGROUP.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.PREVIEWSEGMENTGROUP.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.DISPLAY.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.GAME.name())
			|| assetElement.getNodeName().equalsIgnoreCase(ItemType.AUDIO.name())) { // Poster, box cover, trick, barker etc 
			Item itemAsset = new Item();
			itemAsset.setType(assetElement.getNodeName().toUpperCase());
			prepAsset(itemAsset, assetElement, true);

			List<Element> fileElements = getNamedChildren(assetElement, AssetType.FILE.toString());
			for (int i = 0; i < fileElements.size(); i++) {
				File fileAsset = new File();
				prepFile(fileAsset, fileElements.get(i));
				itemAsset.addChild(fileAsset);
			}

			return itemAsset;
		} else {
			// null tells convert to log this element and skip it.
			return null;
		}
	}

	/**
	 * Prepare logical clip children of a given (higher) asset
	 * 
	 * @param groupAsset
	 * @param groupAssetElement
	 */
	private void prepLogicalClip(Group groupAsset, Element groupAssetElement) {
		List<Element> lcElements = getNamedChildren(groupAssetElement, AssetType.LOGICALCLIP.toString());
		for (int i = 0; i < lcElements.size(); i++) {
			// Each logical clip gets its files first, then prepAsset with false, so no original
			// revision number is set on it.
			Item lcAsset = new Item();
			lcAsset.setType(Item.ItemType.LOGICALCLIP);

			List<Element> lcFileElements = getNamedChildren(lcElements.get(i), AssetType.FILE.toString());
			if (lcFileElements != null && lcFileElements.size() > 0) {
				for (Element f : lcFileElements) {
					File lcFileAsset = new File();
					prepFile(lcFileAsset, f);
					lcAsset.addChild(lcFileAsset);
				}
			}

			prepAsset(lcAsset, lcElements.get(i), false);
			groupAsset.addChild(lcAsset);
		}
	}

	/**
	 * Prepare child assets of a given (higher) asset element
	 * 
	 * @param groupAsset
	 * @param groupAssetElement
	 */
	private void prepChildAssets(Group groupAsset, Element groupAssetElement, AssetType childAssetType) {
		List<Element> cElements = getNamedChildren(groupAssetElement, childAssetType.toString());
		for (int i = 0; i < cElements.size(); i++) {
			Item cAsset = new Item();
			// The item type comes from the element name, so it follows whichever AssetType name
			// was matched.
			cAsset.setType(cElements.get(i).getNodeName().toUpperCase());;

			List<Element> cFileElements = getNamedChildren(cElements.get(i), AssetType.FILE.toString());
			if (cFileElements != null && cFileElements.size() > 0) {
				for (Element f : cFileElements) {
					File lcFileAsset = new File();
					prepFile(lcFileAsset, f);
					cAsset.addChild(lcFileAsset);
				}
			}

			prepAsset(cAsset, cElements.get(i), false);
			groupAsset.addChild(cAsset);
		}
	}

	/**
	 * Prepares a file asset
	 * 
	 * @param fileAsset
	 * @param fileElement
	 */
	private void prepFile(File fileAsset, Element fileElement) {
		
		// getElementsByTagName searches all descendants, not only direct children, so a File that
		// holds nested File elements sees several Fields and its file type stays unset.
		NodeList fieldNodeList = fileElement.getElementsByTagName("Fields");
		if (fieldNodeList.getLength() == 1) {
			String fileType = getFileType(fieldNodeList.item(0));
			if (fileType != null) {
				// The single Text value must match a FileType constant name exactly; otherwise
				// valueOf throws IllegalArgumentException.
				fileAsset.setFileType(FileType.valueOf(fileType));
			}
		}

		prepAsset(fileAsset, fileElement, false);

		// Nested File children are built depth-first, each through the same prepFile path.
		List<Element> fileElements = getNamedChildren(fileElement, AssetType.FILE.toString());
		for (Element f : fileElements) {
			File childFileAsset = new File();
			prepFile(childFileAsset, f);
			fileAsset.addChild(childFileAsset);
		}
	}

	private String getFileType(Node item) {
		if (item.getNodeType() != Node.ELEMENT_NODE)
			return "";
		
		// Returns null unless exactly one Text descendant exists, which leaves the file type
		// unset.
		NodeList matchingFields = ((Element)item).getElementsByTagName("Text");
		if (matchingFields.getLength() == 1)
			return matchingFields.item(0).getTextContent();
		else
			return null;
	}

	/** Returns the child elements with the given name, or an empty list if there are none. */
	private List<Element> getNamedChildren(Element element, String name) {
		List<Element> result = new ArrayList<>(); 

		NodeList children = element.getChildNodes();
		for (int i=0; i < children.getLength(); i++) {
			Node elementChild = children.item(i);
			// Only direct children are examined and the comparison is exact and case-sensitive;
			// text nodes never match because their node names begin with "#".
			if (elementChild != null && elementChild.getNodeName().equals(name)) {
				result.add((Element) elementChild);
			}
		}

		return result;
	}
}
