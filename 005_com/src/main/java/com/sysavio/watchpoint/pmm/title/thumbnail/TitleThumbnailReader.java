/*
 * Finds a title's thumbnail image and returns it as an InputStream. The single-argument
 * getThumbnail queries the title's THUMBNAIL asset properties. It keeps those with a configured
 * thumbnail asset type whose path does not mention large or medium, sorts them by configured type
 * order, and opens the first readable file. If no file opens, it falls back to the image stored
 * for the partner that owns the title. The two-argument variant reads one asset's thumbnail
 * through the resource manager. Errors are logged and give null rather than exceptions, and the
 * caller owns the returned stream.
 */
package com.sysavio.watchpoint.pmm.title.thumbnail;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.PartnerThumbnail;
import com.sysavio.watchpoint.pmm.entities.TitleAssetResource;
import com.sysavio.watchpoint.pmm.title.ITitleAssetResourceManager;
import com.sysavio.watchpoint.pmm.title.ITitleThumbnailReader;
import com.sysavio.watchpoint.pmm.title.conf.IAssetTypesConfigurationService;
import com.sysavio.workflow.core.service.Service;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class TitleThumbnailReader implements ITitleThumbnailReader
{
	private static final Logger logger = Logger.getLogger(TitleThumbnailReader.class);
	
	/**
	 * Both suffixes are matched case-insensitively anywhere in the lowercased path, so a path
	 * containing "LargeImage" is excluded too.
	 */
	private final String THUMBNAIL_LARGE_SUFFIX = "large";
    private final String THUMBNAIL_MEDIUM_SUFFIX = "medium";
	
	/**
	 * Returns null only when no asset thumbnail file opens and the partner has no stored image.
	 */
	@Transactional
	public InputStream getThumbnail(long titleId)
	{	
		InputStream stream = null;
		
		try
		{
			IAssetTypesConfigurationService service = getService(IAssetTypesConfigurationService.class);
        	List<String> assetTypes = service.getThumbnailAssetTypes();
        
			//find thumbnail property on file asset managed by title
        	Session session = HibernateContext.getContext().getCurrentSession();
			// The newest-first order is a tie-breaker only: the stable sort below reorders by type
			// and assetId, keeping update-date order just for rows with equal type and id.
			String queryString = "SELECT property.assetId, property.assetType, property.value" +
								 " FROM TitleAssetProperty property" +
                                 " WHERE property.name = 'THUMBNAIL'" +
								 " AND property.titleId = :titleID" +
								 " ORDER BY property.updateDate DESC";
		
			Query query = session.createQuery(queryString);
			query.setParameter("titleID", titleId);
			
			List<?> results = query.list();
			List<AssetThumbnail> thumbnails = new ArrayList<AssetThumbnail>();
			for (Object result : results)
			{
				Object[] values = (Object[])result;
                Long assetId = (Long)values[0];
				String assetType = (String)values[1];
				String value = (String)values[2];
				
                //We want to make sure that thumbnail in correct type and not "Medium" or "Large" type
                if (assetTypes.contains(assetType) && (!value.toLowerCase().contains(THUMBNAIL_LARGE_SUFFIX)) && (!value.toLowerCase().contains(THUMBNAIL_MEDIUM_SUFFIX)))
                {
                    thumbnails.add(new AssetThumbnail(assetId, assetType, value));
                }
			}
			Collections.sort(thumbnails, new AssetThumbnailComparator(assetTypes));
			// Candidates are tried in sorted order; a missing or unreadable file is logged and
			// skipped, and the break keeps the first stream that opens.
			for (AssetThumbnail thumbnail : thumbnails)
			{
				try
				{
					stream = new FileInputStream(new File(thumbnail.thumbnailPath));
					break;
				}
				catch (Exception e)
				{
					String msg = "Failed to read thumbnail: " + thumbnail.thumbnailPath + ", error: " + e.getLocalizedMessage();
					logger.warn(msg);
				}
			}
				
		}
		catch (Exception e)
		{
			logger.warn("Failed to get thumbnail for title[#"+titleId+"], using default. Error: " + e.getLocalizedMessage());
		}
		
		// Also reached after any exception above, so a failed query still gets the partner
		// fallback.
		if (stream == null)
		{
			stream = getPartnerThumbnail(titleId);
		}
		return stream;
	}
	
	/**
	 * Returns null when the resource manager finds no resource or its file cannot be opened;
	 * unlike the other overload, it has no partner fallback.
	 */
	@Transactional
	public InputStream getThumbnail(long titleId, long assetId)
	{
		ITitleAssetResourceManager resourceManager = getService(ITitleAssetResourceManager.class);
		TitleAssetResource resource = resourceManager.getThumbnail(titleId, assetId);
		if (resource != null)
		{
			try
			{
				return new FileInputStream(new File(resource.getResourcePath()));
			}
			catch (Exception e)
			{
				logger.warn("Failed to read thumbnail: " + resource.getResourcePath() + ", error: " + e.getLocalizedMessage());
			}
		}
		return null;
	}
	
	/**
	 * Joins PartnerThumbnail to Title on partnerId; uniqueResult throws if the partner has more
	 * than one thumbnail row, which is logged and gives null.
	 */
	private InputStream getPartnerThumbnail(long titleId)
	{
		try
		{
			//find thumbnail of the partner owning the title
        	Session session = HibernateContext.getContext().getCurrentSession();
			String queryString = "SELECT thumbnail" +
								 " FROM PartnerThumbnail thumbnail, Title title" +
                                 " WHERE thumbnail.partnerId = title.partnerId" +
								 " and title.id = :titleID";
			Query query = session.createQuery(queryString);
			query.setParameter("titleID", titleId);		
			PartnerThumbnail partnerThumbnail = (PartnerThumbnail)query.uniqueResult();
			if (partnerThumbnail != null)
			{
				if (partnerThumbnail.getThumbnailImage() != null)
				{
					return new ByteArrayInputStream(partnerThumbnail.getThumbnailImage());
				}
			}
		}
		catch (Exception e)
		{
			logger.warn("Failed to read partner thumbnail for title[#"+titleId+"], error: " + e.getLocalizedMessage());
		}
		return null;
	}

	@Override
	public String getServiceName()
	{
		return this.getClass().getName();
	}

	/**
	 * start and stop have no work because the reader holds no state between calls.
	 */
	@Override
	public void start()
	{

	}

	@Override
	public void stop()
	{
		
	}
	
	/**
	 * The registry is queried on every call; nothing is cached.
	 */
	private <T extends Service> T getService(Class<T> serviceClass)
	{
		return ServiceRegistry.getDefault().lookup(serviceClass);
	}
	
	/**
	 * Used to help sort thumbnail by type in order specified in configuration.
	 */
	private static final class AssetThumbnail
	{
		long assetId;
		String assetType;
		String thumbnailPath;
		
		public AssetThumbnail(long assetId, String assetType, String thumbnailPath)
		{
			this.assetId =  assetId;
			this.assetType = assetType;
			this.thumbnailPath = thumbnailPath;
		}
	}
	
	private static final class AssetThumbnailComparator implements Comparator<AssetThumbnail>
	{
		List<String> assetTypes;
		
		public AssetThumbnailComparator(List<String> assetTypes)
		{
			this.assetTypes = assetTypes;
		}
		
		/**
		 * Ranks types by their position in the configured list; an unlisted type (-1) would map to
		 * Integer.MAX_VALUE and sort last. With list [A, B], an A asset precedes a B asset, and
		 * two A assets with ids 7 and 3 sort as 3 then 7.
		 */
		public int compare(AssetThumbnail o1, AssetThumbnail o2)
		{
			int typeIndex1 = assetTypes.indexOf(o1.assetType);
			int typeIndex2 = assetTypes.indexOf(o2.assetType);			
			if (typeIndex1 == typeIndex2)
			{
				Long assetId1 = o1.assetId;
				Long assetId2 = o2.assetId;
				return assetId1.compareTo(assetId2);			// order by oldest record first
			}
			else
			{
				Integer index1 = typeIndex1 < 0 ? Integer.MAX_VALUE : new Integer(typeIndex1);
				Integer index2 = typeIndex2 < 0 ? Integer.MAX_VALUE : new Integer(typeIndex2);
				return index1.compareTo(index2);				// order by type, in order listed.
			}
		}		
	}
}
