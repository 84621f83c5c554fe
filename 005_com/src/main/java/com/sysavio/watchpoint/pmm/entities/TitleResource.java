package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.Date;

/**
 * A file the title's assets produced (key frames, images, thumbnails), kept so that it can be
 * deleted with the title; the create date starts its wait before a clean-up.
 */
public class TitleResource implements Serializable {

    private static final long serialVersionUID = 5046221380219472398L;

    private Long id;
    private Long titleId;
    private String resourcePath;
    private Date createDate;

    public TitleResource() {
    }

    public TitleResource(Long titleId, String resourcePath) {
        this.titleId = titleId;
        this.resourcePath = resourcePath;
        this.createDate = new Date();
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

    public String getResourcePath() {
        return resourcePath;
    }

    public void setResourcePath(String resourcePath) {
        this.resourcePath = resourcePath;
    }

    public Date getCreateDate() {
        return createDate;
    }

    public void setCreateDate(Date createDate) {
        this.createDate = createDate;
    }
}
