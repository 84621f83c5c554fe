/*
 * Links one content class and one partner by their ids, along with the class name and type, the
 * partner name, a provider id and the partner's metadata, all filled in through setters. The
 * two-id constructor sets only the ids; every other field stays null until set. No equals or
 * hashCode is defined, so two instances are equal only when they are the same object.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * The settings of one content class for one partner: the partner's metadata overrides (defaults, locks, disabled options) and the names that identify the pair.
 */
public class ContentClassPartner implements Serializable {

    private static final long serialVersionUID = 660723530725570551L;

    private Long contentClassId;
    private String contentClassName;
    private ContentClass.Type contentClassType;
    private Long partnerId;
    private String partnerName;
    /**
     * Kept as a String beside the Long partner id; nothing here checks that the two belong
     * together.
     */
    private String providerId;
    private ContentClassMetadata metadata;

    public ContentClassPartner() {
    }

    /**
     * Names, type, provider id and metadata stay null after this constructor.
     */
    public ContentClassPartner(Long contentClassId, Long partnerId) {
        this.contentClassId = contentClassId;
        this.partnerId = partnerId;
    }

    public Long getContentClassId() {
        return contentClassId;
    }

    public void setContentClassId(Long contentClassId) {
        this.contentClassId = contentClassId;
    }

    public String getContentClassName() {
        return contentClassName;
    }

    public void setContentClassName(String contentClassName) {
        this.contentClassName = contentClassName;
    }

    public ContentClass.Type getContentClassType() {
        return contentClassType;
    }

    public void setContentClassType(ContentClass.Type contentClassType) {
        this.contentClassType = contentClassType;
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    public String getPartnerName() {
        return partnerName;
    }

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public String getProviderId() {
        return providerId;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    /**
     * Returns the stored object itself, so changes made through it change this partner's metadata.
     */
    public ContentClassMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ContentClassMetadata metadata) {
        this.metadata = metadata;
    }

}
