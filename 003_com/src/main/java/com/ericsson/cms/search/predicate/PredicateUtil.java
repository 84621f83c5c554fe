/*
 * Static helpers that turn a search Predicate into what an Elasticsearch query needs: a key built
 * from the left-hand asset path and field, and right-hand values converted to Java types. Values
 * are read only from PredicateRightValue instances, and any other predicate type counts as having
 * none. getFirstValue, getValues and getNumValues return null or 0 when the predicate or its
 * values are missing, while the raw-string getters throw RuntimeException instead.
 * createTypedObject is the shared converter, and it picks a conversion by the predicate's data
 * type name.
 */
package com.ericsson.cms.search.predicate;

import com.ericsson.cms.criteria.FieldType;
import com.ericsson.cms.criteria.Predicate;
import com.ericsson.cms.criteria.PredicateRightValue;
import com.ericsson.cms.search.util.ElasticSearchUtil;
import com.sysavio.metadatamanager.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;

public class PredicateUtil {
    
    private static Logger logger = Logger.getLogger(PredicateUtil.class);
    
    private PredicateUtil() {
    }
    
    /**
     * Only ASSET-typed left-hand fields yield an asset path. Any other field type, like a null
     * predicate, yields null, and getElasticSearchKey passes that null on to
     * createElasticSearchKey.
     */
    public static String getAssetPath(final Predicate predicate) {
        if (predicate == null) {
            return null;
        }
        return FieldType.ASSET == predicate.getFieldTypeLhs() ? predicate.getFieldLeftSectionType() : null;
    }
    
    public static String getElasticSearchKey(final Predicate predicate) {
        if (predicate == null) {
            logger.warn("Predicate is NULL.");
            return null;
        }
        final String assetPath = getAssetPath(predicate);
        final String fieldPath = predicate.getFieldLeft();
        return ElasticSearchUtil.createElasticSearchKey(assetPath, fieldPath);
    }
    
    /**
     * Picks a conversion by case-insensitive type name. Every parse failure, and any unknown or
     * null type, is logged and returns the original untrimmed string, so a caller asking for a
     * number can still receive a String.
     */
    public static Object createTypedObject(String value, final String dataType) {
        if ("string".equalsIgnoreCase(dataType)) {
            // Example: "  Foo " becomes "foo".
            return value.toLowerCase().trim();
        } else if ("integer".equalsIgnoreCase(dataType) || "long".equalsIgnoreCase(dataType)) {
            try {
                return Long.parseLong(value.trim());
            } catch (Exception ex) {
                logger.error(new StringBuilder().append("Could not parse ").append(dataType).toString(), ex);
                return value;
            }            
        } else if ("float".equalsIgnoreCase(dataType) || "double".equalsIgnoreCase(dataType)) {
            try {
                return Double.parseDouble(value.trim());
            } catch (Exception ex) {
                logger.error(new StringBuilder().append("Could not parse ").append(dataType).toString(), ex);
                return value;
            }            
        } else if ("date".equalsIgnoreCase(dataType)) {
            try {
                Date date = DateUtil.convertDate(value.trim());
                return PredicateBuilderDate.toElasticSearchDateString(date);
            } catch (Exception ex) {
                logger.error(new StringBuilder().append("Could not parse ").append(dataType).toString(), ex);
                return value;
            }
        } else if ("time".equalsIgnoreCase(dataType)) {
            try {
                // A new formatter per call keeps it local to this call, as SimpleDateFormat is not
                // thread-safe. Only the time of day is parsed, so the Date lands on the epoch day
                // in the default time zone.
                SimpleDateFormat fromFormat = new SimpleDateFormat("HH:mm:ss");
                Date time = fromFormat.parse(value.trim());
                return PredicateBuilderDate.toElasticSearchDateString(time);
            } catch (Exception ex) {
                logger.error(new StringBuilder().append("Could not parse ").append(dataType).toString(), ex);
                return value;
            }
        } else if ("boolean".equalsIgnoreCase(dataType)) {
            // Only a case-insensitive "true" gives true; anything else, null included, gives false
            // rather than a logged failure.
            return "true".equalsIgnoreCase(value);
        } else {
            logger.error(new StringBuilder().append("Unknown data type ").append(dataType).toString());
            return value;
        }
    }
    
