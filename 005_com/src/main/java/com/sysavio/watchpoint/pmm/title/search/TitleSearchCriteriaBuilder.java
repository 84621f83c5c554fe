package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.FieldInfo;
import com.sysavio.metadatamanager.search.ListFieldInfo;
import com.sysavio.metadatamanager.search.MetadataValueFieldInfo;
import com.sysavio.metadatamanager.search.RangeFieldInfo;
import com.sysavio.metadatamanager.search.SearchInfo;
import com.sysavio.metadatamanager.search.SortInfo;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.search.Association;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.driver.search.ListParameter;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * TitleSearchCriteriaBuilder is used to construct the SearchCriteria object used to
 * query the titles from the database.
 *
 */
public class TitleSearchCriteriaBuilder {
	
	/**
	 * Alias under which the asset search service registers its entity; the same string is used to
	 * fetch it back, so both must match.
	 */
	private static String ROOT_ENTITY_ALIAS = "rootAsset";
	
	/**
	 * Passed to the asset search service as the revision to search.
	 */
	public static int LATEST_REVISION = -1;
	
	/**
     * This method is used to return a SearchCriteria based upon passed in values.
     * @param isInternalSearch
     * 		Flag indicating if this is internal provider search.
     * @param externalSourceId
     * 		External source ID.
     * @param searchProperty
     * 		Field type being searched.
     * @param searchFields
     * 		Collection of search fields.
     * @param startIndex
     * 		Record starting index.
     * @param maxRecordCount
     * 		Max number of records to include in search result.
     * @param sortProperty 
     * 		Field type by which to sort search result.
     * @param order
     * 		Sorting order.
     * @param sortName
     * 		Field name by which to sort search result.
     * @return
     * 		SearchCriteria based upon the provided inputs.
     */
    public static SearchCriteria getCriteria(boolean isInternalSearch, String externalSourceId, 
    		String searchProperty, Collection<SearchField> searchFields, int startIndex, int maxRecordCount, 
    		String sortProperty, SortingOrder order, String sortName) {    	
        SearchCriteria criteria = new SearchCriteria();
        
        /*
         * Create the Title Search Entity
         */
        Entity title = new Entity("title", Title.class, "t");
        
        /*
         * Set required provider search limit.
         */
        if (isInternalSearch)
        	criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), 
                    SearchType.STRING, TitleSearchKey.DEFAULT_SYSTEM_ID));
        else
        	criteria.addParameter(new ValueParameter(TitleSearchKey.TITLE_PROVIDER_ID.toString(), 
                    SearchType.STRING, getTitleProviderId(externalSourceId)));
        
        /*
         * Add title activity limit (active titles).
         */
        title.addParameter(new ValueParameter(TitleSearchKey.TITLE_ACTIVE.toString(), 
				SearchType.NUMERIC, Integer.valueOf(1)));

        /*
         * Construct search and sort info objects to be used for metadata search.
         */
        SearchInfo searchInfo = null;
        // searchProperty is dereferenced without a null check, so a null value throws
        // NullPointerException; any other property sends fields to title columns instead.
        if (searchProperty.equals(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString()) || 
        		searchProperty.equals(AssetSearchKey.FIELDS.toString()))
        	searchInfo = getSearchInfo(searchFields, searchProperty);
        else
        	title = addSearchFields(title, searchFields);
        
        // Unlike searchProperty, a null sortProperty is allowed and falls through to a plain title
        // sort.
        SortInfo sortInfo = null;
        if (sortProperty != null && 
        		(sortProperty.equals(AssetSearchKey.ALL_DESCENDANT_FIELDS.toString()) || 
        				sortProperty.equals(AssetSearchKey.FIELDS.toString())))
        	sortInfo = getSortInfo(order, sortName, sortProperty);
        else
			title = addSortField(title, order, sortName);
        
        /*
         * Set the paging limits.
         */
        criteria.setStartingRecordNumber(startIndex);
        // Paging is set on the outer criteria, so it applies to titles, not to asset rows.
        criteria.setRecordsCount(maxRecordCount);

        /*
         * Add the title parameter to the search criteria.
         */
        criteria.addParameter(title);
        
        /*
         * If metadata search or sort info is present, include the root asset entity.
         */
        if (searchInfo != null || sortInfo != null)
        {
        	/*
        	 * Get appropriate helper service for constructing metadata criteria.
        	 */
        	AssetSearchService assetSearch = ApplicationContextHelper.getInstance().getAssetSearchService();
        	
        	/*
        	 * Create criteria for metadata search.
        	 */
        	SearchCriteria assetCriteria = assetSearch.getCriteria(
        			ROOT_ENTITY_ALIAS, searchInfo, sortInfo, LATEST_REVISION);
        	
        	/*
        	 * Add the "rootAsset" metadata entity to the title search criteria 
        	 * and include title/metadata association.
        	 */
        	Entity asset = (Entity)assetCriteria.getParameter(ROOT_ENTITY_ALIAS);
            // Joins title column asset.id to the asset entity's id; the association is added
            // before the asset entity itself.
            Association association = new Association("titleAssetAssociation", title, "asset.id", asset, "id");
            criteria.addParameter(association);
        	criteria.addParameter(asset);
        }

        return criteria;
    }
    
    /**
     * Adds sort criteria fields to the provided entity based upon
     * the provided sorting parameters.
     * @param title
     * 		Title entity.
     * @param order
     * 		Sorting order.
     * @param sortName
     * 		Field name by which to sort search result.
     * @return
     * 		Entity with included sorting criteria fields.
     */
    private static Entity addSortField(Entity title, SortingOrder order, String sortName)
    {
    	// A null sortName leaves results unsorted; order is used only when a name is given.
    	if (sortName != null)
            title.addParameter(new SortParameter(sortName, order));
    	return title;
    }
    
    /**
     * Adds search criteria fields to the provided entity based upon
     * the provided search fields.
     * @param title
     * 		Title entity.
     * @param searchFields
     * 		Collection of search fields.
     * @return
     * 		Entity with included search criteria fields.
     */
	private static Entity addSearchFields(Entity title, Collection<SearchField> searchFields)
    {
        // Fields whose paramType matches none of the three kinds are skipped silently.
        for (SearchField field : searchFields)
        {
        	if (field.isListParameter())
        	{
	            ListParameter listParam = new ListParameter(
	            		field.getName(), field.getSearchType(), field.getSearchOperator());
	            listParam.setValues(field.getValues());
	            title.addParameter(listParam);
        	}
        	else if (field.isRangeParameter())
        	{
                RangeParameter rangeParam = new RangeParameter(
                		field.getName(), field.getSearchType());
                // Range fields need at least two values; fewer throws IndexOutOfBoundsException.
                rangeParam.setFrom(field.getValues().get(0));
                rangeParam.setTo(field.getValues().get(1));
                title.addParameter(rangeParam);
        	}
        	else if (field.isValueParameter())
        	{
	            // Value fields need at least one value; an empty or null list throws here.
	            title.addParameter(new ValueParameter(field.getName(), field.getSearchType(), 
	            		field.getValues().get(0), field.getSearchOperator()));
        	}
        }
        return title;
    }

    /**
     * Gets the metadata SortInfo based upon the provided inputs.
     * @param order 
     * 		Sorting order.
     * @param sortName
     * 		Field name by which to sort search result.
     * @param sortKeyProperty 
     * 		Field type by which to sort search result.
     */
	private static SortInfo getSortInfo(SortingOrder order, String sortName, 
			String sortKeyProperty) {
		// Returning null lets getCriteria skip the asset entity when no metadata sort is wanted.
		if (sortName == null)
			return null;
		SortInfo info = new SortInfo();
		info.setOrder(order);
		info.setSortItemName(sortName);
		if (sortKeyProperty != null)
			info.setProperty(sortKeyProperty.toString());
		return info;
	}
	
    /**
     * Gets the metadata SearchInfo based upon the provided inputs.
     * @param searchFields
     * 		Collection of search fields.
     * @param fieldProperty
     * 		Field type being searched for.
     */
	private static SearchInfo getSearchInfo(Collection<SearchField> searchFields, String fieldProperty) {
		// An empty field collection yields null, so with no metadata sort the asset entity and
		// association are left out.
		if (searchFields.size() == 0)
			return null;
		SearchInfo info = new SearchInfo();
		info.setProperty(fieldProperty);
		List<FieldInfo> fields = getFields(searchFields);
		info.setFields(fields);
		return info;
    }

	/**
	 * Gets list of metadata FieldInfo based upon provided search fields.
     * @param searchFields
     * 		Collection of search fields.
	 */
	private static List<FieldInfo> getFields(Collection<SearchField> searchFields) {
		List<FieldInfo> fields = new ArrayList<>();
		FieldInfo finfo;
		
		for (SearchField field : searchFields)
		{
			finfo = getFieldInfo(field);
			// A field with no paramType makes getFieldInfo return null, and this call then throws
			// NullPointerException.
			if (field.getSectionName() != null)
				finfo.setAssetType(field.getSectionName());
			fields.add(finfo);
		}
		
		return fields;
	}

	/**
	 * This method is used to return an instance of a FieldInfo class based on a provided Field (SearchField object).
	 * @param field
	 * 		Search field bound to metadata criteria field type.
	 * @return
	 * 		Metadata FieldInfo object.
	 */
	private static FieldInfo getFieldInfo(SearchField field) {
		if (field.isListParameter())
			return new ListFieldInfo(field.getName(), field.getValues());
		else if (field.isValueParameter())
			return new MetadataValueFieldInfo(field.getName(), field.getSearchOperator(), 
					field.getValues().get(0));
		else if (field.isRangeParameter())
			return new RangeFieldInfo(field.getName(), field.getValues().get(0), field.getValues().get(1));
		else
			return null;
	}

	/*
	 * The provider ID is the part of the external source ID before the first '-'.
	 */
	private static String getTitleProviderId(String externalSourceId) {
		String providerId = null;
		if (externalSourceId != null)
		{
			// Example: "abc-123-x" splits into ["abc","123","x"], giving provider "abc"; with no
			// '-' the whole string is used.
			String[] values = externalSourceId.split("-");
			// split drops trailing empty strings, so "-" and "" produce an empty array here and
			// the provider becomes "".
			providerId = (values.length > 0) ? values[0] : "";
		}
		// A null externalSourceId yields null, which is then used as the provider value.
		return providerId;
	}
}
