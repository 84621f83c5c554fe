package com.sysavio.metadatamanager.util.binder;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.Group.GroupType;
import com.sysavio.metadatamanager.model.Item.ItemType;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.util.XmlUtil;

import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Converts Asset tree into Document
 *
 */
public class ECMFAssetToDocConverter {

    private DocumentBuilder builder;
    private Document doc;

    private static final Logger logger = Logger.getLogger(ECMFAssetToDocConverter.class);


    /**
     * Builds the XML file from the root asset
     *
     * @param assets
     * @return
     */
    public Document convert(List<Asset> assets) {
        builder = null;
        try {
            // The builder is only needed to create the empty document, so it goes back to the pool
            // in finally even when creation fails; later elements are all made by doc itself.
            builder = XmlUtil.borrowDocumentBuilder();
            doc = builder.newDocument();
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // return it whether there was an exception or not
            XmlUtil.returnDocumentBuilder(builder);
        }

        // list of all package elements
        List<Element> elements = new ArrayList<Element>();
        if(assets.size() > 1){
            logger.warn(assets.size() + " root assets have been requested to be converted into ECMF doc." +
                    " Will convert only the first one.");
        }

        // Throws IndexOutOfBoundsException on an empty list; a null list is turned away earlier by
        // ECMFBinder.
        Asset asset = assets.get(0); //only get the first asset in the list
        Element assetElement = assetRoller(asset); //roll the whole asset tree
        elements.add(assetElement);

        // root
        Element ecmf = doc.createElement(ECMFBinderConstants.ECMF_ROOT );
        ecmf.setAttribute(ECMFBinderConstants.XSI_NO_NS_SCHEMA_LOCATION_NAME,
                ECMFBinderConstants.XSI_SCHEMA_LOCATION_VALUE);
        ecmf.setAttribute(ECMFBinderConstants.XMLNS_XSI_NAME, ECMFBinderConstants.XMLNS_XSI_VALUE);
        // documentId comes from the root's own id, while child elements use the TTV id in their
        // assetId attribute.
        ecmf.setAttribute(ECMFBinderConstants.DOCUMENT_ID, String.valueOf(asset.getId()));
        ecmf.setAttribute(ECMFBinderConstants.REVISION, String.valueOf(asset.getLatestRevisionNumber()));
        if(asset.getOriginalAssetID() != null){
            ecmf.setAttribute(ECMFBinderConstants.ORIGINAL_DOC_ID, String.valueOf(asset.getOriginalAssetID()));
        }
        if(asset.getOriginalRevisionNumber() != null)
            ecmf.setAttribute(ECMFBinderConstants.ORIGINAL_DOC_REVISION,
                    String.valueOf(asset.getOriginalRevisionNumber()));
        // Casts the root to Group without a check, so a root asset that is not a Group throws
        // ClassCastException here.
        if(((Group)asset).getSeriesDocumentId() != null){
            ecmf.setAttribute(ECMFBinderConstants.SERIES_DOC_ID, ((Group)asset).getSeriesDocumentId().toString());
        }

        if(((Group)asset).getSeasonAssetId() != null){
            ecmf.setAttribute(ECMFBinderConstants.SEASON_ASSET_ID, ((Group)asset).getSeasonAssetId().toString());
        }

        // The root element is attached before its children are added; the order has no effect on
        // the result because appendChild keeps working on an attached node.
        doc.appendChild(ecmf);

        // add all top elements to the root
        for (Element e : elements) {
            if (e != null) {
                // assetRoller builds its element from this same doc, so the import only produces a
                // deep copy of it.
                Node target = doc.importNode(e, true);
                ecmf.appendChild(target);
            }
        }

        return doc;
    }

