package com.sysavio.metadatamanager.search;

import com.ericsson.cms.criteria.ExpNode;

import java.util.Collection;
import java.util.List;

import org.w3c.dom.Document;

/**
 * NOTE: currently, search should be performed on one asset type only.
 *
 */
public interface AssetSearchService
{
    
    /**
     * As the note above says, a search is expected to cover one asset type only.
     */
    List<Document> search(ExpNode condition, boolean onlyOriginals);

    /**
     * @param condition search assets conditions
     * @param onlyOriginals whether only original documents should be returned
     *
     * @return a collection of item documentIds
     */

    Collection<Long> searchForDocId(ExpNode condition, boolean onlyOriginals);

    /**
     *
     * @param condition             - search assets conditions
     * @param onlyOriginals         - whether only original documents should be returned
     * @param generalConditions     - additional conditions other than the given asset type (in condition). They will be appended at the end of the query.
     *
     * @return a collection of item documentIds
     */
    
    Collection<Long> searchForDocId(ExpNode condition, boolean onlyOriginals, ExpNode generalConditions);
    
    /**
     * Returns the values of the named field for the given document.
     */
    List<String> getFieldValues(String fieldName, Long documentId);
    
    List<String> getFieldValuesFromForRevision(String fieldName, Long documentId);

    /**
     * The query of the ids (column document_id) of the metadata documents that meet the search's
     * conditions and the default asset conditions, aliased searchAlias; with a sort field they are
     * ordered by its value (the sort query, aliased sortAlias). info may be null.
     */
    String getQuery(String searchAlias, String sortAlias, SearchInfo info, SortField sortField);

    /**
     * The query of every metadata document id (document_id) with the value of the sort field
     * (sort_value).
     */
    String getQuery(SortField sortField);

    /**
     * The conditions every searched document meets (it is an original, no copy), on the metadata
     * table of the alias.
     */
    String getDefaultAssetConditions(String alias);
}
