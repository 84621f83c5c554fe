/*
 * Serializable pair of ids joining a title to an offer, with its own id kept apart from the pair;
 * no value is checked, so null ids are stored as given.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * Joins a title to an offer title that references it.
 */
public class TitleAssociation implements Serializable {

    private static final long serialVersionUID = 5129604781239541276L;

    private Long id;
    private Long titleId;
    private Long offerId;

    public TitleAssociation() {
    }

    /**
     * Leaves id null; only setId fills it.
     */
    public TitleAssociation(Long titleId, Long offerId) {
        this.titleId = titleId;
        this.offerId = offerId;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
    }

    public Long getOfferId() {
        return offerId;
    }

    public void setOfferId(Long offerId) {
        this.offerId = offerId;
    }
}
