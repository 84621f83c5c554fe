package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import javax.xml.xpath.XPathFactory;

import org.junit.Test;

/**
 * The node definition seeded for a new message takes the message's name, UID and time-out, and its layout the name.
 * The time-out is the create-timer's duedate, where this part and jBPM read it.
 */
public class MessageMasterSectionPartTest {

	@Test
	public void aNewMessageGetsItsNodeDefinition() throws Exception {
		ResourceType encoder = new ResourceType();
		encoder.setId(7L);
		Message message = new Message();
		message.setName("encode");
		message.setUid("01EN01.k1");

		NodeDefinitionDTO dto = MessageMasterSectionPart.createInitialDTO(encoder, message, "00:05:00");
		NodeDefinition node = SemanticElementUtil.createNodeDefinition(dto.getXml());

		assertEquals("encode", node.getName());
		assertEquals("01EN01.k1", node.getUid());
		assertEquals("00:05:00", node.getDueDate());
		assertEquals("00:05:00", XPathFactory.newInstance().newXPath().evaluate("//event/create-timer/@duedate",
				XMLDocumentUtility.loadXml(dto.getXml())));
		assertTrue(dto.getGpd().contains("name=\"encode\""));
	}
}
