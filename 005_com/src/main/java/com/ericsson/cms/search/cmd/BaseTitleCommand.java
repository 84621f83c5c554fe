/*
 * Base for title commands that works out the Elasticsearch index name once from the index type. It
 * throws IllegalArgumentException when no name is found, so subclasses always get a non-null
 * indexName and the "_doc" type name.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

/**
 * Base class for common ElasticSearch commands to execute that work with titles.
 */
abstract public class BaseTitleCommand implements ElasticSearchConnection.Command {
    protected String indexName;
    protected String typeName = "_doc";

    public BaseTitleCommand(ElasticSearchIndexType indexType) {
        this.indexName = ElasticSearchUtil.getElasticSearchIndexName(indexType);

        if (this.indexName == null) {
            String message = "Could not determine ElasticSearch title index name";
            throw new IllegalArgumentException(message);
        }
    }
}
