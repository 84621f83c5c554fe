package com.sysavio.watchpoint.pmm.title.ingest;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.model.FieldName;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.title.ITitleManager;
import com.sysavio.watchpoint.pmm.title.TitleUtil;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to map the given files to Asset
 *
 */
public class FileToAssetMappingResolver
{
    /**
     * Resolved once when the class loads, so the service must already be registered before this
     * class is first used.
     */
    private static ITitleManager titleManager = getService(ITitleManager.class);

    private FileToAssetMappingResolver()
    {
    }

    /**
     * @see com.sysavio.workflow.core.service.ServiceRegistry.getDefault()
     *
     * @param serviceClass
     * @return
     */
    private static <T extends Service> T getService(Class<T> serviceClass)
    {
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }

    /**
     * Maps the given metadata file and content files present in the ingest folder to a Title's asset.
     *
     * @param metadataPath - xml metadata file path
     * @param assetFolderPath - package ingest folder location
     * @param title
     * @return a Map with each file key is a file path and value is a {@link FileMapResult} instance
     * @throws TitleIngestException
     */
    public static Map<String, FileMapResult> mapFilesForPackage(String metadataPath, String assetFolderPath, Title title) throws TitleIngestException
    {
        //Do basic sanity check
        TitleUtil.validIngestFolder(assetFolderPath);

        // Map the metadata file to the title's root asset
        FileMapResult metadataMapping = mapFile(title, title.getAsset(), metadataPath, true);

        // Get all other files
        List<FileMapResult> contentMappings = getAssetsInFolder(title, assetFolderPath);
        // Keys are file paths, so a content file whose path equals metadataPath replaces the
        // metadata entry. Content files ending in ".xml" are skipped, which normally keeps that
        // from happening.
        Map<String, FileMapResult> mappings = new HashMap<>();
        mappings.put(metadataPath, metadataMapping);
        for (FileMapResult fmr : contentMappings)
        {
            mappings.put(fmr.getPath(), fmr);
        }
        return mappings;
    }



    /**
     * Maps the given file to an asset object in the Title object
     *
     * @param title
     * @param asset
     * @param filePath
     * @param isMetadata
     * @return FileMapResult having file map information
     * @throws TitleIngestException
     */
    public static FileMapResult mapFile(Title title, Asset asset, String filePath, boolean isMetadata)
            throws TitleIngestException
    {
        return mapFile(title, asset, filePath, ContentServerUtil.fileSize(filePath), isMetadata);
    }

    /**
     * Maps the given file to an asset object in the Title object
     *
     * @param title
     * @param asset
     * @param filePath
     * @param size file size, not recorded when null
     * @param isMetadata
     * @return FileMapResult having file map information
     */
    public static FileMapResult mapFile(Title title, Asset asset, String filePath, String size, boolean isMetadata)
    {
        File newFile = titleManager.createOriginalFile();
        newFile.addField(new Field(FieldName.FILE_URL.toString(), filePath));
        // A null size, as passed by onlyMapContent, means no FILE_SIZE field is recorded.
        if (size != null)
        {
            newFile.addField(new Field(FieldName.FILE_SIZE.toString(), size));
        }
        // The new File is attached to the title here, so every call adds a file even when the same
        // path was mapped before.
        title.addFile(asset, newFile);
        return new FileMapResult(filePath, asset, newFile, isMetadata);
    }

    /**
     * Get the list of files in the given folder. Each file object is mapped to asset object in
     * Title object
     *
     * @param assetFolderPath - package ingest folder location
     * @return List of FileMapResult object
     * @throws TitleIngestException
     */
    private static List<FileMapResult> getAssetsInFolder(Title title, String assetFolderPath)
            throws TitleIngestException
    {
        Map<String, String> fileSizeMap = ContentServerUtil.fileListSize(assetFolderPath);
        List<FileMapResult> fileMapResults = new ArrayList<>();

        for (Map.Entry<String, String> fileSizeEntry : fileSizeMap.entrySet())
        {
            // XML files in the folder are left out of content mapping, because the metadata file
            // has already been mapped to the root asset.
            if (!isMetadataFile(fileSizeEntry.getKey()))
            {
                fileMapResults.add(mapContentFile(title, fileSizeEntry.getKey(), fileSizeEntry.getValue(), assetFolderPath));
            }
        }
        return fileMapResults;
    }

