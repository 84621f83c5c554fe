/*
 * Builds the Elasticsearch document for one title, branching on the index type. Master and series
 * documents need the list of assets that require files, parsed from the title's content-class
 * metadata XML. Site documents need the title's site statuses, read through the current Hibernate
 * session. The asset list can come from a shared cache keyed by content-class id, which is filled
 * lazily on a miss.
 */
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

public class SaveTitleUtils
{
	private SaveTitleUtils()
	{
	}

	public static XContentBuilder computeTitleSource(Title title, ElasticSearchIndexType indexType, boolean cacheRequiresFileAssets) throws Exception
	{
		if (indexType == ElasticSearchIndexType.MASTER || indexType == ElasticSearchIndexType.SERIES)
		{
			Long ccId = title.getContentClassId();
			List<String> requiresFileAssets;
			// With caching off, every call loads the content class from the database and parses
			// its XML again.
			if (cacheRequiresFileAssets)
			{
				AssetsRequiringFileCache cache = AssetsRequiringFileCache.getInstance();
				requiresFileAssets = cache.getAssets(ccId);
				// A null from the cache marks a miss. The freshly parsed list is stored so that
				// later titles with the same content class skip the database and the parser.
				if (requiresFileAssets == null)
				{
					requiresFileAssets = getAssetsRequiringFile(ccId);
					cache.setAssets(ccId, requiresFileAssets);
				}
			}
			else
				requiresFileAssets = getAssetsRequiringFile(ccId);

			ElasticSearchTitleBuilder estBld = new ElasticSearchTitleBuilder();
			return estBld.createTitle(indexType, title, requiresFileAssets);
		}
		else if (indexType == ElasticSearchIndexType.SITE)
		{
			GetSiteTitleStatusesWork work = new GetSiteTitleStatusesWork(title.getId());
			// A current Hibernate session must be available here. Without one, the exception
			// propagates to the caller.
			Session session = HibernateContext.getContext().getCurrentSession();
			session.doWork(work);
			SiteStatusCollection statuses = work.getStatuses();

			ElasticSearchSiteTitleBuilder estBld = new ElasticSearchSiteTitleBuilder();
			return estBld.createTitle(title, statuses);
		}

		// Any other index type yields null, and callers pass that null on as the document source.
		return null;
	}

	/**
	 * Loads the content class's metadata XML by id and returns the strings the parser extracts
	 * from it. Nothing is cached at this level.
	 */
	public static List<String> getAssetsRequiringFile(Long ccId) throws Exception
	{
		ContentClassServiceHibernate ccService = new ContentClassServiceHibernate();
		String ccXml = ccService.getContentClassMetadataXml(ccId);
		ContentClassXmlParser parser = new ContentClassXmlParser();
		return parser.parse(ccXml);
	}
}
