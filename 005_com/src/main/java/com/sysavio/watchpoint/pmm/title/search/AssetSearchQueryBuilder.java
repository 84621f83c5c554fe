/*
 * Turns title-search field nodes into the asset search service's SearchInfo and SortField objects
 * and asks that service for the query string. getSearchSubQuery builds a sort field only for Field
 * sorts and calls convert. convert walks the node list and hands each node to getField, getFields
 * (which recurses into nested lists) or getFileField, depending on its type. The result goes to
 * getQuery along with two fixed aliases. Every call uses the one service bean that the constructor
 * looks up.
 */
package com.sysavio.watchpoint.pmm.title.search;

import com.sysavio.cms.title.search.builder.IQueryBuilder;
import com.sysavio.cms.title.search.entities.AssetSearchField;
import com.sysavio.cms.title.search.entities.FileSearchField;
import com.sysavio.cms.title.search.entities.SearchFieldNode;
import com.sysavio.cms.title.search.entities.SearchFieldNodeList;
import com.sysavio.cms.title.search.entities.TitleSortInfo;
import com.sysavio.metadatamanager.model.Asset;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.AssetSearchKey;
import com.sysavio.metadatamanager.search.AssetSearchService;
import com.sysavio.metadatamanager.search.FieldSearchKey;
import com.sysavio.metadatamanager.search.FileInfo;
import com.sysavio.metadatamanager.search.ListFieldInfo;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.metadatamanager.search.MetadataValueFieldInfo;
import com.sysavio.metadatamanager.search.PropertyValueField;
import com.sysavio.metadatamanager.search.RangeFieldInfo;
import com.sysavio.metadatamanager.search.SearchField;
import com.sysavio.metadatamanager.search.SearchFieldList;
import com.sysavio.metadatamanager.search.SearchInfo;
import com.sysavio.metadatamanager.search.SortField;
import com.sysavio.watchpoint.pmm.dao.hibernate.ApplicationContextHelper;

import java.util.ArrayList;
import java.util.List;

public class AssetSearchQueryBuilder implements IQueryBuilder {
	
	private AssetSearchService assetSearchService;
	/**
	 * Both aliases are passed unchanged to every getQuery call made by getSearchSubQuery.
	 */
	private static String SEARCH_ALIAS = "searchResults";
	private static String SORT_ALIAS = "sortResults";
	
	public AssetSearchQueryBuilder() {
		// The application context must already be set up before this builder is created, because
		// the bean named "assetSearch" is fetched once here.
		assetSearchService = (AssetSearchService) ApplicationContextHelper.getInstance().getContext().getBean("assetSearch");
	}

	/**
	 * Returns "" only when there are no conditions and no Field sort. For example, an Asset-class
	 * sort with an empty field list leaves both info and mdmSortField null. Asset sorts are
	 * handled only by getSortSubQuery.
	 */
	public String getSearchSubQuery(List<SearchFieldNode> searchFields, TitleSortInfo sortInfo) {
		SortField mdmSortField = null;
		// When sortInfo is non-null, its sort entity class must be non-null too, since equals is
		// called on it.
		if (sortInfo != null && sortInfo.getSortEntityClazz().equals(Field.class)) 
			mdmSortField = getSortField(sortInfo);
		SearchInfo info = convert(searchFields);
		if (info == null && mdmSortField == null)
		    return "";
		return assetSearchService.getQuery(SEARCH_ALIAS, SORT_ALIAS, info, mdmSortField);
	}
	
	public SortField getSortField(TitleSortInfo sortInfo) {
		SortField field = new SortField();
		field.setAssetType(sortInfo.getAssetType());
		field.setTtvxpath(sortInfo.getSortItemName());
		field.setOrder(sortInfo.getOrder());
		return field;
	}

	/**
	 * Null or empty input gives null, which the caller treats as "no conditions". Nodes of any
	 * other type, and top-level lists whose entity class is not Asset, are skipped. A list made
	 * only of such nodes therefore yields a SearchInfo with no fields, not null.
	 */
	public SearchInfo convert(List<SearchFieldNode> searchFields) {
		if (searchFields == null || searchFields.isEmpty())
			return null;
		
		SearchInfo info = new SearchInfo();
		List<SearchField> mdmFields = new ArrayList<SearchField>();
		for(SearchFieldNode sfn : searchFields) {
			if (sfn instanceof AssetSearchField) {
				mdmFields.add(getField((AssetSearchField)sfn));
			} else if (sfn instanceof SearchFieldNodeList) {
				// Only top-level lists are filtered by entity class. Nested lists inside getFields
				// are taken as they are.
				if (((SearchFieldNodeList) sfn).getEntityClazz().equals(Asset.class))
					mdmFields.add(getFields((SearchFieldNodeList)sfn));
			} else if (sfn instanceof FileSearchField) {
				mdmFields.add(getFileField((FileSearchField)sfn));
			}
		}
		info.setFields(mdmFields);
		return info;
	}
	
