/*
 * Reads and converts the right-hand values of search predicates for building Elasticsearch
 * queries. getElasticSearchKey joins an asset path, taken only from ASSET-typed left sides, with
 * the left field name. getFirstValue and getValues pass each raw string through createTypedObject
 * using the predicate's data type, and give null or an empty array with a warning when there is
 * nothing to read. The raw-string readers throw PredicateValidateException instead.
 * verifyContentClassPredicate rewrites content class names into numeric ids inside the predicate's
 * own list, so it has to run before those values are read as ids.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.exception.PredicateValidateException;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.content.contentclass.service.ContentClassPersistenceException;
import com.sysavio.content.contentclass.service.IContentClassService;
import com.sysavio.metadatamanager.util.DateUtil;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.util.CollectionUtils;

public class PredicateUtil {
	
	private static Logger logger = new TitleWoContextLogger(Logger.getLogger( PredicateUtil.class ));

    public static final String CONTENT_CLASS = "contentClassId";
    public static final String DISTRIBUTION_STATUS = "distributionStatus";
    public static final String TRACKING_SITE_ID = "trackingSiteId";
	
	private static final String PREDICATE_IS_NULL = "Predicate is NULL.";
	private static final String COULD_NOT_PARSE = "Could not parse ";
	private static final String PREDICATE_IS_NULL_FOR_KEY = "Predicate value is NULL for key ";
	
	private PredicateUtil() {
	}
	
	/**
	 * Gives the left-section type only when the left field type is ASSET; any other type, or a
	 * null predicate, yields null, and getElasticSearchKey passes that null on as the asset path.
	 */
	public static String getAssetPath(Predicate predicate) {
		if (predicate == null) {
			return null;
		}
		return (FieldType.ASSET == predicate.getFieldTypeLhs())? 
				predicate.getFieldLeftSectionType() : null;
	}
	
	public static String getElasticSearchKey(Predicate predicate) {
		
		if (predicate == null) {
			logger.warn(PREDICATE_IS_NULL);
			return null;
		}
		
		String assetPath = getAssetPath(predicate);
		String fieldPath = predicate.getFieldLeft();
		return ElasticSearchUtil.createElasticSearchKey(assetPath, fieldPath);
	}
	
	/**
	 * Picks a conversion by case-insensitive data type name. A value that fails to parse is logged
	 * and returned as the original String, so callers may get a String even for numeric types: "
	 * 42 " with "long" gives 42L, but "4x" gives "4x". A null value throws for "string", is logged
	 * and returned as null for the parsed types, and gives false for "boolean". An unknown type
	 * also returns the value unchanged.
	 */
	public static Object createTypedObject(String value, String dataType) {
		
		if ("string".equalsIgnoreCase(dataType)) {
			return value.toLowerCase().trim();
		}
		
		if ("integer".equalsIgnoreCase(dataType) ||
						   "long".equalsIgnoreCase(dataType)) {
			try {
				// "integer" is parsed as a Long as well, so both names produce Long objects.
				return Long.parseLong( value.trim() );
			} catch (Exception ex) {
				logger.error(COULD_NOT_PARSE + dataType, ex);
				return value;
			}
		}
		
		if ("float".equalsIgnoreCase(dataType) ||
		    "double".equalsIgnoreCase(dataType)) {
			try {
				return Double.parseDouble( value.trim() );
			} catch (Exception ex) {
				logger.error(COULD_NOT_PARSE + dataType, ex);
				return value;
			}
		}
		
		if ("date".equalsIgnoreCase(dataType)) {
			try {
				Date date = DateUtil.convertDate( value.trim() );
				// DateUtil parses the input, and PredicateBuilderDate then writes it in the single
				// date string form used in queries.
				return PredicateBuilderDate.toElasticSearchDateString( date );
			} catch (Exception ex) {
				logger.error(COULD_NOT_PARSE + dataType, ex);
				return value;
			}
		}
		
		if ("time".equalsIgnoreCase(dataType)) {
			try {
			    // Created on each call because SimpleDateFormat instances are not thread-safe and
			    // this method is static; only the time of day is parsed, so the date part stays at
			    // the formatter's default day.
			    SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss");
			    Date date = sdf.parse(value.trim());
				return PredicateBuilderDate.toElasticSearchDateString( date );
			} catch (Exception ex) {
				logger.error(COULD_NOT_PARSE + dataType, ex);
				return value;
			}
		}
		
		if ("boolean".equalsIgnoreCase(dataType)) {
			// Any text other than "true", in any case, including null, yields false.
			return "true".equalsIgnoreCase(value);
		}
		
		logger.error("Unknown data type " + dataType);
		return value;
	}
	
	/**
	 * A null predicate, a predicate that is not a PredicateRightValue, and a null or empty value
	 * list all log a warning and return the same null.
	 */
	public static Object getFirstValue(Predicate predicate, String key) {
		
		if (predicate == null) {
			logger.warn(PREDICATE_IS_NULL);
			return null;
		}
		
		if ( !(predicate instanceof PredicateRightValue) ) {
			logger.warn(PREDICATE_IS_NULL_FOR_KEY + key);
			return null;
		}

		List<String> values = ((PredicateRightValue)predicate).getValue();
		if ( CollectionUtils.isEmpty(values) ) {
			logger.warn(PREDICATE_IS_NULL_FOR_KEY + key);
			return null;
		}

		String dataType = predicate.getDataType();
		return createTypedObject(values.get(0), dataType);
	}
	
	/**
	 * Same guards as getFirstValue, but returns an empty array; each element is converted with the
	 * one data type of the predicate, and order is kept.
	 */
	public static Object[] getValues(Predicate predicate, String key) {
		
		if (predicate == null) {
			logger.warn(PREDICATE_IS_NULL);
			return ArrayUtils.EMPTY_OBJECT_ARRAY;
		}
		
		if ( !(predicate instanceof PredicateRightValue) ) {
			logger.warn(PREDICATE_IS_NULL_FOR_KEY + key);
			return ArrayUtils.EMPTY_OBJECT_ARRAY;
		}

		List<String> values = ((PredicateRightValue)predicate).getValue();
		if ( CollectionUtils.isEmpty(values) ) {
			logger.warn(PREDICATE_IS_NULL_FOR_KEY + key);
			return ArrayUtils.EMPTY_OBJECT_ARRAY;
		}

		String dataType = predicate.getDataType();
		int num = values.size();
		Object[] ret = new Object[num];
		for (int i = 0; i < num; i++) {
			ret[i] = createTypedObject(values.get(i), dataType);
		}
		
		return ret;
	}
	
	/**
	 * Fails with PredicateValidateException when there is no first value, and with
	 * NumberFormatException when the trimmed text is not an int: "12" gives 12, but "12.0" throws.
	 */
	public static int getFirstIntValue(Predicate predicate, String key) {
		return Integer.parseInt(getFirstRawStringValue(predicate, key));
	}
	
	/**
	 * Strict form of getFirstValue: the value is only trimmed, not typed or lowercased, and each
	 * missing case throws instead of returning null.
	 */
	public static String getFirstRawStringValue(Predicate predicate, String key) {
		if (predicate == null) {
			throw new PredicateValidateException(PREDICATE_IS_NULL);
		}
		
		if ( !(predicate instanceof PredicateRightValue) ) {
			throw new PredicateValidateException(PREDICATE_IS_NULL_FOR_KEY + key);
		}

		List<String> values = ((PredicateRightValue)predicate).getValue();
		if ( values == null || values.isEmpty() ) {
			throw new PredicateValidateException(PREDICATE_IS_NULL_FOR_KEY + key);
		}

		return values.get(0).trim();
	}
	
	/**
	 * Needs at least two values; a list of size 1 fails the size check and throws.
	 */
	public static String getSecondRawStringValue(Predicate predicate, String key) {
		if (predicate == null) {
			throw new PredicateValidateException(PREDICATE_IS_NULL);
		}
		
		if ( !(predicate instanceof PredicateRightValue) ) {
			throw new PredicateValidateException("Second predicate value is NULL for key " + key);
		}

		List<String> values = ((PredicateRightValue)predicate).getValue();
		if ( values == null || values.size() < 2 ) {
			throw new PredicateValidateException("Second predicate value is NULL for key " + key);
		}

		return values.get(1).trim();
	}
	
	/**
	 * Returns 0 for a null predicate, a non-right-value predicate or a null list; otherwise the
	 * list size, with null or blank entries counted.
	 */
	public static int getNumValues(Predicate predicate) {
		
		if (predicate == null) {
			return 0;
		}
		
		if ( !(predicate instanceof PredicateRightValue) ) {
			return 0;
		}

		List<String> values = ((PredicateRightValue)predicate).getValue();
		return (values == null)? 0 : values.size();
	}
	
	/**
	 * Example: ["123", "Movies"] becomes ["123", "57"] if the service maps "Movies" to 57.
	 * Processing stops at the first name that fails, and entries already replaced stay replaced.
	 */
	public static void verifyContentClassPredicate(Predicate predicate) {
		if ( !isContentClassPredicate(predicate) ) {
			return;
		}

		IContentClassService contentClassService = ServiceRegistry.getDefault().lookup(IContentClassService.class);

		List<String> contentClassValues = ((PredicateRightValue) predicate).getValue();
        for (int i = 0; i < contentClassValues.size(); i++) {
            String contentClassValue = contentClassValues.get(i);
            
            // if it is a number, assume it to be a class id, no need to do further verification
            if ( StringUtils.isNumeric(contentClassValue) ) {
            	continue;
            }
            
            try {
                Long contentClassId = contentClassService.getContentClassIdByName(contentClassValue);
                // A null id and an id of 0 are both treated as no match.
                if (contentClassId == null || contentClassId.longValue() == 0L) {
                    throw new PredicateValidateException("No content class is found for content class name \"" + contentClassValue + "\" in the rule.");
                }
                
                // Writes into the predicate's own list, so the list must allow set; an
                // unmodifiable list would throw UnsupportedOperationException here.
                contentClassValues.set(i, Long.toString(contentClassId));
            }
            catch (ContentClassPersistenceException e) {
            	logger.error( e );
                throw new PredicateValidateException("Failed to find content class for content class name \"" + contentClassValue + "\" in the rule.");
            }
        }
	}
	
	/**
	 * Requires a right-value predicate whose left field is exactly "contentClassId" and whose list
	 * is non-null; this guards the cast and the loop in verifyContentClassPredicate.
	 */
	private static boolean isContentClassPredicate(Predicate predicate) {

		return ((predicate instanceof PredicateRightValue) &&
				(CONTENT_CLASS.equals(predicate.getFieldLeft())) &&
				(((PredicateRightValue) predicate).getValue() != null));
	}
}
