/*
 * Reads, registers and removes the thumbnails, still images and key frames of a title's assets,
 * which are stored as named TitleAssetProperty rows whose value is a path, and turns those rows
 * into TitleAssetResource objects. Each public transactional method fetches its own Transactional
 * annotation once, keeps it in a static field, and passes control to a static wrapper. The wrapper
 * runs a static body either inside the caller's JTA transaction or inside one it begins, commits
 * and, on failure, rolls back. The bodies reach storage through TitleAssetPropertyManager and
 * ITitleResourceManager, both looked up in the ServiceRegistry. The register bodies save a
 * TitleResource for the path before they write the property row.
 */
package com.sysavio.watchpoint.pmm.title;

import com.sysavio.cms.portal.util.transaction.TransactionEnforcer;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.portal.util.transaction.TransactionalException;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.naming.InitialContext;
import javax.transaction.TransactionManager;

import org.aspectj.runtime.internal.AroundClosure;

public class TitleAssetResourceManager implements ITitleAssetResourceManager
{
	/*****************************
	 * Static Constants
	 ****************************/
	
	private static final String THUMBNAIL = "THUMBNAIL";
	/**
	 * STILL_IMAGE, KEY_FRAMES and THUMBNAIL are the property names that the save bodies write into
	 * each row. The load, delete and conversion code matches these names exactly and
	 * case-sensitively, so a row stored as "thumbnail" counts as none of the three.
	 */
	private static final String STILL_IMAGE = "STILL_IMAGE";
	private static final String KEY_FRAMES = "KEY_FRAMES";
	/**
	 * Words that mark a thumbnail as a size variant. getFilteredThumbnails lowercases each stored
	 * path and drops it if either word appears anywhere in it, so "/t/Thumb_MEDIUM.png" is dropped
	 * and "/t/thumb.png" is kept.
	 */
	private static final String THUMBNAIL_MEDIUM_SUFFIX = "medium";
	private static final String THUMBNAIL_LARGE_SUFFIX = "large";
	
	/*****************************
	 * Private Fields
	 ****************************/
	
	// @Transactional annotations of the public methods, looked up once and handed to the transaction wrappers
	private static Annotation keyFramesByAssetAnnotation;
	/**
	 * Each overload has its own field because getDeclaredMethod selects a method by its parameter
	 * list: keyFramesByAssetAnnotation belongs to getKeyFrames(long, long) and this field to
	 * getKeyFrames(long). A field stays null until its method first runs.
	 */
	private static Annotation keyFramesByTitleAnnotation;
	private static Annotation stillImagesByAssetAnnotation;
	private static Annotation stillImagesByTitleAnnotation;
	private static Annotation thumbnailAnnotation;
	private static Annotation thumbnailsAnnotation;
	private static Annotation registerKeyFramesAnnotation;
	private static Annotation registerStillImageAnnotation;
	private static Annotation registerThumbnailAnnotation;
	private static Annotation unregisterKeyFramesAnnotation;
	private static Annotation unregisterResourcesForTitleAnnotation;
	private static Annotation unregisterStillImagesByPathAnnotation;
	private static Annotation unregisterAllStillImagesAnnotation;
	private static Annotation unregisterThumbnailAnnotation;
	
	/*****************************
	 * Private Accessors
	 ****************************/

	private TitleAssetPropertyManager getService()
	{
		// The property manager is looked up in the default registry on each call and is not kept.
		// A body that calls getService() twice therefore does two lookups.
		return ServiceRegistry.getDefault().lookup(TitleAssetPropertyManager.class);
	}
	
	private ITitleResourceManager getTitleResourceManager()
	{
		// Only the register bodies use this. They save a TitleResource for the path before they
		// read or write any property row.
		return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
	}
	
	/*****************************
	 * Private Methods
	 ****************************/
	private TitleAssetResource propertyToResource(TitleAssetProperty titleAssetProperty) 
	{
		// A null property maps to a null resource. Through propertyListToResourceList, a null
		// element in a list therefore becomes a null element in the result.
		if (null == titleAssetProperty)
		{
			return null;
		}
		else
		{
			TitleAssetResource titleAssetResource = new TitleAssetResource();
			// The stored property value becomes the resource path. A row named THUMBNAIL with
			// value "/t/a.jpg" gives a resource with path "/t/a.jpg" and type THUMBNAIL.
			titleAssetResource.setResourcePath(titleAssetProperty.getValue());
			titleAssetResource.setAssetId(titleAssetProperty.getAssetId());
			titleAssetResource.setTitleId(titleAssetProperty.getTitleId());
			
			// Any name other than the three constants leaves the resource type unset. The path,
			// ids and date are still copied.
			if (TitleAssetResourceManager.THUMBNAIL.equals(titleAssetProperty.getName())) {
				titleAssetResource.setResourceType(TitleAssetResource.ResourceType.THUMBNAIL);
			} else if (TitleAssetResourceManager.STILL_IMAGE.equals(titleAssetProperty.getName())) {
				titleAssetResource.setResourceType(TitleAssetResource.ResourceType.STILL_IMAGE);
			} else if (TitleAssetResourceManager.KEY_FRAMES.equals(titleAssetProperty.getName())) {
				titleAssetResource.setResourceType(TitleAssetResource.ResourceType.KEY_FRAMES);
			}
			
			// The resource's create date comes from the property's last update date.
			// Re-registering key frames or a matching thumbnail refreshes that date, so the create
			// date moves forward.
			titleAssetResource.setCreateDate(titleAssetProperty.getUpdateDate());
			return titleAssetResource;
		}
	}