	private SearchFieldList getFields(SearchFieldNodeList sfn) {
		SearchFieldList fieldList = new SearchFieldList();
		fieldList.setConjunction(sfn.isConjunction());
		for (SearchFieldNode sf : sfn.getNodeList()) {
			if (sf instanceof AssetSearchField) {
				SearchField field = getField((AssetSearchField)sf);
				fieldList.getSubFields().add(field);
			} else if (sf instanceof FileSearchField) {
				fieldList.getSubFields().add(getFileField((FileSearchField)sf));
			} else {
				// Every node that is not an asset or file field is treated as a nested list. Its
				// sub-fields are flattened into this list, so the nested list's own conjunction
				// flag is not kept.
				SearchFieldList mdmFields = getFields((SearchFieldNodeList)sf);
				for (SearchField f: mdmFields.getSubFields())
					fieldList.getSubFields().add(f);
			}	
		}
		return fieldList;
	}

	public String getDefaultConditions(String alias) {
		return assetSearchService.getDefaultAssetConditions(alias);
	}
	
	/**
	 * One of the list, value or range flags must be set. Otherwise result stays null, and the
	 * shared casts at the end cannot apply the ignore-case and conjunction flags.
	 */
	private SearchField getField(AssetSearchField field) {
		Object result = null;
		if (field.isListParameter()) {
			result = new ListFieldInfo(field.getName(), field.getValues(), field.getOperator(), field.getSectionName());
		} else if (field.isValueParameter()) {
			// Only the first value is used. A null value list leaves value as "".
			String value = "";
		    if (field.getValues() != null)
                 value = field.getValues().get(0);
		    // The xpath is kept only when the name starts with the field xpath pattern. Any other
		    // name gives an empty xpath.
		    String ttvxpath = (field.getName().startsWith(FieldSearchKey.FIELD_XPATH_PATTERN.toString())) ? field.getName() : "";
		    // If property then PropertyValueField etc
		    if (isMetadataCondition(field)) {
		        result = new MetadataValueFieldInfo(ttvxpath, field.getOperator(), value);
		        ((MetadataValueFieldInfo)result).setAssetType(field.getSectionName());
		    } else {
		        List<String> values = new ArrayList<String>();
		        result = new PropertyValueField();
		        // "asset.id" becomes an ASSET_ID filter holding just the value, and no operator is
		        // set on it. Any other name becomes an ASSET_TYPE filter whose values are the name
		        // followed by the value. For example, name "movie" with value "x" gives ["movie",
		        // "x"] plus the field's operator.
		        if (field.getName().equals("asset.id")) {
		        	((PropertyValueField)result).setName(AssetSearchKey.ASSET_ID.toString());
		        } else {
		        	((PropertyValueField)result).setName(AssetSearchKey.ASSET_TYPE.toString());
		        	((PropertyValueField)result).setEntityClass(Asset.class);
		        	((PropertyValueField)result).setOperator(field.getOperator());
		        	values.add(field.getName());
		        }
				// An empty value is left out, so a type-only check carries just the name.
				if (!value.isEmpty())
		        	values.add(value);
				((PropertyValueField)result).setValues(values);

		    }
		} else if (field.isRangeParameter()) {
			// A range needs at least two values: the first is the lower bound and the second the
			// upper bound.
			result = new RangeFieldInfo(field.getName(), field.getSectionName(), field.getValues().get(0), field.getValues().get(1), field.getOperator(), field.isConjunction());
		}
		((SearchField)result).setIgnoreCase(field.getIgnoreCase());
		((SearchField)result).setConjunction(field.isConjunction());
		return (SearchField)result;
		
	}
	/**
	 * This amounts to: section name differs from field name, OR the operator is one of the two
	 * unparsable contains operators. Both operands are evaluated before the if, so the section
	 * name and operator must be non-null. For example, section "Title" with name "Title" and
	 * CONTAINSUNPARSABLE gives true; the same names with any other operator give false.
	 */
	private boolean isMetadataCondition(AssetSearchField field) {
	    //trivia: Java Logical Operators are short-circuited. If TRUE value found early, code does not run further
	    boolean sectionNameDifferentFromProperty = !field.getSectionName().equals(field.getName()); // A metadata condition can be used in two ways: with a value and without.
	    boolean matchesOperator = field.getOperator().equals(LogicalOperator.CONTAINSUNPARSABLE) || field.getOperator().equals(LogicalOperator.DOESNOTCONTAINUNPARSABLE);
	    
	    if (sectionNameDifferentFromProperty) {
	        return true;
	    } else {
	        if (!sectionNameDifferentFromProperty && matchesOperator) {
	            return true;
	        }
	    }
	    return false;
	    
	}
	
	private FileInfo getFileField(FileSearchField field) {
		// The value is passed only when there is exactly one. Zero values or several values give
		// null.
		String value = field.getValues().size() == 1 ? field.getValues().get(0) : null;
		return new FileInfo(field.getName(), field.getOperator(), value, field.getParentAssetType(), field.isInvert(), field.isConjunction());
	}

	/**
	 * Unlike getSearchSubQuery, this requires a non-null sortInfo. Asset and Field sorts use the
	 * service's single-argument getQuery, and every other entity class gets "".
	 */
	public String getSortSubQuery(TitleSortInfo sortInfo) {
		if (sortInfo.getSortEntityClazz().equals(Asset.class) || sortInfo.getSortEntityClazz().equals(Field.class))
			return assetSearchService.getQuery(getSortField(sortInfo));
		return "";
	}

}
