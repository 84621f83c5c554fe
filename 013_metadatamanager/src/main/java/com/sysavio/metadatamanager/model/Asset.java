package com.sysavio.metadatamanager.model;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.factoryImpl.IdentifierFactory;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.metadatamanager.specimpl.ttv.TTVId;
import com.sysavio.metadatamanager.util.AssetUtil;
import com.sysavio.metadatamanager.util.FieldAliasMappingReader;
import com.sysavio.metadatamanager.util.FileFieldMappingReader;
import com.sysavio.metadatamanager.util.XPathTranslator;

import java.io.Serializable;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.log4j.Logger;

/**
 * The base asset, one of the following should sub-class: Item, Group, File.
 */
public abstract class Asset implements Serializable 
{
	
	private static final long serialVersionUID = -2345410735316891389L;

	private final static Logger logger = Logger.getLogger(Asset.class);
	
	private static final String _CUSTOMFIELD    = "CustomField";
	
	private static final String _XPATH_SPLIT    = "/";
	
	private static final String _ATTRIBUTE      = "@";
	
	private static final String _TNS            = "";
	
	private static final String _TNS_FIELDS     = "Fields";
	
	private long id;
	
	private String displayId;
	
	private String path;
	
	private List<Field> fields;
	
	private List<FieldRevision> fieldRevisions;
	
	private List<Field> allDescendantAssetFields;
	
	private List<Asset> allDescendantAssets;
	
	private Asset root;
	
	private Long originalAssetID;
	
	/**
	 * Only set if this asset is a copy of another asset.
	 */
	private Integer originalRevisionNumber;
	
	private transient boolean originalRevisionChanged = false;
	
	private FieldTree fieldTree;
	
	private int latestRevisionNumber = 1;
	
	private boolean isRevisionNumberUpdated = false;
	
	private transient boolean specKeyValuesHasChanged = true;
	
	private Set<ISpecHandler> specHandlersForValidation;
	
	private Map<String, FieldRevision> fieldRevisionsMap;
	
	private Map<String, Field> fieldsMap;
	
	private Map<String, Field> fieldsMapByPathValue;
	
	//the Asset(s) that this asset is associated with
	private List<Relation> relations;
	
	private AssetState state;
	
	private String externalRevision;
	
	public static String EXTERNAL_INTERNAL_REVISION_DELIMITER = ".";
	
	public static String REVISION_FORMAT = "ExternalRevision" + EXTERNAL_INTERNAL_REVISION_DELIMITER + "InternalRevision";
	
	public Asset() 
	{
		fields = new ArrayList<Field>();
		relations = new ArrayList<Relation>();
		state = AssetState.ACTIVE;
		root = null;
	}
	
	/**
	 * Returns asset type for this asset. Each subclass should override this method with the relevant asset type.
	 */
	public abstract String getType();
	
	/**
	 * Returns unique Id of this asset in system. 
	 */
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public Long getOriginalAssetID() {
		return originalAssetID;
	}

	public void setOriginalAssetID(Long originalAssetID) {
		this.originalAssetID = originalAssetID;
	}

	public Integer getOriginalRevisionNumber() {
		return originalRevisionNumber;
	}

	public void setOriginalRevisionNumber(Integer originalRevisionNumber) {
		// The changed flag is only ever raised here, never cleared, so it stays set until
		// setOriginalRevisionChanged(false) is called.
		if(!isMatchingOriginalRevision(originalRevisionNumber)) setOriginalRevisionChanged(true);
		this.originalRevisionNumber = originalRevisionNumber;
	}
	
	public boolean isOriginalRevisionChanged(){
		return originalRevisionChanged;
	}

	public void setOriginalRevisionChanged(boolean originalRevisionChanged){
		this.originalRevisionChanged = originalRevisionChanged;

	}

	private boolean isMatchingOriginalRevision(Integer value){
		// The == covers both values being null and the same cached Integer; equals handles the
		// rest, so a null and a non-null value never match.
		return originalRevisionNumber == value || (originalRevisionNumber != null && originalRevisionNumber.equals(value));
	}

	public boolean isCopy() {
		return originalAssetID != null;
	}
	
	/**
	 * Returns all fields attached to this asset. Each field corresponds to name attribute and asset specification under ttv_spec namespace.
	 * Attributes need to be stored as fields.
	 */
	public List<Field> getFields() {
		return fields;
	}
	
	/**
	 * Replaces the fields of this asset with the given fields.
	 */
	public void setFields(List<Field> fields) {
		// The list is cleared in place and refilled via addField, so each field gets its parent
		// and root set and the same list object is kept.
		this.fields.clear();
		
		for (Field f : fields) {
			addField(f);
		}
		
	}

	/**
	 * Attaches a new asset field to this asset.
	 */
	public void addField(Field field) 
	{
		XPathTranslator x = new XPathTranslator();
		// TTV-style xpaths are rewritten on the field itself before it is stored, so stored fields
		// are matched by their ECMF xpath.
		if(x.getType(field.getTtvXPath()) == XPathTranslator.XPathType.TTV_XPATH) {
			x.translateTTVtoECMF(field);
		}
		
		Asset root = getRoot();
		
		// An asset with no root is the root of its own tree, so its fields point at it.
		if (root == null) {
			root = this;
		}

		field.setParentAsset(this);
		field.setRoot(root);

		fields.add(field);
	}
	
	/**
	 * Updates the latest revision number of this asset from the given next revision.
	 */
	public void addFieldRevision(FieldRevision fieldRevision, NextRevision nextRevision) 
	{
		setLatestRevisionNumber(nextRevision.getRevisionNumber());
	}
	
