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
     * The operator that matches exactly what this one does not (used for negated predicates).
     *
     * @throws UnsupportedOperationException for an operator that has no single opposite
     */
    public LogicalOperator invert() {
        switch (this) {
        case EQUAL: return NOTEQUAL;
        case NOTEQUAL: return EQUAL;
        case LESSTHAN: return GREATERTHANEQUAL;
        case GREATERTHANEQUAL: return LESSTHAN;
        case GREATERTHAN: return LESSTHANEQUAL;
        case LESSTHANEQUAL: return GREATERTHAN;
        case ISEMPTY: return ISNOTEMPTY;
        case ISNOTEMPTY: return ISEMPTY;
        case ISNULL: return ISNOTNULL;
        case ISNOTNULL: return ISNULL;
        case CONTAINS: return DOESNOTCONTAIN;
        case DOESNOTCONTAIN: return CONTAINS;
        case CONTAINSUNPARSABLE: return DOESNOTCONTAINUNPARSABLE;
        case DOESNOTCONTAINUNPARSABLE: return CONTAINSUNPARSABLE;
        case STARTSWITH: return DOESNOTSTARTWITH;
        case DOESNOTSTARTWITH: return STARTSWITH;
        case ENDSWITH: return DOESNOTENDWITH;
        case DOESNOTENDWITH: return ENDSWITH;
        case IN: return NOTIN;
        case NOTIN: return IN;
        case MISSINGCONTENT: return NOTMISSINGCONTENT;
        case NOTMISSINGCONTENT: return MISSINGCONTENT;
        case EQUALTOTODAY: return NOTEQUALTOTODAY;
        case NOTEQUALTOTODAY: return EQUALTOTODAY;
        case LESSTHANTODAY: return NOTLESSTHANTODAY;
        case NOTLESSTHANTODAY: return LESSTHANTODAY;
        case GREATERTHANTODAY: return NOTGREATERTHANTODAY;
        case NOTGREATERTHANTODAY: return GREATERTHANTODAY;
        default:
            throw new UnsupportedOperationException("The operator " + this + " has no opposite");
        }
    }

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
