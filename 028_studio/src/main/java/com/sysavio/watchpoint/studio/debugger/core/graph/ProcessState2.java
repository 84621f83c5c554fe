/*
 * A process state that exposes its variable accesses and, after standard reading, fills them with
 * a new HashSet of the accesses read from the XML element.
 */
package com.sysavio.watchpoint.studio.debugger.core.graph;

import java.util.HashSet;
import java.util.Set;

import org.dom4j.Element;
import org.jbpm.context.def.VariableAccess;
import org.jbpm.graph.node.ProcessState;
import org.jbpm.jpdl.xml.JpdlXmlReader;

public class ProcessState2 extends ProcessState {

    private static final long serialVersionUID = -5608286665493465148L;
    
    /**
     * Exposes the variable accesses read from the process definition.
     */
    public Set<VariableAccess> getVariableAccesses() {
        return variableAccesses;
    }
    
	public void read(Element element, JpdlXmlReader jpdlReader) {
		super.read(element, jpdlReader);
		// This replaces whatever the superclass read stored in the field.
		variableAccesses = new HashSet<VariableAccess>(jpdlReader.readVariableAccesses(element));
	}
}
