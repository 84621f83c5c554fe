/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** The text of a message received from or sent to an HTTP device. */
public class HTTPPayload extends StringPayload {
	private static final long serialVersionUID = 1L;

	public HTTPPayload(String content) {
		super(content);
	}
}
