package com.sysavio.watchpoint.pmm.title.search;

import com.ericsson.cms.criteria.LogicalOperator;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.sysavio.metadatamanager.util.DBNameFinder;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.entities.TitleStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds search conditions on title fields.
 * 
 */
public class TitleSearchQueryBuilder
{
	/** Field name for search title status */
	public static final String TITLE_STATUS = "status";

	public static final String TITLE_DISTRIBUTION_STATUS = "distributionStatus";

	/** Field name for search title ID */
	private static final String TITLE_ID = "id";

	/** Field name for search of title content class id */
	private static final String CONTENT_CLASS = "contentClassId";

	/** Field name for search of title partner id */
	private static final String PARTNER_ID = "partnerId";

	/** Field name for search document id */
	private static final String DOCUMENT_ID = "documentId";

	/** Field name for search of original id */
	private static final String ORIGINAL_ID = "originalId";

	/** Field name for search of original version. */
	private static final String ORIGINAL_VERSION = "originalVersion";

	/** Field name for search of last modified time */
	private static final String LAST_MODIFIED_TIME = "lastModifiedTime";

	/** Field name for search of retirement date */
	private static final String RETIRMENT_DATE = "retirementDate";

	/**
	 * The alias prefixes the column; a negated predicate is handled by inverting its operator, not
	 * by wrapping the condition.
	 */
	public String getCondition(Predicate predicate, String alias)
	{
		LogicalOperator lop = predicate.getNot() ? predicate.getOperator().invert() : predicate.getOperator();
		List<String> values = new ArrayList<String>();
		// Predicates without right-hand values build with an empty value list.
		if (predicate instanceof PredicateRightValue)
		{
			values = ((PredicateRightValue) predicate).getValue();
		}
		String fieldName = getField(predicate.getFieldLeft());
		String dataType = predicate.getDataType();
		// An explicit data type on the predicate wins; the field table below is only the fallback.
		if (dataType == null)
		{
			dataType = getDataType(predicate.getFieldLeft());
		}

		// status is stored as the ordinal of the TitleStatus enum
		if (predicate.getFieldLeft().equals(TITLE_STATUS))
		{
			// Status names must match TitleStatus constants exactly, or valueOf throws; for
			// example the third constant is searched as "2".
			values = convertTitleStatus(values);
			dataType = "integer";
		}
		return QueryBuilderHelper.getCondition(fieldName, lop, values, alias, dataType, predicate.getIgnoreCase());
	}

	private String getField(String fieldName)
	{
		return DBNameFinder.getInstance().getColumnName(Title.class, fieldName);
	}

	/**
	 * Fields not listed here throw, so a new searchable field needs an entry here unless every
	 * predicate carries its own data type.
	 */
	private String getDataType(String fieldName)
	{
		if (fieldName.equals(TITLE_ID))
		{
			return "integer";
		}
		else if (fieldName.equals(TITLE_STATUS))
		{
			return "integer";
		}
		else if (fieldName.equals(TITLE_DISTRIBUTION_STATUS))
		{
			return "string";
		}
		else if (fieldName.equals(CONTENT_CLASS))
		{
			return "integer";
		}
		else if (fieldName.equals(PARTNER_ID))
		{
			return "integer";
		}
		else if (fieldName.equals(DOCUMENT_ID))
		{
			return "integer";
		}
		else if (fieldName.equals(ORIGINAL_ID))
		{
			return "integer";
		}
        else if (fieldName.equals(ORIGINAL_VERSION))
        {
            return "integer";
        }
		else if (fieldName.equals(LAST_MODIFIED_TIME))
		{
			return "date";
		}
		else if (fieldName.equals(RETIRMENT_DATE))
		{
			return "date";
		}

		throw new RuntimeException("could not determine datatype for field: " + fieldName);
	}

	private List<String> convertTitleStatus(List<String> statuses)
	{
		List<String> result = new ArrayList<String>();
		for (String status : statuses)
		{
			// Storing ordinals means reordering the TitleStatus constants changes which stored
			// rows each name matches.
			result.add(String.valueOf(TitleStatus.valueOf(status).ordinal()));
		}
		return result;
	}
}
