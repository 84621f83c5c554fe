/* Stand-in for the workflow engine's type of a searched value (how it is written into a query). */
package com.sysavio.workflow.driver.search;

public enum SearchType {
    NUMERIC, STRING, DATE, TIMESTAMP, EXTERNAL
}
