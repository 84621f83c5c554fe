/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.common;

/** A receiving site that packages are pitched to. */
public class Catcher implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private String displayName;

	public Catcher() {
	}

	public Catcher(Long id, String displayName) {
		this.id = id;
		this.displayName = displayName;
	}

	public Long getId() {
		return id;
	}

	public String getDisplayName() {
		return displayName;
	}
}
