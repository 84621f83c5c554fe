package com.sysavio.watchpoint.pmm.entities;

/**
 * Who asked for a change to a title: the component (for example a workflow or the web UI), the
 * entity within it and that entity's id. Recorded in the title's history.
 */
public interface ITitleActionSource {

    String getComponentName();

    String getEntityName();

    String getID();
}
