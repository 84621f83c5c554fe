package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.factoryImpl.RelationFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Marshals/Unmarshals between an Asset and an XML Document.
 * Marshaling relates items to one another via a relation
 *  element using the item's assigned TTVId as a primary id.
 * Items that are contained in a group are nested as children
 *  by setting the "id" field of the item value to a
 *  contained group.
 * During unmarshalling of items, nested items are stripped
 *  from the relations list and added as children to their owning group.
 */
public class Binder 
{
    private static final String TTVSPEC = "tns:TTVSpec";
    private static final String GROUP = "tns:Group";
    private static final String FIELDS = "tns:Fields";
    private static final String TTVID = "tns:TTVId";
    private static final String ID = "tns:Id";
    private static final String RELATION = "tns:Relation";
    private static final String TARGET = "tns:Target";
    private static final String ITEM = "tns:Item";
    private static final String TYPE = "type";

    private static final String XMLNS_TNS_NAME="xmlns:tns";
    private static final String XMLNS_TNS_VALUE="http://www.schema-host.example/TTVSchema";
    private static final String XMLNS_XSI_NAME="xmlns:xsi";
    private static final String XMLNS_XSI_VALUE="http://www.w3.org/2001/XMLSchema-instance";
    private static final String XSI_SCHEMA_LOCATION_NAME="xsi:schemaLocation";
    private static final String XSI_SCHEMA_LOCATION_VALUE="http://www.schema-host.example/TTVSchema TTVSpec.xsd";

    /**
     * Shared across calls, so one Binder must not be used by several threads at once.
     */
    private DocumentBuilder builder;
    
	/*
	 * Function: bind
	 * 
	 * param asset Type of Object Asset
	 * param Document
	 */
    public Document bind(Asset asset) {
        // Wraps a single asset so both bind paths share one id set and one document.
        List<Asset> assets = new ArrayList<Asset>();
        assets.add(asset);
        return bind(assets);
    }

	/*
	 * 
	 * Function: bind
	 * Create XML Document to represent Asset
	 * param assets list, type of objects Asset
	 * return Document
	 */
    public Document bind(List<Asset> assets) {
        if(assets == null) {
            return null;
        }

        // Collects ids already written so an asset reached through several relations appears only
        // once.
        Set<TTVId> assetIds = new HashSet<TTVId>();
        List<Element> elements = new ArrayList<Element>();
        for (Asset asset : assets) {
            //Assemble groups into XML elements and walk children
            elements.add(assetRoller(assetIds, asset));
            //Recursively assemble relationships into XML elements
            elements.addAll(relationshipRoller(assetIds, asset.getRelations()));
        }

        //Create a reference document for any new elements
        Document doc = null;
        builder = null;
        try {
        	// The builder is returned to the pool as soon as the document is created; the document
        	// stays usable after that.
        	builder = XmlUtil.borrowDocumentBuilder();
        	doc = builder.newDocument();
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
        finally
        {
        	XmlUtil.returnDocumentBuilder(builder);
        }
        
        //Create the root spec element with the right namespaces
        Element root = doc.createElementNS(XMLNS_TNS_VALUE, TTVSPEC);
        // Declares the xmlns attribute explicitly; the xsi and tns prefixes are declared through
        // the xmlns namespace so serializers emit them on the root.
        root.setAttribute("xmlns", "");
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_XSI_NAME, XMLNS_XSI_VALUE);
        root.setAttributeNS("http://www.w3.org/2000/xmlns/", XMLNS_TNS_NAME, XMLNS_TNS_VALUE);
        root.setAttributeNS(XMLNS_XSI_VALUE, XSI_SCHEMA_LOCATION_NAME, XSI_SCHEMA_LOCATION_VALUE);
        doc.appendChild(root);

        //Import all of the XML elements
        for (Element element : elements) {
            // assetRoller returns null for already written assets and for assets that are neither
            // Group nor Item; those are skipped.
            if (element == null)
                continue;
            // Elements were built in separate documents, so they must be imported before being
            // appended here.
            Node elementCopy = doc.importNode(element, true);
            root.appendChild(elementCopy);
        }

        return doc;
    }

    /**
     * Binds an XML Document representing TTVSpec metadata 
     * to a List of Assets.
     *
     * @param doc An XML Document in TTVSpec
     * @return a List of Assets represented in the Document
     */
    public List<Asset> bind(Document doc) {
        Map<Long,Asset> assetMap = new HashMap<Long,Asset>();
        List<Asset> assetList = new ArrayList<Asset>();
        List<Relation> docRelations = new ArrayList<Relation>();

        NodeList nodeList =
            doc.getDocumentElement().getChildNodes();

        //Walk the top level nodes (groups and items)
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() != Node.ELEMENT_NODE)
                continue;

