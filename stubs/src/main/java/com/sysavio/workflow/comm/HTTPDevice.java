/* Stand-in for the workflow engine's communication API (outside product, not served): called members only. */
package com.sysavio.workflow.comm;

import java.io.Serializable;

/** A device reached over HTTP at a URL. */
public class HTTPDevice implements IDestination, Serializable {
	private static final long serialVersionUID = 1L;
	private final String url;

	public HTTPDevice(String url) {
		this.url = url;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public String toString() {
		return url;
	}
}
