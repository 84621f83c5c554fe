package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.model.AutomaticTaskNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * Node definitions read from their XML hold their message node: the one of a stored definition
 * keeps its UID, and the seed of a new message takes the message's UID and time-out.
 */
public class MessageMasterSectionPartTest {

	@Test
	public void readsTheMessageNodeOfANodeDefinition() throws Exception {
		NodeDefinition stored = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"encode\">"
				+ "<auto-task name=\"encode\"><action><send>01EN01.k1</send></action></auto-task></nodeDefinition>");

		assertTrue(stored.getNode() instanceof AutomaticTaskNode);
		assertEquals("01EN01.k1", stored.getUid());

		String seed = new String(MessageMasterSectionPart.class.getResourceAsStream("initialNodeDefinition.xml")
				.readAllBytes(), StandardCharsets.UTF_8);
		NodeDefinition added = SemanticElementUtil.createNodeDefinition(seed);
		added.setUid("EN0102.k1");
		added.setDueDate("00:05:00");

		assertEquals("EN0102.k1", added.getUid());
		assertEquals("00:05:00", added.getDueDate());
		assertTrue(MessageMasterSectionPart.createInitialGpdInfo("encode").contains("name=\"encode\""));
	}

	@Test
	public void aNewMessageGetsItsNodeDefinition() throws Exception {
		ResourceType encoder = new ResourceType();
		encoder.setId(7L);
		Message message = new Message();
		message.setName("encode");
		message.setUid("01EN01.k1");

		NodeDefinition node = SemanticElementUtil.createNodeDefinition(
				MessageMasterSectionPart.createInitialDTO(encoder, message, "00:05:00").getXml());

		assertEquals("encode", node.getName());
		assertEquals("01EN01.k1", node.getUid());
		assertEquals("00:05:00", node.getDueDate());
	}
}
