package com.sysavio.content.contentclass.hibernate;

/**
 * Hibernate representation of a content class type row; its id is the ordinal of ContentClass.Type.
 */
public class ContentClassTypeEntity {

    private Integer id;

    private String name;

    private boolean titleGroup;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isTitleGroup() {
        return titleGroup;
    }

    public void setTitleGroup(boolean titleGroup) {
        this.titleGroup = titleGroup;
    }
}
