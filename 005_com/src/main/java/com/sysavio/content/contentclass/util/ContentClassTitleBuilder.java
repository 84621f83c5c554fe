package com.sysavio.content.contentclass.util;

import com.sysavio.content.contentclass.entities.ContentClassAsset;
import com.sysavio.content.contentclass.entities.ContentClassField;
import com.sysavio.content.contentclass.entities.ContentClassMetadata;
import com.sysavio.content.contentclass.entities.ContentClassPartner;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldTree;
import com.sysavio.metadatamanager.model.FieldTreeNode;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * This class is used to add or modify metadata in the TitleBuilder data model.
 *
 */
public class ContentClassTitleBuilder {
    /**
     * Same paths as ContentClassIngestMerger uses for provider info; the two must stay in step.
     */
    public static final String PATH_PROVIDER_NAME = "/Fields/ProviderInfo/Name";
    public static final String PATH_PROVIDER_ID = "/Fields/ProviderInfo/Identifier/Id";

    private ContentClassMetadata metadata;
    private final boolean forView;
    
    /**
     * Rebuilt on every applyMetadata call and shared across all assets of that title, so this
     * builder is not safe for concurrent use.
     */
    ContentClassField ccProviderName;
    ContentClassField ccProviderId;
    
    public ContentClassTitleBuilder(){
        this(false);
    }

    public ContentClassTitleBuilder(boolean forView){
        this.forView = forView;
    }
        
    /**
     * Applies partner defaults to every asset in the title tree; null title or partner leaves the
     * title untouched.
     */
    public void applyMetadata(Title title, ContentClassPartner ccp){
        if(title == null || ccp == null){
            return;
        }
        
        //Initialize metadata, CC Partner, and provider fields
        this.metadata = ccp.getMetadata();
        
        ccProviderId = new ContentClassField(ContentClassTitleBuilder.PATH_PROVIDER_ID);
        ccProviderId.setDefaultValue(ccp.getProviderId());
        
        ccProviderName = new ContentClassField(ContentClassTitleBuilder.PATH_PROVIDER_NAME);
        ccProviderName.setDefaultValue(ccp.getPartnerName());
        
        //Get the root asset, and if it's null get out of here
        Asset rootAsset = title.getAsset();
        
        if(rootAsset == null){
            return;
        }

        //Walk the asset tree, passing the paths in the metadata
        walkAssetTree(rootAsset, null);
        
        // Cleared after the walk; the provider fields are left set until the next call.
        metadata = null;
    }
    
    private void walkAssetTree(Asset asset, String parentPath){
        // Asset paths are the asset types joined with "/" from the root, e.g. a root of type A
        // with child B gives "A/B".
        String path = (parentPath == null ? asset.getAssetType() : parentPath + "/" + asset.getAssetType());
        
        ContentClassAsset ccAsset= metadata == null ? null : metadata.getAsset(path);
        processAsset(asset, ccAsset);
        
        for(Relation r : asset.getRelations()){
            walkAssetTree(r.getTargetAsset(), path);
        }
    }
    
    private void processAsset(Asset asset, ContentClassAsset ccAsset){
        //Nothing to do!
        if(asset == null || asset.getType().equalsIgnoreCase("FILE")){
            return;
        }
        
        List<ContentClassField> ccFields = new ArrayList<ContentClassField>();
        
        //We matched the asset type with the metadata
        if(ccAsset != null){
            Collection<ContentClassField> col = ccAsset.getFieldList();
            
            if(col != null){
                ccFields.addAll(col);
            }
            
            // Provider fields are added only when the class asset does not already define that
            // path, so its own definition takes precedence.
            if(ccAsset.getField(PATH_PROVIDER_ID) == null){
                ccFields.add(ccProviderId);
            }
            
            if(ccAsset.getField(PATH_PROVIDER_NAME) == null){
                ccFields.add(ccProviderName);
            }
        }
        else{//If this is an unknown asset type, we will at least add the provider data.
            ccFields.add(ccProviderId);
            ccFields.add(ccProviderName);
        }
        
        //We will process the fields only if there is a field in the metadata or provider data
        if(!ccFields.isEmpty()){
            FieldTree fieldTree = asset.getFieldTree();
            
            for(ContentClassField ccField : ccFields){
                processField(fieldTree, ccField);
            }
            
            asset.setFieldTree(fieldTree);
        }
    }
    
