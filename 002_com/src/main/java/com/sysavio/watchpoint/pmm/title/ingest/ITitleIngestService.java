package com.sysavio.watchpoint.pmm.title.ingest;

import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.ISavedTitle;
import com.sysavio.watchpoint.pmm.entities.ITitleActionSource;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.workflow.core.service.Service;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * External interface for PMM services supporting ingest of titles from a watch folder and/or using the PMM UI
 */
public interface ITitleIngestService extends Service {
    /**
     * Ingest all metadata and content under a path. The path can point to a single file or a folder
     * @param contentPath Path to be recursively searched for metadata and content
     * @param contentClassId ID of the metadata template to use. Optional - can be null, in which case the metadata file path is assumed to contain sufficient hints to determine the template
     * @param partnerId ID of the partner for this asset Optional - can be null, in which case the metadata file path is assumed to contain sufficient hints to determine the partnerId
     * @param titleActionSource An instance of the titleActionSource class that provides information about the origin of the ingest action
     * @return Structure containing a list of all ingested and saved titles, an array of errored metadata and content files/folders, and a list of content that could not be associated with any title
     * @throws TitleIngestException Error encountered during ingest
     */
    TitleIngestResult createTitleForPackage(String contentPath, String contentClassId, String partnerId, String sourceId, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Ingest a package of metadata and content. Every title needs some variant of package
     * @param packagePath Path to the package containing metadata.xml and the essential files for a title
     * @param partnerId ID of the partner for this asset, is used as part of validation
     * @param contentClassId ID of the metadata template to use, is used as part of validation
     * @param titleActionSource An instance of the titleActionSource class implementation that provides information about the origin of the ingest action
     * @return Structure containing a list of all ingested and saved titles, an array of errored metadata and content files/folders, and a list of content that could not be associated with any title
     * @throws TitleIngestException Error encountered during ingest
     */
    TitleIngestResult createTitleForMetadata(String packagePath, String contentClassId, String partnerId, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Parsed-document form of createTitleForMetadata. It returns the single saved title rather
     * than a TitleIngestResult, so it carries no lists of errored or unmapped files.
     */
    ISavedTitle createTitleForMetadata(Document metadataDoc, String contentClassId, String partnerId, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Parsed-document counterpart of updateTitleForMetadata(String, Long, ITitleActionSource). It
     * takes no partner or content class id and returns the saved title rather than a
     * TitleIngestResult.
     */
    ISavedTitle updateTitleForMetadata(Document metadataDoc, Long titleId, ITitleActionSource actionSource) throws TitleIngestException;

    /**
     * Update an existing title in the PMM by processing the metadata and content included in a package.
     * @param packagePath Path to the package containing metadata and media
     * @param partnerId ID of the partner for this asset, is used as part of validation
     * @param titleId the titleId of the title that needs to be updated
     * @param titleActionSource An instance of the titleActionSource class implementation that provides information about the origin of the update action
     * @return the TitleIngestResult of the update title.
     */
    TitleIngestResult updateTitleForPackage(String packagePath, String partnerId, Long titleId, ITitleActionSource titleActionSource) throws TitleIngestException;
    
    /**
     * Update an existing title in the PMM using metadata.xml file
     * @param xmlPath
     * @param titleId
     * @param titleActionSource
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForMetadata(String xmlPath, Long titleId, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Ingest a specific piece of file content.
     * If titles(either assets or series) are available for the mapping of content to title, the first available title is updated with the content,
     * If more than one titles are available for the mapping of content to title, an exception is thrown; in case no title is available for the content,
     * the system creates a new title with one asset component and the discovered content as the only media component
     * @param contentPath File path of the content to be associated with an asset and/or a series title
     * @param titleId ID of the title to update with the content
     * @param titleActionSource An instance of the titleActionSource class that provides information about the origin of the ingest action
     * @return an erroredMediaComponent when err encountered during ingest, or else the TitleIngestResult successfully ingest the asset content
     * @throws TitleIngestException Error ingesting content for title
     */
    TitleIngestResult updateTitleForContent(String contentPath, Long titleId, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Same as the three-argument updateTitleForContent, plus assetId as the asset the content maps
     * to. The overload that also takes force uses it the same way.
     */
    TitleIngestResult updateTitleForContent(String contentPath, Long titleId, Long assetId, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Takes the Title entity itself in place of its id; the content path is named path here.
     */
    TitleIngestResult updateTitleForContent(String path, Title title, ITitleActionSource titleActionSource) throws TitleIngestException;

    /**
     * Create a new title using content that is mapped to the new title
     * @param contentPath File path of the content to be associated with an asset and/or a series title
     * @param titleId Matching TitleId found in the system by the files name or media component instance in the metadata xml, can be null if there's no metadata or file in the ingest.
     * @param assetId which is the asset ID mapping to the content.
     * @param titleActionSource An instance of the titleActionSource class that provides information about the origin of the ingest action
     * @throws TitleIngestException
     */
    TitleIngestResult updateTitleForContent(String contentPath, Long titleId, Long assetId, ITitleActionSource titleActionSource, boolean force) throws TitleIngestException;

    /**
     * Get a mapping of metadata file path to matching titles found in the system
     * @param path A metadata XML file or folder
     * @return Mapping of metadata file path to matching titles found in the system
     * @throws TitleIngestException Error getting mappings
     */
    ContentMapping getMappingForMetadata(String path) throws TitleIngestException;

    /**
     * Get a mapping of content to matching assets and series found in the system
     * @param contentPath Path to individual piece of file content
     * @param titleType TRE node id of the title
     * @return Mapping of individual content to matching metadata found in the system
     */
    ContentMapping getMappingForContent(String contentPath, String titleType);

    /**
     * Get the path to the metadata XML file which would be used to ingest folder of media at specified package path
     * @param packagePath Path to a folder of related content
     * @return Metadata XML file path if it exists -- otherwise, a default path is returned if no such file exists
     * @throws TitleIngestException
     */
    String getMetadataPathForPackage(String packagePath) throws TitleIngestException;

    /**
     * Generate a path in the specified package for storing unmapped file content
     * This content will be saved for later association with a title when an asset is ingested containing this content
     * @param packagePath Path to existing package
     * @param fileName Name of the file
     * @return Path and filename for an unmapped file, having the form [packagePath]/filemapping/[fileName]
     */
    String generateUnmappedContentPath(String packagePath, String fileName);

    /**
     * Get list of unmapped content associated with specified title
     * @param titleId
     * @throws TitleIngestException
     */
    Collection<TitleAssetMapping> getUnmappedContentForTitle(Long titleId) throws TitleIngestException;

    /**
     * Get unmapped content associated with specific titles TitleAsset
     * @param titleId
     * @param titleAssetId
     * @throws TitleIngestException
     */
    TitleAssetMapping getUnmappedContentForTitleAsset(Long titleId, Long titleAssetId) throws TitleIngestException;

    /**
     * Returns metadata-manager Asset objects for the title, not PMM entities. Like the other
     * lookups by title id, it is declared to throw TitleIngestException.
     */
    List<Asset> getContentAssets(Long titleId)throws TitleIngestException ;
}
