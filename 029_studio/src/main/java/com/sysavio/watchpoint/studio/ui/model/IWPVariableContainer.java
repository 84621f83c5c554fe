/*
 * Contract for a model element that holds a list of WPVariable entries, looked up and removed by
 * name.
 */
package com.sysavio.watchpoint.studio.ui.model;

import java.util.List;

import org.jbpm.gd.common.model.SemanticElement;

public interface IWPVariableContainer extends SemanticElement
{
    List<WPVariable> getVariables();
    void addVariable(WPVariable newVar);
    WPVariable removeVariable(String varName);
}
