/*
 * Refreshes all site statuses of one title in the site index. The status collection is either
 * supplied or, when null, read from the database. ElasticSearchSiteTitleBuilder.updateTitle then
 * applies it to the title's stored source, and the result is indexed back under the same id. The
 * version from the get is sent with the write, so a concurrent change to the document makes the
 * write fail. Exceptions are logged and reported as false, and a null builder result means success
 * without a write.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.ElasticSearchSiteTitleBuilder;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.SiteStatusCollection;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;

import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.get.GetRequestBuilder;
import org.elasticsearch.action.get.GetResponse;
import org.elasticsearch.action.index.IndexRequestBuilder;
import org.elasticsearch.client.transport.TransportClient;
import org.hibernate.Session;

/**
 * Command to update all site status in Elastic Search.
 */
public class UpdateSiteStatusesCommand
        extends BaseTitleCommand {


    private static Logger logger = Logger.getLogger(UpdateSiteStatusesCommand.class);

    private long titleId;
    /**
     * Null means run loads the statuses itself. Once loaded they stay in this field, so a second
     * run on the same command reuses them instead of querying again.
     */
    private SiteStatusCollection statuses;


    public UpdateSiteStatusesCommand(long titleId) {
        this(titleId, null);
    }


    public UpdateSiteStatusesCommand(long titleId, SiteStatusCollection statuses) {
        super(ElasticSearchIndexType.SITE);
        this.titleId = titleId;
        this.statuses = statuses;
    }


    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        TransportClient client = esConnection.getTransportClient();
        try {
            if (statuses == null) {
                // Get the updated list of site statuses from the DB
                GetSiteTitleStatusesWork work = new GetSiteTitleStatusesWork(titleId);
                // The work gets a JDBC connection from whatever session HibernateContext reports
                // as current. A failure there falls to the catch below and yields false.
                Session session = HibernateContext.getContext().getCurrentSession();
                session.doWork(work);
                statuses = work.getStatuses();
            }

            // Get the source from Elastic Search
            GetRequestBuilder request = client.prepareGet(indexName, typeName, String.valueOf(titleId));
            GetResponse response = request.execute().actionGet(esConnection.getReadTimeoutMs());

            long version = response.getVersion();
            Map<String, Object> source = response.getSourceAsMap();

            // Update the source with JSON tree
            ElasticSearchSiteTitleBuilder titleBuilder = new ElasticSearchSiteTitleBuilder();
            Map<String, Object> newSource = titleBuilder.updateTitle(source, statuses);
            if (newSource == null) {
                // Nothing to update
                return true;
            }

            // Re-save the updated source
            IndexRequestBuilder saveRequest = client.prepareIndex(indexName, typeName, String.valueOf(titleId));
            saveRequest.setSource(newSource);
            // This is the version guard: the write fails if the document changed since the get
            // above, and run then returns false.
            saveRequest.setVersion(version);
            saveRequest.execute().actionGet(esConnection.getWriteTimeoutMs());
            return true;
        } catch (Exception ex) {
            logger.error("Could not update title " + titleId, ex); //$NON-NLS-1$
            return false;
        }
    }

}
