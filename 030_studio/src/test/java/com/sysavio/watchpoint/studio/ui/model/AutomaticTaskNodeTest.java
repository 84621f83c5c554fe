package com.sysavio.watchpoint.studio.ui.model;

import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.junit.Test;

/**
 * A message node gets the action handler that the application properties name for its direction; the simulator
 * (028 JPDLParser) knows the handlers by these endings.
 */
public class AutomaticTaskNodeTest {

	@Test
	public void setUidWritesTheConfiguredHandler() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("<process-definition name=\"ingest\">"
				+ "<nodeDefinition name=\"encode it\" definitionName=\"encode\">"
				+ "<auto-task name=\"encode it\"><action><send>01EN02.k1</send></action></auto-task>"
				+ "</nodeDefinition></process-definition>");
		AutomaticTaskNode task = null;
		for (NodeElement node : template.getNodeElements()) {
			task = (AutomaticTaskNode) ((NodeDefinition) node).getNode();
		}

		task.setUid("EN0102.k1");
		assertTrue(task.getAction().getClassName(), task.getAction().getClassName().endsWith("MessageReceiver"));
		task.setUid("01EN02.k1");
		assertTrue(task.getAction().getClassName(), task.getAction().getClassName().endsWith("MessageEmitter"));
	}
}
