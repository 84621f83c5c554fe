/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** Correlates a reply with its request (the RequestKey of a WPCL message). */
public interface IMessageKey {
	String getKey();
}
