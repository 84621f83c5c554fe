package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of custom fields of one asset path, as the specification shows it.
 */
public class CustomFieldGroup {

    public String uuid;

    public String displayName;

    public List<CustomField> fields = new ArrayList<CustomField>();

    public CustomFieldGroup() {
    }

    public CustomFieldGroup(String uuid, String displayName) {
        this.uuid = uuid;
        this.displayName = displayName;
    }
}
