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
 * This class will build an internal title using the content class and partner name values, if they do not already exist.
 *
 */
public class ContentClassTitleBuilder
{
	/**
	 * Field path to provider name.
	 */
	public static final String PATH_PROVIDER_NAME = "/Fields/ProviderInfo/Name";
	
	/**
	 * Field path to provider id.
	 */
	public static final String PATH_PROVIDER_ID = "/Fields/ProviderInfo/Identifier/Id";
	
	/**
	 * Partner metadata to apply.
	 */
	private ContentClassMetadata metadata;

	/**
	 * If the view is for this object being viewed only (not used for a save), then the ccfield values will override if the
	 * locked flag is set to true.
	 */
	private final boolean forView;
	
	/**
	 * Temp to hold ProviderName field.
	 */
	ContentClassField ccProviderName;
	
	/**
	 * Temp to hold ProviderId field.
	 */
	ContentClassField ccProviderId;
	
	/**
	 * Constructor where forView is set to <code>false</code>.
	 */
	public ContentClassTitleBuilder()
	{
		this(false);
	}
	
	/**
	 *  Constructor.
	 * @param forView If the view is for this object being viewed only (not used for a save), then the ccfield values will override if the
	 * locked flag is set to true.
	 */
	public ContentClassTitleBuilder(boolean forView)
	{
		this.forView = forView;
	}
	
	/**
	 * Applies the partner metadata and the provider name/id values to the Asset tree of the title.
	 * <p>
	 * If the fieldTree nodes do not exist, then they will be created.
	 * @param title The title object whose asset tree is updated.
	 * @param ccp ContentClassPartner object with the metadata to use.
	 */
	public void applyMetadata(Title title, ContentClassPartner ccp)
	{
		if (title == null || ccp == null)
			return;

		// The metadata and provider fields are instance fields, so one builder must not run two
		// applyMetadata calls at the same time.
		this.metadata = ccp.getMetadata();
		
		// These partner-based fields are used only for assets whose content class definition lacks
		// the provider id or name.
		ccProviderId = new ContentClassField(PATH_PROVIDER_ID);
		ccProviderId.setDefaultValue(ccp.getProviderId());
		
		ccProviderName = new ContentClassField(PATH_PROVIDER_NAME);
		ccProviderName.setDefaultValue(ccp.getPartnerName());

		
		Asset rootAsset = title.getAsset();
		if (rootAsset == null)
		{
			// cannot add to a title without the asset lists
			return;
		}		
		
		// The root's path is its asset type alone, and each child appends its own type. For
		// example, a root of type "A" with a child of type "B" is looked up as "A/B".
		walkAssetTree(rootAsset, null);
		
		this.metadata = null;
	}
	
	/**
	 * Processes the assets in the given tree.
	 * @param asset The Asset to process.
	 * @param parentPath XPath type path to the parent asset. A <code>null</code> indicates this is the root asset.
	 */
	private void walkAssetTree(Asset asset, String parentPath)
	{
		String path;
		if (parentPath == null)
			path = asset.getAssetType();
		else
			path = new StringBuilder(parentPath).append("/").append(asset.getAssetType()).toString();
		
		// get the content class asset for this asset, if there is one
		ContentClassAsset ccAsset = this.metadata.getAsset(path);
		
		processAsset(asset, ccAsset);
		
		for(Relation r : asset.getRelations())
		{
			walkAssetTree(r.getTargetAsset(), path);
		}
	}

	/**
	 * Add/updates the Fields in the Asset tree, with the ProviderID and ProviderName element values.
	 * @param asset The asset to update.
	 * @param ccAsset The contentclass asset to obtain the default field values from.
	 */
	private void processAsset(Asset asset, ContentClassAsset ccAsset)
	{
		// FILE assets, matched in any case, get no fields here, but their related assets are still
		// walked.
		if (asset == null || asset.getType().equalsIgnoreCase("FILE"))
			return;
		
		// fields to process
		List<ContentClassField> ccFields = new ArrayList<ContentClassField>();
		
		if (ccAsset != null)
		{
			// add the fields from the content class asset
			Collection<ContentClassField> col = ccAsset.getFieldList();
			if (col != null)
				ccFields.addAll(col);
			
			// if the id/name were not found in the contentclass data, then use the partner definition
			if (ccAsset.getField(PATH_PROVIDER_ID) == null)
				ccFields.add(ccProviderId);
			if (ccAsset.getField(PATH_PROVIDER_NAME) == null)
				ccFields.add(ccProviderName);
		}
		else
		{
			ccFields.add(ccProviderId);
			ccFields.add(ccProviderName);
		}
		
		if (ccFields.isEmpty())
			return;
		
		FieldTree fieldTree = asset.getFieldTree();
		
		for (ContentClassField ccField : ccFields)
		{
			processField(fieldTree, ccField);
		}
		
		// the fieldtree may be new, so add back to Asset
		asset.setFieldTree(fieldTree);
	}
	
