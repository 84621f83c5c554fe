/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.notation;

import org.jbpm.gd.common.notation.AbstractNodeContainer;

/** a jPDL super state in a diagram */
public class JpdlNodeContainer extends AbstractNodeContainer {
}

