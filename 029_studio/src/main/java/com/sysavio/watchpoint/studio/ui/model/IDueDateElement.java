package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Describes the abstract task node properties.
 **/
public interface IDueDateElement extends SemanticElement {

    /**
      * Sets dueDate
      *
      * @param dueDate
      *            The node dueDate
     */
    void setDueDate(String dueDate);

    /**
     * Gets dueDate of the node
     *
     * @return The dueDate
     */
    String getDueDate();

}
