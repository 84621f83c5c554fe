/*
 * Ids that identify element kinds. Code in this model passes them to the factory's createById to
 * build new elements and casts the result to the expected model class.
 */
package com.sysavio.watchpoint.studio.ui.model;

public final class SemanticElementConstants
{
    private SemanticElementConstants()
    {
    }

    public static final String TEMPLATE_SEID = "org.jbpm.gd.jpdl.processDefinition";
    public static final String NODE_DEFN_SEID = "com.sysavio.watchpoint.studio.nodeDefinition";
    public static final String SCRIPT_SEID = "org.jbpm.gd.jpdl.script";
    /**
     * NodeGroup builds timer actions with this id.
     */
    public static final String ACTION_SEID = "org.jbpm.gd.jpdl.action";
    public static final String CONTROLLER_SEID = "org.jbpm.gd.jpdl.controller";
    public static final String TASK_SEID = "org.jbpm.gd.jpdl.task";
    public static final String EVENT_SEID = "org.jbpm.gd.jpdl.event";
    public static final String CREATE_TIMER_SEID = "org.jbpm.gd.jpdl.createTimer";
    public static final String GENERIC_ELEMENT_SEID = "org.jbpm.gd.jpdl.genericElement";
    /**
     * NodeDefinition builds composite-key variables with this id and casts the result to
     * WPVariable.
     */
    public static final String VARIABLE_SEID = "org.jbpm.gd.jpdl.variable";
    public static final String RESOURCEGROUP_SEID = "com.sysavio.watchpoint.studio.resourceGroup";
    public static final String PROTECTIONKEY_SEID = "org.jbpm.gd.jpdl.protectionKey";
    public static final String CONDITION_SEID = "org.jbpm.gd.jpdl.condition";
}