	/**
	 * Convenience method to convert a List of TitleAssetProperty into a List of TitleAssetResource
	 */
	private List<TitleAssetResource> propertyListToResourceList(List<TitleAssetProperty> titleAssetPropertyList)
	{
		// Keeps the input order and one result per input element. The input list must be non-null,
		// and an empty list gives an empty result.
		List<TitleAssetResource> resultList = new ArrayList<TitleAssetResource>();
		
		for (TitleAssetProperty assetProperty : titleAssetPropertyList)
		{
			TitleAssetResource titleAssetResource = propertyToResource(assetProperty);
			resultList.add(titleAssetResource);
		}
		
		return resultList;
	}
	
	/**
	 * Rethrows any throwable unchanged, without declaring it.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		// The unchecked cast is erased, so the original object is thrown unchanged at run time.
		// The RuntimeException return type lets callers write "throw sneakyThrow(x)", although
		// this method never returns normally.
		throw (T) thrown;
	}
	
	/*****************************
	 * Public Methods
	 ****************************/
	@Transactional
	public TitleAssetResource getKeyFrames(long titleId, long assetId)
	{
		// The reflective lookup and the transaction wrapper share one try block. Any Throwable
		// from either, including checked ones such as NoSuchMethodException, leaves through
		// sneakyThrow as it is, without being wrapped.
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			// The static field is filled after the first reflective lookup and reused afterwards.
			// If the method had no Transactional annotation, getAnnotation would return null, the
			// field would stay null and the lookup would repeat on every call.
			Annotation annotation = keyFramesByAssetAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class.getDeclaredMethod("getKeyFrames", long.class, long.class)
						.getAnnotation(Transactional.class);
				keyFramesByAssetAnnotation = annotation;
			}
			// Returns the first KEY_FRAMES row of the title and asset as a resource, or null when
			// the asset has none. The cast is needed because every wrapper returns Object.
			return (TitleAssetResource) getKeyFramesByAssetInTransaction(this, titleId, assetId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@SuppressWarnings("unchecked")
	@Transactional
	public List<TitleAssetResource> getKeyFrames(long titleId) 
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = keyFramesByTitleAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class.getDeclaredMethod("getKeyFrames", long.class)
						.getAnnotation(Transactional.class);
				keyFramesByTitleAnnotation = annotation;
			}
			// Returns every KEY_FRAMES row of the title, across all of its assets, converted one
			// to one in store order.
			return (List<TitleAssetResource>) getKeyFramesByTitleInTransaction(this, titleId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<TitleAssetResource> getStillImages(long titleId, long assetId) 
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = stillImagesByAssetAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class.getDeclaredMethod("getStillImages", long.class, long.class)
						.getAnnotation(Transactional.class);
				stillImagesByAssetAnnotation = annotation;
			}
			// Returns every STILL_IMAGE row of the title and asset. Unlike the thumbnail getters,
			// this applies no medium or large filtering.
			return (List<TitleAssetResource>) getStillImagesByAssetInTransaction(this, titleId, assetId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	@Transactional
	public List<TitleAssetResource> getStillImages(long titleId)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = stillImagesByTitleAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class.getDeclaredMethod("getStillImages", long.class)
						.getAnnotation(Transactional.class);
				stillImagesByTitleAnnotation = annotation;
			}
			// Returns the still images of every asset of the title as one list, converted one to
			// one.
			return (List<TitleAssetResource>) getStillImagesByTitleInTransaction(this, titleId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * 
	 * @param titleId
	 * @param assetId
	 * @return First thumbnail found without medium or large. See {@link #getUnfilterThumbnailList(long, long)}
	 * for the unfiltered list
	 */
	@Transactional
	public TitleAssetResource getThumbnail(long titleId, long assetId) 
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			// The annotation for the two-argument getThumbnail has its own cache field. No other
			// overload of this name exists in the class.
			Annotation annotation = thumbnailAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class.getDeclaredMethod("getThumbnail", long.class, long.class)
						.getAnnotation(Transactional.class);
				thumbnailAnnotation = annotation;
			}
			// Returns the first thumbnail left after medium and large variants are dropped. It
			// returns null when the asset has no thumbnails or only variants, as traced in
			// loadThumbnail.
			return (TitleAssetResource) getThumbnailInTransaction(this, titleId, assetId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	@Transactional
	public List<TitleAssetResource> getThumbnails(long titleId)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = thumbnailsAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class.getDeclaredMethod("getThumbnails", long.class)
						.getAnnotation(Transactional.class);
				thumbnailsAnnotation = annotation;
			}
			// Can return null rather than an empty list when the title has no thumbnails at all or
			// only medium and large ones. Callers have to check for null.
			return (List<TitleAssetResource>) getThumbnailsInTransaction(this, titleId, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	/**
	 * 
	 * @param titleAssetPropertyList
	 * @return propertyList filtered for medium and large thumbnail assets
	 */
	private List<TitleAssetProperty> getFilteredThumbnails(List<TitleAssetProperty> titleAssetPropertyList) {
		// A null input and an empty input both give null, while input that filters down to nothing
		// gives an empty list. loadThumbnail and loadThumbnails treat both results as "no
		// thumbnail".
		if (titleAssetPropertyList == null || titleAssetPropertyList.isEmpty()) {
			return null;
		} else {
			List<TitleAssetProperty> filteredList = new ArrayList<TitleAssetProperty>();
			for (TitleAssetProperty propertyItem: titleAssetPropertyList) {
				String path = propertyItem.getValue();
				// Each stored path must be non-null, because toLowerCase is called on it. The test
				// looks at the whole lowercased path, so a folder name counts too:
				// "/largeset/thumb.jpg" is dropped.
				if (! path.toLowerCase().contains(THUMBNAIL_LARGE_SUFFIX) && !path.toLowerCase().contains(THUMBNAIL_MEDIUM_SUFFIX)) {
					filteredList.add(propertyItem);
				}
			}
			return filteredList;
		}
	}

	@Transactional
	public void registerKeyFrames(long titleId, long assetId, String assetType, String keyFramesPath)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = registerKeyFramesAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("registerKeyFrames", long.class, long.class, String.class, String.class)
						.getAnnotation(Transactional.class);
				registerKeyFramesAnnotation = annotation;
			}
			// Registration has no result, so the wrapper's return value, always null here, is
			// discarded.
			registerKeyFramesInTransaction(this, titleId, assetId, assetType, keyFramesPath, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Transactional
	public void registerStillImage(long titleId, long assetId, String assetType, String imagePath)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = registerStillImageAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("registerStillImage", long.class, long.class, String.class, String.class)
						.getAnnotation(Transactional.class);
				registerStillImageAnnotation = annotation;
			}
			// If the same path is already stored as a still image of this title and asset,
			// saveStillImage throws a RuntimeException and it reaches the caller through
			// sneakyThrow.
			registerStillImageInTransaction(this, titleId, assetId, assetType, imagePath, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Override
	@Transactional
	public void registerThumbnail(long titleId, long assetId, String assetType, String thumbnailPath)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = registerThumbnailAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("registerThumbnail", long.class, long.class, String.class, String.class)
						.getAnnotation(Transactional.class);
				registerThumbnailAnnotation = annotation;
			}
			// Registering the same path again with the same asset type refreshes the stored row's
			// date instead of adding a second THUMBNAIL row.
			registerThumbnailInTransaction(this, titleId, assetId, assetType, thumbnailPath, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Transactional
	public void unregisterKeyFrames(long titleId, long assetId)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = unregisterKeyFramesAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("unregisterKeyFrames", long.class, long.class)
						.getAnnotation(Transactional.class);
				unregisterKeyFramesAnnotation = annotation;
			}
			// Removes every KEY_FRAMES row of the asset, not only the first one, which is the one
			// getKeyFrames(long, long) reports.
			unregisterKeyFramesInTransaction(this, titleId, assetId, enforcer, (Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	@Transactional
	public void unregisterResourcesForTitle(long titleId)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = unregisterResourcesForTitleAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("unregisterResourcesForTitle", long.class).getAnnotation(Transactional.class);
				unregisterResourcesForTitleAnnotation = annotation;
			}
			// Removes key frame, thumbnail and still image rows for every asset of the title. Rows
			// with any other name stay, and TitleResource entries are not touched.
			unregisterResourcesForTitleInTransaction(this, titleId, enforcer, (Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Transactional
	public void unregisterStillImages(long titleId, long assetId, String imagePath)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = unregisterStillImagesByPathAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("unregisterStillImages", long.class, long.class, String.class)
						.getAnnotation(Transactional.class);
				unregisterStillImagesByPathAnnotation = annotation;
			}
			// Removes only the still images whose stored path equals imagePath exactly, case
			// included. A path that differs only in case leaves its row in place.
			unregisterStillImagesInTransaction(this, titleId, assetId, imagePath, enforcer,
					(Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	/**
	 * Unregisters all still images for titleId, assetId. See {@link #unregisterStillImages(long, long, String)}
	 * for operations based on an image path
	 * @param titleId
	 * @param assetId
	 */
	@Transactional
	public void unregisterStillImages(long titleId, long assetId)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = unregisterAllStillImagesAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("unregisterStillImages", long.class, long.class)
						.getAnnotation(Transactional.class);
				unregisterAllStillImagesAnnotation = annotation;
			}
			// Removes every still image of the title and asset, whatever its path.
			unregisterAllStillImagesInTransaction(this, titleId, assetId, enforcer, (Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}
	
	@Override
	@Transactional
	public void unregisterThumbnail(long titleId, long assetId)
	{
		try {
			TransactionEnforcer enforcer = TransactionEnforcer.aspectOf();
			Annotation annotation = unregisterThumbnailAnnotation;
			if (annotation == null) {
				annotation = TitleAssetResourceManager.class
						.getDeclaredMethod("unregisterThumbnail", long.class, long.class)
						.getAnnotation(Transactional.class);
				unregisterThumbnailAnnotation = annotation;
			}
			// Removes every THUMBNAIL row of the asset, including the medium and large variants
			// that getThumbnail and getThumbnails never return.
			unregisterThumbnailInTransaction(this, titleId, assetId, enforcer, (Transactional) annotation, null);
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * Lifecycle method
	 */
	@Override
	public String getServiceName()
	{
		return "TitleAssetResourceManager";
	}

	/**
	 * Lifecycle method
	 */
	@Override
	public void start() 
	{
		
	}

	/**
	 * Lifecycle method
	 */
	@Override
	public void stop() 
	{
		
	}
	
	/**
	 * @return the unfiltered list of thumbnails for a title/asset
	 */
	public List<TitleAssetResource> getUnfilterThumbnailList(long titleId, long assetId) 
	{
		// No transaction wrapper and no size filtering are applied here. The call runs in whatever
		// transaction context the caller has, and the service must return a non-null list.
		List<TitleAssetProperty> titleAssetPropertyList = getService().getByTitleAsset(titleId, assetId,THUMBNAIL);
		return propertyListToResourceList(titleAssetPropertyList);	
	}
	
	/**
	 * @return the unfiltered list of thumbnails for a title
	 */
	public List<TitleAssetResource> getUnfilterThumbnailList(long titleId) 
	{
		// Same as the two-argument form, but covers thumbnails of every asset of the title.
		List<TitleAssetProperty> titleAssetPropertyList = getService().getByTitleAsset(titleId, THUMBNAIL);
		return propertyListToResourceList(titleAssetPropertyList);
	}	
	
	/*****************************
	 * Transactional Components
	 ****************************/
	/*****************************
	 * Get Methods
	 ****************************/
	/**
	 * Body of {@link #getKeyFrames(long, long)}.
	 */
	private static final TitleAssetResource loadKeyFramesByAsset(
			TitleAssetResourceManager aspectOf, 
			long titleId, long assetId) {
		// Only the first row of the list is used. If several KEY_FRAMES rows exist for the asset,
		// the rest are ignored here, although the unregister methods still delete all of them.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId, KEY_FRAMES);
		if (null == titleAssetPropertyList || titleAssetPropertyList.isEmpty()) {
			return null;
		} else {
			TitleAssetProperty titleAssetProperty = titleAssetPropertyList.get(0);
			return aspectOf.propertyToResource(titleAssetProperty);
		}
	}
	/**
	 * Runs {@link #loadKeyFramesByAsset} in a new transaction unless the caller already has one.
	 */
	private static final Object getKeyFramesByAssetInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, long assetId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // A new JNDI context is created on every call to fetch the container's
		    // TransactionManager. Checked failures from the lookup or from getTransaction are
		    // wrapped in a plain RuntimeException, and runtime ones pass through unchanged.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// isOwner is true only when the current thread has no transaction. This wrapper
			// therefore begins and ends a transaction only for calls that arrive from outside any
			// transaction.
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// This wrapper neither commits nor rolls back the caller's transaction. Any exception from
		// the body goes straight to the caller, and the caller's own transaction handling decides
		// the outcome.
		if (! isOwner) {
			// inherit the caller's transaction
			return loadKeyFramesByAsset(aspectOf, titleId, assetId);
		}
		
		try {
			// begin, body and commit run in that order inside one try. A failure in the body or in
			// commit itself therefore reaches the rollback below, and begin must come first so the
			// body's reads belong to the new transaction.
			transactionManager.begin();
			Object result = loadKeyFramesByAsset(aspectOf, titleId, assetId);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            // The failure is logged through the TransactionEnforcer's logger before the rollback
            // is tried, so it is recorded even if the rollback also fails.
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				// If the rollback itself fails, that failure is only logged. The exception the
				// caller sees is still the original one from the body or from commit.
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime exceptions are rethrown unchanged, and checked ones such as commit's
            // rollback or heuristic exceptions are wrapped in TransactionalException. Only
            // Exception subclasses reach this catch block.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}

	/**
	 * Body of {@link #getKeyFrames(long)}.
	 */
	private static final List loadKeyFramesByTitle(TitleAssetResourceManager aspectOf, long titleId) {
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, KEY_FRAMES);
		return aspectOf.propertyListToResourceList(titleAssetPropertyList);
	}
	/**
	 * Runs {@link #loadKeyFramesByTitle} in a new transaction unless the caller already has one.
	 */
	private static final Object getKeyFramesByTitleInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// The owner test here works as in every wrapper in this class: a null current
			// transaction means this call begins, commits or rolls back its own transaction.
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// When called from inside a transaction, the key frame list is built within the caller's
		// transaction and returned as it is.
		if (! isOwner) {
			// inherit the caller's transaction
			return loadKeyFramesByTitle(aspectOf, titleId);
		}
		
		try {
			transactionManager.begin();
			// propertyListToResourceList builds the whole list eagerly, so the returned list is
			// complete before the commit runs.
			Object result = loadKeyFramesByTitle(aspectOf, titleId);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				// Rollback is tried even when the failure came from commit. A rollback failure is
				// logged and otherwise swallowed.
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                // Checked failures from begin or commit reach the caller as
                // TransactionalException. The original exception is kept as the cause.
                throw new TransactionalException(e);
            }
		}
	}

	/**
	 * Body of {@link #getStillImages(long, long)}.
	 */
	private static final List loadStillImagesByAsset(TitleAssetResourceManager aspectOf, long titleId,
			long assetId) {
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId,STILL_IMAGE);
		return aspectOf.propertyListToResourceList(titleAssetPropertyList);
	}
	/**
	 * Runs {@link #loadStillImagesByAsset} in a new transaction unless the caller already has one.
	 */
	private static final Object getStillImagesByAssetInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, long assetId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// Each call repeats the JNDI lookup. No TransactionManager is kept between calls, so
			// the one bound in the container at the time of the call is used.
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// When a transaction is already active, the still images are read inside it and no commit
		// happens here.
		if (! isOwner) {
			// inherit the caller's transaction
			return loadStillImagesByAsset(aspectOf, titleId, assetId);
		}
		
		try {
			transactionManager.begin();
			// With an owned transaction, the still image list is read and converted, then the
			// transaction is committed before the list is returned.
			Object result = loadStillImagesByAsset(aspectOf, titleId, assetId);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				// A failed rollback is logged and does not replace the original exception.
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // A RuntimeException from the service lookup or the property read comes out unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}

	/**
	 * Body of {@link #getStillImages(long)}.
	 */
	private static final List loadStillImagesByTitle(TitleAssetResourceManager aspectOf, long titleId) {
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, STILL_IMAGE);
		return aspectOf.propertyListToResourceList(titleAssetPropertyList);
	}
	/**
	 * Runs {@link #loadStillImagesByTitle} in a new transaction unless the caller already has one.
	 */
	private static final Object getStillImagesByTitleInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The TransactionManager is fetched afresh on every call. Checked naming failures are
		    // turned into RuntimeException before any transaction starts.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the title's still images are read within the caller's transaction.
		if (! isOwner) {
			// inherit the caller's transaction
			return loadStillImagesByTitle(aspectOf, titleId);
		}
		
		try {
			transactionManager.begin();
			// The still image list for the whole title is built inside the owned transaction and
			// committed before it is returned.
			Object result = loadStillImagesByTitle(aspectOf, titleId);
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // The same rethrow rule applies: runtime exceptions are rethrown unchanged and checked
            // ones are wrapped in TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #getThumbnail(long, long)}.
	 */
	private static final TitleAssetResource loadThumbnail(TitleAssetResourceManager aspectOf, long titleId,
			long assetId) {
		// Holds the converted thumbnail. It stays null unless a plain, unsized thumbnail is found.
		TitleAssetResource titleAssetResource = null;
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId,THUMBNAIL);
	    // Size variants are dropped before one is picked. The first plain thumbnail wins even if a
	    // medium or large row comes earlier in the stored list.
	    List<TitleAssetProperty> filteredList = aspectOf.getFilteredThumbnails(titleAssetPropertyList);
	    
		// Covers three cases: no rows, which gives null from the filter; only variants, which
		// gives an empty list; and at least one plain thumbnail.
		if (filteredList == null || filteredList.isEmpty()) {
			return null;
		} else {
			// Row order comes from getByTitleAsset. With stored rows "/t/a_large.jpg", "/t/a.jpg"
			// and "/t/b.jpg", the filter leaves "/t/a.jpg" and "/t/b.jpg", and "/t/a.jpg" is
			// returned.
			TitleAssetProperty titleAssetProperty = filteredList.get(0);
			titleAssetResource= aspectOf.propertyToResource(titleAssetProperty);
		}
		return titleAssetResource;
	}
	/**
	 * Runs {@link #loadThumbnail} in a new transaction unless the caller already has one.
	 */
	private static final Object getThumbnailInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, long assetId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// The owner test is the same as in the other wrappers: no current transaction means
			// this call begins one.
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the single thumbnail is read within the caller's transaction, and a null
		// result is passed back as it is.
		if (! isOwner) {
			// inherit the caller's transaction
			return loadThumbnail(aspectOf, titleId, assetId);
		}
		
		try {
			transactionManager.begin();
			Object result = loadThumbnail(aspectOf, titleId, assetId);
			// Commit happens after the thumbnail has been picked and converted. A null result is
			// committed and returned like any other result.
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				// A rollback failure is only logged, and the original exception is what the caller
				// sees.
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime exceptions are rethrown unchanged, and checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #getThumbnails(long)}.
	 */
	private static final List loadThumbnails(TitleAssetResourceManager aspectOf, long titleId) {
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, THUMBNAIL);
	    // The same filter as in loadThumbnail is applied to the thumbnails of every asset of the
	    // title.
	    List<TitleAssetProperty> filteredList = aspectOf.getFilteredThumbnails(titleAssetPropertyList);
			
		// Gives null rather than an empty list when the title has no thumbnails or only medium and
		// large ones.
		if (filteredList == null || filteredList.isEmpty()) {
			return null;
		} else {
			// The surviving plain thumbnails of all assets are converted in store order.
			return aspectOf.propertyListToResourceList((filteredList));
		}
	}
	/**
	 * Runs {@link #loadThumbnails} in a new transaction unless the caller already has one.
	 */
	private static final Object getThumbnailsInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// The owner test here works as in every wrapper above.
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the filtered thumbnail list is built within the caller's transaction.
		if (! isOwner) {
			// inherit the caller's transaction
			return loadThumbnails(aspectOf, titleId);
		}
		
		try {
			transactionManager.begin();
			Object result = loadThumbnails(aspectOf, titleId);
			// The filtered list, or null, is fully built before commit and returned after it.
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime failures pass unchanged, and checked ones are wrapped in
            // TransactionalException, as in every wrapper here.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	
	/*****************************
	 * Register Methods
	 ****************************/
	/**
	 * Body of {@link #registerKeyFrames(long, long, String, String)}.
	 */
	private static final void saveKeyFrames(TitleAssetResourceManager aspectOf, long titleId,
			long assetId, String assetType, String keyFramesPath) {
		// The path is saved as a TitleResource of the title before any property row is read or
		// written. When the wrapper began the transaction, a later failure in this body leads to
		// the rollback there.
		TitleResource titleResource = new TitleResource(titleId, keyFramesPath);
		aspectOf.getTitleResourceManager().save(titleResource);
		TitleAssetProperty titleAssetProperty;
		// All KEY_FRAMES rows of the title and asset are read, but at most the first one is
		// updated.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId,KEY_FRAMES);

		// An existing row is reused: the first stored row gets the new path and a fresh date. Its
		// asset type is left as it was, even when a different assetType is passed.
		if (null != titleAssetPropertyList && !titleAssetPropertyList.isEmpty()) {
			// update the update date
			titleAssetProperty = titleAssetPropertyList.get(0);
			titleAssetProperty.setValue(keyFramesPath);
			titleAssetProperty.setUpdateDate(new Date());
		} else {
			titleAssetProperty= new TitleAssetProperty();
			titleAssetProperty.setAssetId(assetId);
			titleAssetProperty.setName(KEY_FRAMES);
			titleAssetProperty.setTitleId(titleId);
			// A null assetType leaves the new row's asset type unset instead of storing null
			// explicitly.
			if (null != assetType) {
				titleAssetProperty.setAssetType(assetType);
			}
			titleAssetProperty.setValue(keyFramesPath);
			titleAssetProperty.setUpdateDate(new Date());

		}
		// Both branches end here, so an updated row and a newly built row are saved by the same
		// call.
		aspectOf.getService().save(titleAssetProperty);
	}
	/**
	 * Runs {@link #saveKeyFrames} in a new transaction unless the caller already has one.
	 */
	private static final Object registerKeyFramesInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			String assetType, 
			String keyFramesPath, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			// The owner test is the same as in the getters: a null current transaction means this
			// call begins one.
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: both the TitleResource and the property are saved within the caller's
		// transaction, and nothing is committed here.
		if (! isOwner) {
			saveKeyFrames(aspectOf, titleId, assetId, assetType, keyFramesPath);
			return null;
		}
		
		try {
			transactionManager.begin();
			saveKeyFrames(aspectOf, titleId, assetId, assetType, keyFramesPath);
			// Registration has no result, so the wrapper returns null in both branches.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				// If the rollback fails, that failure is logged and the body's original exception
				// still propagates.
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // A RuntimeException thrown by the body, such as a service failure, comes out
            // unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}

	/**
	 * Body of {@link #registerStillImage(long, long, String, String)}.
	 */
	private static final void saveStillImage(TitleAssetResourceManager aspectOf, long titleId,
			long assetId, String assetType, String imagePath){
		// The TitleResource is saved before the duplicate check. A call with a duplicate path
		// therefore still reaches this save before the exception below.
		TitleResource titleResource = new TitleResource(titleId, imagePath);
		aspectOf.getTitleResourceManager().save(titleResource);
		TitleAssetProperty titleAssetProperty;
		// The stored list must be non-null, because the loop below iterates over it directly.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId,STILL_IMAGE);
		// Starts true and is cleared by any duplicate. The loop has no break, so every row is
		// compared.
		boolean save = true;
		for (TitleAssetProperty assetProperty : titleAssetPropertyList) {
			// Duplicates are found by exact, case-sensitive comparison with each stored still
			// image of this title and asset. A null imagePath never matches, so a null path is
			// always saved.
			if (null != imagePath && imagePath.equals(assetProperty.getValue())) {
				save = false;
			} else {
				continue;
			}
		}
		// With rows "/s/1.jpg" and "/s/2.jpg" stored, registering "/s/2.jpg" clears save and
		// throws. Registering "/s/2.JPG" adds a third row.
		if (save) {
			titleAssetProperty = new TitleAssetProperty();
			titleAssetProperty.setAssetId(assetId);
			titleAssetProperty.setName(STILL_IMAGE);
			titleAssetProperty.setTitleId(titleId);
			titleAssetProperty.setValue(imagePath);
			if (null != assetType) {
				titleAssetProperty.setAssetType(assetType);
			}
			titleAssetProperty.setUpdateDate(new Date());
			aspectOf.getService().save(titleAssetProperty);
		} else {
			// When the wrapper owns the transaction, this exception passes through the rollback
			// path and is rethrown as the same RuntimeException. In the nested case it goes
			// straight to the caller.
			throw new RuntimeException("Still Image with titleId: "+ titleId + " , assetId: " + assetId + ", and value: " + imagePath + " already registered in the database");
		}
		
	}
	/**
	 * Runs {@link #saveStillImage} in a new transaction unless the caller already has one.
	 */
	private static final Object registerStillImageInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			String assetType, 
			String imagePath, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in the other register wrappers.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the still image is saved within the caller's transaction. A duplicate
		// exception reaches the caller without any rollback here.
		if (! isOwner) {
			saveStillImage(aspectOf, titleId, assetId, assetType, imagePath);
			return null;
		}
		
		try {
			transactionManager.begin();
			saveStillImage(aspectOf, titleId, assetId, assetType, imagePath);
			// Registration has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // The duplicate-path RuntimeException from saveStillImage leaves here unchanged, after
            // the rollback has been tried.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #registerThumbnail(long, long, String, String)}.
	 */
	private static final void saveThumbnail(TitleAssetResourceManager aspectOf, long titleId,
			long assetId, String assetType, String thumbnailPath) {
		// The path is saved as a TitleResource first, whether or not a matching thumbnail row
		// already exists.
		TitleResource titleResource = new TitleResource(titleId, thumbnailPath);
		aspectOf.getTitleResourceManager().save(titleResource);
		TitleAssetProperty titleAssetProperty = null;
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId,THUMBNAIL);
		// A null or empty list skips the search, so a new row is built below.
		if (null != titleAssetPropertyList && !titleAssetPropertyList.isEmpty()) {
			// The first matching row wins, and the break stops the search at it.
			for(TitleAssetProperty propertyItem : titleAssetPropertyList) {
				// A stored thumbnail is reused only when title, asset, asset type and path all
				// match, the last two ignoring case; "/a/Thumb.JPG" matches "/a/thumb.jpg". A null
				// assetType never matches, and neither does a null stored asset type, so a new row
				// is created instead. Stored path must be non-null.
				if (propertyItem.getTitleId().equals(titleId)
						&& propertyItem.getAssetId().equals(assetId)
						&& null != assetType && assetType.equalsIgnoreCase(propertyItem.getAssetType())
						&& propertyItem.getValue().equalsIgnoreCase(thumbnailPath)) {
					// The matched row keeps its path and asset type as stored. Only its date is
					// refreshed below.
					titleAssetProperty = propertyItem;
					titleAssetProperty.setUpdateDate(new Date());
					break;
				}
			}
		}
		// Reached when no stored row matched, including when the list was null or empty, so a new
		// THUMBNAIL row is built.
		if (null == titleAssetProperty) {
			titleAssetProperty= new TitleAssetProperty();
			titleAssetProperty.setAssetId(assetId);
			// Unlike the key frame and still image bodies, this sets assetType even when it is
			// null.
			titleAssetProperty.setAssetType(assetType);
			titleAssetProperty.setName(THUMBNAIL);
			titleAssetProperty.setTitleId(titleId);
			titleAssetProperty.setValue(thumbnailPath);
			titleAssetProperty.setUpdateDate(new Date());
		}

		// A matched row is saved with only its date changed, and a new row is saved with all
		// fields set.
		aspectOf.getService().save(titleAssetProperty);
	}
	/**
	 * Runs {@link #saveThumbnail} in a new transaction unless the caller already has one.
	 */
	private static final Object registerThumbnailInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			String assetType, 
			String thumbnailPath, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in every wrapper in this class.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the thumbnail is saved within the caller's transaction, and nothing is
		// committed here.
		if (! isOwner) {
			saveThumbnail(aspectOf, titleId, assetId, assetType, thumbnailPath);
			return null;
		}
		
		try {
			transactionManager.begin();
			saveThumbnail(aspectOf, titleId, assetId, assetType, thumbnailPath);
			// Registration has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime exceptions are rethrown unchanged, and checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #unregisterKeyFrames(long, long)}.
	 */
	private static final void deleteKeyFrames(TitleAssetResourceManager aspectOf, long titleId,
			long assetId) {
		// Reads every property of the title and asset, whatever its name, and deletes only the key
		// frame rows. The list must be non-null, and an empty list deletes nothing.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId);
		for(TitleAssetProperty propertyItem : titleAssetPropertyList) {
			// Rows are deleted by id, one delete call per matching row, so duplicate KEY_FRAMES
			// rows all go.
			if (KEY_FRAMES.equals(propertyItem.getName())) {
				aspectOf.getService().delete(propertyItem.getId());;
			}
		}

	}
	/**
	 * Runs {@link #deleteKeyFrames} in a new transaction unless the caller already has one.
	 */
	private static final Object unregisterKeyFramesInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in the other wrappers.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the deletes run in the caller's transaction and are undone only if that
		// transaction is rolled back.
		if (! isOwner) {
			deleteKeyFrames(aspectOf, titleId, assetId);
			return null;
		}
		
		try {
			transactionManager.begin();
			deleteKeyFrames(aspectOf, titleId, assetId);
			// Unregistering has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime failures from lookup or delete come out unchanged after the rollback has
            // been tried.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #unregisterResourcesForTitle(long)}.
	 */
	private static final void deleteResourcesForTitle(TitleAssetResourceManager aspectOf, long titleId) {
		// getByTitle covers every asset of the title. The list must be non-null, and an empty list
		// deletes nothing.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitle(titleId);
		for(TitleAssetProperty propertyItem : titleAssetPropertyList) {
			// Each of the three resource names leads to a delete by id. A row with any other name
			// is skipped.
			if (KEY_FRAMES.equals(propertyItem.getName())) {
				aspectOf.getService().delete(propertyItem.getId());
			} else if (THUMBNAIL.equals(propertyItem.getName())) {
				aspectOf.getService().delete(propertyItem.getId());
			} else if (STILL_IMAGE.equals(propertyItem.getName())) {
				aspectOf.getService().delete(propertyItem.getId());
			}
		}
	}
	/**
	 * Runs {@link #deleteResourcesForTitle} in a new transaction unless the caller already has one.
	 */
	private static final Object unregisterResourcesForTitleInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in every wrapper in this class.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the whole title's resources are deleted within the caller's transaction.
		if (! isOwner) {
			deleteResourcesForTitle(aspectOf, titleId);
			return null;
		}
		
		try {
			transactionManager.begin();
			deleteResourcesForTitle(aspectOf, titleId);
			// Unregistering has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime exceptions are rethrown unchanged, and checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #unregisterStillImages(long, long, String)}.
	 */
	private static final void deleteStillImages(TitleAssetResourceManager aspectOf, long titleId,
			long assetId, String imagePath) {
		// Each stored value must be non-null for the equals call below. A null imagePath is
		// allowed, but then no row matches.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId);
		for(TitleAssetProperty propertyItem : titleAssetPropertyList) {
			// Every row matching both the name and the exact path is deleted, so duplicates of the
			// same path all go.
			if (STILL_IMAGE.equals(propertyItem.getName()) && propertyItem.getValue().equals(imagePath)) {
				aspectOf.getService().delete(propertyItem.getId());;
			}
		}

	}
	/**
	 * Runs {@link #deleteStillImages} in a new transaction unless the caller already has one.
	 */
	private static final Object unregisterStillImagesInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			String imagePath, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in the other wrappers.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the path-specific deletes run in the caller's transaction.
		if (! isOwner) {
			deleteStillImages(aspectOf, titleId, assetId, imagePath);
			return null;
		}
		
		try {
			transactionManager.begin();
			deleteStillImages(aspectOf, titleId, assetId, imagePath);
			// Unregistering has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // A RuntimeException from the delete body comes out unchanged.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	/**
	 * Body of {@link #unregisterStillImages(long, long)}.
	 */
	private static final void deleteAllStillImages(TitleAssetResourceManager aspectOf, long titleId,
			long assetId) {
		// Deletes every STILL_IMAGE row of the title and asset, whatever its path. Rows with other
		// names stay.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId);
		for(TitleAssetProperty propertyItem : titleAssetPropertyList) {
			// The name match is exact and case-sensitive, the same as in the other delete bodies.
			if (STILL_IMAGE.equals(propertyItem.getName())) {
				aspectOf.getService().delete(propertyItem.getId());;
			}
		}

	}
	/**
	 * Runs {@link #deleteAllStillImages} in a new transaction unless the caller already has one.
	 */
	private static final Object unregisterAllStillImagesInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in the other wrappers.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: all still images of the asset are deleted within the caller's transaction.
		if (! isOwner) {
			deleteAllStillImages(aspectOf, titleId, assetId);
			return null;
		}
		
		try {
			transactionManager.begin();
			deleteAllStillImages(aspectOf, titleId, assetId);
			// Unregistering has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime exceptions are rethrown unchanged, and checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}
	
	/**
	 * Body of {@link #unregisterThumbnail(long, long)}.
	 */
	private static final void deleteThumbnail(TitleAssetResourceManager aspectOf, long titleId,
			long assetId) {
		// Deletes by name only, so medium and large variants go as well as plain thumbnails. The
		// TitleResource entries saved at registration stay.
		List<TitleAssetProperty> titleAssetPropertyList = aspectOf.getService().getByTitleAsset(titleId, assetId);
		for(TitleAssetProperty propertyItem : titleAssetPropertyList) {
			// Each THUMBNAIL row of the asset is deleted by its own id.
			if (THUMBNAIL.equals(propertyItem.getName())) {
				aspectOf.getService().delete(propertyItem.getId());
			}
		}
	}
	/**
	 * Runs {@link #deleteThumbnail} in a new transaction unless the caller already has one.
	 */
	private static final Object unregisterThumbnailInTransaction(
			TitleAssetResourceManager aspectOf, 
			long titleId, 
			long assetId, 
			TransactionEnforcer enforcer, 
			Transactional transactional, 
			AroundClosure closure) {
		TransactionManager transactionManager = null;
		boolean isOwner = false;
		
		try {
		    // The owner test is the same as in every wrapper above.
		    transactionManager = (TransactionManager) new InitialContext().lookup("java:/TransactionManager");
			isOwner = null == transactionManager.getTransaction();
		} catch (RuntimeException ex) {
		    throw ex;
		} catch (Exception ex) {			
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}

		// Nested case: the thumbnail deletes run in the caller's transaction, and nothing is
		// committed here.
		if (! isOwner) {
			deleteThumbnail(aspectOf, titleId, assetId);
			return null;
		}
		
		try {
			transactionManager.begin();
			deleteThumbnail(aspectOf, titleId, assetId);
			// Unregistering has no result, so null is returned after commit.
			Object result = null;
			transactionManager.commit();
			return result;
		} catch (Exception e) {
            TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Transaction Rollback", e);
            try {
				transactionManager.rollback();
			} catch (Exception ex) {
				TransactionEnforcer.ajc$inlineAccessFieldGet$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$com_sysavio_cms_portal_util_transaction_TransactionEnforcer$LOGGER().error("Exception rolling back the transaction", ex);
			}
            
            // Runtime exceptions are rethrown unchanged, and checked ones are wrapped in
            // TransactionalException.
            if (e instanceof RuntimeException) {
                throw (RuntimeException) e;
            } else {
                throw new TransactionalException(e);
            }
		}
	}

}
