/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

import java.io.Serializable;

public class StringPayload implements IPayload, Serializable {
	private static final long serialVersionUID = 1L;
	private final String content;

	public StringPayload(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	@Override
	public String toString() {
		return content;
	}
}
