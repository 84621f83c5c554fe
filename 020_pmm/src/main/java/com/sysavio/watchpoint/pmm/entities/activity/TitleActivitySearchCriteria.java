package com.sysavio.watchpoint.pmm.entities.activity;

import java.util.HashSet;
import java.util.Set;

/**
 * Criteria used for searching for title activity. If a getter method returns null, that means the criteria is not applied by
 * the search.
 */
public class TitleActivitySearchCriteria implements ITitleActivitySearchCriteria {
    private Set<Long> titleIDs;
    private Set<TitleActivityType> activityTypes;
    private Integer startRecord;
    private Integer recordCount;
    private TitleActivitySortField sortField;
    private Set<String> providerIds = new HashSet<String>();
    
    /**
     * Restricts the search to titles that are a part of this collection.
     * @return null if there is no applicable restriction.
     */
    @Override
    public Set<Long> getTitleIDs() {
        return titleIDs;
    }
    
    public void setTitleIDs(Set<Long> titleIDs) {
        this.titleIDs = titleIDs;
    }
    
    /**
     * The set is created on the first add, which turns "no restriction" into a restriction to just
     * this ID. After setTitleIDs, adds go into the set that was passed in.
     */
    public void addTitleID(long titleID) {
        if (titleIDs == null) {
            titleIDs = new HashSet<Long>();
        }
        titleIDs.add(titleID);
    }
    
    /**
     * Restricts the search to activity with these types.
     * @return null if there is no applicable restriction.
     */
    @Override
    public Set<TitleActivityType> getActivityTypes() {
        return activityTypes;
    }
    
    /**
     * Passing null lifts the restriction. An empty set is not null, so it is treated as an applied
     * criterion.
     */
    public void setActivityTypes(Set<TitleActivityType> activityTypes) {
        this.activityTypes = activityTypes;
    }
    
    /**
     * This works the same way as addTitleID: the set is created lazily, and a duplicate type is
     * kept only once.
     */
    public void addActivityType(TitleActivityType activityType) {
        if (activityTypes == null) {
            activityTypes = new HashSet<TitleActivityType>();
        }
        activityTypes.add(activityType);
    }
    
    /**
     * The number of results to skip before returning the first record.
     * @return null if there is no applicable restriction.
     */
    @Override
    public Integer getStartRecord() {
        return startRecord;
    }
    
    /**
     * Null means no records are skipped. The field is boxed so that "unset" can be told apart from
     * zero.
     */
    public void setStartRecord(Integer startRecord) {
        this.startRecord = startRecord;
    }
    
    /**
     * The number of results to return in the result set.
     * @return null if there is no applicable restriction.
     */
    @Override
    public Integer getRecordCount() {
        return recordCount;
    }
    
    public void setRecordCount(Integer recordCount) {
        this.recordCount = recordCount;
    }
    
    /**
     * The field to sort the result set on.
     * @return null if there is no applicable restriction.
     */
    @Override
    public TitleActivitySortField getSortField() {
        return sortField;
    }
    
    public void setSortField(TitleActivitySortField sortField) {
        this.sortField = sortField;
    }

    @Override
    public Set<String> getProviderIds() {
        return providerIds;
    }
}
