/*
 * Pairs a partner id with the raw bytes of that partner's thumbnail image, kept apart from
 * Partner, which has no image field.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * The thumbnail image of a partner.
 */
public class PartnerThumbnail implements Serializable {

    private static final long serialVersionUID = 704677923879444084L;

    private Long partnerId;
    private byte[] thumbnailImage;

    public PartnerThumbnail() {
    }

    public Long getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(Long partnerId) {
        this.partnerId = partnerId;
    }

    /**
     * Returns the held array itself, not a copy, so a caller's changes show in this object.
     */
    public byte[] getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(byte[] thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

}
