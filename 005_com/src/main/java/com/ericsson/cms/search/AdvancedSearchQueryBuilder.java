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
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.ericsson.cms.sites.core.ISitesCacheService;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;
import com.sysavio.metadatamanager.util.TimeCodeUtil;
import com.sysavio.neptune.util.InjectionUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.log4j.Logger;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;

/**
 * A class that builds an ElasticSearch request body from a specified root expression node. In addition to
 * the root expression node, this class also requires an {@link ElasticSearchIndexType}, and one needs
 * to be provided during instantiation. The {@link ElasticSearchIndexType} will affects how the search
 * is performed.
 *
 * <p>
 * The expression tree has two types of nodes:
 * <ul>
 * <li>Predicate
 * <li>List of Predicates
 * </ul>
 *
 */
@SuppressWarnings("deprecation")
public class AdvancedSearchQueryBuilder {

	private static Logger logger = new TitleWoContextLogger(Logger.getLogger(AdvancedSearchQueryBuilder.class));

	private ElasticSearchIndexType indexType;
	private ISitesCacheService sitesCacheService;

	/**
	 * Constructor that requires an {@link ElasticSearchIndexType} to be passed in.
	 *
	 * @param indexType an {@link ElasticSearchIndexType}
	 */
	public AdvancedSearchQueryBuilder(ElasticSearchIndexType indexType) {
		// Every build path branches on the index type, so a missing type is rejected here rather
		// than at query time.
		if (indexType == null) {
			throw new IllegalArgumentException("Index type is NULL.");
		}

		this.indexType = indexType;
	}

	/**
	 * Convert the specified root expression node into an ElasticSearch <code>QueryBuilder</code>.
	 *
	 * @param root the root expression node that represents the advanced search query
	 * @return an ElasticSearch <code>QueryBuilder</code>
	 */
	public QueryBuilder build(ExpNode root) {
		// Returns null when the root is neither an ExpList nor an ExpValue. For non-SITE indexes
		// that null is handed straight back to the caller.
		QueryBuilder builder = processNode(root);

		// SITE queries are always wrapped in a bool whose "must" clauses are the user query plus a
		// filter on every distribution site id. A null user query is simply left out.
		if (ElasticSearchIndexType.SITE == indexType) {
			QueryBuilder andBuilder = QueryBuilders.boolQuery();

			// Append child filters.
			addChildFilter(andBuilder, builder, "AND");
			addChildFilter(andBuilder, createSitesFilter(), "AND");

			return andBuilder;
		} else {
			return builder;
		}
	}

	/**
	 * Same as build(ExpNode), but the SITE restriction is one site's status key instead of all
	 * distribution sites.
	 */
	public QueryBuilder build(ExpNode root, int siteId, String siteStatus) {
		QueryBuilder builder = processNode(root);

		if (ElasticSearchIndexType.SITE == indexType) {
			QueryBuilder andBuilder = QueryBuilders.boolQuery();

			// Append child filters.
			addChildFilter(andBuilder, builder, "AND");
			addChildFilter(andBuilder, getSiteFilter(siteId, siteStatus), "AND");

			return andBuilder;
		} else {
			return builder;
		}
	}
	
	/**
	 * Returns null for any index type other than SITE, so callers must handle a missing query.
	 */
	public QueryBuilder buildSiteContentSearch() {
		if (ElasticSearchIndexType.SITE != indexType) {
			return null;
		}

		QueryBuilder builder = QueryBuilders.boolQuery();
		addChildFilter(builder, createSitesFilter(), "AND");
		
		return builder;
	}
	
	public QueryBuilder buildSiteContentSearch(int siteId, String siteStatus) {
		if (ElasticSearchIndexType.SITE != indexType) {
			return null;
		}

		QueryBuilder builder = QueryBuilders.boolQuery();
		addChildFilter(builder, getSiteFilter(siteId, siteStatus), "AND");
		
		return builder;
	}

	private QueryBuilder getSiteFilter(int siteId, String siteStatus) {
		String siteStatusKey = ElasticSearchUtil.createSiteStatusKey(siteId);
		// A null status matches any document that has a status for the site. A non-null status is
		// lowercased, so "Published" and "published" query the same term.
		return siteStatus == null ? QueryBuilders.existsQuery(siteStatusKey) : QueryBuilders.termQuery(siteStatusKey, siteStatus.toLowerCase());
	}

