package com.sysavio.content.lookupkey.entities;

import java.io.Serializable;

/**
 * A lookup key: a name that files and partners are matched by (table CMS_LOOKUP_KEY).
 */
public class LookupKey implements Serializable {

    private static final long serialVersionUID = 532833325576500644L;

    private Long id;
    private String name;
    private String description;

    public LookupKey() {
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

}
