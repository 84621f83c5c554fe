package com.sysavio.watchpoint.pmm.title.ingest;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.metadatamanager.model.Relation;
import com.sysavio.metadatamanager.spec.IIdentifier;
import com.sysavio.metadatamanager.spec.ISpecHandler;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * A resolver which maps a file on disk (metadata or content file) to
 * corresponding Asset and File within a Title.
 */
public class FileToAssetMappingResolver {

    /**
     * Resolved once when the class loads, so ITitleManager must already be registered at first
     * use.
     */
    private static ITitleManager titleManager = ServiceRegistry.getDefault().lookup(ITitleManager.class);
    private static Logger logger = new TitleWoContextLogger(Logger.getLogger(TitleIngestService.class));

    private static final String CONTENT_PREFIX = "/content";
    private static final String IDENTIFIER_ID_XPATH = "/Fields/Identifier/Id";

    private FileToAssetMappingResolver() {
    }

    /**
     * Result is keyed by file path; a content entry with the same path as metadataPath replaces
     * the metadata entry.
     */
    public static Map<String, FileMapResult> mapFilesForPackage(String metadataPath,
                                                                String assetFolderPath,
                                                                Title title) throws TitleIngestException {

        //
        // Validate the parameters for correctness
        //
        TitleUtil.validIngestFolder(assetFolderPath);

        //
        // The title should *not* be null. It should be a draft title.
        //
        FileMapResult metadataMapping = mapFile(title, title.getAsset(), metadataPath, true);

        //
        // Find Content Assets in the directory and map them to Assets in the master title
        List<FileMapResult> contentMappings = getAssetsInFolder(title, assetFolderPath);

        // add Metadata to the result
        Map<String, FileMapResult> mappings = new HashMap<>();
        mappings.put(metadataPath, metadataMapping);

        // add Contents to the result
        for (FileMapResult fmr : contentMappings) {
            mappings.put(fmr.getPath(), fmr);
        }

        return mappings;
    }

    /**
     * Maps the file path for an Asset on the filesystem to the Title being ingested (in progress). A mapping is represented as
     * a File object within an asset.
     *
     * @param title    the title being ingested (process in progress)
     * @param asset    the asset whose content is represented by the file
     * @param filePath the path to the file being mapped
     * @return the status of the filepath lookup and siblings - including a mapping
     */
    public static FileMapResult mapFile(Title title, Asset asset, String filePath, boolean isMetadata) throws TitleIngestException {
        // Size comes from the content server at filePath and is stored only if non-null.
        return mapFile(title, asset, filePath, ContentServerUtil.fileSize(filePath), isMetadata);
    }

    public static FileMapResult mapFile(Title title, Asset asset, String filePath, String size, boolean isMetadata) {
        // TOD: multi-file support on an asset, check for existence of file with
        // the same name, if so, update, else, add
        File newFile = titleManager.createOriginalFile();
        newFile.addField(new Field(FieldName.FILE_URL.toString(), filePath));
        // A null size (as passed by onlyMapContent) leaves the file without a FILE_SIZE field.
        if (null != size)
            newFile.addField(new Field(FieldName.FILE_SIZE.toString(), size));
        // Each call adds a new File to the asset, so mapping the same path twice adds it twice.
        title.addFile(asset, newFile);

        return new FileMapResult(filePath, asset, newFile, isMetadata);
    }

    private static List<FileMapResult> getAssetsInFolder(Title title, String assetFolderPath) throws TitleIngestException {
        // get size, just in case
        Map<String, String> fileSizeMap = ContentServerUtil.fileListSize(assetFolderPath);

        List<FileMapResult> fileMapResults = new ArrayList<>();
        // Files ending in .xml are skipped; every other file yields a result, matched or not.
        for (Map.Entry<String, String> fileSizeEntry : fileSizeMap.entrySet())
            if (!isMetadataFile(fileSizeEntry.getKey()))
                fileMapResults.add(mapContentFile(title, fileSizeEntry.getKey(), fileSizeEntry.getValue(), assetFolderPath));

        return fileMapResults;
    }

    // map the content/asset file to an asset or structure within a title (if
    // possible)
    private static FileMapResult mapContentFile(Title title, String assetFile, String fileSize, String assetFolder)
            throws TitleIngestException {
        // get the file name, compare with the file name in the title,
        // match if found the asset
        Path assetFolderPath = Paths.get(assetFolder);
        Path assetFilePath = Paths.get(assetFile);
        // For example, folder "/in/pkg" and file "/in/pkg/video/a.ts" give "video/a.ts". Both
        // paths must be absolute or both relative, or relativize throws.
        String relativeFilepath = assetFolderPath.relativize(assetFilePath).toString();
        Asset matchingAsset = findAssetWithRelativeFilepath(title, relativeFilepath);

        // Unmatched files are still returned, with null asset and file, so the caller sees them.
        if (null == matchingAsset)
            return new FileMapResult(assetFile, null, null, false);

        return mapFile(title, matchingAsset, assetFile, fileSize, false);
    }

