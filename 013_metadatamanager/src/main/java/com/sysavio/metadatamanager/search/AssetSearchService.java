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
}
