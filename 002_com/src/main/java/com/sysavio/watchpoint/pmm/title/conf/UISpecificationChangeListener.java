package com.sysavio.watchpoint.pmm.title.conf;

import java.util.List;
import java.util.Map;

/**
 * Told by the specification manager when a UI specification or the custom fields change.
 */
public interface UISpecificationChangeListener {

    void afterUpdate(UISpecification.Type type, UISpecification uiSpec);

    /**
     * @param customFields the custom field groups by asset path
     */
    void afterCustomFieldUpdate(Map<String, List<CustomFieldGroup>> customFields);
}
