/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;


/** keeps the selections of the diagram and the outline in step */
public class SelectionSynchronizer extends org.eclipse.gef.ui.parts.SelectionSynchronizer {
}

