/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.xml;

import org.w3c.dom.Node;

/**
 * Chooses among several registrations of one XML element name: the first whose mapper accepts the node wins.
 */
public interface XmlElementMapper {
	boolean accept(Node node);
}