	/**
	 * Adds an Asset to be associated with this Asset as a child relationship.
	 * @param child
	 */
	public void addChild(Asset child)
	{
		logger.debug("added a new child to asset(" + getId() + ")");
		addRelation(new ParentChildRelation(this, child));
	}
	
	/**
	 * Adds a child and sets the revisions of fields for the new asset. 
	 * 
	 * @param child
	 * @param nextRevision
	 */
	public void addChild(Asset child, NextRevision nextRevision, boolean isChildNew)
	{
		addRelation(new ParentChildRelation(this, child, nextRevision));
		setLatestRevisionNumber(nextRevision.getRevisionNumber());

		if(isChildNew) {
			AssetUtil.copyFieldsToFieldRevisions(child, nextRevision);
		}
	}
	
	/**
	 * Adds an Asset to be associated with this Asset.
	 * @param relation
	 */
	public void addRelation(Relation relation)
	{
		// Relations are kept only on their owner; a relation owned by another asset is refused so
		// the root propagation below stays consistent.
		if(relation.getOwnerAsset() != this) throw new IllegalArgumentException("Cannot add a relation to an asset where the asset is not the owner.");
		relations.add(relation);
		
		Asset child = relation.getTargetAsset();
	
		//root is only set if the relation is a parent/child relation
		if(relation instanceof ParentChildRelation) {
			// A child takes this asset's root, or this asset itself when it has none, so every
			// node in one tree shares the same top-level root.
			if(root == null) {
				//The asset is a root (i.e. it does not already have a root) and this relation is attaching it to another asset
				child.root = this;
			} else {
				//The asset does have a root and we are attaching it to another asset.
				child.root = root;
			}
			//Whether its root changed or not, the fields of this node need to change.
			//A new group is added, it could have children with fields.
			//reRootFields always ensure that all the children for the group will be re-roooted as well.
			child.reRootFields();
		}
	}
	
	/**
	 * Sets the root recursively on all children. Iterates over all relation targets.
	 */
	private void reRootFields()
	{
		for(Field field : fields) {
			field.setRoot(root);
		}
		
		for(Relation relation : relations) {
			// Only relations this asset owns are followed, so the walk goes down the tree and
			// never back up to a parent.
			if(relation instanceof ParentChildRelation && relation.getOwnerAsset().equals(this)) {
				Asset asset = relation.getTargetAsset();
				asset.root = root;
				
				asset.reRootFields();
			}
		}
	}
	
	/**
	 * Returns the state of Asset.
	 */
	public AssetState getState() {
		return state;
	}
	
	public boolean isActive() {
		return state == AssetState.ACTIVE;
	}

	/**
	 * Sets the state of Asset.
	 */
	public void setState(AssetState state) {
		this.state = state;
	}
	
	public void setState(boolean state) {
		if(state) {
			setState(AssetState.ACTIVE);
		}else {
			setState(AssetState.INACTIVE);
		}
	}
	
    /**
     * Returns a list of fields for all the decendent asset in this asset.
     *
     * @return
     */
    public List<Field> getAllDescendantAssetFields()
    {
        return this.allDescendantAssetFields;
    }

    /**
     * Sets all the field within all the decendent assets tied to this asset.
     *
     * @param allFields
     */
    public void setAllDescendantAssetFields(final List<Field> allFields) {
        this.allDescendantAssetFields = allFields;
    }

    /**
     * Returns a list of all the decendent assets of this asset.
     *
     * @return
     */
    public List<Asset> getAllDescendantAssets()
    {
        return this.allDescendantAssets;
    }

    public void setAllDescendantAssets(List<Asset> allDescendantAssets) {
        this.allDescendantAssets = allDescendantAssets;
    }
    

	/**
	 * Returns all the relations this asset has with other assets.
	 * @return
	 */
	public List<Relation> getRelations()
	{
		return relations;
	}

	public void setRelations(List<Relation> relations)
	{
		this.relations = relations;
	}
	
	/**
	 * Returns the root asset of this object. This will be the requested asset for look-up.
	 * @return
	 */
	public Asset getRoot() {
		return root;
	}
	
	/**
	 * Returns a TTVIdentifier object for this asset's id.
	 */
	public TTVId getTTVId() {
		return IdentifierFactory.getTTVIdentifier(this.id);
	}
	
	/**
	 * Sets asset id based on provided TTVIdentifier object.
	 * @param id
	 */
	public void setTTVId(TTVId id) {
		this.id = id.getId();
	}
	
	public Asset getAssetsParent(Asset a) {	
		for(Relation r : this.relations) {
			
			Asset targetAsset = r.getTargetAsset();
			
			// Matching is by id, not identity, so any asset sharing the id counts; the search goes
			// depth-first and returns the direct owner.
			if(targetAsset.getId() == a.getId()) {
				return this;
			}
			
			Asset asset = targetAsset.getAssetsParent(a);
			
			if(asset != null) {
				return asset;
			}
			
		}
	
		return null;
	}
	
	/**
	 * Removes the assetToRemove from the asset tree of this asset. The root asset itself cannot be removed.
	 * @param assetToRemove
	 */
	public void removeAsset(final Asset assetToRemove) {
		if(assetToRemove.equals(this)) throw new IllegalArgumentException("Cannot remove the root asset from the asset tree.");
		removeAsset(this, assetToRemove);
	}

