package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.ElasticSearchTitleBuilder;
import com.ericsson.cms.search.util.AssetsRequiringFileCache;
import com.ericsson.cms.search.util.ContentClassXmlParser;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.sysavio.content.contentclass.hibernate.ContentClassServiceHibernate;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.elasticsearch.common.xcontent.XContentBuilder;
import org.hibernate.Session;

/**
 * Utilities used for title save.
 * 
 */
public class SaveTitleUtils
{
    /**
     * Compute the title document's source based on the title and indexType.
     * 
     * @param title - the document we are computing a source for
     * @param indexType - type of title (master, series, site)
     * @param cacheRequiresFileAssets - whether to use the cache of assets requiring files
     * 
     * @return - a valid XContentBuilder for the document or null if indexType does not support it
     * @throws Exception
     */
    public static XContentBuilder computeTitleSource(
        Title title,
        ElasticSearchIndexType indexType,
        boolean cacheRequiresFileAssets) throws Exception
    {
        // Master and series titles share the builder that uses the content-class asset list.
        if (indexType == ElasticSearchIndexType.MASTER || indexType == ElasticSearchIndexType.SERIES)
        {
            Long ccId = title.getContentClassId();
            
            List<String> requiresFileAssets = null;
            
            if (cacheRequiresFileAssets)
            {
                AssetsRequiringFileCache cache = AssetsRequiringFileCache.getInstance();
                
                // The cache is keyed by content class id. A null result means a miss, so the list
                // is parsed and then stored for later titles of the same class.
                requiresFileAssets = cache.getAssets(ccId);
                if (requiresFileAssets == null)
                {
                    requiresFileAssets = getAssetsRequiringFile(ccId);
                    cache.setAssets(ccId, requiresFileAssets);
                }
            }
            else
            {
                // Without caching, the metadata XML is fetched and parsed again for every title.
                requiresFileAssets = getAssetsRequiringFile(ccId);
            }
            
            ElasticSearchTitleBuilder estBld = new ElasticSearchTitleBuilder();
            return estBld.createTitle(indexType, title, requiresFileAssets);            
        }
        else if (indexType == ElasticSearchIndexType.SITE)
        {
            // obtain the distribution and tracking statuses of the site title
            GetSiteTitleStatusesWork work = new GetSiteTitleStatusesWork(title.getId());
            
            // This runs on the current Hibernate session, so the caller must already have a
            // session context open.
            Session session = HibernateContext.getContext().getCurrentSession();
            session.doWork(work);
            
            SiteStatusCollection statuses = work.getStatuses();
            ElasticSearchSiteTitleBuilder estBld = new ElasticSearchSiteTitleBuilder();
            
            return estBld.createTitle(title, statuses);
        }
        else
        {
            // Any other index type produces no source, and callers hand that null on as-is.
            return null;
        }
    }
    
    
    /**
     * Obtain the list of assets in a CC which require AssetFiles. This is done by reading and
     * parsing the CC's metadata xml.
     * 
     */
    public static List<String> getAssetsRequiringFile(Long ccId) throws Exception
    {
        // A new service instance is created on every call, with nothing reused between calls.
        ContentClassServiceHibernate ccService = new ContentClassServiceHibernate();
        String ccXml = ccService.getContentClassMetadataXml(ccId);
        
        ContentClassXmlParser parser = new ContentClassXmlParser();
        List<String> assets = parser.parse(ccXml);
        
        return assets;
    }
}
