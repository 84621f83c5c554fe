/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.common;

/** A scheduled pitch of a package: its status code and one item per catcher. */
public class PitchItem implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;
	private Long packageId;
	private java.util.Calendar date;
	private Long status;
	private ScheduledItem[] items;

	public PitchItem() {
	}

	public PitchItem(Long id, Long packageId, java.util.Calendar date, Long status, ScheduledItem[] items) {
		this.id = id;
		this.packageId = packageId;
		this.date = date;
		this.status = status;
		this.items = items;
	}

	public Long getId() {
		return id;
	}

	public Long getPackageId() {
		return packageId;
	}

	public java.util.Calendar getDate() {
		return date;
	}

	public Long getStatus() {
		return status;
	}

	public void setStatus(Long status) {
		this.status = status;
	}

	public ScheduledItem[] getItems() {
		return items;
	}
}
