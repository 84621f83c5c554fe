/*
 * Wraps custom field groups in an unmodifiable copy; the no-argument constructor and a null list
 * both give an empty list.
 */
package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The custom field groups of one title of the specification.
 */
public class CustomFields {

    private final List<CustomFieldGroup> groups;

    public CustomFields() {
        this.groups = Collections.emptyList();
    }

    public CustomFields(List<CustomFieldGroup> groups) {
        // The copy keeps later changes to the caller's list out, but the group objects are shared
        // and can still change.
        this.groups = groups != null ? Collections.unmodifiableList(new ArrayList<CustomFieldGroup>(groups))
                : Collections.<CustomFieldGroup>emptyList();
    }

    public List<CustomFieldGroup> getGroups() {
        return groups;
    }
}