	/**
	 * A null child is skipped, so an unsupported or unresolvable predicate drops out of its parent
	 * instead of failing the whole query. Only "AND" (any case) gives a "must" clause; any other
	 * operator, including null, gives "should". The root must be a BoolQueryBuilder.
	 */
	private void addChildFilter(QueryBuilder rootFilter, QueryBuilder childFilter, String strOp) {
		if (childFilter == null) {
			return;
		}

		if ("AND".equalsIgnoreCase(strOp)) {
			((BoolQueryBuilder)rootFilter).must(childFilter);
		} else {
			((BoolQueryBuilder)rootFilter).should(childFilter);
		}
	}

	/**
	 * Make sure the asset path on the predicate is valid, and fix the asset path if necessary.
	 *
	 * @param predicate
	 */
	private void validateAndFixAssetPath(Predicate predicate) {
		if (predicate == null) {
			throw new IllegalArgumentException("Predicate is NULL.");
		}

		// Only ASSET fields have their path rewritten, and the predicate is changed in place.
		// Index types other than MASTER, SITE, SERIES and SEASON leave the path as it is.
		if (FieldType.ASSET == predicate.getFieldTypeLhs()) {
			String path = predicate.getFieldLeftSectionType();

			if (path == null) {
				throw new IllegalArgumentException("Asset path is NULL.");
			}

			if (ElasticSearchIndexType.MASTER == indexType || ElasticSearchIndexType.SITE == indexType) {
				String newPath = AssetPathValidator.getInstance().validateAndFixPackageAssetPath(path);
				predicate.setFieldLeftSectionType(newPath);
			} else if (ElasticSearchIndexType.SERIES == indexType) {
				String newPath = AssetPathValidator.getInstance().validateAndFixSeriesAssetPath(path);
				predicate.setFieldLeftSectionType(newPath);
			} else if (ElasticSearchIndexType.SEASON == indexType) {
				String newPath = AssetPathValidator.getInstance().validateAndFixSeasonAssetPath(path);
				predicate.setFieldLeftSectionType(newPath);
			}
		}
	}

	/**
	 * The listed operators do not compare against a field value, so their paths are not checked.
	 * Any other ASSET path must resolve in the data type mapping or the query is rejected.
	 */
	private void validateFieldXPath(Predicate predicate) {
		LogicalOperator operator = predicate.getOperator();

		if (operator == LogicalOperator.ISEMPTY ||
				operator == LogicalOperator.CONTAINSUNPARSABLE ||
				operator == LogicalOperator.MISSINGCONTENT ||
				operator == LogicalOperator.EVALCHILDFIELDS) {
			return;
		}

		if (predicate.getFieldTypeLhs() == FieldType.ASSET) {
			String fieldPath = predicate.getFieldLeft();

			// Check if the field path is one of our supported field paths.
			if (DataTypeMappingReader.getInstance().determineDataType(fieldPath) == null) {
				throw new IllegalArgumentException("Invalid field xpath: " + fieldPath);
			}
		}
	}

	/**
	 * On the specified predicate, populate a datatype based on our datatype mapping file.
	 *
	 * @param predicate
	 */
	private void fixDataType(Predicate predicate) {
		// An existing data type is kept. Only a missing one is looked up, falling back to "string"
		// with a warning.
		if (predicate.getDataType() == null) {
			// Need to determine the data type of the field path.
			String dataType = null;

			String fieldPath = predicate.getFieldLeft();
			if (fieldPath != null) {
				// We need to determine the data type of the field path.
				dataType = DataTypeMappingReader.getInstance().determineDataType(fieldPath);
			}

			if (dataType == null) {
				logger.warn("Could not determine data type for field " + fieldPath + ". Will use 'string' datatype.");
				dataType = "string";
			}

			predicate.setDataType(dataType);
		}
	}

