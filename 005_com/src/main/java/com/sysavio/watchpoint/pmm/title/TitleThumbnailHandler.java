/*
 * Works out which thumbnail-eligible assets of a title need a new thumbnail, records the thumbnail
 * paths with the title asset resource manager, defers the actual image generation until the
 * surrounding transaction commits, and drops registrations for assets that no longer qualify.
 * updateThumbnails drives the flow: it loads the existing thumbnails into a map keyed by asset id,
 * asks determineNeedGenerateThumbnailAssets to split assets into up-to-date and needing work,
 * hands the latter to generateThumbnails, then unregisters whatever is left in the map. The
 * thumbnail factory and generator are created lazily and cached in instance fields, so one handler
 * reuses the same generator across calls.
 */
package com.sysavio.watchpoint.pmm.title;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.cms.portal.util.transaction.TransactionalRegister;
import com.sysavio.content.image.GenerateThumbnailResult;
import com.sysavio.content.image.IThumbnailGenerator;
import com.sysavio.content.image.ThumbnailGeneratorFactory;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.File;
import com.sysavio.watchpoint.pmm.core.AssetsManager;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.title.conf.IAssetTypesConfigurationService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

/**
 * Handle the operation with title thumbnail including generate thumbnail and register to title asset resource manager.
 * <br>Compare old and new title to determine need generating thumbnail assets. If can't find matched assets in old title or the thumbnail
 * source file was change, then register the thumbnail and generate it after the title has been saved into database successfully.
 */
public class TitleThumbnailHandler {
  private static final String THUMBNAIL_FOLDER = "thumbnails";

  private static final Logger logger = new TitleWoContextLogger(
      Logger.getLogger(TitleThumbnailHandler.class));

  private ThumbnailGeneratorFactory thumbnailGeneratorFactory;
  /**
   * Created on first use by getThumbnailGenerator and reused by every later generateThumbnails
   * call on this handler.
   */
  private IThumbnailGenerator thumbnailGenerator;

  /**
   * Updates the thumbnails of the title's assets; generation runs once the transaction commits.
   * @param title
   * @param oldTitle
   */
  public void updateThumbnails(Title title, Title oldTitle) {
    logger.info("start to update thumbnail for title " + title.getId());
    ITitleAssetResourceManager resourceManager = getService(ITitleAssetResourceManager.class);
    List<TitleAssetResource> thumbnails = resourceManager.getThumbnails(title.getId());
    // Keyed by asset id; entries are removed below for every asset that keeps a thumbnail, so what
    // remains at the end is stale.
    Map<Long, TitleAssetResource> thumbnailMap = new HashMap<>();
    if (!CollectionUtils.isEmpty(thumbnails)) {
      for (TitleAssetResource thumbnailResource : thumbnails) {
        thumbnailMap.put(thumbnailResource.getAssetId(), thumbnailResource);
      }
    }

    Collection<Asset> assets = title.getAllAssets(false);
    logger.info("get title [" + title.getId() + "] all assets: " + assets.stream().map(Asset::getId).collect(Collectors.toList()));
    // Results marked generated are assets whose existing thumbnail still matches their source
    // file; the rest carry a source path and still need a thumbnail path.
    List<GenerateThumbnailResult> thumbnailResults = determineNeedGenerateThumbnailAssets(assets, oldTitle, thumbnailMap);
    List<GenerateThumbnailResult> generatedThumbnailResults = thumbnailResults.stream().filter(GenerateThumbnailResult::isGenerated).collect(Collectors.toList());
    List<GenerateThumbnailResult> unGeneratedThumbnailResults = thumbnailResults.stream().filter(result -> !result.isGenerated()).collect(Collectors.toList());

    if (!CollectionUtils.isEmpty(unGeneratedThumbnailResults)) {
      generateThumbnails(title, unGeneratedThumbnailResults, resourceManager);
      // Merged so the ids of newly registered assets are also removed from the map and their fresh
      // registrations are not unregistered in the last loop.
      generatedThumbnailResults.addAll(unGeneratedThumbnailResults);
    }

    for (GenerateThumbnailResult result : generatedThumbnailResults) {
      thumbnailMap.remove(result.getAsset().getId());
    }
    // Left here are thumbnails whose asset is gone from the title or is no longer an eligible type
    // with a usable original file.
    for (TitleAssetResource resource: thumbnailMap.values()) {
      resourceManager.unregisterThumbnail(resource.getTitleId(), resource.getAssetId());
    }
  }

