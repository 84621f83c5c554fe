package com.sysavio.watchpoint.pmm.entities;

/**
 * A list of titles (a schedule or planner) that a title can belong to.
 */
public interface IAssetList {

    Long getId();

    TitleListType getType();
}
