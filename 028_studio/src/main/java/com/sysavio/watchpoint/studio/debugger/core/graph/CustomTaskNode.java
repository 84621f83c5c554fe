/*
 * A task node that, after the standard TaskNode reading, also reads a single action from its XML
 * element into the inherited action field.
 */
package com.sysavio.watchpoint.studio.debugger.core.graph;

import org.dom4j.Element;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.jpdl.xml.JpdlXmlReader;

public class CustomTaskNode extends TaskNode {

    private static final long serialVersionUID = -5608286665493465148L;
    
	public void read(Element element, JpdlXmlReader jpdlReader) {
    	super.read(element, jpdlReader);
        action = jpdlReader.readSingleAction(element);
    }
}
