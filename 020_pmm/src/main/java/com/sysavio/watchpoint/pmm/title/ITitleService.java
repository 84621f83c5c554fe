package com.sysavio.watchpoint.pmm.title;

import com.sysavio.metadatamanager.exception.InvalidRevisionException;
import com.sysavio.metadatamanager.exception.MetadataException;
import com.sysavio.metadatamanager.exception.SearchException;
import com.sysavio.metadatamanager.exception.TranslationException;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.PMMException;
import com.sysavio.watchpoint.pmm.core.TitleValidationException;
import com.sysavio.watchpoint.pmm.core.TitleValidationMessage;
import com.sysavio.watchpoint.pmm.entities.SaveResult;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

/**
 * The ITitleService provides convenience methods for retrieving, saving and rolling back Title objects.
 *
 */
public interface ITitleService extends Service {

    /**
     * Gets all of the attributes for the specified {@link Title}.
     * 
     * @param titleId Title ID
     * @return all of the attributes for the specified {@link Title}.
     */
    @Deprecated
    Title getTitle(Long titleId);
    
    /**
     * Gets all of the attributes for the specified {@link Title}, intended to be used when the calling code
     * is likely to save the title afterwards.
     * 
     * @param titleId Title ID
     * @return all of the attributes for the specified {@link Title}.
     */
    @Deprecated
    Title getTitleForUpdate(Long titleId);
    
    /**
     * Gets all of the attributes for the specified {@link Title}.
     * 
     * @param assetId Asset ID
     * @return all of the attributes for the specified {@link Title}.
     */
    @Deprecated
    Title getTitleByAssetId(Long assetId);
    
    /**
     * Gets all of the attributes for the specified {@link Title}, intended to be used when the calling code
     * is likely to save the title afterwards.
     * 
     * @param assetId Asset ID
     * @return all of the attributes for the specified {@link Title}.
     */
    @Deprecated
    Title getTitleForUpdateByAssetId(Long assetId);
    
    /**
     * Gets the {@link Title}s matching the given xml document.
     * 
     * @param xmlNode an xml Document
     * @return the matching {@link Title}s.
     */
    Collection<Title> getTitle(Document xmlNode);

    /**
     * Gets the metadata of the specified {@link Title} version.
     * 
     * @param titleId Title ID
     * @param version Title Version
     * @return the metadata document.
     */
    @Deprecated
    Document getMetadata(Long titleId, String version) throws MetadataException, SearchException, TranslationException, TitleWithPartialSpecKeysException;
    
    /**
     * Searches for Assets with the given file.
     * 
     * @param query the query
     * @param fileMetadataFolder the folder of the file
     * @param fileMetadataFileName the name of the file
     * @return Collection of Assets which match the criteria.
     */
    Collection<Asset> findAssetsWithFileName(String query, String fileMetadataFolder, String fileMetadataFileName);
    
    /**
     * Searches for Assets with the given file name.
     * 
     * @param filename the name of the file
     * @param metadataAsset the asset to search in
     * @return List of Assets which match the criteria.
     */
    List<Asset> findAssetsWithFileName(String filename, Asset metadataAsset);

    /**
     * Checks the Title for correctness.
     * 
     * @param title The Title to validate.
     * @param strict True for strict validation.
     * @return The list of encountered validation messages.
     * @throws TitleValidationException If the title is not valid.
     */
    @Deprecated
    List<TitleValidationMessage> validate(Title title, boolean strict) throws TitleValidationException;

    /**
     * Sets the lookup key of a {@link File}.
     * 
     * @param file The file to set the key on
     * @param key The lookup key
     */
    @Deprecated
    void setLookupKey(File file, String key);
    
    /**
     * Saves a Title.
     * @param title The title to save
     */
    void save(Title title);
    
    /**
     * Creates a new Title.
     * 
     * @param title the title to create
     * @param userName the user name making the request.
     * @return The save result.
     * @throws TitleValidationException If the Title is not valid
     */
    @Deprecated
    SaveResult create(Title title, String userName, String comment, String source) throws TitleValidationException;

    /**
     * Updates an existing Title.
     * 
     * @param title the title to update
     * @param userName the user name making the request.
     * @return The save result.
     * @throws TitleValidationException If the Title is not valid
     */
    @Deprecated
    SaveResult update(Title title, String userName, String comment, String source) throws TitleValidationException;
    
    /**
     * Unlike the deprecated update, this takes an ordered list of TitleActions and a flag for
     * replacing outbound terms. Like update, it throws TitleValidationException when the Title is
     * not valid.
     */
    SaveResult updateAndNotify(Title title, List<TitleActions> prioritizedActions, boolean replaceOutboundTerms, String userName, String comment, String source) throws TitleValidationException;

    /**
     * The parameter is a Title despite its name.
     */
    void saveAsDraft(Title asset);
    
    /**
     * Reverts a Title to a Version.
     * @param titleId The Title to revert.
     * @param version The version to revert to.
     * @return The Title set to values of the previous version.
     * @throws TitleValidationException
     * @throws MetadataException
     * @throws SearchException
     * @throws TranslationException
     */
    @Deprecated
    Title rollback(Long titleId, String version, String userName, String comment, String source) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;
    
    /**
     * Reverts a Title to a Version and saves it as draft.
     */
    @Deprecated
    Title rollbackAndSaveAsDraft(Long titleId, String version, String userName, String comment, String source) throws MetadataException, SearchException, TranslationException, InvalidRevisionException, TitleValidationException;

    /**
     * Unlike the Long-based getters, these take a primitive ID, so null cannot be passed. Both
     * return the resulting Title and report failure as PMMException.
     */
    Title approve(long titleID) throws PMMException;
    Title disapprove(long titleID) throws PMMException;

    /**
     * The three deprecated methods below deal with titles from an external source.
     */
    @Deprecated
    Title getExternalTitle(String titleId, String qmsId, Map<String, String> info);

    @Deprecated
    Title importTitle(Title title);

    @Deprecated
    Title syncTitle(Title title);

    /**
     * Get all of the complete titles by their asset IDs
     * @param assetIds
     */
    Collection<Title> getCompleteTitles(List<Long> assetIds);
    
    /**
     * Merges one asset into another.
     * 
     * @param source
     * @param target
     */
    void batchMerge(Asset source, Asset target);
}
