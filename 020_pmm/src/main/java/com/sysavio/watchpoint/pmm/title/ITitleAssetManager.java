package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;

import java.util.Collection;
import java.util.Set;

/**
 * Manages the relationship between the Files and Assets contained within a Title. Files are associated
 * with Assets using a lookup key.
 */
public interface ITitleAssetManager {
    /**
     * Find the lookup keys used for files on an asset.
     * @param asset The asset from which to find the keys.
     * @return A unique set of lookup keys used to find files associated to the asset.
     */
    Set<String> getFileLookupKeys(Asset asset);
    
    /**
     * Gets the lookup key of a File.
     * 
     * @param file A File object from which to get the key.
     * @return The lookup key of the File.
     */
    String getFileLookupKey(File file);
    
    /**
     * Find the File associated with the asset that matches the provided lookup key.
     * @param asset The asset which will be searched for a file that matches the provided key.
     * @param lookupKey The key of the file to be searched for.
     * @return The matching file, or null if a matching file could not be found.
     */
    File getFileWithLookupKey(Asset asset, String lookupKey);
    
    /**
     * Find all of the files associated with the asset that have no lookup key.
     * @param asset The asset from which to find the files without keys.
     * @return The collection of files without lookup keys.
     */
    Collection<File> getFilesWithoutLookupKey(Asset asset);
    
    /**
     * Filters the files of the asset using the given lookup keys.
     * 
     * @param asset The asset whose files are filtered.
     * @param lookupKeys The lookup keys to filter with.
     */
    void filterFiles(Asset asset, Set<String> lookupKeys);

    /**
     * Filters the files of the asset using the given lookup key.
     * @param asset The asset whose files are filtered.
     * @param lookupKey The lookup key to filter with.
     */
    void filterFiles(Asset asset, String lookupKey);
    
    /**
     * Updates the metadata with the given metadata content.
     * 
     * @param metadata The metadata which should be updated.
     * @param metadataContentString The contents of the metadata.
     * @throws MetadataException If the metadata could not be updated.
     */
    void updateWithFileMetadata(Asset metadata, String metadataContentString) throws MetadataException;
    
    /**
     * Sets the lookup key of a file.
     * 
     * @param file The file which should have its lookup key explicitly set.
     * @param key The lookup key.
     */
    void setLookupKey(File file, String key);

    /**
     * The stored asset with the given id.
     */
    Asset getAsset(Long id);

    /**
     * A new, empty file entry for an original (ingested) file.
     */
    File createOriginalFile();

    /**
     * A new, empty file entry for a file made from an original.
     */
    File createDerivedFile();
}
