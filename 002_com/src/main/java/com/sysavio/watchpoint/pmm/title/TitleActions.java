package com.sysavio.watchpoint.pmm.title;

/**
 * Actions taken on a title whose listeners must be told after it is saved.
 */
public enum TitleActions {
    TITLE_NATIONALIZED_ACTION
}
