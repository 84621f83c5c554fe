package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.client.Client;

/**
 * Bulk command that removes titles from ElasticSearch.
 * All delete requests are queued on the bulk processor and executed at once.
 * Returns boolean indicating if bulk operation succeeded.
 */
public class DeleteTitleInBulkCommand extends BaseBulkTitleCommand {
	
	private static Logger logger = Logger.getLogger(DeleteSeasonsInBulkCommand.class);

	public DeleteTitleInBulkCommand(List<Title> titles, Client client) {
		super(titles, client);
	} 
	
	/**
	 * Queues one delete per title in the index chosen by that title's type, then runs them
	 * together.
	 */
	@Override
	public boolean run(ElasticSearchConnection esConnection) {	
		try {							
			for (Title title : titles)
				bulkProcessor.add(new DeleteRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchUtil.getTitleType(title)), typeName,
							String.valueOf(title.getId())));

			executeBulk();		
		} catch (Exception e) {
			// Logs the map keys, which may differ from the titles list.
			logger.error(new StringBuilder("Failed to bulk delete titles ").append(map.keySet()).toString(), e);
			return false;
		}
		return bulkSuccess;
	}	
}
