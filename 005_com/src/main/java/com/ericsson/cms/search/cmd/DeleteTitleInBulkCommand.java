/*
 * Deletes the documents of a list of titles through the inherited bulk processor, each from the
 * index for its own title type, then runs executeBulk and returns the base's bulkSuccess. Any
 * exception while queuing or executing is logged and returns false.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.client.Client;

public class DeleteTitleInBulkCommand extends BaseBulkTitleCommand {
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------
    private static Logger logger =
        new TitleWoContextLogger(Logger.getLogger(DeleteSeasonsInBulkCommand.class));

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    public DeleteTitleInBulkCommand(List<Title> titles, Client client) {
        super(titles, client);
    }

    //--------------------------------------------------------------------------
    //  Overrides / implementations
    //--------------------------------------------------------------------------

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {

            for (Title title : titles) {
                // The index is chosen per title, so one batch can span several title types; the
                // document id is the title id.
                bulkProcessor.add(new DeleteRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchUtil.getTitleType(title)),
                                                    typeName, String.valueOf(title.getId())));
            }

            executeBulk();
        } catch (Exception e) {
            logger.error("Failed to bulk delete titles " + map.keySet(), e);
            return false;
        }
        return bulkSuccess;
    }
}
