/*
 * Turns an advanced-search expression tree into an Elasticsearch query. build hands the root to
 * processNode, which recurses through the tree. Each list node becomes a bool query: its children
 * are added as must clauses when the node's operator is AND and as should clauses otherwise. Each
 * value node's predicate goes to createValueFilter. That method checks and rewrites the predicate
 * in place (asset path, field xpath, data type, time-code field) and then dispatches on its
 * operator to the predicate builders. The index type fixed in the constructor decides which
 * asset-path rule applies.
 */
package com.ericsson.cms.search;

import com.ericsson.cms.criteria.ExpList;
import com.ericsson.cms.criteria.ExpNode;
import com.ericsson.cms.criteria.ExpValue;
import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.predicate.PredicateBuilder;
import com.ericsson.cms.search.predicate.PredicateBuilderDate;
import com.ericsson.cms.search.predicate.PredicateBuilderSimple;
import com.ericsson.cms.search.predicate.PredicateBuilderText;
import com.ericsson.cms.search.predicate.PredicateUtil;
import com.ericsson.cms.search.util.AssetPathValidator;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.TimeCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * 
 * This is a visitor to traverse the expression tree for Advanced Search.
 * It also helps validate the expression.
 *
 */
public class AdvancedSearchQueryBuilder 
{
	/** The logger instance to be used throughout the class. */
	private static Logger logger = Logger.getLogger(AdvancedSearchQueryBuilder.class);
	
	/**
	 * Set once by the constructor and never null afterwards; validateAndFixAssetPath reads it.
	 */
	private ElasticSearchIndexType indexType = null;
	
	public AdvancedSearchQueryBuilder(ElasticSearchIndexType indexType)
	{
		if (indexType == null)
			throw new IllegalArgumentException("Index type is NULL.");
		
		this.indexType = indexType;
	}
	
	/**
	 * A null root, or a node that is neither a list nor a value, gives a null query.
	 */
	public QueryBuilder build(ExpNode root)
	{
		return processNode(root);
	}
	
	
	/**
	 * rootFilter must be a BoolQueryBuilder, which is always the case for the one processNode
	 * creates. A null child is skipped, so it adds no clause. Any operator other than AND
	 * (compared case-insensitively), including null, produces a should clause.
	 */
	private void addChildFilter(QueryBuilder rootFilter, QueryBuilder childFilter, String strOp)
	{
		if (childFilter == null)
			return;
		
      	if ("AND".equalsIgnoreCase(strOp))
      		((BoolQueryBuilder)rootFilter).must(childFilter);
      	else
      		((BoolQueryBuilder)rootFilter).should(childFilter);
	}
	
	
	/**
	 * Only ASSET-typed predicates are touched. Their path is replaced by the validator's fixed
	 * form for the current index type. Index types other than MASTER, SITE, SERIES and SEASON
	 * leave the path unchanged.
	 */
	private void validateAndFixAssetPath(Predicate predicate)
	{
		if (predicate == null)
			throw new IllegalArgumentException("Predicate is NULL.");
		
        if (FieldType.ASSET == predicate.getFieldTypeLhs())
        {
	        String path = predicate.getFieldLeftSectionType();
	        if (path == null)
	        	throw new IllegalArgumentException("Asset path is NULL.");	        	
	        
	        if ((indexType == ElasticSearchIndexType.MASTER) || (indexType == ElasticSearchIndexType.SITE))
	        {
	        	String newPath = AssetPathValidator.getInstance().validateAndFixPackageAssetPath(path);
	        	predicate.setFieldLeftSectionType(newPath);
	        }
	        else if (indexType == ElasticSearchIndexType.SERIES)
	        {
	        	String newPath = AssetPathValidator.getInstance().validateAndFixSeriesAssetPath(path);
	        	predicate.setFieldLeftSectionType(newPath);
	        }
	        else if (indexType == ElasticSearchIndexType.SEASON)
	        {
	        	String newPath = AssetPathValidator.getInstance().validateAndFixSeasonAssetPath(path);
	        	predicate.setFieldLeftSectionType(newPath);
	        }
        }
	}
	
	
	/**
	 * Presence and parse-state operators skip the check. For ASSET fields with any other operator,
	 * the left xpath must map to a known data type, or an IllegalArgumentException is thrown.
	 */
	private void validateFieldXPath(Predicate predicate)
	{
		LogicalOperator operator = predicate.getOperator();
		if ((operator == LogicalOperator.ISEMPTY) ||
			(operator == LogicalOperator.CONTAINSUNPARSABLE) ||
			(operator == LogicalOperator.MISSINGCONTENT))
			return;
		
		if (predicate.getFieldTypeLhs() == FieldType.ASSET)
		{
			String fieldPath = predicate.getFieldLeft();
			if (DataTypeMappingReader.getInstance().determineDataType(fieldPath) == null)
				throw new IllegalArgumentException(
						new StringBuilder("Invalid field xpath: ")
							.append(fieldPath)
							.toString());
		}
	}
	
	
	/**
	 * A data type that is already set is kept. Otherwise it is looked up from the left field,
	 * falling back to "string" when the field is null or has no mapping.
	 */
	private void fixDataType(Predicate predicate)
	{
		if (predicate.getDataType() != null)
			return; //datatype is already set
		
		String dataType = null;
		String fieldPath = predicate.getFieldLeft();
		
		if (fieldPath != null)
			dataType = DataTypeMappingReader.getInstance().determineDataType(fieldPath);
		
		if (dataType == null)
		{
			logger.warn(new StringBuilder("Could not determine data type for field ")
							.append(fieldPath)
							.append(". Will use 'string' datatype.")
							.toString());
			dataType = "string";
		}
		
		predicate.setDataType(dataType);
	}
	
	
	/**
	 * The field rename happens before the values are checked, so an empty or null value list still
	 * leaves the field renamed. For example, "startTimeCode" becomes "startTimeCodeFloat". The
	 * value list is replaced with a new list rather than edited.
	 */
	private void fixTimeCodeXPath(Predicate predicate)
	{
		if (predicate.getOperator().equals(LogicalOperator.CONTAINSUNPARSABLE))
			return;
		
		String fieldLeft = predicate.getFieldLeft();
		
		if (fieldLeft == null)
			return;
		
		if (!fieldLeft.contains("TimeCode"))
			return;
		
		// If left expression contains "TimeCode" then time code string values 
		// are changed to seconds(float) and "Float" is appended to the left expression.
		predicate.setFieldLeft(new StringBuilder(fieldLeft).append("Float").toString());
		
		if (predicate instanceof PredicateRightValue)
		{
			List<String> values = ((PredicateRightValue)predicate).getValue();
			if (values == null || values.isEmpty())
			{
				logger.warn(new StringBuilder("Predicate value is NULL for key ")
							.append(PredicateUtil.getElasticSearchKey(predicate))
							.toString());
				return;
			}
			
			List<String> newValues = new ArrayList<String>();
			for (String value : values)
			{
				// Each time-code value is converted and stored back as its string form, keeping
				// the same order.
				newValues.add(String.valueOf(TimeCodeUtil.getInstance().toSeconds(value)));
			}
			((PredicateRightValue)predicate).setValue(newValues);
		}
		
	}
	