    private static Asset findAssetWithRelativeFilepath(Title title, String relativeFilepath) throws TitleIngestException {
        if (title == null || title.getAsset() == null)
            return null;

        Asset result = null;

        // for each asset, get asset file, compare, asset found if TRUE (includes exception case)
        for (Asset asset : title.getAllAssets(false)) {
            // does a relative pathname compare correctly...return if all OK...
            // could go down the ignore case hole...
            if (TitleUtil.compareFileNames(relativeFilepath, getFieldValueOfAssetFile(asset))) {
                // Two assets matching the same name is an error rather than first-wins.
                if (result != null)
                    throw new TitleIngestException("Title has more than one asset with content file name: " + relativeFilepath);
                result = asset;
            }
        }

        return result;
    }

    private static String getFieldValueOfAssetFile(Asset asset) {
        Field fileNameField = asset.getFirstField(FieldName.URL.toString());
        if (null == fileNameField || fileNameField.getValue() == null)
            return null;

        String value = fileNameField.getValue();
        if(value.startsWith("/") || value.startsWith("\\")) {
            // Strips every leading separator, e.g. "//media/a.ts" becomes "media/a.ts", so it
            // compares with a path relative to the ingest folder.
            value = value.replaceAll("^([/|\\\\]+)", "");
        }

        return value;
    }

    public static boolean isMetadataFile(String fileName) {
        // Case-insensitive, so "A.XML" also counts as metadata.
        return fileName.toLowerCase().endsWith(".xml");
    }

    public static Map<String, FileMapResult> mapContent(Title title,
                                                        Asset asset,
                                                        String assetPath) throws TitleIngestException {
        Map<String, FileMapResult> result = new HashMap<>();
        // The file may be moved first; the recorded FILE_URL is the moved path, but the result key
        // stays the original assetPath.
        FileMapResult mapping = moveAndMapFile(title, asset, assetPath, false);
        result.put(assetPath, mapping);

        return result;
    }

    /**
     * Only maps the content asset to the given path in the title
     */
    public static Map<String, FileMapResult> onlyMapContent(Title title,
                                                            Asset asset,
                                                            String assetPath) throws TitleIngestException {
        Map<String, FileMapResult> result = new HashMap<>();
        // No size lookup and no move: the path is recorded as given.
        FileMapResult mapping = mapFile(title, asset, assetPath, null, false);
        result.put(assetPath, mapping);

        return result;
    }

    private static FileMapResult moveAndMapFile(Title title,
                                                Asset asset,
                                                String filePath,
                                                boolean isMetadata) throws TitleIngestException {
        String mappedFilePath = filePath;
        // Only files the assets manager reports as unmapped are moved; others are mapped where
        // they are.
        if (getAssetsManager().isUnmappedFilePath(filePath)) {
            mappedFilePath = moveToMappedLocation(filePath);
        }
        return mapFile(title, asset, mappedFilePath, isMetadata);
    }

    private static AssetsManager getAssetsManager() {
        // Moves and lookups go through the manager bound to the calling thread.
        return AssetsManager.getThreadLocalInstance();
    }

