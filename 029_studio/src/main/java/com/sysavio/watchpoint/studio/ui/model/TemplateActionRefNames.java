/*
 * Ref names set on template actions: NodeGroup tags its enter timer's action with timer-fire and
 * its leave-event action with timer-delete.
 */
package com.sysavio.watchpoint.studio.ui.model;

public class TemplateActionRefNames
{
    private TemplateActionRefNames()
    {
    }

    public static final String RESOURCE_REQUEST_ACTION = "resource-request";
    public static final String RESOURCE_RELEASE_ACTION = "resource-release";
    public static final String TIMER_FIRE_ACTION = "timer-fire";
    public static final String TIMER_DELETE_ACTION = "timer-delete";
}
