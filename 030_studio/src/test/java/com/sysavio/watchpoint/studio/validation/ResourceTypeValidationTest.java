/*
 * Runs validators from ValidatorFactory and the validation service from ValidationServiceFactory
 * over resource types, messages and node definitions, and checks which ValidationMessageCode
 * values come back. Two helpers turn a message list into a set of codes and validate a resource
 * type with its class's validator. The super-state test needs a DataCollectionManager singleton,
 * so installEmptyDataCollection must run before it; that manager stays in the static field for
 * later tests in the same JVM.
 */
package com.sysavio.watchpoint.studio.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.model.DataCollectionManager;
import com.sysavio.watchpoint.studio.ui.model.DataCollectionReader;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/**
 * Validates resource types through the validator factory, with the rules that the configuration assigns.
 */
public class ResourceTypeValidationTest {

	/**
	 * A set drops duplicates and order, so tests can only check whether a code is present or
	 * absent.
	 */
	private static Set<ValidationMessageCode> codes(List<ValidationMessage> messages) {
		Set<ValidationMessageCode> codes = new HashSet<ValidationMessageCode>();
		for (ValidationMessage message : messages) {
			codes.add(message.getMessageCode());
		}
		return codes;
	}

	/**
	 * Creates a fresh factory on each call and looks up the validator registered for
	 * ResourceType.class.
	 */
	private static List<ValidationMessage> validate(ResourceType resourceType) {
		return ValidatorFactory.createFactory().createValidator(ResourceType.class).validate(resourceType);
	}

	@Test
	public void reportsBlankNameAndInvalidSystemIdAsErrors() {
		ResourceType resourceType = new ResourceType();
		resourceType.setName(" ");
		// A name of one space and a three-character system id; the well-formed case below uses two
		// characters, EN.
		resourceType.setSystemId("ABC");
		resourceType.setConnectionType(new ConnectionType(0L, "URL"));

		List<ValidationMessage> messages = validate(resourceType);

		Set<ValidationMessageCode> codes = codes(messages);
		assertTrue(codes.contains(ValidationMessageCode.RESOURCE_TYPE_NAME_BLANK));
		assertTrue(codes.contains(ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_INVALID));
		// Every message, not only the two checked codes, must name this resource type and be an
		// error.
		for (ValidationMessage message : messages) {
			assertEquals(resourceType, message.getElement());
			assertEquals(ValidationMessageType.Error, message.getType());
		}
	}

	@Test
	public void acceptsTheBasicPropertiesOfAWellFormedResourceType() {
		ResourceType resourceType = new ResourceType();
		resourceType.setName("Encoder");
		resourceType.setSystemId("EN");
		resourceType.setDescription("Encodes video");
		resourceType.setConnectionType(new ConnectionType(0L, "URL"));

		Set<ValidationMessageCode> codes = codes(validate(resourceType));

		// Only these four codes must be absent; the set may still hold others, and it is printed
		// if the check fails.
		assertTrue(codes.toString(), !codes.contains(ValidationMessageCode.RESOURCE_TYPE_NAME_BLANK)
				&& !codes.contains(ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_INVALID)
				&& !codes.contains(ValidationMessageCode.RESOURCE_TYPE_SYSTEM_ID_BLANK)
				&& !codes.contains(ValidationMessageCode.RESOURCE_TYPE_CONNECTION_TYPE_BLANK));
	}

