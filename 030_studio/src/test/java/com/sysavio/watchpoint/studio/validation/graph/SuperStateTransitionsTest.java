/*
 * Reads templates from jPDL text with SemanticElementUtil and runs the validation service's
 * template validation over them. The first test enters a node of super state group1 by the path
 * group1/Node1 and leaves it by ../end, and expects no message at all; the second only requires
 * that validation returns for a transition to a node that does not exist.
 */
package com.sysavio.watchpoint.studio.validation.graph;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Validates a template whose transitions enter and leave a super state by jPDL paths, as the template builder does.
 */
public class SuperStateTransitionsTest {

	@Test
	public void graphsTransitionsIntoAndOutOfASuperStateAsEdgesOfTheSuperState() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("<process-definition name=\"ingest\">"
				+ "<start-state name=\"start\"><transition name=\"in\" to=\"group1/Node1\"/></start-state>"
				+ "<super-state name=\"group1\"><node name=\"Node1\"><transition name=\"out\" to=\"../end\"/></node>"
				+ "</super-state><end-state name=\"end\"/></process-definition>");

		List<Object> codes = new ArrayList<Object>();
		for (ValidationMessage message : ValidationServiceFactory.createFactory().createValidationService()
				.validateTemplate(template)) {
			codes.add(message.getMessageCode());
		}
		// Comparing the printed list puts any unexpected codes into the failure message.
		assertEquals("[]", codes.toString());
	}

	@Test
	public void validatesATemplateWhoseTransitionNamesNoNode() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("<process-definition name=\"ingest\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"end\"/>"
				+ "<transition name=\"lost\" to=\"renamed\"/></start-state>"
				+ "<end-state name=\"end\"/></process-definition>");

		// No assertion: the test passes as long as no exception is thrown.
		ValidationServiceFactory.createFactory().createValidationService().validateTemplate(template);
	}
}
