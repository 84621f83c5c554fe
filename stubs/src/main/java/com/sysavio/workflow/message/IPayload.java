/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** The text a transport message carries (a WPCL or other XML document). */
public interface IPayload {
	String getContent();
}
