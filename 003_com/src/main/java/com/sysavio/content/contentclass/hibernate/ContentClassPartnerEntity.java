package com.sysavio.content.contentclass.hibernate;

import java.io.Serializable;

/**
 * Hibernate entity for Content Class List per Partner.
 *
 */
public class ContentClassPartnerEntity implements Serializable {
	
	private static final long serialVersionUID = 1L;

	/** contentClassId */
	private long contentClassId;
	/** partnerId */
	private long partnerId;
	/** metadataXml */
	private String metadataXml;


	public ContentClassPartnerEntity() {	}

	/** 
	 * @param contentClassId content class ID
	 * @param partnerId partner ID
	 */
	public ContentClassPartnerEntity(long contentClassId, long partnerId) {
		this.contentClassId = contentClassId;
		this.partnerId = partnerId;
	}
	/**
	 * @return the contentClassId
	 */
	public long getContentClassId() {
		return contentClassId;
	}

	/**
	 * @param contentClassId the contentClassId to set
	 */
	public void setContentClassId(long contentClassId) {
		this.contentClassId = contentClassId;
	}

	/**
	 * @return the partnerId
	 */
	public long getPartnerId() {
		return partnerId;
	}

	/**
	 * @param partnerId the partnerId to set
	 */
	public void setPartnerId(long partnerId) {
		this.partnerId = partnerId;
	}

	/**
	 * @return the metadataXml
	 */
	public String getMetadataXml() {
		return metadataXml;
	}

	/**
	 * @param metadataXml the metadataXml to set
	 */
	public void setMetadataXml(String metadataXml) {
		this.metadataXml = metadataXml;
	}
	
	
	
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// Two entities are equal when both contentClassId and partnerId match; metadataXml is
		// ignored.
		if (obj == null || !(obj instanceof ContentClassPartnerEntity)) return false;
		ContentClassPartnerEntity o2 = (ContentClassPartnerEntity)obj;
		if (o2.getContentClassId() == getContentClassId() && o2.getPartnerId() == getPartnerId()) {
			return true;		
		} else {		
			return false;
		}
	}
	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// The two IDs are joined as decimal strings, so different pairs can give the same text,
		// for example (1, 23) and (12, 3) both give "123". Those pairs are unequal and only
		// collide in hashing, which still keeps the contract with equals.
		String tmp = String.valueOf(contentClassId) + String.valueOf(partnerId);
		return tmp.hashCode();
	}


}
