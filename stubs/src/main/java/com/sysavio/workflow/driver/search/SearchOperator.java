/* Stand-in for the workflow engine's comparison of a searched value. */
package com.sysavio.workflow.driver.search;

public enum SearchOperator {
    EQUAL, LIKE
}