            Element element = (Element)node;

            //Create the appropriate Asset for the node type
            Asset asset = null;
            //If the element is not a group it should be an item
            if(element.getNodeName().equals(GROUP)) {
                asset = new Group();
                ((Group)asset).setType(element.getAttribute(TYPE));
            } else {
                String assetType = element.getAttribute(TYPE);
                if(assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name()) ||
                   assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name())) {
                	//account for when previews and movies are represented as items
                   asset = new Group();
                   ((Group)asset).setType(assetType);
                }
                else {
                    asset = new Item();
                    ((Item)asset).setType(assetType);
                }
            }
            
            //create a new Document so that the child nodes
            //can be assigned to the Field Binder to create the fields
            Document fieldDoc = null;
            builder = null;
            try {
            	builder = XmlUtil.borrowDocumentBuilder();
            	fieldDoc = builder.newDocument();
            } catch (Exception e) {
            	throw new RuntimeException(e);
            }
            finally
            {
            	XmlUtil.returnDocumentBuilder(builder);
            }
            //extract the fields element
            Element fields = getNamedChildren(element, FIELDS).get(0);
            Element fieldsCopy = (Element)fieldDoc.importNode(fields, true);
            //extract the TTVId into a separate Element
            Element ttvIdField = getNamedChildren(fieldsCopy, TTVID).get(0);
            Element idField = getNamedChildren(ttvIdField, ID).get(0);
            long assetId = Long.parseLong(idField.getTextContent());
            asset.setTTVId(new TTVId(assetId));
            //remove the TTVId elements (so they aren't converted to xpaths)
            fieldsCopy.removeChild(ttvIdField);

            //Set the relations
            asset.setRelations(new ArrayList<Relation>());

            List<Relation> relations = asset.getRelations();

            //Assemble relations for the assets
            for (Element relationElement :
                    getNamedChildren(element, RELATION)) {
                String type = relationElement.getAttribute(TYPE);
                Element targetElement =
                    getNamedChildren(relationElement, TARGET).get(0);
                Element idElement =
                    getNamedChildren(targetElement, ID).get(0);
                String id = idElement.getTextContent();

                Relation relation = RelationFactory.getInstance(type);

                relation.setOwnerAsset(asset);

                // The target is a placeholder Item holding only the id; it is replaced below when
                // an asset with that id appears in the same document.
                relation.setTargetAsset(new Item(Long.parseLong(id)));

                relations.add(relation);
                docRelations.add(relation);
            }
            fieldDoc.appendChild(fieldsCopy);
            asset.setFields(new FieldBinder().extractXPaths(fieldDoc));
            assetMap.put(asset.getTTVId().getId(),
                         asset);
            assetList.add(asset);
        }

        //Walk the relations and replace assets
        for (Relation relation : docRelations) {
            // Relations are resolved only after all top-level elements are read, so a relation may
            // point forward to an element later in the document.
            Asset asset = assetMap.get(relation.getTargetAsset().getTTVId().getId());

            //If an asset already exists in the asset
            // list, then setup the asset to bind to the parent
            // and remove it from the asset list
            if(asset == null) {
                continue;
            }

            Asset ownerAsset = relation.getOwnerAsset();
            ownerAsset.addChild(asset);
            relation.setOwnerAsset(null);
            // A relation whose target is in the document becomes a parent-child link; the relation
            // is dropped and the child leaves the top-level list, so only roots are returned.
            ownerAsset.getRelations().remove(relation);

            assetList.remove(asset);
        }

        docRelations.clear();
        
        //reset any negative TTVIds back to '0' so these IDs reflect a 
        //"new asset" instead of belonging to an existing asset
        for(Asset a : assetMap.values()) {
        	// Negative ids mark new assets in the document; they are reset to 0 only after
        	// relation matching, since matching needs the distinct ids.
        	zeroOutTTVId(a);
        }
        
        return assetList;
    }
    
    private void zeroOutTTVId(Asset a) {
    	if(a.getTTVId().getId() < 0L) {
    		a.setTTVId(new TTVId(0L));
    	}
    	// Recurses through remaining relation targets, including placeholder Items.
    	for(Relation r : a.getRelations()) {
    		zeroOutTTVId(r.getTargetAsset());
    	}
    }

	/*
	 * Function: getNamedChildren
	 * 
	 * param element Element
	 * param name name 
	 * return result List of Element
	 */
    private List<Element> getNamedChildren(Element element, String name) {
        List<Element> result = new ArrayList<Element>();

        //Look for the specified Node within the list of nested children
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node elementChild = children.item(i);
            // Only direct children are searched, and names are compared with the prefix, so the
            // document must use the "tns:" prefix.
            if (elementChild == null || !elementChild.getNodeName().equals(name))
                continue;
            result.add((Element)elementChild);
        }

        return result;
    }

	/*
	 * Function: relationshipRoller
	 * 
	 * param ids Set of TTVId
	 * param relationships List of Relation
	 * return element List of Element
	 */
    private List<Element> relationshipRoller(Set<TTVId> ids, List<Relation> relationships) {
        List<Element> elements = new ArrayList<Element>();

        for (Relation relation : relationships) {
            Asset asset = relation.getTargetAsset();
            if (ids.contains(asset.getTTVId()))
                continue;
            // Each target is written as its own top-level element, followed by its own relations,
            // depth first.
            elements.add(assetRoller(ids, asset));
            //Recursively build relations as elements
            elements.addAll(relationshipRoller(ids, asset.getRelations()));
        }
        return elements;
    }

	/*
	 * Function: assetRoller
	 * Create Element out of a Asset and assign the fields and relations to those elements
	 * param ids Set of TTVId
	 * param asset Asset
	 * return element Element
	 */
    private Element assetRoller(Set<TTVId> ids, Asset asset) {

        // Duplicates are judged by TTVId equality, so distinct assets sharing an id, such as
        // several new assets with id 0, are written only once.
        if(ids.contains(asset.getTTVId())) {
            return null;
        }
        ids.add(asset.getTTVId());

        //create a new document for this Element
        Document doc = null;
        builder = null;
        try {
        	builder = XmlUtil.borrowDocumentBuilder();
        	doc = builder.newDocument();
        } catch (Exception e) {
        	throw new RuntimeException(e);
        }
        finally
        {
        	XmlUtil.returnDocumentBuilder(builder);
        }

        Element element = null;
        //Check the version being binded to determine which group schema to support
        String ttvBinderVersion = CompatibilityInfo.getInstance().getTtvBinderVersion();

        //Create an Element with the appropriate element name depending on whether this asset is a group
        if (asset instanceof Group) {
            String assetType = ((Group)asset).getType();
            // With binder version "1.2", MOVIE and PREVIEW groups are written as Item elements;
            // the version must be set, since a null version throws here.
            if(ttvBinderVersion.equals("1.2") &&
                    (assetType.equalsIgnoreCase(Group.GroupType.MOVIE.name()) ||
                     assetType.equalsIgnoreCase(Group.GroupType.PREVIEW.name()))) {
                element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
            }
            else {
                element = doc.createElementNS(XMLNS_TNS_VALUE, GROUP);
            }
            element.setAttribute(TYPE, ((Group)asset).getType());
        } else if (asset instanceof Item) {
            element = doc.createElementNS(XMLNS_TNS_VALUE, ITEM);
            element.setAttribute(TYPE, ((Item)asset).getType());
        } else
            return null;

        //move xpaths/values into new FIELDS root element
        NodeList sourceFieldNodes = new FieldBinder().buildXml(asset.getFields()).
        	getDocumentElement().getChildNodes();
        Element movedFields = doc.createElementNS(XMLNS_TNS_VALUE,FIELDS);
        for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
            Node item = sourceFieldNodes.item(i);
            if(item instanceof Element) {
                movedFields.appendChild(doc.importNode(item, true));
            }
        }
        //create and add the asset ID to the Fields node
        Element ttvIdEle = doc.createElementNS(XMLNS_TNS_VALUE,TTVID);
        Element idEle = doc.createElementNS(XMLNS_TNS_VALUE,ID);
        // The id is written after the other fields, so bind(Document) can find and strip it.
        idEle.setTextContent(""+asset.getTTVId().getId());
        ttvIdEle.appendChild(idEle);
        movedFields.appendChild(ttvIdEle);
        element.appendChild(movedFields);

        //create elements for the relations
        for (Relation relation : asset.getRelations()) {
            Element relationElement = doc.createElementNS(XMLNS_TNS_VALUE,RELATION);
            // Only the target's id is written for a relation; the target itself is written
            // separately by relationshipRoller.
            relationElement.setAttribute(TYPE, RelationFactory.getType(relation));

            //Every relation has a target element holding the target's id
            Element targetElement = doc.createElementNS(XMLNS_TNS_VALUE,TARGET);
            Element idElement = doc.createElementNS(XMLNS_TNS_VALUE,ID);
            idElement.setTextContent(""+relation.getTargetAsset().getTTVId().getId());
            targetElement.appendChild(idElement);

            relationElement.appendChild(targetElement);
            element.appendChild(relationElement);
        }

        return element;
    }
}
