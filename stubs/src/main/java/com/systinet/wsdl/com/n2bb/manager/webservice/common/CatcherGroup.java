/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.common;

public class CatcherGroup implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private String name;
	private Catcher[] catchers;

	public CatcherGroup() {
	}

	public CatcherGroup(String name, Catcher[] catchers) {
		this.name = name;
		this.catchers = catchers;
	}

	public String getName() {
		return name;
	}

	public Catcher[] getCatchers() {
		return catchers;
	}
}
