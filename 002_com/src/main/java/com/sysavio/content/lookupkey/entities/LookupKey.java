package com.sysavio.content.lookupkey.entities;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A lookup key: a name that files and partners are matched by (table CMS_LOOKUP_KEY).
 */
public class LookupKey implements Serializable {

    private static final long serialVersionUID = 532833325576500644L;

    private Long id;
    private String name;
    private String description;
    /** The asset types whose files carry this key (table cms_lookup_key_asset_type). */
    private Set<String> assetTypes = new HashSet<String>();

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

    public Set<String> getAssetTypes() {
        return assetTypes;
    }

    public void setAssetTypes(Set<String> assetTypes) {
        this.assetTypes = assetTypes;
    }
}
