/* Stand-in for the platform's site record. */
package com.ericsson.cms.sites.core.entities;

import java.util.ArrayList;
import java.util.List;

public class Site implements SiteCachable {

    private Integer id;
    private String name;
    private SiteType type;
    private List<Site> siteChildren = new ArrayList<>();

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

    public SiteType getType() {
        return type;
    }

    public void setType(SiteType type) {
        this.type = type;
    }

    public List<Site> getSiteChildren() {
        return siteChildren;
    }
}