    /**
     * Map the given file as an Asset in the given title
     *
     * @param title
     * @param assetFile
     * @param fileSize
     * @param assetFolder
     * @return FileMapResult object
     * @throws TitleIngestException
     */
    private static FileMapResult mapContentFile(Title title, String assetFile, String fileSize, String assetFolder)
            throws TitleIngestException
    {
        Path assetFolderPath = Paths.get(assetFolder);
        Path assetFilePath = Paths.get(assetFile);
        // Folder-relative path such as "sub/movie.mp4" for folder "/in/pkg" and file
        // "/in/pkg/sub/movie.mp4". It is compared against the asset URL with its leading
        // separators removed. relativize expects both paths to be of the same kind, either both
        // absolute or both relative.
        String relativeFilepath = assetFolderPath.relativize(assetFilePath).toString();

        Asset matchingAsset = findAssetWithRelativeFilepath(title, relativeFilepath);

        if (matchingAsset == null)
        {
            // A file with no matching asset is still reported, with a null asset and file, so the
            // caller can see it was left unmapped. No File is added to the title.
            return new FileMapResult(assetFile, null, null, false);
        }
        else
        {
            return mapFile(title, matchingAsset, assetFile, fileSize, false);
        }
    }

    private static Asset findAssetWithRelativeFilepath(Title title, String relativeFilepath) throws TitleIngestException
    {
        // A title without a root asset is treated as having no assets, so nothing matches.
        if (title == null || title.getAsset() == null)
        {
            return null;
        }
        Asset result = null;

        // Every asset is scanned rather than stopping at the first hit, so an ambiguous name fails
        // the ingest instead of mapping to an arbitrary asset.
        for (Asset a : title.getAllAssets(false))
        {
            if (TitleUtil.compareFileNames(relativeFilepath, getFieldValueOfAssetFile(a)))
            {
                if (result != null)
                {
                    throw new TitleIngestException("Title has more than one asset with content file name: " + relativeFilepath);
                }
                result = a;
            }
        }
        return result;
    }

    private static String getFieldValueOfAssetFile(Asset asset)
    {
        Field fileNameField = asset.getFirstField(FieldName.URL.toString());
        if (fileNameField == null || fileNameField.getValue() == null)
        {
            return null;
        }
        String value = fileNameField.getValue();
        if(value.startsWith("/") || value.startsWith("\\"))
        {
            // The leading run of '/' and '\' characters is stripped so the stored URL compares as
            // a path relative to the ingest folder. For example, "\\media/a.mp4" becomes
            // "media/a.mp4". The character class also strips a leading '|'.
            value = value.replaceAll("^([/|\\\\]+)", ""); //remove leading "/" or "\\"
        }
        return value;
    }

    /**
     * Check if the given file is a metadata xml file
     *
     * @param fileName
     * @return true if the given file is a metadata file, else false
     */
    public static boolean isMetadataFile(String fileName)
    {
        // The check is case-insensitive, so "A.XML" also counts as metadata. A null name throws.
        return fileName.toLowerCase().endsWith(".xml");
    }

    /**
     * Maps the given file to an asset object in the Title object
     *
     * @param title
     * @param asset
     * @param assetPath
     * @throws TitleIngestException
     */
    public static Map<String, FileMapResult> mapContent(Title title, Asset asset, String assetPath)
            throws TitleIngestException
    {
        Map<String, FileMapResult> result = new HashMap<>();

        FileMapResult mapping = moveAndMapFile(title, asset, assetPath, false);
        result.put(assetPath, mapping);

        return result;
    }

