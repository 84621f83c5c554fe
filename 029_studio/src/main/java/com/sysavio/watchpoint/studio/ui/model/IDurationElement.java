package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Describes the abstract task node properties.
 **/
public interface IDurationElement extends SemanticElement {

    /**
      * Sets duration
      *
      * @param duration
      *            The node duration
     */
    void setDuration(String duration);

    /**
     * Gets duration of the node
     *
     * @return The duration
     */
    String getDuration();

    /**
     * Sets task duration of the node
     *
     * @param taskDuration The task duration to set
     *
     */
    void setTaskDuration(String taskDuration);

    /**
     * Gets task duration of the node
     *
     * @return The task duration
     */
    String getTaskDuration();
}
