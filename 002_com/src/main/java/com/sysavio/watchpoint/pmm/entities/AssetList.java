package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A stored list of titles (table pmm_titlelist), told apart by its type: the base of the schedules
 * and planners. Deleting a list only makes it inactive.
 */
public abstract class AssetList implements Serializable, IAssetList {

    private static final long serialVersionUID = -2293183523711390127L;

    private Long id;
    private TitleListType type;
    private List<Title> titles;
    private Boolean isActive = Boolean.TRUE;

    @Override
    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public TitleListType getType() {
        return type;
    }

    public void setType(TitleListType type) {
        this.type = type;
    }

    public List<Title> getTitles() {
        return titles;
    }

    public void setTitles(List<Title> titles) {
        this.titles = titles;
    }

    public void addTitles(List<Title> added) {
        if (titles == null) {
            titles = new ArrayList<Title>();
        }
        titles.addAll(added);
    }

    public void removeTitles(List<Title> removed) {
        if (titles != null) {
            titles.removeAll(removed);
        }
    }

    /** The title of the list with the given id, or null when the list does not hold it. */
    public Title getTitle(Long titleId) {
        if (titles != null) {
            for (Title title : titles) {
                if (title.getId().equals(titleId)) {
                    return title;
                }
            }
        }
        return null;
    }

    /** The progress of the title on this list: its items of this list and those of no list. */
    public Collection<ProgressItem> getProgressItems(Title title) {
        Collection<ProgressItem> items = new ArrayList<ProgressItem>();
        if (title.getProgressItems() != null) {
            for (ProgressItem item : title.getProgressItems()) {
                if (item.getAssetListId() == null || item.getAssetListId().equals(id)) {
                    items.add(item);
                }
            }
        }
        return items;
    }

    /** Detaches every title from the list. */
    public void removeTitles() {
        if (titles != null) {
            titles.clear();
        }
    }

    public Boolean getIsActive() {
        return isActive;
    }

    public void setIsActive(Boolean isActive) {
        this.isActive = isActive;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", " + type + "]";
    }
}
