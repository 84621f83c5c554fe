package com.sysavio.watchpoint.pmm.title;

import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.workflow.core.service.Service;

import java.util.List;

/**
 * Manages the resources related to a title. This is not the data nor the data object associated of the
 * title.
 */
public interface ITitleAssetResourceManager extends Service {

	/**
	 * Add a resource path of the keyframe path to the given title and asset ID.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @param resourcePath The resource path of the keyframe path.
	 * @param lookupKey The lookup key.
	 */
	public void registerKeyFrames(long titleId, long assetId, String resourcePath, String lookupKey);

	/**
	 * Get the resource path of the keyframe path from the given title and asset IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @return The resource path of the key frame path, null if none.
	 */
	public TitleAssetResource getKeyFrames(long titleId, long assetId);

	/**
	 * Get the resource paths of the keyframes path from the given title where assets ID can vary.
	 * 
	 * @param titleId The title ID.
	 * @return The resource paths of the key frames path, null if none.
	 */
	public List<TitleAssetResource> getKeyFrames(long titleId);

	/**
	 * Pursge the resource path of the keyframe path from the given title and asset IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 */
	public void unregisterKeyFrames(long titleId, long assetId);

	/**
	 * Add a resource path of the still image path to the given title and asset ID.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @param resourcePath The resource path of the still image path.
	 * @param lookupKey The lookup key.
	 */
	public void registerStillImage(long titleId, long assetId, String resourcePath, String lookupKey);

	/**
	 * Get the resource path of the still image path from the given title and asset IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @return The resource paths of the still image path, null if none.
	 */
	public List<TitleAssetResource> getStillImages(long titleId, long assetId);

	/**
	 * Get the resource paths of the still image path from the given title and IDs where asset ID can
	 * vary.
	 * 
	 * @param titleId The title ID.
	 * @return The resource paths of the still image path, null if none.
	 */
	public List<TitleAssetResource> getStillImages(long titleId);

	/**
	 * Purge the resource path of the still image path from the given title and asset and lookup IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @param lookupKey The lookup key.
	 */
	public void unregisterStillImages(long titleId, long assetId, String lookupKey);

	/**
	 * Purge the resource path of the still image path from the given title and asset IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 */
	public void unregisterStillImages(long titleId, long assetId);

	/**
	 * Add a resource path of the thumbnail path to the given title and asset ID.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @param resourcePath The resource path of the thumbnail path.
	 * @param lookupKey The lookup key.
	 */
	public void registerThumbnail(long titleId, long assetId, String resourcePath, String lookupKey);

	/**
	 * Get the resource path of the thumbnail path from the given title and asset IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 * @return The resource path of the thumbnail path, null if none.
	 */
	public TitleAssetResource getThumbnail(long titleId, long assetId);

	/**
	 * Get the resource paths of the thumbnail path from the given title and IDs where asset ID can vary.
	 * 
	 * @param titleId The title ID.
	 * @return The resource paths of the thumbnail path, null if none.
	 */
	public List<TitleAssetResource> getThumbnails(long titleId);

	/**
	 * Purge the resource path of the thumbnail path from the given title and asset IDs.
	 * 
	 * @param titleId The title ID.
	 * @param assetId The asset ID.
	 */
	public void unregisterThumbnail(long titleId, long assetId);

	/**
	 * Purge all resource paths from the given title ID.
	 * 
	 * @param titleId The title ID.
	 */
	public void unregisterResourcesForTitle(long titleId);

	/**
	 * Get a list of all thumbnails for a given title id whereas the thumbs may not be unique.
	 * 
	 * @param titleId ID of title to search on.
	 * @return A list of any thumbnail for the given title id, empty is valid but null should be avoided.
	 */
	public List<TitleAssetResource> getUnfilterThumbnailList(long titleId);

	/**
	 * Get a list of all thumbnails for a given title id and asset id whereas the thumbs may not be
	 * unique.
	 * 
	 * @param titleId ID of title to search on.
	 * @param assetId ID of asset to search on.
	 * @return A list of any thumbnail for the given title id and asset id, empty is valid but null
	 * should be avoided.
	 */
	public List<TitleAssetResource> getUnfilterThumbnailList(long titleId, long assetId);

}