	private QueryBuilder createValueFilter(Predicate predicate)
	{
		if (predicate == null)
			throw new IllegalArgumentException("Predicate is NULL.");
		
		LogicalOperator operator = predicate.getOperator();
		if (operator == null)
			throw new IllegalArgumentException(
					new StringBuilder("Logical operator is NULL. ElasticSearch key = ")
						.append(PredicateUtil.getElasticSearchKey(predicate))
						.toString());
		
		// These steps modify the caller's predicate, so building a query changes the tree itself.
		// fixDataType must run before fixTimeCodeXPath so that the type lookup uses the field name
		// before "Float" is appended.
		validateAndFixAssetPath(predicate);
		validateFieldXPath(predicate);
		fixDataType(predicate);
		fixTimeCodeXPath(predicate);
		
		switch(operator)
		{
			case EQUAL:
				return PredicateBuilderSimple.doEquals(predicate);
			
			case LESSTHAN:
				return PredicateBuilderSimple.doLessThan(predicate);
			
			case GREATERTHAN:
				return PredicateBuilderSimple.doGreaterThan(predicate);
			
			case LESSTHANEQUAL:
				return PredicateBuilderSimple.doLessThanEqual(predicate);
			
			case GREATERTHANEQUAL:
				return PredicateBuilderSimple.doGreaterThanEqual(predicate);
			
			case ISEMPTY:
				return PredicateBuilder.doIsEmpty(predicate);
			
			case ISNOTEMPTY:
				return PredicateBuilderSimple.doExist(predicate);
			
			case CONTAINS:
				return PredicateBuilderText.doContains(predicate);
				
			case LISTCONTAINS:
				return PredicateBuilderText.doListContains(predicate);
				
			case IN:
				return PredicateBuilder.doIn(predicate);
			
			case STARTSWITH:
				return PredicateBuilderText.doStartsWith(predicate);
			
			case ENDSWITH:
				return PredicateBuilderText.doEndsWith(predicate);
			
			case GREATERTHANTODAY:
				return PredicateBuilderDate.doGreaterThanToday(predicate);
			
			case LESSTHANTODAY:
				return PredicateBuilderDate.doLessThanToday(predicate);
			
			case EQUALTOTODAY: //== today
				return PredicateBuilderDate.doEqualsToday(predicate);
			
			case CONTAINSUNPARSABLE:
				return PredicateBuilder.doContainsUnparsable(predicate);
			
			case MISSINGCONTENT:
				return PredicateBuilder.doMissingContent(predicate);
			
			case BETWEEN:
				return PredicateBuilderDate.doBetween(predicate);
			
			// A null return is skipped by addChildFilter, so an unsupported operator drops its
			// condition from the query instead of failing the build.
			default:
				logger.error(new StringBuilder("Unsupported operator: ")
							.append(operator.toString())
							.toString());
				return null;
		}
	}
	
	
	
	/**
	 * Worked example: (A AND (B OR C)) yields bool{must:[A, bool{should:[B, C]}]}. A list with no
	 * children yields an empty bool query.
	 */
	private QueryBuilder processNode(ExpNode root)
	{
		if (root instanceof ExpList)
		{
        	ExpList expList = (ExpList)root;
        	String strOp = expList.getOperator();
        	QueryBuilder rootFilter = QueryBuilders.boolQuery(); 	//root filter must be either AND or OR
        	for (ExpNode node : expList.getNodes())
        	{
        		//for every child filter determine it and add to root
        		QueryBuilder childFilter = processNode(node);
        		addChildFilter(rootFilter, childFilter, strOp);
        	}
        	return rootFilter;
		}
		else if (root instanceof ExpValue)
		{
        	ExpValue expValue = (ExpValue)root;
        	Predicate predicate = expValue.getPredicate();
        	return createValueFilter(predicate); 
		}
		
		return null;
	}
}
