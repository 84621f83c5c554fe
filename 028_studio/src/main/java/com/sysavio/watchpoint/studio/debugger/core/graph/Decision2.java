/*
 * A decision node that also keeps the raw expression attribute from its XML element and can look
 * up one of its leaving transitions by name.
 */
package com.sysavio.watchpoint.studio.debugger.core.graph;

import java.util.Iterator;

import org.dom4j.Element;
import org.jbpm.graph.def.Transition;
import org.jbpm.graph.node.Decision;
import org.jbpm.jpdl.xml.JpdlXmlReader;

public class Decision2 extends Decision {

	private static final long serialVersionUID = 1703129440822289397L;
	
	protected String decisionExpression;

	public Decision2() {
		super();
	}

	public Decision2(String name) {
		super(name);
	}
	
	public Transition getLeavingTransition(String name) {
		
		Iterator<Transition> iterator = getLeavingTransitions().iterator();
		while(iterator.hasNext()) {
			Transition transition = iterator.next();
			// A null name selects the first unnamed transition; if nothing matches, the method
			// returns null.
			if(name == null ? transition.getName() == null : name.equals(transition.getName()))
				return transition;
		}
		
		return null;
	}
	
	public void read(Element decisionElement, JpdlXmlReader jpdlReader) {
		super.read(decisionElement, jpdlReader);
		// This runs after super.read, so the standard decision parsing is unchanged; a missing
		// attribute leaves the field null.
		this.decisionExpression = decisionElement.attributeValue("expression");
	}

	public String getDecisionExpression() {
		return decisionExpression;
	}
}