  /**
   * Returns one result per eligible asset, skipping assets with no usable original file; with no
   * old title every eligible asset is scheduled for generation.
   */
  private List<GenerateThumbnailResult> determineNeedGenerateThumbnailAssets(Collection<Asset> assets, Title titleBeforeSave, Map<Long, TitleAssetResource> thumbnailMap) {

    IAssetTypesConfigurationService service = getService(IAssetTypesConfigurationService.class);

    List<String> imageAssetTypes = service.getThumbnailAssetTypes();
    List<GenerateThumbnailResult> generateThumbnailResults = new ArrayList<>();

    for (Asset asset : assets) {
      File originalFile = checkOrignalFile(imageAssetTypes, asset);

      if (originalFile == null) {
        continue;
      }

      String path = originalFile.getURL();
      if (titleBeforeSave != null) {
        Asset matchingAsset = titleBeforeSave.getAsset(asset.getId());
        File oldFile = getOriginalFile(matchingAsset);
        boolean hasThumbnail = thumbnailMap.get(asset.getId()) != null;
        // Reuse needs all four checks: an old original file, the same URL, an existing thumbnail
        // registration and the same size; for example same URL but size 1000 before and 2000 now
        // yields a regenerated thumbnail.
        if (oldFile != null && path.equals(oldFile.getURL()) && hasThumbnail && originalFile.getSize().equals(oldFile.getSize())) {
          generateThumbnailResults.add(new GenerateThumbnailResult(asset, true));
          continue;
        }
      }

      // The source-file lookup replaces the URL as the generation input when it returns a value;
      // otherwise the file URL itself is used.
      String srcUrl = AssetsManager.getThreadLocalInstance().getSourceFile(path);
      path = srcUrl != null ? srcUrl : path;
      generateThumbnailResults.add(new GenerateThumbnailResult(asset, path));
    }

    return generateThumbnailResults;
  }

  /**
   * Gives the asset's original file only if the asset type is in the configured thumbnail types
   * and the file has a non-blank URL, else null.
   */
  private File checkOrignalFile(List<String> imageAssetTypes, Asset asset) {
    if (!imageAssetTypes.contains(asset.getAssetType())) {
      return null;
    }
    File originalFile = getOriginalFile(asset);
    if (originalFile == null) {
      return null;
    }
    String path = originalFile.getURL();
    if (path == null || path.trim().length() == 0) {
      return null;
    }

    return originalFile;
  }

  /**
   * Picks the first direct descendant file flagged as original; null when the asset is null or no
   * file is flagged.
   */
  private File getOriginalFile(Asset asset) {
    if (asset == null) {
      return null;
    }
    List<File> files = asset.getDirectDescendantFiles();
    File originalFile = null;
    for (File file : files) {
      if (file.isOriginal()) {
        originalFile = file;
        break;
      }
    }
    return originalFile;
  }

  private ThumbnailGeneratorFactory getThumbnailGeneratorFactory() {
    if (thumbnailGeneratorFactory == null) {
      thumbnailGeneratorFactory = ThumbnailGeneratorFactory.getInstance();
    }
    return thumbnailGeneratorFactory;
  }

  private IThumbnailGenerator getThumbnailGenerator() {
    if (thumbnailGenerator == null) {
      thumbnailGenerator = getThumbnailGeneratorFactory().createThumbnailGenerator();
    }
    return thumbnailGenerator;
  }

  private void generateThumbnails(Title title, List<GenerateThumbnailResult> unGeneratedThumbnailResults, ITitleAssetResourceManager resourceManager) {
    try {
      AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();
      ThumbnailGeneratorFactory factory = getThumbnailGeneratorFactory();
      String format = factory.getThumbnailFormat();
      final IThumbnailGenerator generator = getThumbnailGenerator();

      for (GenerateThumbnailResult result : unGeneratedThumbnailResults) {
        // Paths are assigned before registering so the resource manager and the later generator
        // see the same path for each asset.
        result.setThumbnailPath(getThumbnailPath(title, result.getAsset(), assetsManager, format));
      }

      for (GenerateThumbnailResult generateImageResult : unGeneratedThumbnailResults) {
        resourceManager.registerThumbnail(title.getId(), generateImageResult.getAsset().getId(), generateImageResult.getAsset().getType(), generateImageResult.getThumbnailPath());
      }

      // Generation waits for commit so image files are produced only once the title is saved; the
      // callback captures this same result list with its paths.
      TransactionalRegister.getInstance().registerCommitCallback(t -> {
        generator.generateTitleThumbnails(title.getId(), unGeneratedThumbnailResults);
      });

    } catch (Exception e) {
      // Failures are logged, not rethrown, so a thumbnail problem does not abort the title update.
      logger.error("fail to generate thumbnails for title [" + title.getId() + "]:", e);
    }
  }

  /**
   * Builds <derived files dir>/thumbnails/asset_<id>_<millis>.<format>; for asset 42 and format
   * "PNG" the name ends asset_42_<millis>.png, so each regeneration gets a new file name.
   */
  private String getThumbnailPath(Title title, Asset asset, AssetsManager assetsManager, String format) {
    StringBuilder thumbnailPath = new StringBuilder(assetsManager.getDerivedFilesDirectory(title));
    thumbnailPath.append(java.io.File.separator)
            .append(THUMBNAIL_FOLDER)
            .append(java.io.File.separator)
            .append("asset_").append(asset.getId())
            .append("_").append(System.currentTimeMillis())
            .append(".").append(format.toLowerCase());

    return thumbnailPath.toString();
  }

  private <T extends Service> T getService(Class<T> serviceClass) {
    return ServiceRegistry.getDefault().lookup(serviceClass);
  }
}
