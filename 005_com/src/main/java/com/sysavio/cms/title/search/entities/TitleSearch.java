package com.sysavio.cms.title.search.entities;

import com.sysavio.cms.titlefilter.TitleFilter;

/**
 * A title search a user saved under a name, with its filter; a shared search is visible to every
 * user.
 */
public class TitleSearch {

    private Integer id;
    private String name;
    private String userName;
    private boolean shared;
    private TitleFilter filter;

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

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public boolean isShared() {
        return shared;
    }

    public void setShared(boolean shared) {
        this.shared = shared;
    }

    public TitleFilter getFilter() {
        return filter;
    }

    public void setFilter(TitleFilter filter) {
        this.filter = filter;
    }
}
