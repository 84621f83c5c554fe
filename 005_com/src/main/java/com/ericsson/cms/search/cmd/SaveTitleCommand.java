/*
 * Indexes one title document in the index for its title type through a lazily built singleton.
 * save first records the title id through saveFailedTitleId, then reads the stored document's
 * sequence number and primary term and makes the write conditional on them. The request goes to
 * the inherited save together with a cache item of the title id, last-modified time and type.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.BulkSaveTitleCacheItem;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import org.apache.log4j.Logger;
import org.elasticsearch.action.DocWriteRequest;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.common.xcontent.XContentBuilder;

public class SaveTitleCommand extends BulkSaveTitleBase
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveTitleCommand.class));

	private SaveTitleCommand()
	{
		// non instantiable
	}

	/**
	 * Saving steps for title elements.
	 * 
	 * @param service Elastic Search service
	 * @param title the title
	 * @param titleType the title index type
	 * @param cacheAssetsRequiringFiles Indicates if assets requiring files need to be cached
	 * @throws Exception
	 */
	public void save(ElasticSearchService service, Title title, ElasticSearchIndexType titleType, boolean cacheAssetsRequiringFiles) throws Exception
	{
		// Recorded before reading or writing the document, with the title's last-modified time in
		// milliseconds.
		service.saveFailedTitleId(titleType, title.getId().longValue(), title.getLastModifiedTime().getTime());

		// This call is outside the try, so its errors propagate to the caller instead of being
		// logged.
		ResponseTitle response = getEsTitle(titleType, title.getId(), null);

		try (XContentBuilder source = SaveTitleUtils.computeTitleSource(title, titleType, cacheAssetsRequiringFiles))
		{
			IndexRequestBuilder index = this.getEsClient().prepareIndex(this.getIndexName(titleType), "_doc", title.getId().toString());
			// Elasticsearch rejects the write if the document's primary term or sequence number
			// changed after getEsTitle read them.
			index.setIfPrimaryTerm(response.primaryTerm);
			index.setIfSeqNo(response.seqNo);
			index.setSource(source);

			save((DocWriteRequest) index.request(), new BulkSaveTitleCacheItem(title.getId(), title.getLastModifiedTime().getTime(), titleType));
		}
		catch (Exception e)
		{
			// Errors in building the source or handing over the request are only logged, not
			// rethrown.
			logger.error(String.format("Could not update %s title %s", titleType.name(), title.getId()), e);
		}
	}

	/**
	 * The JVM initialises INSTANCE once, on the first call to getInstance, under
	 * class-initialisation locking.
	 */
	private static final class SaveTitleCommandInstanceHolder
	{
		static final SaveTitleCommand INSTANCE = new SaveTitleCommand();
	}

	public static SaveTitleCommand getInstance()
	{
		return SaveTitleCommandInstanceHolder.INSTANCE;
	}
}
