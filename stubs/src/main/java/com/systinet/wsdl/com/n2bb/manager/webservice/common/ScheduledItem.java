/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.common;

/** The delivery of one pitch to one catcher, with its status code. */
public class ScheduledItem implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Long catcher;
	private Long status;

	public ScheduledItem() {
	}

	public ScheduledItem(Long catcher, Long status) {
		this.catcher = catcher;
		this.status = status;
	}

	public Long getCatcher() {
		return catcher;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}
}
