package com.ericsson.cms.criteria;

/**
 * The operators a search predicate can apply, and the AND/OR that join expression lists.
 */
public enum LogicalOperator {
    EQUAL,
    NOTEQUAL,
    LESSTHAN,
    GREATERTHAN,
    LESSTHANEQUAL,
    GREATERTHANEQUAL,
    BETWEEN,
    ISEMPTY,
    ISNOTEMPTY,
    ISNULL,
    ISNOTNULL,
    CONTAINS,
    DOESNOTCONTAIN,
    CONTAINSUNPARSABLE,
    DOESNOTCONTAINUNPARSABLE,
    LISTCONTAINS,
    LIKE,
    STARTSWITH,
    ENDSWITH,
    DOESNOTSTARTWITH,
    DOESNOTENDWITH,
    IN,
    NOTIN,
    MISSINGCONTENT,
    NOTMISSINGCONTENT,
    EQUALTOTODAY,
    NOTEQUALTOTODAY,
    LESSTHANTODAY,
    NOTLESSTHANTODAY,
    GREATERTHANTODAY,
    NOTGREATERTHANTODAY,
    LESSTHANNOW,
    GREATERTHANNOW,
    EVALCHILDFIELDS,
    AND,
    OR;

    /**
     * The operator the query builders understand: the "unparsable" variants of CONTAINS match
     * the raw text the same way, so they map to their plain forms.
     */
    public LogicalOperator getSearchCompliant() {
        switch (this) {
        case CONTAINSUNPARSABLE:
            return CONTAINS;
        case DOESNOTCONTAINUNPARSABLE:
            return DOESNOTCONTAIN;
        default:
            return this;
        }
    }
}
