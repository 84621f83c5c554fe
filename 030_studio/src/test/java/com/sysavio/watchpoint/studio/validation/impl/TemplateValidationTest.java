/*
 * Builds templates from jPDL bodies wrapped in a process-definition named ingest, validates them
 * with the validation service and checks the message codes; one test checks the read model itself,
 * one calls the action variable check directly and one uses the validator for a node definition
 * inside a super state. START is a format string whose %s fills the start state's transition
 * target. messages returns the full list, so counts can be checked, while validate reduces it to a
 * set of codes.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.NodeGroup;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;
import com.sysavio.watchpoint.studio.validation.model.SuperStateNodeDefinitionInstance;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.common.model.GenericElement;
import org.junit.Test;

/**
 * Reads templates from their jPDL text and validates them as the template builder does.
 */
public class TemplateValidationTest {

	private static final String START = "<start-state name=\"start\"><transition name=\"go\" to=\"%s\"/></start-state>";

	private static List<ValidationMessage> messages(String body) throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate(
				"<process-definition name=\"ingest\">" + body + "</process-definition>");
		return ValidationServiceFactory.createFactory().createValidationService().validateTemplate(template);
	}

	private static Set<ValidationMessageCode> validate(String body) throws Exception {
		Set<ValidationMessageCode> codes = new HashSet<ValidationMessageCode>();
		for (ValidationMessage message : messages(body)) {
			codes.add(message.getMessageCode());
		}
		return codes;
	}

	@Test
	public void readsTheTemplateIntoTheStudioModel() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate(
				"<process-definition name=\"ingest\">" + String.format(START, "end") + "<end-state name=\"end\"/></process-definition>");

		assertEquals("ingest", template.getName());
		assertEquals(2, template.getNodeElements().length);
		// The start state's transition target is read from its to attribute.
		assertEquals("end", template.getStartState().getTransitions()[0].getTo());
		// Reading sets each transition's source to the node that holds it.
		assertEquals(template.getStartState(), template.getStartState().getTransitions()[0].getSource());
	}

	@Test
	public void reportsATemplateWithoutEndState() throws Exception {
		// The start state's transition leads back to start and no end state exists.
		Set<ValidationMessageCode> codes = validate(String.format(START, "start"));

		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.TEMPLATE_MISSING_END_NODE));
	}

	@Test
	public void acceptsTheGraphOfAStartStateLeadingToAnEndState() throws Exception {
		// An end state reached from the start state satisfies both the start and the end checks.
		Set<ValidationMessageCode> codes = validate(String.format(START, "end") + "<end-state name=\"end\"/>");

		assertFalse(codes.toString(), codes.contains(ValidationMessageCode.TEMPLATE_MISSING_END_NODE));
		assertFalse(codes.toString(), codes.contains(ValidationMessageCode.TEMPLATE_MISSING_START_NODE));
	}

	@Test
	public void reportsAFaultOfANodeOnce() throws Exception {
		// The unnamed transition must yield exactly one NODE_TRANSITIONS_NO_LABEL message, so
		// counting needs the list rather than the set.
		List<ValidationMessage> messages = messages(
				"<start-state name=\"start\"><transition to=\"end\"/></start-state><end-state name=\"end\"/>");

		int unlabelled = 0;
		for (ValidationMessage message : messages) {
			if (message.getMessageCode() == ValidationMessageCode.NODE_TRANSITIONS_NO_LABEL) {
				unlabelled++;
			}
		}
		assertEquals(1, unlabelled);
	}

	@Test
	public void checksTheExpressionsOfADecisionAndOfItsTransitions() throws Exception {
		// Both the decision's expression and the transition's condition are checked; the test
		// expects these two codes from them without tying either code to one expression.
		Set<ValidationMessageCode> codes = validate(String.format(START, "check")
				+ "<decision name=\"check\" expression=\"#{size > 1}\"><transition name=\"big\" to=\"end\">"
				+ "<condition expression=\"size > 1\"/></transition></decision><end-state name=\"end\"/>");

		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.INVALID_DECISION_EXPRESSION));
		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.INVALID_OPEN_CLOSE_PARENTHESIS));
	}

	@Test
	public void reportsAnActionVariableNameThatIsNoIdentifier() {
		GenericElement variable = new GenericElement();
		// Even a name such as my_name yields exactly one message from the check.
		variable.setName("my_name");

		List<ValidationMessage> messages = ValidationServiceFactory.createFactory().createValidationService()
				.validateActionVariableName(variable);

		assertEquals(1, messages.size());
		assertEquals(ValidationMessageCode.ACTION_VARIABLE_NAME_INVALID, messages.get(0).getMessageCode());
	}

	@Test
	public void reportsAnAutoTaskWhoseActionNamesAVariableTwice() throws Exception {
		// The action holds two keys elements, which the validator reports as duplicate variable
		// names.
		Set<ValidationMessageCode> codes = validate(String.format(START, "encode")
				+ "<auto-task name=\"encode\"><action class=\"Emitter\"><send>01EN01.k1</send><keys/><keys/></action>"
				+ "<transition name=\"done\" to=\"end\"/></auto-task><end-state name=\"end\"/>");

		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.NODE_ACTION_VARIABLES_DUPLICATE_NAMES));
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Test
	public void aMessageNodeInASuperStateHasNoResourceGroupOfItsOwn() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("<process-definition name=\"ingest\">"
				+ "<super-state name=\"group\"><nodeDefinition name=\"encode\" definitionName=\"encode\">"
				+ "<auto-task name=\"encode\"><action><send>01EN01.k1</send></action><resource-group name=\"encoders\"/>"
				+ "</auto-task></nodeDefinition></super-state></process-definition>");
		// The node definition is reached through the super state, a NodeGroup, by name.
		NodeDefinition encode = (NodeDefinition) ((NodeGroup) template.getNodeElementByName("group")).getNodeElementByName("encode");

		// the validator that template validation takes for a node definition inside a node group
		IValidator validator = ValidatorFactory.createFactory().createValidator(SuperStateNodeDefinitionInstance.class);
		// The resource-group declared inside the node definition is the single fault reported.
		List<ValidationMessage> messages = validator.validate(encode);

		assertEquals(1, messages.size());
		assertEquals(ValidationMessageCode.NODE_RESOURCEGROUP_DEFINED, messages.get(0).getMessageCode());
	}
}
