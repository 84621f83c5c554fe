/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** A message received from or sent to an HTTP device. */
public class HTTPMessage extends MessageImpl {
	public HTTPMessage(HTTPPayload payload) {
		super(payload);
	}

	public HTTPMessage(HTTPPayload payload, HTTPAttachment attachment) {
		super(payload, attachment);
	}
}
