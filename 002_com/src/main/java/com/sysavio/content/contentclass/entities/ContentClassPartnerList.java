/*
 * Groups lightweight content classes under one partner id, building each one from an id, a name
 * and a numeric type code.
 */
package com.sysavio.content.contentclass.entities;

import java.util.ArrayList;
import java.util.List;

public class ContentClassPartnerList {
	private long partnerId;
	private String partnerName;
	private List<ContentClass> contentClasses;

	public ContentClassPartnerList(long partnerId) {
		this.partnerId = partnerId;
		this.contentClasses = new ArrayList<>();
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}

	public void addContentClass(long id, String name, int typeId) {
		ContentClass cc = new ContentClass();
		cc.setId(id);
		cc.setName(name);

		// Codes 0 to 3 map to Package, Series, Category and Offer. Any other code, such as 7 or
		// -1, falls back to Package, so code 0 and unknown codes look the same afterwards.
		switch (typeId) {
		case 0:
			cc.setType(ContentClass.Type.Package);
			break;
		case 1:
			cc.setType(ContentClass.Type.Series);
			break;
		case 2:
			cc.setType(ContentClass.Type.Category);
			break;
		case 3:
			cc.setType(ContentClass.Type.Offer);
			break;
		default:
			cc.setType(ContentClass.Type.Package);
			break;
		}

		this.contentClasses.add(cc);
	}

	public List<ContentClass> getContentClasses() {
		// Returns the internal list itself, so changes made by the caller alter this object.
		return this.contentClasses;
	}

	public long getPartnerId() {
		return partnerId;
	}
}
