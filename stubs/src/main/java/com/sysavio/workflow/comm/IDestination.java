/* Stand-in for the workflow engine's communication API (outside product, not served): called members only. */
package com.sysavio.workflow.comm;

/** Where a dispatcher sends a message, or where a message came from. */
public interface IDestination {
}
