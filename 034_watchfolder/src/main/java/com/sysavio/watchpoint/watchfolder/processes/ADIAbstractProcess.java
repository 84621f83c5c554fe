/*
 * Helpers for processes that read ADI packages. getAsset searches the parser's extracted assets
 * for a content type. getContentFileName instead walks the parsed document's nested Asset elements
 * to find the content file of the asset whose ams Asset_Class matches. getChildNode and
 * getAttributeValue are the case-insensitive DOM lookups behind that walk.
 */
package com.sysavio.watchpoint.watchfolder.processes;

import com.sysavio.workflow.util.adi.ADI11Parser;
import com.sysavio.workflow.util.adi.Asset;

import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public abstract class ADIAbstractProcess extends AbstractProcess {

    public static final String ASSET_XPATH = "//Asset/Asset";
    public static final String METADATA_NODE = "metadata";
    public static final String CONTENT_NODE = "content";
    public static final String AMS_NODE = "ams";
    public static final String AMS_ASSET_CLASS_ATTRIBUTE = "Asset_Class";
    public static final String CONTENT_VALUE_ATTRIBUTE = "Value";
    
    /**
     * A linear scan that returns the first asset whose content type equals the argument exactly,
     * case included, or null when none does.
     */
    public Asset getAsset(String contentType, ADI11Parser adiParser) {
        for (Asset asset : adiParser.extractAssets()) {
            if(asset.getContentType().equals(contentType)) {
                return asset;
            }
        } 
        return null;
    }
    
    /**
     * Null when no asset of that content type exists; otherwise that asset's id.
     */
    protected String getAssetID(String contentType, ADI11Parser adiParser) {
        String assetID = null;
        Asset asset = getAsset(contentType, adiParser);
        if(asset != null) {
            assetID = asset.getAssetId();
        }
        return assetID;
    }

    protected String getContentFileName(String contentType, ADI11Parser adiParser) throws XPathExpressionException {
        String contentFileName = null;
        
        NodeList parentAssetNodes = adiParser.getNodes(ASSET_XPATH);
        if((parentAssetNodes != null) && (parentAssetNodes.getLength() > 0)) {
        	for(int i=0; i<parentAssetNodes.getLength(); i++) {
        		Node assetNode =  parentAssetNodes.item(i);
        		Node metaDataNode = getChildNode(assetNode, METADATA_NODE);
        		if(metaDataNode == null) {
        			continue; // If metadata element is absent, no point trying to find the content type; try the next asset.
        		}
        		
        		Node amsNode = getChildNode(metaDataNode, AMS_NODE);
        		if(amsNode == null) {
        			continue; // If ams element is absent, no point trying to find the content type; try the next asset.
        		}
        		
        		String assetClassValue = getAttributeValue(amsNode, AMS_ASSET_CLASS_ATTRIBUTE); 
        		if((assetClassValue != null) && assetClassValue.equalsIgnoreCase(contentType)) {
        			Node contentNode = getChildNode(assetNode, CONTENT_NODE);
        			if(contentNode == null) {
        				break; // If content element is absent, no point trying to find filename; return null.
        			}
        			
        			contentFileName = getAttributeValue(contentNode, CONTENT_VALUE_ATTRIBUTE);
        			break;
        		}
        	}
        }
        
        return contentFileName;
    }

    /**
     * Looks only at direct children, comparing names ignoring case, and returns the first match or
     * null.
     */
    protected Node getChildNode(Node node, String childNodeName) {
        NodeList childNodes = node.getChildNodes();
        for(int j=0; j<childNodes.getLength(); j++) {
        	Node childNode = childNodes.item(j);
            if(childNode != null && childNode.getNodeName() != null &&
                    childNode.getNodeName().equalsIgnoreCase(childNodeName)) {
                return childNode;
            }
        }

        return null;
    }

    /**
     * The node must be an element, since DOM gives null attributes for other node types; names are
     * compared ignoring case, and an absent attribute gives null.
     */
    protected String getAttributeValue(Node node, String attributeName) {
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
