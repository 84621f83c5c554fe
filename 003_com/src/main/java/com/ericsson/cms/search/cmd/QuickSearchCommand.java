package com.ericsson.cms.search.cmd;

import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.search.AdvancedSearchQueryBuilder;
import com.ericsson.cms.search.ElasticSearchIndexType;
import com.ericsson.cms.search.SearchParameters;
import com.ericsson.cms.search.util.ElasticSearchConnection;
import com.ericsson.cms.search.util.ElasticSearchUtil;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.index.query.QueryStringQueryBuilder;

public class QuickSearchCommand extends BaseSearchCommand
{
    // the quick search string
    private String searchString;
    
    // the root node of an advanced search (optional)
    protected ExpNode rootNode;
    
    
    public QuickSearchCommand(String searchString, SearchParameters params)
    {
        this(searchString, params, null);
    }
    
    
    public QuickSearchCommand(String searchString, SearchParameters params, ExpNode rootNode)
    {
        // NOTE: searchString may be null, in which case it is equivalent to a wildcard "*" search
        
        super(params);
        this.searchString = searchString;
        this.rootNode = rootNode;
    }
    
    
    @Override
    public boolean run(ElasticSearchConnection esConnection)
    {
        try
        {
            // filter out via the "quickSearch" field
            QueryBuilder queryFilter = null;
            // A null or blank search string adds no text filter, which gives the same result as a
            // wildcard search.
            if (searchString != null && searchString.trim().length() > 0)
            {
                QueryStringQueryBuilder query = QueryBuilders.queryStringQuery(searchString);
                // Terms without an explicit field are matched against the "quickSearch" field.
                query.defaultField("quickSearch");
                queryFilter = QueryBuilders.boolQuery().must(query);
            }
            
            // filter out titles created for partners that are not listed in the partnerIds array
            QueryBuilder partnerFilter = null;
            
            if (params.getPartnerIds() != null)
            {
                partnerFilter = QueryBuilders.termsQuery("partnerId", params.getPartnerIds());
            }
            
            // create the search request
            SearchRequestBuilder searchRequest = createSearchRequest(esConnection);
            
            // A site id of 0 means no specific site, so this branch only runs for one named site.
            if (params.getTitleIndexType() == ElasticSearchIndexType.SITE && params.getSiteId() != 0)
            {
                // searching for site titles for the specific siteID, here we filter anyway
                // based on the site status field, using the conventions defined in
                // ElasticSearchUtil for those kind of fields
                
                String siteStatusKey = ElasticSearchUtil.createSiteStatusKey(params.getSiteId());
                // With no status given, any title that has a status key for this site matches.
                // Otherwise the status must equal the requested value, lower-cased to follow the
                // stored field convention.
                QueryBuilder siteFilter =  (params.getSiteStatus() == null)
                    ? QueryBuilders.existsQuery(siteStatusKey)
                    : QueryBuilders.termQuery(siteStatusKey, params.getSiteStatus().toLowerCase());
                
                BoolQueryBuilder andFilter = QueryBuilders.boolQuery()
                    .must(siteFilter);
                    
                if (queryFilter != null)
                    andFilter.must(queryFilter);
                
                // The advanced-search root node is not added on this branch, so rootNode has no
                // effect on single-site searches.
                if (params.getPartnerIds() != null)
                    andFilter.must(partnerFilter);

                searchRequest.setPostFilter(andFilter);
            }
            else 
            {
                // searching for non-site titles, or (site titles for all sites)
                
                if (params.getPartnerIds() != null)
                {
                    // Each optional part is ANDed in only when present, so an absent filter never
                    // restricts the results.
                    BoolQueryBuilder andFilter = QueryBuilders.boolQuery()
                        .must(partnerFilter);
                    
                    if (queryFilter != null)
                        andFilter.must(queryFilter);
                    
                    addQuickSearchFilter(andFilter);
                    
                    searchRequest.setPostFilter(andFilter);
                }
                else if (queryFilter != null)
                {
                    BoolQueryBuilder andFilter = QueryBuilders.boolQuery()
                        .must(queryFilter);

                    addQuickSearchFilter(andFilter);

                    searchRequest.setPostFilter(andFilter);
                }
                else
                {
                    // With no partner list and no text, only the advanced root node (if any) is
                    // applied, otherwise every document passes.
                    BoolQueryBuilder andFilter = QueryBuilders.boolQuery()
                        .must(QueryBuilders.matchAllQuery());

                    addQuickSearchFilter(andFilter);

                    searchRequest.setPostFilter(andFilter);
                }
            }
            
            // execute the search
            search(esConnection, searchRequest);
            
            return true;
        }
        catch (Exception ex)
        {
            // Failures are recorded on the command rather than thrown, so callers must check the
            // false return and the stored exception.
            setException(ex);
            return false;
        }
    }
    

    protected void addQuickSearchFilter(BoolQueryBuilder andFilter)
    {
        // The root node is optional, and when it is null nothing is added.
        if (rootNode != null)
        {
            AdvancedSearchQueryBuilder query = new AdvancedSearchQueryBuilder(params.getTitleIndexType());
            QueryBuilder rootFilter = query.build(rootNode);
            
            andFilter.must(rootFilter);
        }
    }
}
