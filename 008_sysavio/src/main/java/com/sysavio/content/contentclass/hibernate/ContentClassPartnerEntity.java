/*
 * Storage record linking a content class to a partner by their two ids, with optional metadata
 * XML; identity rests on the id pair alone.
 */
package com.sysavio.content.contentclass.hibernate;

import java.io.Serializable;

public class ContentClassPartnerEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private long contentClassId;
    private long partnerId;
    private String metadataXml;

    public ContentClassPartnerEntity() {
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

    /**
     * Two records are equal when both ids match. metadataXml is ignored, so records that differ
     * only in metadata compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof ContentClassPartnerEntity) {
            ContentClassPartnerEntity entity = (ContentClassPartnerEntity)o;
            return entity.getContentClassId() == this.getContentClassId() && entity.getPartnerId() == this.getPartnerId();
        }
        return false;
    }

    /**
     * Hashes the decimal ids joined as text; for example, ids 12 and 3 give the string "123". It
     * uses the same two ids as equals, so equal records share a hash.
     */
    @Override
    public int hashCode() {
        return (String.valueOf(contentClassId) + String.valueOf(partnerId)).hashCode();
    }

}
