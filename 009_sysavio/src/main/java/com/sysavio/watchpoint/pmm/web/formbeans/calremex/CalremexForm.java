/*
 * Carries the image editor settings between the settings page and its action as a Struts form with
 * plain getters and setters; nothing here validates or converts the values.
 */
package com.sysavio.watchpoint.pmm.web.formbeans.calremex;

import org.apache.struts.action.ActionForm;

/**
 * Settings of the image editor page: the configured address, organisation, company and licence
 * strings, and whether image editing is licensed.
 */
public class CalremexForm extends ActionForm {

	private static final long serialVersionUID = 1L;

	private String address;
	private String organisation;
	private String company;
	/**
	 * The underscore stays in the property name, so pages bind these two fields as license_1 and
	 * license_2.
	 */
	private String license_1;
	private String license_2;
	/**
	 * Stays false until a request or action sets it.
	 */
	private boolean editLicense;

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getOrganisation() {
		return organisation;
	}

	public void setOrganisation(String organisation) {
		this.organisation = organisation;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getLicense_1() {
		return license_1;
	}

	public void setLicense_1(String license_1) {
		this.license_1 = license_1;
	}

	public String getLicense_2() {
		return license_2;
	}

	public void setLicense_2(String license_2) {
		this.license_2 = license_2;
	}

	public boolean isEditLicense() {
		return editLicense;
	}

	public void setEditLicense(boolean editLicense) {
		this.editLicense = editLicense;
	}
}