	/**
	 * Sets the value of the element/attribute in the field tree for the given content class field. If the
	 * element/attribute is not found, then it is created.
	 *
	 * @param fieldTree The fieldTree to set the field in, if it needs to be created or updated.
	 * @param ccField The contentClassField for this field definition. This will contain the path that will be used.
	 */
	private void processField(FieldTree fieldTree, ContentClassField ccField)
	{
		// For example, "/Fields/ProviderInfo/Name" splits into "", "Fields", "ProviderInfo" and
		// "Name". getTreeNodes skips the first two parts.
		String[] pathParts = ccField.getPath().split("/");
		if (pathParts != null && pathParts.length > 0)
		{
			// strip off the attribute "@", if needed
			String lastEntry = pathParts[pathParts.length - 1];
			// An attribute step such as "@x" becomes the node name "x", and a lone "@" is kept as
			// it is. Whether the node is treated as an attribute comes from isAttribute in
			// setValue.
			if (lastEntry != null && lastEntry.startsWith("@") && lastEntry.length() > 1)
			{
				pathParts[pathParts.length - 1] = lastEntry.substring(1);
			}
		}
		
		// loop down the tree until we get to the proper FieldTreeNodes (due to the 1:many relationship between field and assets)
		List<FieldTreeNode> nodes = getTreeNodes(fieldTree, pathParts);
		
		setValue(nodes, ccField);
	}
	
	/**
	 * This will go down the field tree and create any nodes that are missing. This will return a List of FieldTreeNodes
	 * to be set.
	 * @param tree The field tree to traverse.
	 * @param paths The path parts of the field.
	 * @return The nodes at the end of the path.
	 */
	private List<FieldTreeNode> getTreeNodes(FieldTree tree, String[] paths)
	{
		// Traversal starts at the root element, which stands for "/Fields". For this reason the
		// loop starts at index 2, skipping the empty leading part and "Fields".
		List<FieldTreeNode> nodes = new ArrayList<FieldTreeNode>(1);
		
		// add the fields element as the first node to start traversing from
		nodes.add(tree.getRootElement());
		
		// starting with /Fields/Xxxxxxx (will not have to create/process the /Fields/). 
		for (int i = 2 ; i < paths.length ; i++)
		{
			String path = paths[i];
			
			List<FieldTreeNode> newNodes = new ArrayList<FieldTreeNode>(1);
			
			// loop through the nodes, and get the next set of nodes from them (to be stored in the next iteration of the loop)
			for (FieldTreeNode node : nodes)
			{
				// get the children for this node, with the path-name
				List<FieldTreeNode> allChildNodes = node.getChildren();
				
				// Name matching is case sensitive. If several children share a name, all of them
				// are followed, so one path can set several nodes.
				List<FieldTreeNode> childNodes = getNodesByName(allChildNodes, path);
				// Missing steps are created on the way down, so the returned list is never empty.
				if (childNodes == null || childNodes.isEmpty())
				{
					// did not find any, create a new node for this child
					FieldTreeNode childNode = new FieldTreeNode();
					childNode.setName(path);
					node.addChild(childNode);
					
					newNodes.add(childNode);
				}
				else
				{
					// there should be only one, but just in case that this method changes, we will still keep adding to the list
					newNodes.addAll(childNodes);
				}
			}
			
			nodes = newNodes;
		}
		
		return(nodes);
	}
	
	/**
	 * Searches through the given List of FieldTreeNode objects to get a List of ones matching the given name.
	 *   If the node List is <code>null</code>, a <code>null</code> is returned. A 0-length List means 
	 * the parameter nodes was valid but nothing was found.
	 * @param nodes The FieldTreeNode List to search through.
	 * @param name The node name to match.
	 * @return List of FieldTreeNodes matching the name. A 0-length list will be returned if the name is not found.
	 */
	private List<FieldTreeNode> getNodesByName(List<FieldTreeNode> nodes, String name)
	{
		if (nodes == null)
			return (null);
		
		List<FieldTreeNode> newNodes = new ArrayList<FieldTreeNode>(1);
		for (FieldTreeNode node : nodes)
		{
			if (node.getName().equals(name))
				newNodes.add(node);
		}
		
		return(newNodes);
	}
	
	/**
	 * Sets the value of a FieldTreeNode, using the Field and ContentClassField. If the field is set, this method will not
	 * set it, unless the view is for this object viewing only and the ContentClassField is locked (always sets the properties).
	 * @param nodes The nodes to set.
	 * @param ccField The content class field with the value to use.
	 */
	private void setValue(List<FieldTreeNode> nodes, ContentClassField ccField)
	{
		for (FieldTreeNode node : nodes)
		{
			setValue(node, ccField);
		}
	}
	
	/**
	 * @see setValue(List, ContentClassField)
	 * @param node The node to set.
	 * @param ccField The content class field with the value to use.
	 */
	private void setValue(FieldTreeNode node, ContentClassField ccField)
	{
		Field field = node.getField();
		if (field == null)
		{
			// create field and set as the value
			field = new Field();
			node.setField(field);
		}
		// An existing value is kept. Only in view mode does a locked content class field overwrite
		// it.
		if (field.getValue() == null)
		{
			field.setValue(ccField.getDefaultValue());
			// The attribute flag changes only when the value is written.
			node.setAttribute(ccField.isAttribute());
		}
		else if (isForView() && ccField.isLocked())
		{
			field.setValue(ccField.getDefaultValue());
			node.setAttribute(ccField.isAttribute());
		}
		
		// A null or empty value removes the Field from the node. This applies both to an empty
		// default and to an existing empty value.
		if (field.getValue() == null || field.getValue().length() < 1)
		{
			// reset the field to null in case it is left without a value or with an empty string 
			node.setField(null);
		}
	}

	/**
	 * @see forView
	 * @return <code>true</code> if the title is built for viewing only.
	 */
	public boolean isForView()
	{
		return forView;
	}	
}
