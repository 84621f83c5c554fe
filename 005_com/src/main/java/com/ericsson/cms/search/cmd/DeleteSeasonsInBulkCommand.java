/*
 * Queues a delete in the season index for each season asset of each title, using the bulk
 * processor and executeBulk inherited from BaseBulkTitleCommand, and returns that base's
 * bulkSuccess. assetTitleMap links each queued document id to its title, so handleFailedId can add
 * the owning title to failedTitles when an item fails.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.elasticsearch.action.bulk.BulkItemResponse;
import org.elasticsearch.action.delete.DeleteRequest;
import org.elasticsearch.client.Client;
import org.springframework.util.CollectionUtils;

public class DeleteSeasonsInBulkCommand extends BaseBulkTitleCommand {
    //--------------------------------------------------------------------------
    //  Fields
    //--------------------------------------------------------------------------
    private static Logger logger =
        new TitleWoContextLogger(Logger.getLogger(DeleteSeasonsInBulkCommand.class));
    /**
     * Maps each title to its season assets. Its key set is passed to the base constructor, so a
     * null map fails during construction.
     */
    private Map<Title, List<Asset>> titleSeasonMap;
    /**
     * Maps asset id text to the owning title; if two titles list the same asset id, the later one
     * wins.
     */
    private Map<String, Title> assetTitleMap = new HashMap<>();

    //--------------------------------------------------------------------------
    //  Construction
    //--------------------------------------------------------------------------

    public DeleteSeasonsInBulkCommand(Map<Title, List<Asset>> titleSeasonMap, Client client) {
        super(titleSeasonMap.keySet(), client);
        this.titleSeasonMap = titleSeasonMap;
    }

    //--------------------------------------------------------------------------
    //  Overrides / implementations
    //--------------------------------------------------------------------------

    @Override
    public boolean run(ElasticSearchConnection esConnection) {
        try {
            // An empty map returns true without touching the processor.
            if (CollectionUtils.isEmpty(titleSeasonMap)) {
                return true;
            }

            //Iterate titles
            for (Map.Entry<Title, List<Asset>> entry : titleSeasonMap.entrySet()) {
                Title title = entry.getKey();
                List<Asset> seasonAssets = entry.getValue();

                //Iterate season assets of each title
                for (Asset asset : seasonAssets) {
                    // The mapping is recorded before the delete is queued, so it is in place
                    // before any result for that id exists.
                    assetTitleMap.put(String.valueOf(asset.getId()), title);
                    bulkProcessor.add(new DeleteRequest(ElasticSearchUtil.getElasticSearchIndexName(ElasticSearchIndexType.SEASON),
                                                        typeName, String.valueOf(asset.getId())));
                }
            }

            executeBulk();
        } catch (Exception e) {
            // Any exception here, including one from a null asset list, is logged and returns
            // false.
            logger.error("Failed to bulk delete title seasons.", e);
            return false;
        }
        return bulkSuccess;
    }

    @Override
    protected void handleFailedId(BulkItemResponse response) {
        // The response id is the asset id, mapped back to its title; an id missing from the map
        // adds null.
        failedTitles.add(assetTitleMap.get(response.getId()));
        logger.error("Could not delete title season " + response.getId());
        if (response.getFailure() != null)
            logger.error("Failure message: " + response.getFailureMessage(), response.getFailure().getCause());
    }
}
