/* Stand-in for the workflow engine's process search result (outside product): one workflow process
 * found by a search. Members are added as the callers need them. */
package com.sysavio.workflow.core;

import java.io.Serializable;

public class WFSearchResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
