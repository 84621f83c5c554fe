/*
 * Turns TitleAssetProperty rows named KEY_FRAMES, STILL_IMAGE or THUMBNAIL into TitleAssetResource
 * objects and registers or removes such rows, handing all storage to TitleAssetPropertyManager and
 * ITitleResourceManager, both fetched from ServiceRegistry on each call. Key frames are kept as
 * one row per title and asset that is overwritten on register. Still images allow several paths
 * per asset but throw on an exact duplicate. Thumbnails are refreshed or added while a Hazelcast
 * cluster lock, named from the title, asset and path, is held. Every register method first saves a
 * TitleResource for the path. Thumbnail reads drop paths containing "large" or "medium" unless the
 * unfiltered getters are used.
 */
package com.sysavio.watchpoint.pmm.title;

import com.ericsson.cms.neptune.cluster.Cluster;
import com.ericsson.neptune.clustermgmt.service.ClusterConstant;
import com.hazelcast.core.HazelcastInstance;
import com.hazelcast.core.ILock;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.entities.TitleAssetProperty;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.entities.TitleResource;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class TitleAssetResourceManager implements ITitleAssetResourceManager
{
    // Property names for the TitleAssetProperty table
    private static final String KEY_FRAMES = "KEY_FRAMES";
    private static final String STILL_IMAGE = "STILL_IMAGE";
    private static final String THUMBNAIL = "THUMBNAIL";

    private static final String THUMBNAIL_MEDIUM_SUFFIX = "medium";
    private static final String THUMBNAIL_LARGE_SUFFIX = "large";
    
    /**
     * Set on the first call to getHazelcastInstance and reused after that.
     */
    private HazelcastInstance haz;
    
    private static final Logger logger = Logger.getLogger(TitleAssetResourceManager.class);

    protected HazelcastInstance getHazelcastInstance()
    {
        if (haz == null)
        {
            haz = Cluster.getService(ClusterConstant.CLUSTER_CONFIG_PATH).getInstance();
        }

        return haz;
    }

    /**
     * Looked up on every call rather than cached, using the concrete class as the registry key.
     */
    private TitleAssetPropertyManager getService()
    {
        return ServiceRegistry.getDefault().lookup(TitleAssetPropertyManager.class);
    }

    private ITitleResourceManager getTitleResourceManager()
    {
        return ServiceRegistry.getDefault().lookup(ITitleResourceManager.class);
    }

    /**
     * Copies the value as the resource path, the ids, and updateDate as the create date; a name
     * other than the three constants leaves the resource type unset, and a null property gives
     * null.
     */
    private TitleAssetResource propertyToResource(TitleAssetProperty property)
    {
        if (property == null)
        {
            return null;
        }

        TitleAssetResource resource = new TitleAssetResource();
        resource.setResourcePath(property.getValue());
        resource.setAssetId(property.getAssetId());
        resource.setTitleId(property.getTitleId());

        if (THUMBNAIL.equals(property.getName()))
        {
            resource.setResourceType(TitleAssetResource.ResourceType.THUMBNAIL);
        }
        else if (STILL_IMAGE.equals(property.getName()))
        {
            resource.setResourceType(TitleAssetResource.ResourceType.STILL_IMAGE);
        }
        else if (KEY_FRAMES.equals(property.getName()))
        {
            resource.setResourceType(TitleAssetResource.ResourceType.KEY_FRAMES);
        }

        resource.setCreateDate(property.getUpdateDate());

        return resource;
    }

    /**
     * Output keeps the order and size of the input list, one resource per property.
     */
    private List<TitleAssetResource> propertyListToResourceList(List<TitleAssetProperty> propertyList)
    {
        List<TitleAssetResource> resourceList = new ArrayList<>();
        for(TitleAssetProperty property: propertyList)
        {
            TitleAssetResource resource = propertyToResource(property);
            resourceList.add(resource);
        }

        return resourceList;
    }

    @Transactional
    public TitleAssetResource getKeyFrames(long titleId, long assetId)
    {
        // The query orders by updateDate descending, so element 0 is the most recently updated
        // key-frame row; an empty result gives null.
        List<TitleAssetProperty> list = getService().getByTitleAsset(titleId, assetId, KEY_FRAMES);
        if (list == null || list.isEmpty())
        {
            // nothing found
            return null;
        }
        else
        {
            // One is enough
            TitleAssetProperty property = list.get(0);
            return propertyToResource(property);
        }
    }

    @Transactional
    public List<TitleAssetResource> getKeyFrames(long titleId)
    {
        // Uses the title-and-name query, so frames from every asset of the title are returned, in
        // no set order.
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, KEY_FRAMES);
        return propertyListToResourceList(propertyList);
    }

    @Transactional
    public List<TitleAssetResource> getStillImages(long titleId, long assetId)
    {
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, assetId, STILL_IMAGE);
        return propertyListToResourceList(propertyList);
    }

    @Transactional
    public List<TitleAssetResource> getStillImages(long titleId)
    {
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, STILL_IMAGE);
        return propertyListToResourceList(propertyList);
    }

    @Transactional
    public TitleAssetResource getThumbnail(long titleId, long assetId)
    {
        // Rows arrive newest first, so after filtering, element 0 is the newest small thumbnail;
        // for example "/t/a.jpg" and "/t/a_large.jpg" yield "/t/a.jpg".
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, assetId, THUMBNAIL);
        
        List<TitleAssetProperty> filterPropertyList = getFilteredThumbnails(propertyList);

        if (filterPropertyList == null || filterPropertyList.isEmpty())
        {
            // Nothing found
            return null;
        }
        else
        {
            // One is enough
            return propertyToResource(filterPropertyList.get(0));
        }
    }

    @Override
    @Transactional
    public List<TitleAssetResource> getThumbnails(long titleId)
    {
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, THUMBNAIL);
        
        List<TitleAssetProperty> filterPropertyList = getFilteredThumbnails(propertyList);

        // Gives null, not an empty list, when no rows exist or every row was filtered out.
        if (filterPropertyList == null || filterPropertyList.isEmpty())
        {
            // Nothing found
            return null;
        }
        else
        {
            // All thumbnails
            return propertyListToResourceList(filterPropertyList);
        }        
    }    

    /**
     * Lowercases each path and drops it if it contains "large" or "medium" anywhere, so
     * "/img/Thumb_Medium.png" is dropped and "/img/thumb.png" kept. Gives null for null or empty
     * input but an empty list when everything is filtered out.
     */
    private List<TitleAssetProperty> getFilteredThumbnails(List<TitleAssetProperty> propertyList)
    {
        if (propertyList == null || propertyList.isEmpty())
        {
            // nothing found
            return null;
        }
        else
        {
            // Filter the thumbnails for smaller versions
            List<TitleAssetProperty> filterPropertyList = new ArrayList<>();
            for (TitleAssetProperty property : propertyList)
            {
                String resourcePath = property.getValue();
                if (!resourcePath.toLowerCase().contains(THUMBNAIL_LARGE_SUFFIX) &&
                        !resourcePath.toLowerCase().contains(THUMBNAIL_MEDIUM_SUFFIX) )
                {
                    filterPropertyList.add(property);
                }
            }
            return filterPropertyList;
        }
    }

    @Transactional
    public void registerKeyFrames(long titleId, long assetId, String assetType, String keyFramesPath)
    {
	    // The TitleResource is saved before the property work, in the same transactional call.
	    getTitleResourceManager().save(new TitleResource(titleId, keyFramesPath));
        List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId, KEY_FRAMES);
        TitleAssetProperty property;
        if (properties != null && !properties.isEmpty())
        {
            // Only the newest existing row is overwritten; older key-frame rows for the same title
            // and asset stay, and the stored asset type is left as it was.
            property = properties.get(0);
            property.setValue(keyFramesPath);
            property.setUpdateDate(new Date());
        }
        else
        {
            // Currently no key frames
            property = new TitleAssetProperty();
            property.setAssetId( assetId );
            property.setName(KEY_FRAMES);
            property.setTitleId(titleId);
            // A null assetType leaves the entity's asset type at its default.
            if( assetType != null )
            	property.setAssetType( assetType );
            property.setValue(keyFramesPath);
            property.setUpdateDate(new Date());
        }

        getService().save(property);
    }

    @Transactional
    public void registerStillImage(long titleId, long assetId, String assetType, String imagePath)
    {
    	getTitleResourceManager().save(new TitleResource(titleId, imagePath));
        List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId, STILL_IMAGE);
        // Only an exact, case-sensitive path match counts as a duplicate; a null imagePath never
        // matches, so it is always saved as a new row.
        boolean save = true;
        for (TitleAssetProperty property : properties)
        {
            if (imagePath != null && imagePath.equals(property.getValue()))
            {
                save = false;
            }
        }

        if (save)
        {
            TitleAssetProperty property = new TitleAssetProperty();
            property.setAssetId(assetId);
            property.setName(STILL_IMAGE);
            property.setTitleId(titleId);
            property.setValue(imagePath);
            if( assetType != null )
            	property.setAssetType( assetType );
            property.setUpdateDate(new Date());
            getService().save(property);
        }
        else
        {
            // By this point the TitleResource for the path has already been saved earlier in the
            // same call.
            throw new RuntimeException("Still Image with titleId: " + titleId + " , assetId: " + assetId + ", and value: " + imagePath + " already registered in the database");
        }        
    }

    @Override
    @Transactional
    public void registerThumbnail(long titleId, long assetId, String assetType, String thumbnailPath)
    {
        // The lock name includes the path, so registering the same path for the same title and
        // asset waits across cluster nodes, while different paths proceed in parallel.
        ILock lock = getRegisterThumbnailLock(titleId, assetId, THUMBNAIL, thumbnailPath);

        try
        {
            lock.lock();
            logger.debug(lock.getPartitionKey() + " is starting to lock");

            getTitleResourceManager().save(new TitleResource(titleId, thumbnailPath));
            TitleAssetProperty property = null;
            List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId, THUMBNAIL);

            if (properties != null && !properties.isEmpty())
            {
                for (TitleAssetProperty p : properties)
                {
                    // The query already limits rows to this title and asset, so this repeats that
                    // match.
                    if (p.getTitleId().equals(titleId) && p.getAssetId().equals(assetId))
                    {
                        // Has this thumbnail registered
                        if (p.getAssetType() == null ? assetType == null : p.getAssetType().equalsIgnoreCase(assetType))
                        {
                            // Same asset type
                            if (p.getValue().equalsIgnoreCase(thumbnailPath))
                            {
                                // Same path
                                property = p;
                                property.setUpdateDate(new Date());
                                break;
                            }
                        }
                    }
                }
            }

            // No match: a new row is built with the given asset type stored even when it is null,
            // unlike key frames and still images.
            if (property == null)
            {
                property = new TitleAssetProperty();
                property.setAssetId(assetId);
                property.setAssetType(assetType);
                property.setName(THUMBNAIL);
                property.setTitleId(titleId);
                property.setValue(thumbnailPath);
                property.setUpdateDate(new Date());
            }

            // The refreshed or new row is saved while the lock is still held.
            getService().save(property);
        }
        finally
        {
            // Runs even when the lookup or save throws, so the named lock is released.
            lock.unlock();
            logger.debug(lock.getPartitionKey() + " is unlocked.");
        }
    }
    
    /**
     * Builds the lock name by concatenation; titleId 7, assetId 3, THUMBNAIL and "/t/a.jpg" give
     * "registerThumbnailLock_7_3_THUMBNAIL_/t/a.jpg".
     */
    protected ILock getRegisterThumbnailLock(long titleId, long assetId, String name, String value)
    {
        return getHazelcastInstance().getLock("registerThumbnailLock_" + titleId + "_" + assetId + "_"
                + name + "_" + value);
    }

    @Transactional
    public void unregisterKeyFrames(long titleId, long assetId)
    {
        // Loads every property of the title and asset, then deletes each key-frame row by id,
        // which reloads it in the delete.
        List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
        for (TitleAssetProperty property : properties)
        {
            if (KEY_FRAMES.equals(property.getName()))
            {
                getService().delete(property.getId());
            }
        }
    }

    @Transactional
    public void unregisterResourcesForTitle(long titleId)
    {
        // Deletes only the three resource names; other properties of the title and the saved
        // TitleResource rows are left in place.
        List<TitleAssetProperty> properties = getService().getByTitle(titleId);
        for (TitleAssetProperty property : properties)
        {
            if (KEY_FRAMES.equals(property.getName()))
            {
                getService().delete(property.getId());
            }
            else if (THUMBNAIL.equals(property.getName()))
            {
                getService().delete(property.getId());
            }
            else if (STILL_IMAGE.equals(property.getName()))
            {
                getService().delete(property.getId());
            }
        }
    }

    @Transactional
    public void unregisterStillImages(long titleId, long assetId, String imagePath)
    {
        List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
        for (TitleAssetProperty property : properties)
        {
            // The path must match exactly and case-sensitively; other still images of the asset
            // stay.
            if (STILL_IMAGE.equals(property.getName()) && property.getValue().equals(imagePath))
            {
                getService().delete(property.getId());
            }
        }
    }

    @Transactional
    public void unregisterStillImages(long titleId, long assetId)
    {
        List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
        for (TitleAssetProperty property : properties)
        {
            if (STILL_IMAGE.equals(property.getName()))
            {
                getService().delete(property.getId());
            }
        }
    }

    @Override
    @Transactional
    public void unregisterThumbnail(long titleId, long assetId)
    {
        List<TitleAssetProperty> properties = getService().getByTitleAsset(titleId, assetId);
        for (TitleAssetProperty property : properties)
        {
            if (THUMBNAIL.equals(property.getName()))
            {
                getService().delete(property.getId());
            }
        }
    }

    @Override
    public String getServiceName()
	{
        return "TitleAssetResourceManager";
	}

    @Override
    public void start()
    {
    }

    @Override
    public void stop()
    {
    }

    /**
     * Unlike getThumbnail, no large or medium filtering, and no match gives an empty list rather
     * than null.
     */
    public List<TitleAssetResource> getUnfilterThumbnailList(long titleId, long assetId)
    {
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, assetId, THUMBNAIL);
        return propertyListToResourceList(propertyList);
    }

    public List<TitleAssetResource> getUnfilterThumbnailList(long titleId)
    {
        // Title-wide form of the unfiltered list, covering thumbnails of every asset of the title.
        List<TitleAssetProperty> propertyList = getService().getByTitleAsset(titleId, THUMBNAIL);
        return propertyListToResourceList(propertyList);
    }
}
