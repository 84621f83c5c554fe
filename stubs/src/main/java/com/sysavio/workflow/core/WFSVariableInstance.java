/*
 * Stand-in for the workflow engine's persisted process variable (outside product). Title activity
 * queries name it as an HQL entity with the properties processInstance, tokenVariableMap, name,
 * stringVal and longVal; the engine's own mapping supplies the table.
 */
package com.sysavio.workflow.core;

public class WFSVariableInstance {
}