	/**
	 * Recursive method that walks the asset tree from a given parent asset. If it finds the asset to remove, it will remove it 
	 * and all its children.
	 * @param parent
	 * @param assetToRemove
	 */
	private void removeAsset(final Asset parent, final Asset assetToRemove) {
		final Iterator<Relation> relationIterator = parent.relations.iterator();
		while(relationIterator.hasNext()) {
			final Relation relation = relationIterator.next();
			final Asset targetAsset = relation.getTargetAsset();
			// A removed target's subtree is not searched further; the whole subtree leaves the
			// tree with it.
			if(assetToRemove.equals(targetAsset)) {
				relationIterator.remove();
				//no need to check the child relations of this asset once we remove it.
				continue;
			}
			removeAsset(targetAsset, assetToRemove);
		}
	}
	
	/**
	 * Look through the list of fields for the first one matching the specified xpath.
     *
	 * @param xpath
	 * @return
	 */
	public Field getFirstField(String xpath)
	{
		//if xpath points to a group with children compilation of name/value pair won't return a field in that branch. If that is desired, 
		//pattern would be used to match elements that begin with then xpath.
		
		String ecmfXpath = checkAndGetEcmfXpath(xpath);
		
		for(Field f : fields) {
			if(f.getTtvXPath().equals(ecmfXpath)) {
				return f;
			}
		}
		
		return null;
	}
	
	/**
	 * Updates the Field value with the given xpath. Creates the field if it does not exist.
	 * @return
	 */
	public Field updateFieldValue(String xpath, String value) 
	{
		Field field = getOrCreateField(xpath);
		field.setValue(value);
		return field;
	}
	
	/**
	 * Update field value for fields who's type is unknown.
     *
	 * @param xpath
	 * @param value
	 */
	public Field updateTypedFieldValue(String xpath, Object value) 
	{
		Field field = getOrCreateField(xpath);
		field.setTypedValue(value);
		return field;
	}
	
	/**
	 * Gets the first field for the given xpath. Creates the field if it does not exist.
	 * @param xpath
	 * @return
	 */
	private Field getOrCreateField(String xpath)
	{
		Field field = getFirstField(xpath);
		if(field == null)
		{
			field = new Field();
			String ecmfXpath = checkAndGetEcmfXpath(xpath);
			field.setTtvXPath(ecmfXpath);
			
			updateFieldIndices(field);
			addField(field);
		}
		return field;
	}
	
	/**
	 * Calculates the index of each field from the tag and sets it up.
     *
	 * @param field
	 */
	protected void updateFieldIndices(Field field)
    {
        //TODO Check for other valid xpath formats. Basic xpath is matched to ttv xpath at this point.
        
        String[] a =  field.getTtvXPath().split(_XPATH_SPLIT);
        
        // split drops trailing empty strings, so a path made only of "/" characters yields an
        // empty array and is rejected here.
        if (a.length == 0) {
            throw new IllegalArgumentException("Field (" + field + ") has invalid name");
        }
        
        ArrayList<Integer> indices = new ArrayList<Integer>();
        for (String s : a) {
            // An empty part (from a leading "/") and attribute parts get no index; every element
            // part starts at index 1. Example: "/A/B/@c" gives [1, 1].
            if (!s.equals(_TNS) && !s.startsWith(_ATTRIBUTE))
            {
                indices.add(new Integer(1));
            }
        }
        field.setIndices(indices);
	}
	
	/**
	 * Gets all fields for the given asset types (within the asset hierarchy, as defined in the list of asset types) and the desired field.
	 */
	public List<Field> getAllFieldsForXpath(List<String> assetTypes, String xpath){
	    
	    List<Field> list = new ArrayList<Field>();
	    List<Asset> assets = getAllAssetsWithLineage(assetTypes);
	    for(Asset child : assets) {
	        
	        list.addAll(child.getFields(xpath));
	    }
	    
	    return list;
	}
	
	/**
	 * Gets all fields matching the desired field for this asset and its immediate children of the given asset type.
	 */
	@Deprecated
	public List<Field> getAllFieldsForXpath(String assetType, String xpath){
		List<Field> list = new ArrayList<Field>();
		List<Asset> assets = getAllAssetsOfType(assetType);
		for(Asset child : assets) {

			list.addAll(child.getFields(xpath));
		}
		
		return list;
	}
	
	/**
	 * Returns this asset and its immediate children that match the given asset type.
	 */
	public List<Asset> getAllAssetsOfType(String assetType)
	{
		List<Asset> assets = getTargetAssets(assetType);
		Asset a = new AssetUtil().unWrap(this);
		if(a instanceof Group) { 
			Group group = (Group)a;
            String type = group.getType().toString();
            if(type.toLowerCase().equals(assetType.toLowerCase())) {
                assets.add(a);
            }
        } else if (a instanceof Item) {
            Item item = (Item)a;
            String type = item.getType().toString();
            if(type.toLowerCase().equals(assetType.toLowerCase())) {
                assets.add(a);
            }
        }
        
		return assets;
	}
	
	 /**
     * Gets the assets by an asset type chain, IE Show > Episode > Program
     * 
     * @param assetTypes
     * @return
     */
    public List<Asset> getAllAssetsWithLineage(final List<String> assetTypes)
    {
        if (assetTypes.isEmpty())
        {
            return new ArrayList<Asset>();
        }
        final List<Asset> results = new ArrayList<Asset>();
        getAllAssetsWithLineageRec(assetTypes, 0, this, results);
        return results;
    }
    
