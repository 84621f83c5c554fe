/* Stand-in for a job of the work-order scheduler: the kind and ids of the entities it runs for. */
package com.ericsson.cms.scheduler.entities;

import java.util.LinkedHashSet;
import java.util.Set;

public class Job {

    private String associatedEntityType;
    private Set<Long> associatedEntities = new LinkedHashSet<>();

    public String getAssociatedEntityType() {
        return associatedEntityType;
    }

    public void setAssociatedEntityType(String associatedEntityType) {
        this.associatedEntityType = associatedEntityType;
    }

    public Set<Long> getAssociatedEntities() {
        return associatedEntities;
    }

    public void setAssociatedEntities(Set<Long> associatedEntities) {
        this.associatedEntities = associatedEntities;
    }
}
