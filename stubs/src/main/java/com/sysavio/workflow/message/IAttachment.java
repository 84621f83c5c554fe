/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** Binary or other content sent beside the payload. */
public interface IAttachment {
	Object getContent();

	String getContentType();
}