	/**
	 * Our Titlecache stores the time code that has a corresponding ElasticSearch key with the extension "Float". If the
	 * path to the time code field in "TimeCode" (i.e. /YoutubeMetadatumBean/Content/ExpectedDurationTimeCode), convert
	 * the time code values into seconds and modify the field path to have "Float" after Timecode
	 * (i.e. /YoutubeMetadatumBean/Content/ExpectedDurationTimeCodeFloat).
	 *
	 * @param predicate
	 */
	private void fixTimeCodeXPath(Predicate predicate) {
		// Each predicate must pass through here only once, because the suffix is appended without
		// checking for an existing one. The path is suffixed even when there are no values or the
		// predicate carries no right-hand values.
		if (predicate.getOperator().equals(LogicalOperator.CONTAINSUNPARSABLE)) {
			return;
		}
		String fieldLeft = predicate.getFieldLeft();
		if (fieldLeft == null || !fieldLeft.contains("TimeCode")) {
			return;
		}
		// Field on lhs contains Timecode. Fix predicate by appending "Float" and change rhs TC values to seconds.
		predicate.setFieldLeft(fieldLeft + "Float");
		if (!(predicate instanceof PredicateRightValue)) {
			return;
		}
		List<String> values = ((PredicateRightValue)predicate).getValue();
		if (values == null || values.isEmpty()) {
			logger.warn("Predicate value is NULL for key " + PredicateUtil.getElasticSearchKey(predicate));
			return;
		}
		List<String> newValues = new ArrayList<String>();
		for (String value: values) {
			newValues.add(String.valueOf(TimeCodeUtil.getInstance().toSeconds(value)));
		}
		((PredicateRightValue)predicate).setValue(newValues);
	}

	private QueryBuilder createSitesFilter() {
		// Site ids are turned into strings so they can travel as ordinary predicate values in an
		// IN predicate.
		List<String> siteIds = getSiteCacheService().getAllDistributionSiteIds().stream().map(id -> id.toString()).collect(Collectors.toList());
		Predicate predicate = new PredicateRightValue("distributionSiteId", null, null, siteIds, LogicalOperator.IN, false);

		return createValueFilter(predicate);
	}

	/**
	 * The order matters. The path checks run on the path as given, before fixTimeCodeXPath appends
	 * "Float", and the data type is filled before any builder reads it. A null predicate or
	 * operator throws.
	 */
	private QueryBuilder createValueFilter(Predicate predicate) {
		if(predicate == null){
			throw new IllegalArgumentException("Predicate is NULL.");
		}

		LogicalOperator operator = predicate.getOperator();
		if (operator == null)
			throw new IllegalArgumentException("Logical operator is NULL. ElasticSearch key = " + PredicateUtil.getElasticSearchKey(predicate));

		// Validate predicate
		validateAndFixAssetPath(predicate);
		validateFieldXPath(predicate);
		fixDataType(predicate);

		fixTimeCodeXPath(predicate);
		// On the SITE index, trackingSiteId is not a stored field. It is answered from the
		// per-site status keys instead.
		if (ElasticSearchIndexType.SITE == indexType && "trackingSiteId".equals(predicate.getFieldLeft())) {
			return buildTrackingSiteQueryBuilder(predicate, operator);
		}

		switch (operator) {
			case EQUAL:
				return PredicateBuilderSimple.doEquals(predicate);
			case LESSTHAN:
				return PredicateBuilderSimple.doLessThan(predicate);
			case LESSTHANEQUAL:
				return PredicateBuilderSimple.doLessThanEqual(predicate);
			case GREATERTHAN:
				return PredicateBuilderSimple.doGreaterThan(predicate);
			case GREATERTHANEQUAL:
				return PredicateBuilderSimple.doGreaterThanEqual(predicate);
			case ISNOTEMPTY:
				return PredicateBuilderSimple.doExist(predicate);
			case CONTAINS:
				return PredicateBuilderText.doContains(predicate);
			case LISTCONTAINS:
				return PredicateBuilderText.doListContains(predicate);
			case STARTSWITH:
				return PredicateBuilderText.doStartsWith(predicate);
			case ENDSWITH:
				return PredicateBuilderText.doEndsWith(predicate);
			case IN:
				return PredicateBuilder.doIn(predicate);
			case ISEMPTY:
				return PredicateBuilder.doIsEmpty(predicate);
			case CONTAINSUNPARSABLE:
				return PredicateBuilder.doContainsUnparsable(predicate);
			case MISSINGCONTENT:
				return PredicateBuilder.doMissingContent(predicate);
			case EQUALTOTODAY:
				return PredicateBuilderDate.doEqualsToday(predicate);
			case LESSTHANTODAY:
				return PredicateBuilderDate.doLessThanToday(predicate);
			case GREATERTHANTODAY:
				return PredicateBuilderDate.doGreaterThanToday(predicate);
			case LESSTHANNOW:
				return PredicateBuilderDate.doLessThanNow(predicate);
			case GREATERTHANNOW:
				return PredicateBuilderDate.doGreaterThanNow(predicate);
			case BETWEEN:
				return PredicateBuilderDate.doBetween(predicate);
			default:
				logger.error("Unsupported operator: " + operator.toString());
				// The null result is dropped by addChildFilter, so this predicate is silently left
				// out of its parent.
				return null;
		}
	}

