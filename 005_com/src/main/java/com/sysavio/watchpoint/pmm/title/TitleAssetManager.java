package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.FileType;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Simple utility class that provides several helper methods for working with the File and Asset structures.
 * 
 */
class TitleAssetManager implements ITitleAssetManager
{
    /**
     * Get a list of all file lookup keys for the direct descendant Files of this Asset.
     * 
     * The asset cannot be a File.  An exception will be thrown if it is a File.
     */
    @Override
    public Set<String> getFileLookupKeys(Asset asset)
    {
        // A null asset is not a File, so it passes this check and fails on the descendant lookup
        // below instead.
        if (isFile(asset))
        {
            throw new IllegalArgumentException("The asset cannot be a File.");
        }

        Set<String> lookupKeys = new HashSet<>();
        // Unchecked cast: the raw set from getDirectDescendantFiles is assumed to hold only File
        // instances.
        for (File file : (Set<File>) asset.getDirectDescendantFiles())
        {
            String lookupKey = getFileLookupKey(file);
            
            // Files with a null or empty lookup key are left out, so the result holds only usable
            // keys, with duplicates collapsed by the set.
            if (!isNullOrBlank(lookupKey))
            {
                lookupKeys.add(getFileLookupKey(file));
            }
        }

        return lookupKeys;
    }

    /**
     * Get the lookup key for this File.  The return value can be null.
     */
    @Override
    public String getFileLookupKey(File file)
    {
        // The same field path is written by setLookupKey; both must change together or keys
        // written there will not be found here.
        Field field = file.getFirstField("/Fields/CustomFields/CustomField[@name=LookupKey]/@value");
        return field != null ? field.getValue() : null;
    }

    /**
     * Get the direct descendant File of the asset that has this lookup key (LookupKey custom field) or null if an 
     * appropriate File could not be found.
     * 
     * The asset cannot be a File and must not be null.  Either of these conditions will result in an exception.
     */
    @Override
    public File getFileWithLookupKey(Asset asset, String fileLookupKey)
    {
        if (isFile(asset))
        {
            throw new IllegalArgumentException("The asset cannot be a File.");
        }
        if (isNullOrBlank(fileLookupKey))
        {
            throw new IllegalArgumentException("The fileLookupKey cannot be null or blank.");
        }

        // Returns the first match in set iteration order; if two direct Files share a key, which
        // one is returned is not fixed.
        for (File file : (Set<File>) asset.getDirectDescendantFiles())
        {
            if (fileLookupKey.equals(getFileLookupKey(file)))
            {
                return file;
            }
        }
        return null;
    }

    /**
     * getFilesWithoutLookupKey: get the Files that do not have a lookup key.
     */
    @Override
    public Collection<File> getFilesWithoutLookupKey(Asset asset)
    {
        if (isFile(asset))
        {
            throw new IllegalArgumentException("The asset cannot be a File.");
        }

        // An empty list, not null, is returned when every File has a key or the asset has no
        // Files.
        Collection<File> files = new ArrayList<>();
        for (File file : (Set<File>) asset.getDirectDescendantFiles())
        {
            String fileLookupKey = getFileLookupKey(file);
            if (isNullOrBlank(fileLookupKey))
            {
                files.add(file);
            }
        }
        
        return files;
    }

    /**
     * Remove all direct descendant File relationships whose LookupKey is not contained in the input set of Strings. 
     * 
     * For example, if the list of file lookup keys is received from an XML file then this method will remove all 
     * direct descendant File relationships not contained in the XML.
     * 
     * The asset is intended to be an Asset however it can be a File.  If it is a File then nothing will happen (since
     * the File should have no relations).
     * 
     * @param asset The asset to manipulate.
     * @param fileLookupKeys The set of file lookup keys.
     */
    @Override
    public void filterFiles(Asset asset, Set<String> fileLookupKeys)
    {
        if (isFile(asset))
        {
            return; // There are no relations.
        }

        // Removal goes through the iterator so the relation set can be changed while it is walked
        // without a concurrent modification error.
        Iterator<Relation> relationIterator = asset.getRelations().iterator();
        while (relationIterator.hasNext())
        {
            Relation relation = relationIterator.next();
            if (isFilteredRelation(relation, fileLookupKeys))
            {
                relationIterator.remove();
            }
        }
    }