    private void processField(FieldTree fieldTree, ContentClassField ccField){
        //Split the path - due to the leading "/" the first entry is empty and the
        //second is the root element, so the tree walk starts with index 2.
        String[] pathParts = ccField.getPath().split("/");
        
        //Remove any preceding @ to the last name
        if(pathParts != null && pathParts.length > 0){
            String lastEntry = pathParts[pathParts.length -1];
            // A trailing "@name" is mapped to node "name"; a lone "@" is kept, since the substring
            // would be empty.
            if(lastEntry != null && lastEntry.startsWith("@") && lastEntry.length() > 1){
                pathParts[pathParts.length -1] = lastEntry.substring(1);
            }
        }
        
        //Once we identify the field tree nodes for the given path, we will set field data
        List<FieldTreeNode> nodes = getTreeNodes(fieldTree, pathParts);
        setValue(nodes, ccField);
    }
    
    
    /**
     * Get the tree nodes specified by the given path array.
     * 
     * @param tree - the field tree being examined
     * @param paths - an array of path values
     * @return the FieldTreeNodes corresponding to the given path.  Missing nodes along the path are created.
     */
    private List<FieldTreeNode> getTreeNodes(FieldTree tree, String[] paths){
        List<FieldTreeNode> nodes = new ArrayList<FieldTreeNode>(1);
        nodes.add(tree.getRootElement());
        
        // A path such as "/Fields/ProviderInfo/Name" splits into "", "Fields", "ProviderInfo",
        // "Name"; "Fields" is treated as the root node, so matching begins at "ProviderInfo".
        for(int i=2; i < paths.length; i++){//Index 1 is the root element, so children start at index 2
            String path = paths[i];
            
            List<FieldTreeNode> newNodes = new ArrayList<FieldTreeNode>(1);
            
            // Every child with the matching name is followed, so duplicate names fan out and the
            // value is set on all of them; a missing child is created.
            for(FieldTreeNode node : nodes){
                List<FieldTreeNode> allChildNodes = node.getChildren();
                List<FieldTreeNode> childNodes = getNodesByName(allChildNodes, path);
                
                if(childNodes == null || childNodes.isEmpty()){
                    FieldTreeNode childNode = new FieldTreeNode();
                    childNode.setName(path);
                    node.addChild(childNode);
                    
                    newNodes.add(childNode);
                }
                else{
                    newNodes.addAll(childNodes);
                }
            }
            
            nodes = newNodes;
        }
        
        return nodes;
    }
    
    private List<FieldTreeNode> getNodesByName(List<FieldTreeNode> nodes, String name){
        if(nodes == null){
            return null;
        }
        
        List<FieldTreeNode> newNodes = new ArrayList<FieldTreeNode>(1);
        
        for(FieldTreeNode node : nodes){
            if(node.getName().equals(name)){
                newNodes.add(node);
            }
        }
        
        return newNodes;
    }
    
    private void setValue(List<FieldTreeNode> nodes, ContentClassField ccField){
        for(FieldTreeNode node : nodes){
            setValue(node, ccField);
        }
    }
    
    private void setValue(FieldTreeNode node, ContentClassField ccField){
        Field field = node.getField();
        
        if(field == null){
            field = new Field();
            node.setField(field);
        }
        
        // An existing value is kept unless the builder is for view and the field is locked, in
        // which case the default overwrites it.
        if(field.getValue() == null){
            field.setValue(ccField.getDefaultValue());
            node.setAttribute(ccField.isAttribute());
        }
        else if(isForView() && ccField.isLocked()){
            field.setValue(ccField.getDefaultValue());
            node.setAttribute(ccField.isAttribute());
        }
        
        // A null or empty value removes the field from the node, so blank defaults leave no field
        // behind.
        if(field.getValue() == null || field.getValue().length() < 1){
            node.setField(null);
        }
    }

    public boolean isForView() {
        return forView;
    }
}
