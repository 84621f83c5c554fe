package com.sysavio.watchpoint.studio.dto;

/** Resource Type adaptor scopes. */
public enum AdaptorScope implements IWatchPointDTO {
    /**
     * Scopes a resource type's adaptor can take; stored through getAdaptorScope, which may return
     * null.
     */
    APPLICATION,
    MESSAGE
}
