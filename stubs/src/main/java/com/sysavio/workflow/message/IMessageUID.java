/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** Identifies the kind of a workflow message (e.g. "CM0109"). */
public interface IMessageUID {
	String getUID();
}
