/*
 * Holds one link between a content class and a partner, keyed by the two ids, plus an optional
 * metadata XML string. Equality and hashing use only the two ids, so two links with different
 * metadata count as equal.
 */
package com.sysavio.content.contentclass.hibernate;

import java.io.Serializable;

/**
 * Data object of a ContentClassPartner entity for persistence in the hibernate database.
 * @see ContentClassPartner
 * 
 */
public class ContentClassPartnerEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private long contentClassId;
	private long partnerId;
	/**
	 * Not used by equals or hashCode, and stays null until it is set.
	 */
	private String metadataXml;
	
	public ContentClassPartnerEntity() {
		// Required no-arg constructor.
	}
	
	public ContentClassPartnerEntity(long contentClassId, long partnerId) {
		this.contentClassId = contentClassId;
		this.partnerId = partnerId;
	}

	public long getContentClassId() {
		return contentClassId;
	}

	public void setContentClassId(long contentClassId) {
		this.contentClassId = contentClassId;
	}

	public long getPartnerId() {
		return partnerId;
	}

	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	public String getMetadataXml() {
		return metadataXml;
	}

	public void setMetadataXml(String metadataXml) {
		this.metadataXml = metadataXml;
	}

	@Override
	public boolean equals(Object obj) {
		// instanceof also accepts subclasses of this type.
		if (obj != null && obj instanceof ContentClassPartnerEntity) {
			final ContentClassPartnerEntity o2 = (ContentClassPartnerEntity)obj;
			return o2.getContentClassId() == this.getContentClassId()
					&& o2.getPartnerId() == this.getPartnerId();
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Joins the two decimal ids with no separator, so ids 1 and 23 and ids 12 and 3 both hash
		// "123"; equals still tells such pairs apart.
		final String tmp = String.valueOf(contentClassId) + String.valueOf(partnerId);
		return tmp.hashCode();
	}
}
