/*
 * Keeps a title's registered thumbnails in step with its image assets when the title is saved.
 * updateThumbnails maps the title's existing thumbnail records by asset id. It then asks
 * determineNeedGenerateThumbnailAssets which qualifying assets can keep their thumbnail and which
 * need a new one. New thumbnails get a path and a registration at once, but the image itself is
 * only produced by a callback after the surrounding transaction commits. Any thumbnail record
 * whose asset got no result in this pass is unregistered.
 */
package com.sysavio.watchpoint.pmm.title;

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

public class TitleThumbnailHandler {

	private static final String THUMBNAIL_FOLDER = "thumbnails";
	private static final Logger logger = Logger.getLogger(TitleThumbnailHandler.class);
	
	private ThumbnailGeneratorFactory thumbnailGeneratorFactory;
	private IThumbnailGenerator thumbnailGenerator;
	
	public void updateThumbnails(Title title, Title oldTitle) {
		ITitleAssetResourceManager resourceManager = getService(ITitleAssetResourceManager.class);
		List<TitleAssetResource> thumbnails = resourceManager.getThumbnails(title.getId());
		// Keyed by asset id, so if two records share an asset id the later one wins. Entries still
		// here at the end are the thumbnails to drop.
		Map<Long, TitleAssetResource> thumbnailMap = new HashMap<Long, TitleAssetResource>();
		if(!CollectionUtils.isEmpty(thumbnails)) {
			for(TitleAssetResource thumbnailResource : thumbnails) {
				thumbnailMap.put(thumbnailResource.getAssetId(), thumbnailResource);
			}
		}
		
		Collection<Asset> assets = title.getAllAssets(false);
		// Each result is either marked generated, meaning the thumbnail is kept, or carries the
		// source path to build one from. Assets that are not a thumbnail type or lack a usable
		// original file get no result.
		List<GenerateThumbnailResult> thumbnailResults = determineNeedGenerateThumbnailAssets(assets, oldTitle, thumbnailMap);
		List<GenerateThumbnailResult> generatedThumbnailResults = thumbnailResults
				.stream().filter(GenerateThumbnailResult::isGenerated).collect(Collectors.toList());
		List<GenerateThumbnailResult> unGeneratedThumbnailResults = thumbnailResults
				.stream().filter(result -> !result.isGenerated()).collect(Collectors.toList());
		if(!CollectionUtils.isEmpty(unGeneratedThumbnailResults)) {
			generateThumbnails(title, unGeneratedThumbnailResults, resourceManager);
			// Merged so the removal loop below treats newly scheduled thumbnails as kept, just
			// like the reused ones.
			generatedThumbnailResults.addAll(unGeneratedThumbnailResults);
		}
		
		for(GenerateThumbnailResult result : generatedThumbnailResults) {
			thumbnailMap.remove(result.getAsset().getId());
		}
		
		// What remains belongs to assets with no result, for example an asset removed from the
		// title or whose type is no longer a thumbnail type.
		for(TitleAssetResource resource : thumbnailMap.values()) {
			resourceManager.unregisterThumbnail(resource.getTitleId(), resource.getAssetId());
		}
	}
	
	private List<GenerateThumbnailResult> determineNeedGenerateThumbnailAssets(Collection<Asset> assets, Title titleBeforeSave, Map<Long, TitleAssetResource> thumbnailMap) {		
		IAssetTypesConfigurationService service = getService(IAssetTypesConfigurationService.class);
		List<String> imageAssetTypes = service.getThumbnailAssetTypes();
		
		List<GenerateThumbnailResult> generateThumbnailResults = new ArrayList<>();
		for(Asset asset : assets) {
			File originalFile = checkOrignalFile(imageAssetTypes, asset);
			
			if (originalFile == null) {
				continue;
			}

			String path = originalFile.getURL();

			// Without the pre-save title, every qualifying asset is regenerated.
			if(titleBeforeSave != null) {
				Asset matchingAsset = titleBeforeSave.getAsset(asset.getId());
				File oldFile = getOriginalFile(matchingAsset);

				boolean hasThumbnail = (thumbnailMap.get(asset.getId()) != null);
				
				// A thumbnail is reused only if the old original file has the same URL and size
				// and a record already exists. A changed URL or size, or a missing record, forces
				// regeneration.
				if (oldFile != null && path.equals(oldFile.getURL()) && hasThumbnail &&
						originalFile.getSize().equals(oldFile.getSize())) {
					generateThumbnailResults.add(new GenerateThumbnailResult(asset, true));
					continue;
				}
			}
			
			// Prefers the source file that the thread's AssetsManager resolves for this URL, and
			// falls back to the URL itself when that lookup returns null.
			String srcUrl = AssetsManager.getThreadLocalInstance().getSourceFile(path);

			path = srcUrl != null ? srcUrl : path;
			generateThumbnailResults.add(new GenerateThumbnailResult(asset, path));
			
		}
		return generateThumbnailResults;
	}

