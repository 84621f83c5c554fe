/*
 * Keeps a title's registered thumbnail images in step with its current assets. updateThumbnails
 * loads the title's existing thumbnail resources keyed by asset id. For each asset it decides
 * whether to keep, regenerate or drop the thumbnail, and writes new images into the title's
 * derived-files directory. Any resource left unclaimed at the end is unregistered. Each decision
 * compares the asset's original file with the same asset in the pre-save title and probes the
 * image through ContentServerUtil, and services are looked up from the default ServiceRegistry.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.content.image.IThumbnailGenerator;
import com.sysavio.content.image.ThumbnailGeneratorFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.image.ImageProperties;
import com.sysavio.watchpoint.pmm.title.conf.IAssetTypesConfigurationService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.util.StringUtils;

public class TitleThumbnailHandler {
    /**
     * Subfolder of the title's derived-files directory that receives generated thumbnail images.
     */
    private static final String THUMBNAIL_FOLDER              = "thumbnails";
    private static final String THUMBNAIL_REMOVE_ACTION       = "REMOVE";
    private static final String THUMBNAIL_GENERATE_ACTION     = "GENERATE";
    /**
     * Empty action means the existing thumbnail is still valid and is kept as is.
     */
    private static final String THUMBNAIL_NO_ACTION           = "";
    private static final Logger logger                        = Logger.getLogger(TitleThumbnailHandler.class);

    /**
     * oldTitle may be null, in which case no thumbnail is kept as unchanged and every eligible,
     * readable image is regenerated.
     */
    public void updateThumbnails(Title title, Title oldTitle) {
        ThumbnailGeneratorFactory factory = ThumbnailGeneratorFactory.getInstance();
        String  format = factory.getThumbnailFormat();
        IThumbnailGenerator thumbnailGenerator = factory.createThumbnailGenerator();
        ITitleAssetResourceManager resourceManager = getService(ITitleAssetResourceManager.class);
        List<TitleAssetResource> thumbnails = resourceManager.getThumbnails(title.getId());
       
        // Map of resources still to be unregistered, keyed by asset id; entries are removed as
        // assets claim them. If two resources share an asset id, the later one wins.
        Map<Long, TitleAssetResource> thumbnailMap = new HashMap<Long, TitleAssetResource>();
        if (thumbnails != null && thumbnails.size() > 0){
            for (TitleAssetResource thumbnailResource : thumbnails){
                thumbnailMap.put(thumbnailResource.getAssetId(), thumbnailResource);
            }
        }
        
        Collection<Asset> assets = title.getAllAssets(false);
        for (Asset asset :assets){
            String action = determineThumbnailAction(title, asset, oldTitle, thumbnailMap);
            
            // A NO_ACTION result counts as success so the existing thumbnail survives, REMOVE
            // leaves it false, and GENERATE depends on whether generation succeeded.
            boolean generated = THUMBNAIL_NO_ACTION.equals(action)? true: false;
            if (THUMBNAIL_GENERATE_ACTION.equals(action)){
                generated = generateThumbnail(title, asset, thumbnailGenerator, resourceManager, format);
            }
            
            // Removing the entry shields it from the unregister loop below, so a failed generation
            // also drops the asset's old thumbnail.
            if (generated){
                thumbnailMap.remove(asset.getId());
            }           
        }
        
        //Unregister related resource.
        for (TitleAssetResource resource : thumbnailMap.values()){
            // What remains belongs to assets marked REMOVE, assets whose generation failed, or
            // asset ids no longer present in the title.
            resourceManager.unregisterThumbnail(resource.getTitleId(), resource.getAssetId());
        }
    }
    
    /**
     * Checks run in this order: the asset type must be a configured thumbnail type, and there must
     * be an original file with a non-blank URL. If URL, size and an existing thumbnail all match
     * the pre-save asset, the thumbnail is kept; otherwise the image is probed to choose between
     * generating and removing.
     */
    private String determineThumbnailAction(Title title, Asset asset, Title titleBeforeSave, Map<Long, TitleAssetResource> thumbnailMap){                
        IAssetTypesConfigurationService service = getService(IAssetTypesConfigurationService.class);
        List<String> imageAssetTypes = service.getThumbnailAssetTypes();
        // Assets of any other type get REMOVE, which unregisters a thumbnail they may already
        // have.
        if (!imageAssetTypes.contains(asset.getAssetType())){
            return THUMBNAIL_REMOVE_ACTION;
        }
        
        File originalFile = getOriginalFile(asset);        
        if (originalFile == null) return THUMBNAIL_REMOVE_ACTION;
        String path = originalFile.getURL();        
        if (path == null || path.trim().length() == 0) return THUMBNAIL_REMOVE_ACTION;
        
        
        if (titleBeforeSave != null){
            Asset matchingAsset = titleBeforeSave.getAsset(asset.getId());
            File oldFile = getOriginalFile(matchingAsset);            
            // A registered thumbnail is required, so an unchanged asset that never got one is
            // still regenerated.
            boolean hasThumbnail = thumbnailMap.get(asset.getId()) == null? false : true;            
            if (oldFile != null 
                && path.equals(oldFile.getURL()) 
                && hasThumbnail                        
                && originalFile.getSize().equals(oldFile.getSize())){
                return THUMBNAIL_NO_ACTION;
            }         
        }
        
        try{            
            // The asset manager's source file, when it knows one, is probed in preference to the
            // stored URL, which matches the choice made in generateThumbnail.
            String srcUrl = AssetsManager.getThreadLocalInstance().getSourceFile(path);

            ImageProperties imageProperties;
            if ( srcUrl == null) {
                imageProperties = ContentServerUtil.getImagePropeties(path);
            } else {
                imageProperties = ContentServerUtil.getImagePropeties(srcUrl);
            }
           
            // Missing properties or an empty size mean the file is not treated as a readable
            // image.
            if (imageProperties == null || StringUtils.isEmpty(imageProperties.getSize())){
                return THUMBNAIL_REMOVE_ACTION;
            }else{
                return THUMBNAIL_GENERATE_ACTION;
            }
        }catch(Exception e){
            // Any probing failure falls through to REMOVE below.
            logger.warn("Checking image file accessibility meets exception for asset: " + asset.getAssetType(), e);
        }
        
        return THUMBNAIL_REMOVE_ACTION;
    }
    
    /**
     * Returns the first direct descendant file flagged as original, or null when the asset is null
     * or no file is flagged.
     */
    private File getOriginalFile(Asset asset){
        if(asset == null) return null; 
        List<File> files = asset.getDirectDescendantFiles();
        File originalFile = null;
        for (File file: files){
            if (file.isOriginal()){
                originalFile = file;
                break;
            }
        }
        return originalFile;
    }
    
    /**
     * Returns true only after the image was written and registered; any exception is logged and
     * yields false.
     */
    private boolean generateThumbnail(Title title, Asset asset, IThumbnailGenerator thumbnailGenerator, ITitleAssetResourceManager resourceManager, String format){
        boolean thumbnailGenerated = false;                  
        String fileUrl = null;
        String originalImageUrl = null;
        
        try{      
            File file = getOriginalFile(asset);
            fileUrl = file.getURL();
            AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();
            String srcUrl = assetsManager.getSourceFile(fileUrl);
            originalImageUrl = srcUrl == null ? fileUrl : srcUrl;            
            
            StringBuilder thumbnailPath = new StringBuilder(assetsManager.getDerivedFilesDirectory(title));
            thumbnailPath.append(java.io.File.separator).append(THUMBNAIL_FOLDER);
            // For asset 42 and format "PNG" this builds <derived dir>/thumbnails/asset_42_<current
            // millis>.png, and the timestamp gives each run a distinct file name.
            thumbnailPath.append(java.io.File.separator).append("asset_").append(asset.getId()).append("_").append(System.currentTimeMillis());
            thumbnailPath.append(".").append(format.toLowerCase());
                                   
            // Properties are read again here because the image height and width are passed to the
            // generator.
            ImageProperties imageProperties = ContentServerUtil.getImagePropeties(originalImageUrl);
            if (imageProperties == null || StringUtils.isEmpty(imageProperties.getSize())){
                logger.error("Could not get origin image properties.");
                return false;                
            }
 
            // Generate thumbnail based on original image
            thumbnailGenerator.generateTitleThumbnail(originalImageUrl, thumbnailPath.toString(), imageProperties.getHeight(), imageProperties.getWidth());
            
            // Registration happens only if generation returned without throwing.
            resourceManager.registerThumbnail(title.getId(), asset.getId(), asset.getType(), thumbnailPath.toString());
            logger.info("Thumbnail for title[#" + title.getId() + "] imageUrl: " + originalImageUrl + "is generated" );
            thumbnailGenerated = true;
        }catch(Exception e){
            logger.warn("Meets exception during generating thumbnail for title[#" + title.getId() + "] file: " + originalImageUrl, e);
        }
        
        return thumbnailGenerated;
    }
   
    /**
     * Looked up on every call, including once per asset inside determineThumbnailAction.
     */
    private <T extends Service> T getService(Class<T> serviceClass) {
        return ServiceRegistry.getDefault().lookup(serviceClass);
    }    
}
