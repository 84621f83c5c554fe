package com.sysavio.watchpoint.pmm.metadataconfig;

import com.sysavio.watchpoint.pmm.title.conf.VariableOption;
import com.sysavio.workflow.core.service.ServiceRegistry;

import java.util.Comparator;
import java.util.List;

/**
 * Base of the option providers that offer a metadata value list: they read the list through the
 * registered metadata configuration reader and offer it sorted by option name.
 */
public abstract class MetadataOptionProvider {

    protected IMetadataConfigurationReader getReader() {
        return ServiceRegistry.getDefault().lookup(IMetadataConfigurationReader.class);
    }

    /** Whether the value is null or holds only white space. */
    protected boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }

    protected void sort(List<VariableOption> options) {
        options.sort(Comparator.comparing(VariableOption::getName,
                Comparator.nullsFirst(String.CASE_INSENSITIVE_ORDER)));
    }
}
