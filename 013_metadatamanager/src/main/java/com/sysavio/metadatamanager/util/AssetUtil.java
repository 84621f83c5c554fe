package com.sysavio.metadatamanager.util;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldRevision;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Group;
import com.sysavio.metadatamanager.model.IAssetVisitor;
import com.sysavio.metadatamanager.model.Item;
import com.sysavio.metadatamanager.model.NextRevision;
import com.sysavio.metadatamanager.model.Relation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.engine.spi.SharedSessionContractImplementor;

/**
 * 
 * Util class for Asset related functions
 * 
 *
 */
public class AssetUtil
{

	public Asset convertedAsset ;
    private static final Logger logger = Logger.getLogger(AssetUtil.class);
	/*
	 * Function: deleteEmptyFields This function delete all the fields with 
	 * value equal to empty string
	 * param asset Asset for which empty fields are to be deleted 
	 * return asset Asset with removed empty fields
	 */
	public static Asset deleteEmptyFields(Asset asset) 
	{
		// A null asset is returned unchanged; otherwise blank fields are removed here and then in
		// every related asset, depth first.
		if (asset != null) 
		{
			ArrayList<Field> blankFields = new ArrayList<Field>();
			for (Field f : asset.getFields()) 
			{
				if (f.getValue() != null) 
				{
					// Only fields whose value is exactly the empty string are dropped; null values
					// and whitespace are kept.
					if (f.getValue().equals("")) 
					{
						blankFields.add(f);
					}
				}
			}
			// Removal is collected first and done after the loop, since removing while iterating
			// the field list would throw a ConcurrentModificationException.
			asset.getFields().removeAll(blankFields);

			for (Relation r : asset.getRelations()) 
			{
				deleteEmptyFields(r.getTargetAsset());
			}
		}
		return asset;
	}
	
	/*
	 * Function: unWrap This function creates an Asset composite object from the object argument
	 * param a Object of asset
	 * return asset asset 
	 */

	public Asset unWrap(Asset a)
	{

		// If the asset is none of Group, Item or File the visitor stays null, and accept receives
		// null.
		IAssetVisitor visitor = null;
		
		if(a.isInstance(Group.class))
		{
			visitor = new IAssetVisitor() {
				public void unWrap(Asset a) 
				{
					// The visitor writes into the instance field, so the result is shared state:
					// concurrent calls on one AssetUtil can see each other's result.
					convertedAsset =  (Group) a;
				}
			};
		}
		else if(a.isInstance(Item.class))
		{
			
			visitor = new IAssetVisitor() {
				public void unWrap(Asset a) 
				{
					convertedAsset = (Item) a;
				}
			};
		}
		else if(a.isInstance(File.class))
		{
			
			visitor = new IAssetVisitor() {
				public void unWrap(Asset a) 
				{
					convertedAsset = (File) a;
				}
			};
		}
		
		a.accept(visitor);
		
		// Returns whatever the visitor stored, which is the value left by an earlier call if
		// accept did not invoke the visitor.
		return convertedAsset;
	}
	
	
	/*
	 * Function: copyFieldsToFieldRevisions
	 * param asset Asset
	 * param nextRevision NextRevision for copying fields from asset
	 * 
	 */
	public static void copyFieldsToFieldRevisions(Asset asset, NextRevision nextRevision)
	{
		// Get the current list of Fields and FieldRevisions from the asset.
		List<Field> fields = asset.getFields();
		// Revisions are seeded only once: an asset that already has any field revision is left
		// alone, but its relations are still visited.
		List<FieldRevision> fieldRevisions = asset.getFieldRevisions();
		
		// Only copy the fields if they exist and the field revisions are empty.
		if (!isCollectionEmpty(fields) && isCollectionEmpty(fieldRevisions))
		{
			// For every Field in the asset create a FieldRevision from that Field
			// and add it to the asset.
			fieldRevisions = new ArrayList<FieldRevision>();
			for (Field field : fields)
			{
				FieldRevision fieldRevision = new FieldRevision(field, nextRevision);
				// Each revision is added through the asset with the same NextRevision, so all
				// revisions created in one call share that revision.
				asset.addFieldRevision(fieldRevision, nextRevision);
			}
		}
		
		// Recursion follows relations without a visited set, so a cycle in the relation graph
		// would not terminate.
		for (Relation currentRelation : asset.getRelations())
		{
			copyFieldsToFieldRevisions(currentRelation.getTargetAsset(), nextRevision);
		}
	}

