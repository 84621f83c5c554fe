/* Stand-in for the workflow engine's sort order of a search. */
package com.sysavio.workflow.util;

public enum SortingOrder {
    ASCENDING, DESCENDING
}
