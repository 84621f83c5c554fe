/*
 * Groups the content classes of one partner, each added from an id, a name and a numeric type
 * code.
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
		this.contentClasses = new ArrayList<ContentClass>();
	}

	public String getPartnerName() {
		return partnerName;
	}

	public void setPartnerName(String partnerName) {
		this.partnerName = partnerName;
	}
	
	public void addContentClass(long id, String name, int typeCode) {
		ContentClass cc = new ContentClass();
		cc.setId(id);
		cc.setName(name);
		// Codes 0, 1 and 2 map to Package, Series and Category; any other code, such as 7 or -1,
		// falls back to Package so the type is never left unset.
		switch(typeCode) {
			case 0: cc.setType(ContentClass.Type.Package); break;
			case 1: cc.setType(ContentClass.Type.Series); break;
			case 2: cc.setType(ContentClass.Type.Category); break;
			default: 
				cc.setType(ContentClass.Type.Package); // just needs to be set
		}
		this.contentClasses.add(cc);
		
	}

	/**
	 * Returns the internal list itself, so changes made by the caller affect this object.
	 */
	public List<ContentClass> getContentClasses() {
		return contentClasses;
	}

	public long getPartnerId() {
		return partnerId;
	}
	
}
