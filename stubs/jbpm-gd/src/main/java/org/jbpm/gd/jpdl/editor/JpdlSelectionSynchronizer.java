/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.editor;

import org.jbpm.gd.common.editor.SelectionSynchronizer;

/** the selection synchronizer of jPDL diagrams */
public class JpdlSelectionSynchronizer extends SelectionSynchronizer {
}

