/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.jpdl.xml;

import org.jbpm.gd.common.xml.XmlAdapter;

/** the binding of a jPDL script element: its text (or its expression child) is the script */
public class ScriptDomAdapter extends XmlAdapter {

	protected void doModelUpdate(String name, String value) {
		super.doModelUpdate(name, value);
	}
}

