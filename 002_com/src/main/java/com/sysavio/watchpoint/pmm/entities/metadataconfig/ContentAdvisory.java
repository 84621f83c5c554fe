/*
 * Serializable option record with the advisory text, a description and a creation date, held in
 * plain fields with getters and setters and no checks.
 */
package com.sysavio.watchpoint.pmm.entities.metadataconfig;

import java.io.Serializable;
import java.util.Date;

/**
 * A content advisory option, keyed by its value.
 */
public class ContentAdvisory implements Serializable {

    private static final long serialVersionUID = 153627275691349283L;

    /**
     * Serves as the key and shares the class name, so getContentAdvisory returns this text, not an
     * object; there is no separate id field.
     */
    private String contentAdvisory;
    private String description;
    private Date createDate;

    public ContentAdvisory() {
    }

    public String getContentAdvisory() {
        return contentAdvisory;
    }

    public void setContentAdvisory(String contentAdvisory) {
        this.contentAdvisory = contentAdvisory;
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