    /**
     * Use the Asset tree with parent1<-child1 then parent2<-child2 then parent3<-child3
     * relationships to build the Doc tree.
     *
     * @param rootAsset
     * @return
     */
    private Element assetRoller(Asset rootAsset) {
        Element rootAssetElement = buildAssetElement(rootAsset, true);
        List<Asset> titleAssets = rootAsset.getAllAssetsOfType(ItemType.TITLE.name());
        // The title element is written only when exactly one title exists; with none or several,
        // no Title element is produced at all.
        if(titleAssets != null && titleAssets.size() == 1){
            Element titleElement = buildAssetElement(titleAssets.get(0), true);

            for(Relation r : titleAssets.get(0).getRelations()){
                // Only FILE relations are written under the title; relations of any other type are
                // ignored.
                if(r.getTargetAsset().getType().equals(ItemType.FILE.name())){
                    Element fileElement = buildFileElement(r.getTargetAsset());  //no need to set originalAssetId
                    titleElement.appendChild(fileElement);
                }
            }

            Element fieldsElement = buildFieldsElement(titleAssets.get(0));

            titleElement.appendChild(fieldsElement);

            Element upElement = buildUnparsableFieldsElement(titleAssets.get(0));
            if(upElement!=null){
                titleElement.appendChild(upElement);
            }

            rootAssetElement.appendChild(titleElement);
        }

        // The order of these calls fixes the order of the child elements: title, movies, previews,
        // the listed item types, audio, seasons, files, then Fields and UnparsableFields last.
        addMovieOrPreviewElements(rootAsset, rootAssetElement, GroupType.MOVIE.name());
        addMovieOrPreviewElements(rootAsset, rootAssetElement, GroupType.PREVIEW.name());

        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.POSTER.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.BOXCOVER.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.TRICK.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.ENCRYPTED.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.BARKER.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.MOVIESEGMENTGROUP.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.PREVIEWSEGMENTGROUP.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.DISPLAY.name());
        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.GAME.name());

        addMultipleAssetElements(rootAsset, rootAssetElement, ItemType.AUDIO.name());


        addSeasonElements(rootAsset, rootAssetElement, GroupType.SEASON.name());

        // add files
        for(Relation r : rootAsset.getRelations()){
            if(r.getTargetAsset().getType().equals(ItemType.FILE.name())){
                Element fileElement = buildFileElement(r.getTargetAsset());
                rootAssetElement.appendChild(fileElement);
            }
        }

        Element fieldsElement = buildFieldsElement(rootAsset);
        rootAssetElement.appendChild(fieldsElement);

        Element upElement = buildUnparsableFieldsElement(rootAsset);
        if(upElement!=null){
        	rootAssetElement.appendChild(upElement);
        }
        	

        return rootAssetElement;
    }


    /**
     * Searches the package for the specified asset type (must be singular) and adds the first
     * one found to the doc
     *
     * @param packageAsset The package asset or the series asset
     * @param packageElement
     * @param itemType
     */
    private void addAssetElement(Asset packageAsset, Element packageElement, String itemType){
        List<Asset> assets = packageAsset.getAllAssetsOfType(itemType);

        if(assets==null || assets.size()==0)
            return;

        if(assets.size() > 1){
            logger.warn("Found multiple assets of type: " + itemType +
                    " Will add the first one to the doc.");
        }

        Element assetElement = buildAssetElement(assets.get(0), true);
        // add files
        for(Relation r : assets.get(0).getRelations()){
            if(r.getTargetAsset().getType().equals(ItemType.FILE.name())){
                Element fileElement = buildFileElement(r.getTargetAsset()); //no need to set originalAssetId
                assetElement.appendChild(fileElement);
            }
        }

        //create Fields element from corresponding asset
        Element fieldsElement = buildFieldsElement(assets.get(0));
        assetElement.appendChild(fieldsElement);

        //create UnparsableFields element from corresponding asset
        Element upFieldsElement = buildUnparsableFieldsElement(assets.get(0));
        if(upFieldsElement!=null){
            assetElement.appendChild(upFieldsElement);
        }

        packageElement.appendChild(assetElement);
    }

    
    /**
     * Searches the parent asset for assets of the specified type (can be plural) and adds the
     * all found to the doc
     *
     * @param parentAsset The parent asset
     * @param parentElement
     * @param itemType The requested item type
     */
    private void addMultipleAssetElements(Asset parentAsset, Element parentElement, String itemType){
        List<Asset> assets = parentAsset.getAllAssetsOfType(itemType);

        if(assets == null || assets.size()==0)
            return;

        //assetElement here holds the child element of this parent asset
        Element assetElement = null;
        for(Asset childAsset : assets){

            assetElement = buildAssetElement(childAsset, true); // set originalaAssetId

            // add files
            for(Relation r : childAsset.getRelations()){
                if(r.getTargetAsset().getType().equals(ItemType.FILE.name())){
                    Element fileElement = buildFileElement(r.getTargetAsset()); //no need to set originalAssetId
                    assetElement.appendChild(fileElement);
                }
            }

            Element fieldsElement = buildFieldsElement(childAsset);
            assetElement.appendChild(fieldsElement);

            Element upFieldsElement = buildUnparsableFieldsElement(childAsset);
            if(upFieldsElement!=null){
                assetElement.appendChild(upFieldsElement);
            }

            parentElement.appendChild(assetElement);

        }
    }


    /**
     * Handle movies and previews together as its related.  They are children of the
     * package asset.  It also searches for logical clips under movies or previews.
     *
     * @param packageAsset
     * @param packageElement
     * @param groupType
     */
    private void addMovieOrPreviewElements(Asset packageAsset, Element packageElement, String groupType){
        List<Asset> assets = packageAsset.getAllAssetsOfType(groupType);
        // Unlike the other add methods there is no empty check, but an empty list simply leaves
        // the loop with nothing to add.
        if(assets == null)
            return;

        //assetElement here holds the child element of this parent asset
        Element assetElement = null;
        for(Asset childAsset : assets){
            assetElement = buildAssetElement(childAsset, true);

            // add logical clip
            for(Relation r : childAsset.getRelations()){
                if(r.getTargetAsset().getType().equals(ItemType.LOGICALCLIP.name())){
                    Element logicalClipElement = buildLogicalClipElement(r.getTargetAsset()); //no need to set originalAssetId
                    assetElement.appendChild(logicalClipElement);
                }
            }
            
            // add files
            for(Relation r : childAsset.getRelations()){
                if(r.getTargetAsset().getType().equals(ItemType.FILE.name())){
                    Element fileElement = buildFileElement(r.getTargetAsset());  //no need to set originalAssetId
                    assetElement.appendChild(fileElement);
                }
            }

            //SET FIELDS FOR ASSET
            Element fieldsElement = buildFieldsElement(childAsset);
            assetElement.appendChild(fieldsElement);

            Element upFieldsElement = buildUnparsableFieldsElement(childAsset);
            if(upFieldsElement!=null){
                assetElement.appendChild(upFieldsElement);
            }

            //APPEND CHILD ASSET
            packageElement.appendChild(assetElement);

        }//for children

    }


    /**
     * Buils the LogicalClip element
     *
     * @param logicalClipAsset
     * @return
     */
    private Element buildLogicalClipElement(Asset logicalClipAsset) {
        // Logical clips never get the originalAssetId attribute.
        Element logicalClipAssetElement = buildAssetElement(logicalClipAsset, false);

        //FILE
        for(Relation r : logicalClipAsset.getRelations()){
            // This compares getAssetType, while the other file loops compare getType, so the two
            // values decide file membership in different places.
            if(r.getTargetAsset().getAssetType().equals(ItemType.FILE.name())){
                Element fileElement = buildFileElement(r.getTargetAsset());
                logicalClipAssetElement.appendChild(fileElement);
            }
        }

        //FIELDS
        Element fields = buildFieldsElement(logicalClipAsset);
        logicalClipAssetElement.appendChild(fields);

        //UNPARSABLE FIELDS
        Element upFields = buildUnparsableFieldsElement(logicalClipAsset);
        if (upFields != null) {
            logicalClipAssetElement.appendChild(upFields);
        }
        return logicalClipAssetElement;
    }


    /**
     * Add extra from the series that are under seasons
     *
     * @param seriesAsset
     * @param seriesElement
     * @param groupType
     */
    private void addSeasonElements(Asset seriesAsset, Element seriesElement, String groupType){
        List<Asset> assets = seriesAsset.getAllAssetsOfType(groupType);
        if(assets == null )
            return;

        for(Asset childAsset : assets){
            Element assetElement = buildAssetElement(childAsset, true);

            // Inside a season only posters and boxcovers are written as nested assets; other child
            // types under a season are not exported.
            addMultipleAssetElements(childAsset, assetElement, ItemType.POSTER.name());
            addMultipleAssetElements(childAsset, assetElement, ItemType.BOXCOVER.name());

            // add files
            for(Relation r : childAsset.getRelations()){
                if(r.getTargetAsset().getType().equals(ItemType.FILE.name())){
                    Element fileElement = buildFileElement(r.getTargetAsset());  //no need to set originalAssetId
                    assetElement.appendChild(fileElement);
                }
            }

            //SET FIELDS FOR ASSET
            Element fieldsElement = buildFieldsElement(childAsset);
            assetElement.appendChild(fieldsElement);

            Element upFieldsElement = buildUnparsableFieldsElement(childAsset);
            if(upFieldsElement!=null){
                assetElement.appendChild(upFieldsElement);
            }

            //APPEND CHILD ASSET to parent element
            seriesElement.appendChild(assetElement);
        }//for children

    }

    /**
     * Builds an element corresponding to the specified asset and also sets the
     * assetId attribute. Sets the originalAssetId on the flag specified.
     *
     * @param asset
     * @return
     */
    private Element buildAssetElement(Asset asset, boolean setOriginalAssetId){
        // Throws IllegalArgumentException when the asset type string has no AssetType constant of
        // that name, and the whole conversion fails with it.
        Element assetElement = doc.createElement( AssetType.valueOf(asset.getAssetType()).toString());
        assetElement.setAttribute(ECMFBinderConstants.ASSETID, String.valueOf(asset.getTTVId().getId()));
        // When the flag is false or the asset has no original id, the originalAssetId attribute is
        // left out altogether.
        if(setOriginalAssetId && asset.getOriginalAssetID()!= null){
            assetElement.setAttribute(ECMFBinderConstants.ORIGINAL_ASSET_ID,
                    String.valueOf(asset.getOriginalAssetID()));
        }
        return assetElement;
    }


    /**
     * Builds the Fields element from the asset
     *
     * @param asset
     * @return
     */
    private Element buildFieldsElement(Asset asset){

        List<Field> parsableFields = new ArrayList<Field>();

        //Only take parsable fields from the list
        for(Field f : asset.getFields()){
            if(f.getParsable()){
                parsableFields.add(f);
            }
        }

        // Only element children are imported, so whitespace or text nodes from the binder's
        // document do not end up under Fields.
        NodeList sourceFieldNodes = new ECMFFieldBinder().buildXml(parsableFields).getDocumentElement().getChildNodes();
        // A Fields element is always returned, even with no parsable fields, so every asset
        // element has one.
        Element fields = doc.createElement(ECMFBinderConstants.FIELDS);
        for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
            Node item = sourceFieldNodes.item(i);
            if (item instanceof Element) {
                fields.appendChild(doc.importNode(item, true));
            }
        }
        return fields;
    }


    /**
     * Buils the UnparsableFields field from the list of Unparsable fields.
     *
     * @param asset
     * @return
     */
    private Element buildUnparsableFieldsElement(Asset asset){
        List<Field> unParsableFields = new ArrayList<Field>();

        //Only take unparsable fields from the list
        for(Field f : asset.getFields()){
            if(!f.getParsable()){
                unParsableFields.add(f);
            }
        }

        // A null result from the binder means the caller must omit the UnparsableFields element
        // altogether.
        Document upfs = new ECMFFieldBinder().buildUnparsableFields(unParsableFields);
        if(upfs == null){
            return null;
        }
        NodeList sourceFieldNodes = upfs.getDocumentElement().getChildNodes();

        Element upFields = doc.createElement(ECMFBinderConstants.UNPARSABLE_FIELDS);
        for (int i = 0; i < sourceFieldNodes.getLength(); i++) {
            Node item = sourceFieldNodes.item(i);
            if (item instanceof Element) {
                upFields.appendChild(doc.importNode(item, true));
            }
        }
        return upFields;
    }

    /**
     * Uses a recursive loop over the tree to populate all sub file assets.
     *
     * @param fileAsset
     * @return
     */
    private Element buildFileElement(Asset fileAsset){
        // File elements carry only assetId, never originalAssetId.
        Element fileElement = doc.createElement(AssetType.FILE.toString());
        fileElement.setAttribute(ECMFBinderConstants.ASSETID, String.valueOf(fileAsset.getTTVId().getId()));

        for(Relation r : fileAsset.getRelations()){
            if(r.getTargetAsset().getAssetType().equals(ItemType.FILE.name())){
                Element childFileElement = buildFileElement(r.getTargetAsset());
                fileElement.appendChild(childFileElement);
            }
        }

        Element fileFields = buildFieldsElement(fileAsset);
        fileElement.appendChild(fileFields);

        Element upFieldsElement = buildUnparsableFieldsElement(fileAsset);
        if(upFieldsElement!=null){
            fileElement.appendChild(upFieldsElement);
        }
        return fileElement;
    }
}
