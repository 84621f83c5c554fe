/*
 * Queues one Elasticsearch index request per title on the inherited bulk processor, then runs the
 * bulk and reports the result. Each title's index comes from its type, and its document is built
 * by SaveTitleUtils. The constructor flag decides whether content-class asset lists are cached and
 * shared between titles.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.Client;

public class SaveTitleInBulkCommand extends BaseBulkTitleCommand
{
	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SaveTitleInBulkCommand.class));

	private final boolean cacheAssetsRequiringFiles;

	public SaveTitleInBulkCommand(List<Title> titles, boolean cacheStrategy, Client client)
	{
		super(titles, client);
		cacheAssetsRequiringFiles = cacheStrategy;
	}

	@Override
	public boolean run(ElasticSearchConnection esConnection)
	{
		try
		{
			for (Title title : titles)
			{
				ElasticSearchIndexType titleType = ElasticSearchUtil.getTitleType(title);
				// The document id is the title id, so indexing a title again replaces its earlier
				// document rather than adding a second one.
				bulkProcessor.add(new IndexRequest(ElasticSearchUtil.getElasticSearchIndexName(titleType), typeName, String.valueOf(title.getId()))
						.source(SaveTitleUtils.computeTitleSource(title, titleType, cacheAssetsRequiringFiles)));
			}

			executeBulk();
		}
		catch (Exception e)
		{
			logger.error("Failed to bulk index titles " + titles.size(), e);
			// Any exception ends the loop and returns false, whatever bulkSuccess holds. The
			// exception may come from building a document or from the bulk run.
			return false;
		}

		// On the normal path, the outcome is whatever the inherited bulkSuccess holds after
		// executeBulk.
		return bulkSuccess;
	}
}
