/*
 * Serializable option record with the genre text, a description and a creation date, held in plain
 * fields with getters and setters and no checks.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A genre option, keyed by its value.
 */
public class Genre implements Serializable {

    private static final long serialVersionUID = 948122869368597946L;

    /**
     * Serves as the key; no separate id exists, so this text alone tells genres apart.
     */
    private String genre;
    private String description;
    private Date createDate;

    public Genre() {
    }

    public String getGenre() {
        return genre;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }

}
