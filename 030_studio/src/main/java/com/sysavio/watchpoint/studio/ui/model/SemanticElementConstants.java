/*
 * Holds the string ids that a semantic element factory takes in createById to build model
 * elements, such as the event, action, create-timer and variable ids used elsewhere in this
 * package. All members are static constants, and the private constructor means no instance can be
 * made. Each id must match the id the factory knows, or createById cannot build the element.
 */
package com.sysavio.watchpoint.studio.ui.model;

public final class SemanticElementConstants {
	private SemanticElementConstants() {
	}

	public static final String TEMPLATE_SEID = "org.jbpm.gd.jpdl.processDefinition";
	public static final String NODE_DEFN_SEID = "com.sysavio.watchpoint.studio.nodeDefinition";
	public static final String SCRIPT_SEID = "org.jbpm.gd.jpdl.script";
	public static final String ACTION_SEID = "org.jbpm.gd.jpdl.action";
	public static final String CONTROLLER_SEID = "org.jbpm.gd.jpdl.controller";
	public static final String TASK_SEID = "org.jbpm.gd.jpdl.task";
	public static final String EVENT_SEID = "org.jbpm.gd.jpdl.event";
	public static final String CREATE_TIMER_SEID = "org.jbpm.gd.jpdl.createTimer";
	public static final String GENERIC_ELEMENT_SEID = "org.jbpm.gd.jpdl.genericElement";
	public static final String VARIABLE_SEID = "org.jbpm.gd.jpdl.variable";
	public static final String RESOURCETYPE_SEID = "com.sysavio.watchpoint.studio.resourceType";
	public static final String RESOURCEGROUP_SEID = "com.sysavio.watchpoint.studio.resourceGroup";
	public static final String PROTECTIONKEY_SEID = "org.jbpm.gd.jpdl.protectionKey";
	public static final String CONDITION_SEID = "org.jbpm.gd.jpdl.condition";
	public static final String DESCRIPTION_SEID = "org.jbpm.gd.jpdl.description";

	public static final String SUPERSTATE_SEID = "com.sysavio.watchpoint.studio.superstateNodeDefinition";
	public static final String STARTSTATE_SEID = "org.jbpm.gd.jpdl.startState";
	public static final String ENDSTATE_SEID = "org.jbpm.gd.jpdl.endState";
	public static final String LOOPNODE_SEID = "org.jbpm.gd.jpdl.loopNode";
}
