/*
 * Holds a content class type's id, name and title-group flag as a plain serializable bean, filled
 * either by the full constructor or by setters after the empty one.
 */
package com.sysavio.content.contentclass.entities;

import java.io.Serializable;

/**
 * The type row of a content class; title-group types (series, season, offer) hold other titles.
 */
public class ContentClassType implements Serializable {

    /**
     * Fixed serial version; changing it makes earlier serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = 921769400129225324L;

    private Long id;
    private String name;
    private boolean titleGroup;

    /**
     * Leaves id and name null and titleGroup false until the setters run.
     */
    public ContentClassType() {
    }

    public ContentClassType(Long id, String name, boolean titleGroup) {
        this.id = id;
        this.name = name;
        this.titleGroup = titleGroup;
    }

    public boolean isTitleGroup() {
        return titleGroup;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitleGroup(boolean titleGroup) {
        this.titleGroup = titleGroup;
    }

}