    /**
     * recursive call to match against the list of assetTypes and collect them. 
     * @param assetTypes
     * @param index
     * @param currAsset
     * @param results
     */
    private void getAllAssetsWithLineageRec(final List<String> assetTypes, final int index, final Asset currAsset,
            final List<Asset> results)
    {
        final String assetType = assetTypes.get(index);
        String type = currAsset.getType().toString();
        //if we are currently on the last index of assettypes and the current assetType matches and the current asset
        //is the same type we can add to the results
        if(type.equalsIgnoreCase(assetType) && ((assetTypes.size()-1) == index)) {
            results.add(currAsset);
        }
        //if the current asset is the same type and we are not on the last index, we have to go down the relation due to lineage.
        else if(type.equalsIgnoreCase(assetType)) {
            for(final Relation relation : currAsset.getRelations()) {
                final Asset ta = new AssetUtil().unWrap(relation.getTargetAsset());
                getAllAssetsWithLineageRec(assetTypes, index+1, ta, results);
            }
        }
    }


	/**
	 * Gets a FieldTree for the given asset type (within the asset hierarchy, as defined in the list of asset types) and the desired field.
	 */
	public List<FieldTree> getFieldTreeForXpath(List<String> assetTypes, String xpath){

		List<FieldTree> fieldTreeList = new ArrayList<FieldTree>();
		List<Asset> assets = getAllAssetsWithLineage(assetTypes);
		List<Field> fieldList = new ArrayList<Field>();

		for(Asset a : assets) {
			fieldList = a.getFields(xpath);

			if(fieldList != null && fieldList.size() > 0) {
				FieldTree tree = new FieldTree(xpath, 1);
				populateFieldTree(tree, fieldList);
				fieldTreeList.add(tree);
			}
		}

		return fieldTreeList;
	}
	
	/**
	 * Gets a FieldTree for each asset of the given asset type (this asset and its immediate children) and the desired field.
	 */
	@Deprecated
	public List<FieldTree> getFieldTreeForXpath(String assetType, String xpath){
		
		List<FieldTree> fieldTreeList = new ArrayList<FieldTree>();
		List<Asset> assets = getAllAssetsOfType(assetType);
		List<Field> fieldList = new ArrayList<Field>();

		for(Asset a : assets) {
			fieldList = a.getFields(xpath);
			
			if(fieldList != null && fieldList.size() > 0) {
				FieldTree tree = new FieldTree(xpath, 1);
				populateFieldTree(tree, fieldList);
				fieldTreeList.add(tree);
			}
		}
		
		return fieldTreeList;
	}
	
