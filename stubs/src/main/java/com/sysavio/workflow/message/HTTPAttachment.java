/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

public class HTTPAttachment implements IAttachment {
	private final Object content;
	private final String contentType;

	public HTTPAttachment(Object content, String contentType) {
		this.content = content;
		this.contentType = contentType;
	}

	public Object getContent() {
		return content;
	}

	public String getContentType() {
		return contentType;
	}
}