    private static String moveToMappedLocation(String filePath) throws TitleIngestException {
        try {
            return getAssetsManager().moveToMappedFilesDirectory(filePath);
        } catch (IOException e) {
            throw new TitleIngestException("Failed to move file " + filePath + " to the mapped folder location, error:" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Finds unmapped content files based on the given asset (matching by file name)
     */
    public static Collection<String> findUnmappedContentFiles(String providerId,
                                                              Asset asset) throws TitleIngestException {
        // Null when the asset has no URL field; it is passed on as is.
        String fileName = getAssetFileName(asset);
        try {
            return getAssetsManager().getUnmappedFiles(fileName, providerId);
        } catch (IOException e) {
            String msg = "Failed to get unmapped file paths for file name: " + fileName + ", error: " + e.getLocalizedMessage();
            throw new TitleIngestException(msg, e);
        }
    }


    /**
     * Find asset in Title with the given file name
     */
    public static Asset findAssetByFileName(Title title, String fileName) throws TitleIngestException {
        if (title == null || title.getAsset() == null) {return null;}

        Asset result = null;

        // for each asset, get asset file, compare, asset found if TRUE (includes exception case)
        for (Asset asset : title.getAllAssets(false)) {
            // does a relative pathname compare correctly...return if all OK...
            // could go down the ignore case hole...
            if (TitleUtil.compareFileNames(fileName, getAssetFileName(asset))) {
                if (result != null)
                    throw new TitleIngestException("Title has more than one asset with content file name: " + fileName);
                result = asset;
            }
        }

        return result;
    }


    /**
     * Returns only a short filename with no paths for the given asset
     */
    public static String getAssetFileName(Asset asset) {
        String fileNameValue = getFieldValueOfAssetFile(asset);
        if (null == fileNameValue) {return null;}

        // Splits on the platform separator only, e.g. "media/a.ts" gives "a.ts" where that
        // separator is "/".
        int pathSeperaterIndex = fileNameValue.lastIndexOf(java.io.File.separator);
        if (pathSeperaterIndex < 0) {
            return fileNameValue;
        } else {
            return fileNameValue.substring(pathSeperaterIndex + 1, fileNameValue.length());
        }
    }

    public static Map<String, FileMapResult> mapContentFileAssets(Title title, Document document, ISpecHandler specHandler)
            throws TitleIngestException {
        Map<String, FileMapResult> mappings = new HashMap<>();

        try {
            List<Asset> assets = specHandler.convertDocumentToAssets(document);
            for (Asset asset : assets) {
                mapContentFileAssetRecursively(title, asset, mappings, specHandler);
            }
            return mappings;
        } catch (Exception e) {
            logger.error("handle content file assets failed", e);
            throw new TitleIngestException(e);
        }
    }

    @SuppressWarnings("deprecation")
    private static void mapContentFileAssetRecursively(Title title,
                                                       Asset asset,
                                                       Map<String, FileMapResult> mappings,
                                                       ISpecHandler specHandler)
            throws TitleIngestException {
        String contentURI = asset.getContentURI();
        // Only blob URIs or URIs under "/content" are mapped; other assets are skipped, but their
        // relations are still walked.
        if (StringUtils.isNotBlank(contentURI) && (BlobContentUtility.isBlob(contentURI) || contentURI.startsWith(CONTENT_PREFIX))) {
            logger.debug("contentURI: " + contentURI);

            Asset assetFromTitle;
            Field assetIdField = asset.getField(IDENTIFIER_ID_XPATH);
            // An asset with a non-blank identifier is matched by identifier only; otherwise by
            // type and content URI.
            if (assetIdField != null && StringUtils.isNotBlank(assetIdField.getValue())) {
                assetFromTitle = getAssetByIdentifier(title.getAsset(), specHandler.extractId(asset), specHandler);
            } else {
                assetFromTitle = getAssetByContentURI(title.getAsset(), asset);
            }
            if (assetFromTitle != null) {
                // A later asset with the same content URI replaces this map entry, though both
                // files stay added to the title.
                mappings.putAll(onlyMapContent(title, assetFromTitle, contentURI));
            } else {
                logger.warn("cannot find corresponding asset from title to map content: " + contentURI);
            }
        }
        // iterate relations
        for (Relation relation : asset.getRelations()) {
            // Walks every relation of the document asset, including File targets, unlike the
            // title-side searches.
            mapContentFileAssetRecursively(title, relation.getTargetAsset(), mappings, specHandler);
        }
    }

    private static Asset getAssetByIdentifier(Asset rootAsset, IIdentifier identifier, ISpecHandler specHandler) {
        // Depth-first; the first match wins and File targets are never descended into.
        if (identifier.equals(specHandler.extractId(rootAsset))) {
            return rootAsset;
        }
        for (Relation relation : rootAsset.getRelations()) {
            if (relation.getTargetAsset() instanceof File) continue;
            Asset matchedAsset = getAssetByIdentifier(relation.getTargetAsset(), identifier, specHandler);
            if (matchedAsset != null) {
                return matchedAsset;
            }
        }
        return null;
    }

    private static Asset getAssetByContentURI(Asset titleAsset, Asset documentAsset) {
        if (isSameContentURI(titleAsset, documentAsset)) {
            return titleAsset;
        } else {
            for (Relation relation : titleAsset.getRelations()) {
                if (relation.getTargetAsset() instanceof File) continue;
                Asset matchedAsset = getAssetByContentURI(relation.getTargetAsset(), documentAsset);
                if (matchedAsset != null) {
                    return matchedAsset;
                }
            }
            return null;
        }
    }

    private static boolean isSameContentURI(Asset titleAsset, Asset documentAsset) {
        // The document asset's URI is non-blank here, checked by the caller; a title asset with a
        // null URI simply does not match.
        return documentAsset.getAssetType().equals(titleAsset.getAssetType()) &&
                documentAsset.getContentURI().equals(titleAsset.getContentURI());
    }
}