	@Test
	public void anOutgoingMessageUidGoesFromTheWorkflowSystemToTheResourceType() {
		ResourceType encoder = new ResourceType();
		encoder.setSystemId("EN");
		Message message = new Message();
		message.setName("encode");
		// The uid starts with EN, the resource type's own system id, where the other tests' uids
		// start with 01; the validator reports both the source and the destination part as
		// invalid.
		message.setUid("EN01AB.k1");
		message.setResourceType(encoder);

		Set<ValidationMessageCode> codes = codes(ValidatorFactory.createFactory().createValidator(Message.class).validate(message));

		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.OUTGOING_MESSAGE_UID_SOURCE_INVALID)
				&& codes.contains(ValidationMessageCode.OUTGOING_MESSAGE_UID_DESTINATION_INVALID));
	}

	@Test
	public void aMessageNodeOfAResourceTypeNeedsNoResourceGroup() throws Exception {
		NodeDefinition encode = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"encode\">"
				+ "<auto-task name=\"encode\"><action><send>01EN01.k1</send></action></auto-task></nodeDefinition>");

		// No resource group is declared in the XML, yet this message-sending node must not be
		// reported for lacking one.
		Set<ValidationMessageCode> codes = codes(ValidatorFactory.createFactory().createValidator(NodeDefinition.class).validate(encode));

		assertTrue(codes.toString(), !codes.contains(ValidationMessageCode.NODE_RESOURCEGROUP_UNDEFINED));
	}

	/**
	 * The super-state checks read the collected data, which the studio keeps in the Eclipse workspace. This JVM has no
	 * workspace, so the manager is installed as a workspace without collected data gives it: over empty maps.
	 */
	private static void installEmptyDataCollection() throws Exception {
		Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafeField.setAccessible(true);
		Object unsafe = unsafeField.get(null);
		// allocateInstance creates a DataCollectionManager without running any constructor; its
		// fields stay at their defaults until set below.
		Object manager = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, DataCollectionManager.class);
		Field reader = DataCollectionManager.class.getDeclaredField("reader");
		reader.setAccessible(true);
		// The reader is built over three empty String maps and one empty Object map.
		reader.set(manager, new DataCollectionReader(new HashMap<String, String>(), new HashMap<String, String>(),
				new HashMap<String, String>(), new HashMap<String, Object>()));
		Field instance = DataCollectionManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// A null target sets the static field, so code that asks the manager class for its
		// instance gets this one.
		instance.set(null, manager);
	}

	@Test
	public void aSuperStateDefinitionIsEnteredAtOneNode() throws Exception {
		installEmptyDataCollection();
		// Two end states sit at the super state's top level, which the service must report as an
		// extra root node.
		NodeDefinition all = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"all\"><super-state name=\"all\">"
				+ "<end-state name=\"published\"/><end-state name=\"rejected\"/></super-state></nodeDefinition>");

		Set<ValidationMessageCode> codes = codes(ValidationServiceFactory.createFactory().createValidationService().validateNodeDefinition(all));

		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.NODEDEFINITION_EXTRA_ROOT_NODE));
	}

	@Test
	public void aDueDateInASuperStateMayAddItsOwnDurationVariable() throws Exception {
		NodeDefinition all = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"all\"><super-state name=\"all\">"
				+ "<end-state name=\"published\"/></super-state></nodeDefinition>");
		WPVariable wait = new WPVariable();
		wait.setMappedName("wait");
		wait.setType("DURATION");
		// The duration variable belongs to the super-state definition, not to encode.
		all.addVariable(wait);
		NodeDefinition encode = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"encode\">"
				+ "<auto-task name=\"encode\"><action><send>01EN01.k1</send></action></auto-task></nodeDefinition>");
		// The due date refers to wait, which only the super state declares, plus ten minutes.
		encode.setDueDate("wait+00:10:00");

		List<ValidationMessage> messages = ValidationServiceFactory.createFactory().createValidationService().validateDueDate(encode, all);

		// Either null or an empty list counts as no fault.
		assertTrue(String.valueOf(messages), messages == null || messages.isEmpty());
	}

	@Test
	public void aMessageNodeDefinitionNameMustNotHoldASlash() throws Exception {
		// The slash appears in both the definition name and its auto-task name.
		NodeDefinition encode = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"en/code\">"
				+ "<auto-task name=\"en/code\"><action><send>01EN01.k1</send></action></auto-task></nodeDefinition>");

		Set<ValidationMessageCode> codes = codes(ValidationServiceFactory.createFactory().createValidationService().validateNodeDefinition(encode));

		assertTrue(codes.toString(), codes.contains(ValidationMessageCode.NODE_NAME_INVALID));
	}
}