	/**
	 * Get an asset from this asset's relations with the specified id. Only one level.
     *
	 * @param id
	 * @return
	 */
	public Asset getAsset(long id)
	{
		//TODO need to create a dictionary structure to access relations in a better way.
		
		for(Relation relation : getRelations()) {
			Asset a = relation.getTargetAsset();
			if(a.getId() == id) {
				return a;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first related asset that meets the given search criteria, or null if none does.
	 * @param searchCriteria
	 * @return
	 */
	public Asset getAsset(SearchCriteria searchCriteria)
	{
		Asset returnAsset = null;

		for (Relation relation : getRelations()) {
			Asset targetAsset = relation.getTargetAsset();
			if(targetAsset.meetCriteria(searchCriteria)) {
				returnAsset = targetAsset;
				break;
			}
		}
		return returnAsset;
	}
	
	/**
	 * Returns true if this asset contains a field whose name and value match the given critera.
	 * @param searchCriteria
	 * @return
	 */
	protected boolean meetCriteria(SearchCriteria searchCriteria)
	{
		boolean result = true;
		for (Map.Entry<String, String> criteriaEntry : searchCriteria.entrySet()) {
			if(!getFieldsMapByPathValue().containsKey(criteriaEntry.getKey() + criteriaEntry.getValue())) {
				result = false;
				break;
			}
		}
		return result;
	}

	/**
	 * Accepts an asset type and returns a list of assets that match that specific type 
	 * 
	 * @param targetAssetType
	 * @return
	 */
	public List<Asset> getTargetAssets(String targetAssetType) {
		//TODO need to create a dictionary structure to access relations in a better way.
		
		ArrayList<Asset> targetAssetList = new ArrayList<Asset>();
		Asset ta = null;
		for(Relation relation : getRelations()) {
		    ta = new AssetUtil().unWrap(relation.getTargetAsset());

			if(ta instanceof Item) {
				Item item = (Item)ta;
				String type = item.getType().toString();
				if(type.toLowerCase().equals(targetAssetType.toLowerCase())) {
					targetAssetList.add(ta);
				}
			} else if (ta instanceof Group) {
				Group group = (Group)ta;
				String type = group.getType().toString();

				if(type.toLowerCase().equals(targetAssetType.toLowerCase())) {
					targetAssetList.add(ta);
				}
			}
		}
		return targetAssetList;
	}
	
	/**
	 * Returns the immediate children of this asset of the type specified
	 * <p>
	 * Each child is unwrapped before its type is checked.
	 * 
	 * @return
	 */
	public <T extends Asset> List<T> getChildrenOfType(Class<T> clazz)
	{
		Asset ta = null;
		List<T> list = new ArrayList<T>();
		for (Relation relation: getRelations()) {
		    ta = new AssetUtil().unWrap(relation.getTargetAsset());

			if (clazz.isAssignableFrom(ta.getClass())) {
			    list.add(clazz.cast(ta));
			}
		}
		return list;
	}

	/**
	 * Returns only the descendant items of this asset (items only - no groups)
	 * @param includeFiles
	 *			flag to add available files to list
	 * @return
	 */
	public List<Asset> getAllDescendantItems(boolean includeFiles) {
		List<Asset> list = new ArrayList<Asset>();
		walkAssetTree(this, list, includeFiles, true);
		return list;
	}

	/**
	 * Returns all assets, groups, items
	 * @param includeFiles
	 * 			flag to add available files to list
	 * @return
	 */
	public List<Asset> getAllAssets(boolean includeFiles) {
		List<Asset> list = new ArrayList<Asset>();
		walkAssetTree(this, list, includeFiles, false);
		return list;
	}
	
	/**
	 * Adds the asset and its descendants to the list; files only if includeFiles is set, groups only if includeOnlyItems is not set.
	 * @param asset
	 * @param list
	 */
	private void walkAssetTree(Asset asset, List<Asset> list, boolean includeFiles, boolean includeOnlyItems) {
		asset = new AssetUtil().unWrap(asset);
		if(asset instanceof Item) {
			   if(asset instanceof File) {
	                if(includeFiles) {
	                    list.add(asset);
	                }
			   }
	        else {
	            list.add(asset);
	        }
		} else if (!includeOnlyItems && asset!= null){
			 list.add(asset);
		}
		

		for(Relation r : asset.getRelations()) {
			walkAssetTree(r.getTargetAsset(), list, includeFiles, includeOnlyItems);
		}
	}
	
	/**
	 * Return a list of the files directly related to this asset
	 * @return
	 */
	public List<File> getDirectDescendantFiles() {
		List<File> list = new ArrayList<File>();
		getAllFilesRecursively(this, list, true);
		return list;
	}
	
	/**
	 * Return a list of all files within the asset and it's lineage
	 * @return
	 */
	public List<File> getAllDescendantFiles()
	{
		List<File> list = new ArrayList<File>();
		getAllFilesRecursively(this, list, false);
		return list;
	}
	
	private void getAllFilesRecursively(Asset asset, List<File> list, final boolean onlyFilesInThisAsset) {
		asset = new AssetUtil().unWrap(asset);
		
		if(asset instanceof File) {
			list.add((File)asset);
		}

		if (asset.getRelations() != null) {
			for(Relation r : asset.getRelations()) {
				final Asset targetAsset = r.getTargetAsset();
				// In direct mode only File targets are followed, so files under groups or items
				// are not included.
				if(onlyFilesInThisAsset && !(new AssetUtil().unWrap(targetAsset) instanceof File)) continue;
				getAllFilesRecursively(targetAsset, list, onlyFilesInThisAsset);
			}
		}
	}
	
	@Override
	public String toString() {
		
		String EOL = System.getProperty("line.separator");
		
		StringBuilder builder = new StringBuilder();
		builder.append("[").append(id).append(" v").append(getVersion());
		builder.append(" (" + getAssetType() + ")]");
		
		
		if(this.isCopy()) {
			builder.append(" copied from [").append(originalAssetID);
			builder.append(" v" + originalRevisionNumber +"]");
		}
		
		if(relations != null) {
			builder.append(", ").append(relations.size()).append(" relation(s)");
		}
		
		builder.append(EOL);
		
		builder.append("lineage: " + getPath() );
		builder.append(EOL);
		
		for(Field field : fields) {
			builder.append("\t").append(field).append(EOL);
		}
		
		return builder.toString();
	}
	
	/**
	 * Accepts a IAssetVisitor to unwrap the call stack to change behavior based on a type
	 * @param visitor
	 */
	public void accept(IAssetVisitor visitor) {
		visitor.unWrap(this);
	}

	/**
	 * Returns true if the given class is a sub-class of this class
	 * @param clazz
	 * @return
	 */
	public boolean isInstance(Class<?> clazz) {
		return getClass().isAssignableFrom(clazz);
	}
	

	public FieldTree getFieldTree() {
		
		fieldTree = new FieldTree();
		populateFieldTree(fieldTree, fields);
		
		return fieldTree;
	}
	
	/**
	 * Sets Asset fields based on provided FieldTree.
	 *  
	 * @param fieldTree
	 */
	public void setFieldTree(FieldTree fieldTree) {
		
		this.fieldTree = fieldTree;
		List<Field> fields = buildFieldListFromTree(fieldTree);
		setFields(fields);
	}
	
	private void populateFieldTree(FieldTree fieldTree, List<Field> fields)
	{
		for(Field f : fields) {
			String xpath = f.getTtvXPath();
	
			String[] xpathParts = xpath.split(_XPATH_SPLIT);
			FieldTreeNode node = null;
			FieldTreeNode parentNode = null;
			
			
			FieldTreeNode rootNode = fieldTree.getRootElement();
			
			parentNode = rootNode;
			for (int i = 0; i < xpathParts.length; i++) {
				
				String xpathPart = xpathParts[i];
				
				if(xpathPart.equals(_TNS) || xpathPart.equals(_TNS_FIELDS)) {
					continue;
				}
				
				// _TNS is empty, so this replace leaves the part unchanged.
				xpathPart = xpathPart.replace(_TNS, "");
				
				//TTV truncates custum fields to remove namespace
				boolean isAttribute = false;
				// Parts containing "CustomField" are never treated as attributes even when they
				// hold "@", so their name keeps the "@" and they take an element index.
				if(!xpathPart.contains(_CUSTOMFIELD) && xpathPart.contains(_ATTRIBUTE)) {
					isAttribute = true;
					xpathPart = xpathPart.replace(_ATTRIBUTE, "");
				}

				Integer curIndex = 0;
				if(isAttribute) {
					curIndex = 1;
				}
				else {
					// For an element part, the index comes from the field's indices at i-1: the
					// first non-empty part lines up with indices[0] because a leading "/" makes
					// xpathParts[0] empty and skipped. A part named "Fields" is skipped without
					// consuming an index slot of its own, so indices must still cover it.
					curIndex = f.getIndices().get(i-1);
				}


				node = parentNode.getNode(xpathPart, curIndex);
				if(node == null){
					node = new FieldTreeNode();
					node.setName(xpathPart);

					node.setCurrentIndex(curIndex);

					parentNode.addChild(node);
				}

				if(i == xpathParts.length - 1) {
					node.setField(f);
					node.setAttribute(isAttribute);
				}
				
				parentNode = node;
			}
		}
		sortTreeNodes(fieldTree.getRootElement(), new FieldTreeNodeComparator());
	}
	
	/**
	 * Sorts the tree nodes
	 * @param fieldTreeNode
	 * @param comparator
	 */
	private void sortTreeNodes(FieldTreeNode fieldTreeNode, Comparator<FieldTreeNode> comparator)
	{
		Collections.sort(fieldTreeNode.getChildren(), comparator);
		for (FieldTreeNode child : fieldTreeNode.getChildren()) {
			sortTreeNodes(child, comparator);
		}
	}
	
	private List<Field> buildFieldListFromTree(FieldTree fieldTree) {
		
		ConcurrentLinkedQueue<FieldTreeNode> queue = new ConcurrentLinkedQueue<FieldTreeNode>();
		fieldTree.breadthFirstTraversal(queue);
		
		List<Field> fields = fieldTree.depthFirstTraversal();
		
		return fields;
	}
	
	/**
	 * Returns the revision number
	 */
	public int getLatestRevisionNumber() {
		return latestRevisionNumber;
	}

	/**
	 * Sets the revision number
	 */
	public void setLatestRevisionNumber(int latestRevisionNumber) {
		// Any call marks the revision as updated, even when the number is unchanged.
		if (!isRevisionNumberUpdated) {
			setRevisionNumberUpdated(true);
		}
		this.latestRevisionNumber = latestRevisionNumber;
	}

	/**
	 * Returns true if the revision is updated
	 */
	public boolean isRevisionNumberUpdated() {
		return isRevisionNumberUpdated;
	}

	/**
	 * Sets if the revision is updated
	 */
	public void setRevisionNumberUpdated(boolean isRevisionNumberUpdated) {
		this.isRevisionNumberUpdated = isRevisionNumberUpdated;
	}
	
	/**
	 * Returns a List<FieldRevision> that has the Field Revisions for this asset
	 */
	public List<FieldRevision> getFieldRevisions() {
		return fieldRevisions;
	}

	/**
	 * Sets the List<FieldRevision> that has the Field Revisions for this asset
	 */
	public void setFieldRevisions(List<FieldRevision> fieldRevisions) {
		this.fieldRevisions = fieldRevisions;
	}
	
	public String getAssetType() {
		String assetType = "";
		// Anything that is not a Group is cast to Item, so another subclass causes a
		// ClassCastException.
		if (this instanceof Group) 
		{
			Group g = (Group) this;
			assetType = g.getType();
		} else {
			Item i = (Item) this;
			assetType = i.getType();
		}
		return assetType;
	}
	
	public String getExternalRevision()
	{
		return externalRevision;
	}
	
	/**
	 * Set the external revision
	 * 
	 * @param externalRevision - does not prevent it from being a string with a delimiter
	 */
	public void setExternalRevision(String externalRevision)
	{
		this.externalRevision = externalRevision;
	}
	
	public String getVersion()
    {
        return Asset.getVersion(this.getExternalRevision(), this.getLatestRevisionNumber());
	}
	
	/**
	 * Formats the version string. It can either be just an int or revision plus int
	 * 
	 * @param externalRevision - will be trimmed
	 * @param revisionNumber
	 * @return
	 */
	public static String getVersion(String externalRevision, int revisionNumber)
	{
		// A null or blank external revision yields just the number, e.g. (" 2 ", 5) gives "2.5"
		// and (null, 5) gives "5".
		String version = externalRevision != null ? externalRevision.trim() : "";
		if(version.length() != 0) {
			version += EXTERNAL_INTERNAL_REVISION_DELIMITER;
		}
		version +=  revisionNumber;
		return version;
	}
	
	/**
	 * Returns the external revision or null if one is not defined in the version string
	 * 
	 * @param version
	 * @return
	 */
	public static String getExternalRevision(String version)
	{
		String externalRevision;
		// The last delimiter splits the parts, so "1.2.7" gives external "1.2" and internal 7.
		int delimiterIndex = version.lastIndexOf(Asset.EXTERNAL_INTERNAL_REVISION_DELIMITER); 
		
		if (delimiterIndex != -1) {
			externalRevision = version.substring(0, delimiterIndex);
		} else {
			externalRevision = null;
		}
		return externalRevision;
	}
	
	/**
	 * Gets the internal revision number from the version.  If there is no delimiter in the string, this should just return what is there
	 * @param version
	 * @return
	 */
	public static int getInternalRevision(String version)
	{
		String revision;
		int delimiterIndex = version.lastIndexOf(Asset.EXTERNAL_INTERNAL_REVISION_DELIMITER); 
		if (delimiterIndex != -1) {
			revision = version.substring(delimiterIndex + 1);
		} else {
			revision = version;
		}
		// Throws NumberFormatException when the part after the last delimiter is not an integer.
		return Integer.parseInt(revision);
	}
	
	/**
	 * Gets the immediate children of this asset
	 * 
	 * @return
	 */
	public List<Asset> getImmediateChildren()
	{
		List<Asset> immediateChildren = new ArrayList<Asset>();
		for(Relation r : relations) {
			immediateChildren.add(r.getTargetAsset());
		}
		return immediateChildren;
	}

	/**
	 * Returns a map of IFields using the iField's ttvXpath + indices as key to quickly access an field.
	 * <p>
	 * Lazy initialization. If the List of fieldRevisions is populated after the first call, you will need to 
	 * set the fieldRevisionsMap to null.
	 * @return the fieldRevisionsMap
	 */
	public Map<String, FieldRevision> getFieldRevisionsMap() {
		if(fieldRevisionsMap == null) {
			fieldRevisionsMap = new HashMap<String, FieldRevision>();
			constructIFieldMap(getFieldRevisions(), fieldRevisionsMap);
		}
		return fieldRevisionsMap;
	}
	
	public void setFieldRevisionsMap(Map<String, FieldRevision> fieldRevisionsMap) {
		this.fieldRevisionsMap = fieldRevisionsMap;
	}
	
	public Map<String, Field> getFieldsMap() {
		initFieldsMap();
		return fieldsMap;
	}
	
	public Map<String, Field> getFieldsMapByPathValue() {
		initFieldsMap();
		return fieldsMapByPathValue;
	}
	
	private void initFieldsMap() {
		// The maps are built when either is missing, keeping a fields map that was set; later
		// changes to the fields do not show until the fields map is cleared.
		if (fieldsMap == null || fieldsMapByPathValue == null) {
			final Map<String, Field> byIndices = new HashMap<String, Field>();
			final Map<String, Field> byPathValue = new HashMap<String, Field>();
			constructFieldMap(getFields(), byIndices, byPathValue);
			if (fieldsMap == null) {
				fieldsMap = byIndices;
			}
			fieldsMapByPathValue = byPathValue;
		}
	}

	public void setFieldsMap(final Map<String, Field> fieldsMap) {
		this.fieldsMap = fieldsMap;
	}

	public void updateWithFileMetadata(File file) throws MetadataException 
	{
		FileFieldMappingReader ffmr = FileFieldMappingReader.getInstance();
		
		Map<String,String> map = ffmr.getAssetFileFieldMap(this.getAssetType().toLowerCase());
		if(map != null) {
			Iterator<String> iter = map.keySet().iterator();
			while (iter.hasNext()) {
				String fileFieldXpath = iter.next();
				String assetFieldXpath = map.get(fileFieldXpath);
				Field fileField = file.getFirstField(fileFieldXpath);
				if(fileField != null) {
					Field assetField = this.getFirstField(assetFieldXpath);
					if(assetField != null) {
						assetField.setValue(fileField.getValue());
					}
					else {
						Field field = new Field(assetFieldXpath, fileField.getValue());
						List<Integer> indices = new ArrayList<Integer>();
						// Keeps only "/" and "@" characters (the class also spares "(", "|" and
						// ")"), then drops each "/@" pair, so the count is one per element step.
						// Example: "/A/B/@c" gives "//" after removing "/@", so indices become [1,
						// 1].
						String slashes = assetFieldXpath.replaceAll("[^(/|@)]", "");
						slashes = slashes.replaceAll("/@", "");
						for (int i = 0; i < slashes.length(); i++) {
							indices.add(1);
						}						
						field.setIndices(indices);
						this.addField(field);
					}
				}
			}	
		}
	}
	/**
	 * Fills a map of IFields using the iField's ttvXpath + indices as key to quickly access an field.
	 * @param iFieldsMap
	 */
	protected <N extends IField> void constructIFieldMap(List<N> iFields, Map<String, N> iFieldsMap) 
	{
		if(iFields == null) return;
		for (N iField : iFields) {
			// Key is the xpath joined with the list's string form, e.g. "/A/B" + [1, 2] gives
			// "/A/B[1, 2]".
			iFieldsMap.put(iField.getTtvXPath() + iField.getIndices(), iField);
		}
	}
	
	/**
	 * Fills a map of IFields keyed by ttvXpath + indices and a map keyed by ttvXpath + value
	 * @param iFields
	 * @param iFieldsMap
	 * @param iFieldsMapByTTVXpath - Map<TTVXPath + value, Field>
	 */
	protected <N extends IField> void constructFieldMap(List<N> iFields, Map<String, N> iFieldsMap,
			Map<String, N> iFieldsMapByTTVXpath) {
		for (N iField : iFields) {
			iFieldsMap.put(iField.getTtvXPath() + iField.getIndices(), iField);
			// Keyed by xpath plus value, so two fields with the same xpath and value collapse to
			// the last one; meetCriteria relies on this key form.
			iFieldsMapByTTVXpath.put(iField.getTtvXPath() + iField.getValue(), iField);
		}
	}
	
	/**
	 * When called, on any of the lists that are marked lazy load, it will load the data. Use when you know you need all associated assets & fields. 
	 */
	public void loadCompleteTree()
	{
		if(getFields() != null) {
			// Calling size() forces each lazily loaded collection to load; the result is unused on
			// purpose.
			getFields().size();
		}
		
		if(getAllDescendantAssetFields() != null) {
			getAllDescendantAssetFields().size();
		}
		
		if(getAllDescendantAssets() != null) {
			getAllDescendantAssets().size();
		}
		
		if(getFieldRevisions() != null) {
			getFieldRevisions().size();
		}

		for(Relation r : getRelations()) {
			r.getTargetAsset().loadCompleteTree();
		}
	}

	/**
	 * Returns the display ID string of this Asset.
	 * 
	 * @return
	 * 		id
	 */
	public String getDisplayId()
	{
		return displayId;
	}
	
	/**
	 * Sets the display ID of this Asset.
	 * 
	 * @param displayId
	 * 		display ID
	 */
	public void setDisplayId(final String displayId)
	{
		this.displayId = displayId;
	}
	
	/**
	 * Returns the path (asset type lineage) of this Asset.
	 * 
	 * @return
	 * 		path
	 */
	public String getPath() {
		return this.path;
	}

	/**
	 * Sets the path (asset type lineage) of this Asset.
	 * 
	 * @param path
	 */
	public void setPath(final String path) {
		this.path = path;
	}
	
	public void setSpecKeyValuesHasChanged(final boolean specKeyValuesHasChanged) {
		this.specKeyValuesHasChanged = specKeyValuesHasChanged;
	}

	public boolean getSpecKeyValuesHasChanged() {
		return this.specKeyValuesHasChanged;
	}
	
	public void setSpecHandlersForValidation(Set<ISpecHandler> specHandlersForValidation) {
		this.specHandlersForValidation = specHandlersForValidation;
	}

	/**
	 * A copy of this asset tree with the same ids whose assets and fields are separate objects, so
	 * that changing the copy leaves this tree as it is. The spec handlers for validation are shared.
	 */
	public Asset fieldsClone() {
		Set<ISpecHandler> handlers = specHandlersForValidation;
		specHandlersForValidation = null;
		try {
			Asset clone = (Asset) org.apache.commons.lang.SerializationUtils.clone(this);
			clone.specHandlersForValidation = handlers;
			return clone;
		} finally {
			specHandlersForValidation = handlers;
		}
	}

	public Set<ISpecHandler> getSpecHandlersForValidation() {
		return this.specHandlersForValidation;
	}
	
    public static void setPaths(final Asset asset, final String parentPath) {
        // A null parent path marks the top; e.g. a child of "Show" gets "Show/Episode".
        final String path = (parentPath == null) ? asset.getAssetType() : parentPath + "/" + asset.getAssetType();
        asset.setPath(path);
        for (Relation r : asset.getRelations()) {
            setPaths(r.getTargetAsset(), path);
        }
    }
    
    private String checkAndGetEcmfXpath(String fldName) {
        
        String ecmfXPath = fldName;
        final XPathTranslator x = new XPathTranslator();
        
        if (x.getType(fldName) == XPathTranslator.XPathType.TTV_XPATH) {
            ecmfXPath = x.translateTTVtoECMF(fldName);
        } else {
            //Check if this is aliased XPath
            final Map<String, String> aliasMap = FieldAliasMappingReader.getInstance().getAliasMap();
            
            if (aliasMap != null) {
                final String xpath = aliasMap.get(fldName);
                if (xpath != null && !xpath.isEmpty()) {
                    ecmfXPath = xpath;
                }
            }
        }
        
        return ecmfXPath;
    }

    /**
     * Returns the value of the URL field, or null if the asset has none.
     */
    public String getContentURI()
    {
        Field field = getField(FieldName.URL.toString());
        return field != null ? field.getValue() : null;
    }

    /**
     * Returns the file name part of the content URI, or null if the asset has none.
     */
    public String getContentFileName()
    {
        final String contentURI = getContentURI();
        if (contentURI == null) {
            return null;
        }
        String filePath = contentURI;
        try {
            // A value that does not parse as a URI is used as it is for the path.
            filePath = new URI(contentURI).getPath();
        } catch (Exception ignore) {}
        String fileName = filePath;
        try {
            fileName = new java.io.File(filePath).getName();
        } catch (Exception ignore) {}
        return fileName;
    }
    
    /**
     * Retrieves all fields that start with the given xpath
     * 
     * @param xpath
     * @return
     */
    public List<Field> getFields(String xpath)
    {
        String ecmfXpath = checkAndGetEcmfXpath(xpath);
        List<Field> list = new ArrayList<Field>();
        
        for(Field f : getFields()) {
            
            // Prefix match, so "/A/B" also matches "/A/Bc" and every field under "/A/B/".
            if(f.getTtvXPath().startsWith(ecmfXpath)) {
                list.add(f);
            }
        }
        
        return list;
    }
    
    /**
     * Returns the exact field corresponding to the passed in xpath 
     * 
     * @param xpath
     * 
     * @return
     * 		{@link Field}
     * 		returns null if not found
     */
    public Field getField(String xpath) 
    {
        
        final String ecmfXPath = checkAndGetEcmfXpath(xpath);
        
        for (final Field field : fields) {
            if (field.getTtvXPath().equals(ecmfXPath)) {
                // Only the occurrence whose indices are all 1 (nulls ignored) is returned;
                // repeated elements at other indices are skipped.
                if(isFieldWithFirstIndices(field)) return field;
            }
        }
        return null;
    }
    
    private boolean isFieldWithFirstIndices(Field field){
        
        List<Integer> indices = field.getIndices();
        Integer expectedIndex = new Integer(1);
        
        for(Integer index : indices){
            
            if(index != null && !index.equals(expectedIndex)){                
                return false;                
            }
            
        }
        
        return true;
        
    }
    
    /**
     * Used to compare the base name first, then the current index.  This allows for a deterministic sort so collections can match in order.
     * <p>
     * For the name, we compare the entire string which uses the ASCII table
     * For the current index, we assume we are advancing in index order, so we compare the integers instead of the strings.
     *
     */
    private static final class FieldTreeNodeComparator implements Comparator<FieldTreeNode>
    {
		/**
		 * Orders by name first, then by current index.
		 */
		@Override
		public int compare(final FieldTreeNode o1, final FieldTreeNode o2)
		{
			int compare = o1.getName().compareTo(o2.getName());
			if(compare == 0) {
				// Equal names fall back to the index so sibling order is deterministic, e.g. A[1]
				// before A[2].
				compare = o1.getCurrentIndex().compareTo(o2.getCurrentIndex());
			}
			return compare;
		}
    }
}
