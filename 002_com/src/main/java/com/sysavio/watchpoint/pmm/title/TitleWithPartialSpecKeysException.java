package com.sysavio.watchpoint.pmm.title;

import java.util.Map;

/**
 * The identifier of a title for a specification has keys without value, so the title cannot be
 * exported with that specification.
 */
public class TitleWithPartialSpecKeysException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Long titleId;

    private final Map<String, String> specKeys;

    public TitleWithPartialSpecKeysException(Long titleId, Map<String, String> specKeys) {
        super("Title " + titleId + " has spec keys without value: " + specKeys);
        this.titleId = titleId;
        this.specKeys = specKeys;
    }

    public Long getTitleId() {
        return titleId;
    }

    public Map<String, String> getSpecKeys() {
        return specKeys;
    }
}
