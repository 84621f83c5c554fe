/*
 * Adds title-ID queries to the connection's command results: listing the IDs, checking whether
 * each was saved, and reading its index type.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;

public interface BulkSaveTitlesResults extends ElasticSearchConnection.CommandResults {

    Iterable<Long> titleIdIterable();

    boolean wasTitleSaved(Long titleId);

    ElasticSearchIndexType getTitleIndexType(Long titleId);
}