	/*
	 * Function: isCollectionEmpty
	 * param anyCollection Collection for which emptiness check has to be performed
	 * return true if collection is empty other wise false
	 * 
	 */
	public static boolean isCollectionEmpty(Collection<?> anyCollection) 
	{
		// Null and empty are treated alike.
		return anyCollection == null || anyCollection.size() == 0;
	}

	/*
	 * Function: evictAssetTree
	 * param asset Asset whose relations has to be evicted
	 * param session Hibernate Session
	 * 
	 */
	public static void evictAssetTree(Asset asset, Session session) 
	{
		// Children are evicted before their relation and the relation before the owning asset, so
		// the whole tree leaves the session bottom up.
		for (Relation targetRelation : asset.getRelations()) 
		{
			evictAssetTree(targetRelation.getTargetAsset(), session);
			evict(targetRelation, session);
		}
		evict(asset, session);
	}

	/** Evicts what the session holds: Hibernate 5 rejects an object it does not hold, which Hibernate 3 passed over. */
	private static void evict(Object object, Session session) {
		if (session.unwrap(SharedSessionContractImplementor.class).getPersistenceContext().getEntry(object) != null) {
			session.evict(object);
		}
	}

	/*
	 * Function: extractCustomFieldName
	 * param xPath xPath of the Asset
	 * return cfName Custom Field Names
	 * 
	 */
	public static String extractCustomFieldName(String xPath) 
	{
		String cfName = "";

		// Expects exactly one "=", as in "CustomField[@name=Genre]/@value", giving "Genre"; zero
		// or several "=" throw.
		String[] o = xPath.split("=");
		if(o.length == 2)
		{
			cfName = o[1];
			int ndx = cfName.indexOf("]");
			// If no "]" follows the "=", indexOf returns -1 and substring throws
			// StringIndexOutOfBoundsException.
			cfName = cfName.substring(0, ndx);
		}
		else
		{
			throw new RuntimeException("Fail to extract custom field name from " + xPath);
		}

		return cfName;
	}
		
	/*
	 * Function: removeInvalidCustomFields
	 * This function remove Invalid Custom Field from the Custom Field Map
	 * param asset Asset to be used for Custom Field
	 * param asset cfs Custom Field Map
	 * 
	 */
	public static void removeInvalidCustomFields(Asset asset, Map<String, List<String>> cfs) 
	{
		if (asset != null) 
		{
			// Valid names are keyed by the asset's path; a path with no entry means every custom
			// field on that asset is invalid.
			List<String> validCfNames = cfs.get(asset.getPath());
			if (validCfNames == null) 
			{
				validCfNames = new ArrayList<String>();
			}

			ArrayList<Field> invalidCustomFields = new ArrayList<Field>();
			for (Field f : asset.getFields()) 
			{
				String xPath = f.getTtvXPath();
				// Fields are assumed to have a non-null xpath; a null xpath throws here.
				if (xPath.contains("CustomField[@name=")) 
				{
					String cfName = extractCustomFieldName(xPath);
					// An empty name, as from "[@name=]", is never removed.
					if (!cfName.isEmpty() && !validCfNames.contains(cfName)) 
					{
						invalidCustomFields.add(f);
					}
				}

			}
			if (!invalidCustomFields.isEmpty()) 
			{
				logger.info(" Removing Custom fields(" + asset.getPath()
						+ "):" + invalidCustomFields.toString());
				// Invalid fields are removed only from this asset's field list; related assets are
				// handled by the recursion below.
				asset.getFields().removeAll(invalidCustomFields);
			}
			for (Relation r : asset.getRelations()) 
			{
				removeInvalidCustomFields(r.getTargetAsset(), cfs);
			}
		}
	}
	
}