    /**
     * Remove all direct descendant File relationships whose LookupKey does not match the supplied file (file lookup
     * key).  For example, if "FILE" is supplied then only the relation that maps to File "FILE" will be kept and all 
     * other relations will be removed.
     * 
     * The asset is intended to be an Asset however it can be a File.  If it is a File then nothing will happen (since
     * the File should have no relations).
     * 
     * Note: this method is for convenience (instead of the caller having to build a set to call the other filterFiles
     * method).
     * 
     * @param asset The asset to manipulate.
     * @param fileLookupKey The fileLookupKey.
     */
    @Override
    public void filterFiles(Asset asset, String fileLookupKey)
    {
        // A null or empty key becomes a set holding that value; isFilteredRelation maps null keys
        // to "", so only the empty string keeps files without a key.
        Set<String> fileLookupKeys = new HashSet<>();
        fileLookupKeys.add(fileLookupKey);
        filterFiles(asset, fileLookupKeys);
    }

    private boolean isFilteredRelation(Relation relation, Set<String> fileLookupKeys)
    {
        // Only File targets are candidates for removal; relations to non-File assets are always
        // kept, and their subtrees are not visited.
        Asset asset = relation.getTargetAsset();
        if (!isFile(asset))
        {
            return false; // An Asset to Asset relation cannot-be filtered 
        }

        // Manipulate the children first (depth first traversal).
        for (Iterator<Relation> rIter = asset.getRelations().iterator(); rIter.hasNext(); /* nothing */)
        {
            Relation r = rIter.next();
            if (isFilteredRelation(r, fileLookupKeys))
            {
                rIter.remove();
            }
        }

        File file = (File) asset;
        String value = getFileLookupKey(file);
        // A missing key is normalised to "" so a set containing "" keeps files that have no lookup
        // key.
        if (isNullOrBlank(value))
        {
            value = "";
        }


        if (fileLookupKeys.contains(value))
        {
            return false; // Keep any File whose lookup key is in the set.
        }

        // A File whose key is not wanted is removed only if nothing is left under it; a File that
        // still has surviving children stays so those children stay reachable.
        return asset.getRelations().size() == 0;
    }

    /**
     * Update the passed asset with the File metadata located in the direct descendant File that has the specified
     * LookpuKey.
     * 
     * This method searches the direct descendant relations of the Asset and uses the 
     * Asset.updateWithFileMetadata(File) method to update the asset metadata.
     * 
     * If an appropriate descendant File cannot be found then nothing will be done.
     * 
     * @param asset The Asset to manipulate.
     * @param fileLookupKey The lookup key of the direct descendant File to search for.
     * @throws MetadataException An error updating the metadata.
     */
    @Override
    public void updateWithFileMetadata(Asset asset, String fileLookupKey) throws MetadataException
    {
        // Unlike getFileWithLookupKey, a File asset or a blank key is silently ignored here
        // instead of throwing.
        if (isFile(asset) || isNullOrBlank(fileLookupKey))
        {
            return;
        }

        File file = getFileWithLookupKey(asset, fileLookupKey);
        if (file != null)
        {
            asset.updateWithFileMetadata(file);
        }
    }

    private boolean isFile(Asset asset)
    {
        return asset instanceof File;
    }

    private boolean isNullOrBlank(String value)
    {
        // Only null and zero length count as blank; a key of spaces is treated as a real key.
        return value == null || value.length() == 0;
    }

	/**
	 * Sets the lookup key in the given file.
	 * 
	 * @param file file that will contain the lookup key.
	 * @param value lookup key.
	 */
	@Override
	public void setLookupKey(File file, String value)
	{
		Field field = file.getFirstField("/Fields/CustomFields/CustomField[@name=LookupKey]/@value");
		if (field == null)
		{
			// Adds the field only when missing, so a File never gets a second LookupKey field from
			// this method.
			file.addField(new Field("/Fields/CustomFields/CustomField[@name=LookupKey]/@value", value));
		}
		else
		{
			field.setValue(value);
		}
	}

	/**
	 * Creates a derived file.
	 * 
	 * @return the derived file.
	 */
	@Override
	public File createDerivedFile()
	{
		File result = new File();
		result.setFileType(FileType.DERIVED);
		
		return result;
	}
	
	/**
	 * Creates an original file.
	 * 
	 * @return the original file.
	 */
	@Override
	public File createOriginalFile()
	{
		File result = new File();
		result.setFileType(FileType.ORIGINAL);
		
		// Original files always carry the fixed key "ORIGINAL", so they can be found with
		// getFileWithLookupKey(asset, "ORIGINAL").
		setLookupKey(result, "ORIGINAL");
		
		return result;
	}
	
    /**
     * Gets the asset from using the persistance service.
     * 
     * @return the asset with the specified id.
     * @param id id of the asset.
     */
    @Override
	public Asset getAsset(Long id)
	{
	    // The persistence service is looked up on every call rather than cached.
	    ITitlePersistenceService tps = ServiceRegistry.getDefault()
	            .lookup(ITitlePersistenceService.class);
		return tps.getAsset(id);
	}
}
