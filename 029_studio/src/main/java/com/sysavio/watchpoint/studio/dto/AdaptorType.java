package com.sysavio.watchpoint.studio.dto;

/** Resource Type adaptor types. */
public enum AdaptorType implements IWatchPointDTO {
    /**
     * Adaptor kinds; ResourceType reports NONE when no kind was set.
     */
    NONE,
    CUSTOM,
    DEFAULT
}