    /**
     * This map content only maps the content file with the given content asset. Unlike {@link FileToAssetMappingResolver#mapContent(Title, Asset, String)}, it does not move the file to the mapped File Locations
     *
     * @param title
     * @param asset
     * @param assetPath
     * @return
     * @throws TitleIngestException
     */
    public static Map<String, FileMapResult> onlyMapContent(Title title, Asset asset, String assetPath)
            throws TitleIngestException
    {
        Map<String, FileMapResult> result = new HashMap<>();

        FileMapResult mapping = mapFile(title, asset, assetPath, null, false);
        result.put(assetPath, mapping);

        return result;
    }

    /**
     * Maps the after moving it to mapped file location. If the file path is not present in the unmapped files location, move is not attempted
     *
     * @param title
     * @param asset
     * @param filePath
     * @param isMetadata
     * @return
     * @throws TitleIngestException
     */
    private static FileMapResult moveAndMapFile(Title title, Asset asset, String filePath, boolean isMetadata)
            throws TitleIngestException
    {
        String mappedFilePath = filePath;
        //Move the file to mapped file location
        if (getAssetsManager().isUnmappedFilePath(filePath))
        {
            mappedFilePath = moveToMappedLocation(filePath);
        }
        return mapFile(title, asset, mappedFilePath, isMetadata);
    }

    private static AssetsManager getAssetsManager()
    {
        return AssetsManager.getThreadLocalInstance();
    }

    /**
     * Move the file from unmapped location to mapped files location.
     *
     * @param filePath
     * @return
     * @throws TitleIngestException
     */
    private static String moveToMappedLocation(String filePath) throws TitleIngestException
    {
        try
        {
            return getAssetsManager().moveToMappedFilesDirectory(filePath);
        }
        catch (IOException e)
        {
            // The IOException is wrapped so callers deal only with TitleIngestException, with the
            // cause kept.
            throw new TitleIngestException("Failed to move file " + filePath + " to the mapped folder location, error:" + e.getLocalizedMessage(), e);
        }
    }

    /**
     * Get the unmapped files whose file name matches with asset File name.
     *
     * @param providerId
     * @param asset
     * @return unmapped files
     * @throws TitleIngestException - on failure to read the unmapped files location
     */
    public static Collection<String> findUnmappedContentFiles(String providerId, Asset asset) throws TitleIngestException
    {
        // A null file name, which happens when the asset has no URL field, is passed through
        // unchanged to the lookup.
        String fileName = getAssetFileName(asset);
        try
        {
            return getAssetsManager().getUnmappedFiles(fileName, providerId);
        }
        catch (IOException e)
        {
            String msg = "Failed to get unmapped file paths for file name: " + fileName + ", error: " + e.getLocalizedMessage();
            throw new TitleIngestException(msg, e);
        }
    }

    public static Asset findAssetByFileName(Title title, String fileName) throws TitleIngestException
    {
        if (title == null || title.getAsset() == null)
        {
            return null;
        }
        Asset result = null;

        for (Asset a : title.getAllAssets(false))
        {
            // Matching is by bare file name only, so assets in different directories that share a
            // name count as duplicates and cause an exception.
            if (TitleUtil.compareFileNames(fileName, getAssetFileName(a)))
            {
                if (result != null)
                {
                    throw new TitleIngestException("Title has more than one asset with content file name: " + fileName);
                }
                result = a;
            }
        }
        return result;
    }

    public static String getAssetFileName(Asset asset)
    {
        String fileNameValue = getFieldValueOfAssetFile(asset);

        if (fileNameValue == null)
        {
            return null;
        }

        // Only the platform separator is searched for. A '/' in a URL on Windows, or a '\' on
        // Unix, is left inside the returned name.
        int pathSeperaterIndex = fileNameValue.lastIndexOf(java.io.File.separator);

        if (pathSeperaterIndex < 0)
        {
            return fileNameValue;
        }

        return fileNameValue.substring(pathSeperaterIndex + 1, fileNameValue.length());
    }
}
