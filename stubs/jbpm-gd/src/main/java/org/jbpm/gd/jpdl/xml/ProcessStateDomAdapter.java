/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.xml;

import org.jbpm.gd.common.xml.XmlAdapter;

/** the binding of a jPDL processstate element */
public class ProcessStateDomAdapter extends XmlAdapter {
}

