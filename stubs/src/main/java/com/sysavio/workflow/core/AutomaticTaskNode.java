package com.sysavio.workflow.core;

import org.dom4j.Element;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.node.TaskNode;
import org.jbpm.jpdl.xml.JpdlXmlReader;

/**
 * Stand-in for the workflow engine's automatic task ("auto-task" in jPDL): it runs its action and
 * leaves by itself; its tasks only describe the variables it reads and writes.
 */
public class AutomaticTaskNode extends TaskNode {

	private static final long serialVersionUID = 1L;

	public void read(Element element, JpdlXmlReader jpdlReader) {
		super.read(element, jpdlReader);
		action = jpdlReader.readSingleAction(element);
	}

	public void execute(ExecutionContext executionContext) {
		if (action != null) {
			executeAction(action, executionContext);
		}
		leave(executionContext);
	}
}