	private QueryBuilder buildTrackingSiteQueryBuilder(Predicate predicate, LogicalOperator operator) {
		String key = PredicateUtil.getElasticSearchKey(predicate);
		if (key == null) {
			return null;
		}

		if (LogicalOperator.EQUAL == operator) {
			return doEqualTrackingSiteQueryBuilder(predicate, key);

		} else if (LogicalOperator.IN == operator) {
			return doInTrackingSiteQueryBuilder(predicate, key);
		}

		// Only EQUAL and IN are supported for trackingSiteId. Any other operator yields null and
		// is dropped from the parent.
		return null;
	}

	private QueryBuilder doEqualTrackingSiteQueryBuilder(Predicate predicate, String key) {
		Object value = PredicateUtil.getFirstValue(predicate, key);
		if (value == null) {
			return null;
		}

		// The field is rewritten to the site's status key, e.g. value 12 gives "/siteStatus/12",
		// and the test becomes whether that key exists.
		predicate.setFieldLeft("/siteStatus/" + value);

		return PredicateBuilderSimple.doExist(predicate);
	}

	private QueryBuilder doInTrackingSiteQueryBuilder(Predicate predicate, String key) {
		if (predicate == null) {
			return null;
		}

		int count = PredicateUtil.getNumValues(predicate);
		if (count == 0) {
			return null;
		}

		Object[] values = PredicateUtil.getValues(predicate, key);
		if (values.length == 0) {
			return null;
		}

		BoolQueryBuilder boolQueryBuilder = QueryBuilders.boolQuery();
		// With the not flag set, the document must have none of the listed sites. Otherwise it
		// needs any one of them, e.g. values 3 and 7 give exists on "/siteStatus/3" or
		// "/siteStatus/7".
		List<QueryBuilder> builders = predicate.getNot() != null && predicate.getNot() ? boolQueryBuilder.mustNot() : boolQueryBuilder.should();

		for (Object trackingSiteId : values) {
			builders.add(QueryBuilders.existsQuery("/siteStatus/" + trackingSiteId));
		}

		return boolQueryBuilder;
	}

	private QueryBuilder processNode(ExpNode root) {
		// Lists recurse, combining their children with the list's own operator. An empty list
		// gives an empty bool query, which ElasticSearch treats as matching every document.
		if(root instanceof ExpList){
			// A list of expression nodes
			ExpList expList = (ExpList)root;
			String strOp = expList.getOperator();
			QueryBuilder rootFilter = QueryBuilders.boolQuery();
			
			for(ExpNode node : expList.getNodes()){
				QueryBuilder childFilter = processNode(node);
				
				// Append child to the root.
				addChildFilter(rootFilter, childFilter, strOp);
			}
			
			return rootFilter;
		} else if(root instanceof ExpValue){
			ExpValue expValue = (ExpValue)root;
			Predicate predicate = expValue.getPredicate();
			return createValueFilter(predicate);
		}

		return null;
	}

	/**
	 * Looked up on first use and then cached. Only the all-sites filter needs it.
	 */
	private ISitesCacheService getSiteCacheService() {
		if (sitesCacheService == null) {
			sitesCacheService = InjectionUtil.injectInstance("cms/cms_sites_impl/SitesCacheService", ISitesCacheService.class);
		}

		return sitesCacheService;
	}
}