	/**
	 * Returns the original file only when the asset's type is among the configured thumbnail types
	 * and the file's URL is non-blank. Otherwise it returns null, and the caller skips the asset.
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
	 * Picks the first direct descendant file flagged as original. It returns null for a null
	 * asset, which covers an asset absent from the old title, or when no file is flagged.
	 */
	private File getOriginalFile(Asset asset) {
		if(asset == null) {
			return null;
		}
		
		List<File> files = asset.getDirectDescendantFiles();
		File originalFile = null;
		for(File file : files) {
			if(file.isOriginal()) {
				originalFile = file;
				break;
			}
		}
		return originalFile;
	}

	private ThumbnailGeneratorFactory getThumbnailGeneratorFactory() {
		if(thumbnailGeneratorFactory == null) {
			thumbnailGeneratorFactory = ThumbnailGeneratorFactory.getInstance();
		}
		return thumbnailGeneratorFactory;
	}
	
	private IThumbnailGenerator getThumbnailGenerator() {
		if(thumbnailGenerator == null) {
			thumbnailGenerator = getThumbnailGeneratorFactory().createThumbnailGenerator();
		}
		return thumbnailGenerator;
	}
	
	private void generateThumbnails(Title title, List<GenerateThumbnailResult> unGeneratedThumbnailResults, ITitleAssetResourceManager resourceManager) {
		try {
			AssetsManager assetsManager = AssetsManager.getThreadLocalInstance();			
			ThumbnailGeneratorFactory factory = getThumbnailGeneratorFactory();
			String format = factory.getThumbnailFormat();
			IThumbnailGenerator generator = getThumbnailGenerator();			
			
			for(GenerateThumbnailResult result : unGeneratedThumbnailResults) {
				// Paths are assigned before registration because registerThumbnail stores them,
				// and the commit callback reads these same result objects.
				result.setThumbnailPath(getThumbnailPath(title, result.getAsset(), assetsManager, format));
			}

			for(GenerateThumbnailResult generateImageResult : unGeneratedThumbnailResults) {		
				resourceManager.registerThumbnail(title.getId(), generateImageResult.getAsset().getId(), generateImageResult.getAsset().getType(), 
						generateImageResult.getThumbnailPath());
			}
			
			// the thumbnails are only generated once the surrounding transaction commits
			TransactionalRegister.getInstance().registerCommitCallback(t -> generator.generateTitleThumbnails(title.getId(), unGeneratedThumbnailResults));
		} catch(Exception e) {
			// The failure is logged, not rethrown, so updateThumbnails still removes these assets
			// from its drop map.
			logger.error(new StringBuilder("fail to generate thumbnails for title [").append(title.getId()).append("]:").toString(), e);
		}		
	}
	
	private String getThumbnailPath(Title title, Asset asset, AssetsManager assetsManager, String format) {
		StringBuilder thumbnailPath = new StringBuilder(assetsManager.getDerivedFilesDirectory(title));
		// Builds the derived-files directory, then thumbnails, then
		// asset_<id>_<millis>.<lower-case format>, joined with the platform separator. For
		// example, asset 42 at millis 1234 with format JPG gives
		// <dir>/thumbnails/asset_42_1234.jpg, so each regeneration gets a new file name.
		thumbnailPath.append(java.io.File.separator).append(THUMBNAIL_FOLDER).append(java.io.File.separator).append("asset_").append(asset.getId())
				.append("_").append(System.currentTimeMillis()).append(".").append(format.toLowerCase());
		return thumbnailPath.toString();
	}
	
	private <T extends Service> T getService(Class<T> serviceClass) {
		return ServiceRegistry.getDefault().lookup(serviceClass);
	}	
}