    /**
     * key is used only in warning messages, and only the first value is converted.
     */
    public static Object getFirstValue(final Predicate predicate, final String key) {
        if (predicate == null) {
            logger.warn("Predicate is NULL.");
            return null;
        }
        if (predicate instanceof PredicateRightValue) {
            final List<String> values = ((PredicateRightValue) predicate).getValue();
            if (values != null && values.size() != 0) {
                final String dataType = predicate.getDataType();
                return createTypedObject(values.get(0), dataType);
            } else {
                logger.warn(new StringBuilder().append("Predicate value is NULL for key ").append(key).toString());
                return null;
            }
        } else {
            logger.warn(new StringBuilder().append("Predicate value is NULL for key ").append(key).toString());
            return null;
        }
    }
    
    /**
     * Converts each value with the one data type and keeps their order; values ["1", "x"] with
     * type long give [1L, "x"], since a failed conversion keeps its string.
     */
    public static Object[] getValues(final Predicate predicate, final String key) {
        if (predicate == null) {
            logger.warn("Predicate is NULL.");
            return null;
        }
        if (predicate instanceof PredicateRightValue) {
            final List<String> values = ((PredicateRightValue) predicate).getValue();
            if (values != null && values.size() != 0) {
                final String dataType = predicate.getDataType();
                final int size = values.size();
                final Object[] array = new Object[size];
                for (int i = 0; i < size; i++) {
                    array[i] = createTypedObject(values.get(i), dataType);
                }
                return array;
            } else {
                logger.warn(new StringBuilder().append("Predicate value is NULL for key ").append(key).toString());
                return null;
            }
        } else {
            logger.warn(new StringBuilder().append("Predicate value is NULL for key ").append(key).toString());
            return null;
        }
    }
    
    /**
     * Throws NumberFormatException when the trimmed first value is not an int, such as "3.5", in
     * addition to the RuntimeException for a missing value.
     */
    public static int getFirstIntValue(final Predicate predicate, final String key) {
        return Integer.parseInt(getFirstRawStringValue(predicate, key));
    }
    
    /**
     * Strict counterpart of getFirstValue: it does no type conversion beyond trimming, and it
     * throws for a missing predicate, a wrong predicate type or an empty list.
     */
    public static String getFirstRawStringValue(final Predicate predicate, final String key) {
        if (predicate == null) {
            throw new RuntimeException("Predicate is NULL.");
        }
        if (predicate instanceof PredicateRightValue) {
            final List<String> values = ((PredicateRightValue) predicate).getValue();
            if (values != null && !values.isEmpty()) {
                return values.get(0).trim();
            } else {
                throw new RuntimeException(new StringBuilder().append("Predicate value is NULL for key ").append(key).toString());
            }
        } else {
            throw new RuntimeException(new StringBuilder().append("Predicate value is NULL for key ").append(key).toString());
        }
    }
    
    public static String getSecondRawStringValue(final Predicate predicate, final String key) {
        if (predicate == null) {
            throw new RuntimeException("Predicate is NULL.");
        }
        if (predicate instanceof PredicateRightValue) {
            final List<String> values = ((PredicateRightValue) predicate).getValue();
            // A one-element list throws here even though getFirstRawStringValue would succeed on
            // it.
            if (values != null && values.size() >= 2) {
                return values.get(1).trim();
            } else {
                throw new RuntimeException(new StringBuilder().append("Second predicate value is NULL for key ").append(key).toString());
            }
        } else {
            throw new RuntimeException(new StringBuilder().append("Second predicate value is NULL for key ").append(key).toString());
        }
    }
    
    /**
     * Never throws or logs: a null predicate, a non-PredicateRightValue predicate and a null list
     * all count as 0, so this can be checked before calling the throwing getters.
     */
    public static int getNumValues(final Predicate predicate, final String key) {
        if (predicate == null) {
            return 0;
        }
        if (predicate instanceof PredicateRightValue) {
            final List<String> values = ((PredicateRightValue) predicate).getValue();
            return (values == null) ? 0 : values.size();
        } else {
            return 0;
        }
    }
}
