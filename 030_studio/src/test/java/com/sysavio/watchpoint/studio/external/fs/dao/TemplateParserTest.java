/*
 * Parses a template that holds a sending and a receiving message node definition, a super-state
 * definition and a sub-process call. It checks the index entry TemplateParser builds: name,
 * version, diagram text, one message entry per node definition keyed by node name, and the
 * sub-process names.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO;
import com.sysavio.watchpoint.studio.dto.TemplateMessageDTO.TemplateMessageType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.util.XMLDocumentUtility;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

/**
 * The index entry that the template builder makes of a template file: the messages its node definitions use and
 * the sub-processes it starts.
 */
public class TemplateParserTest {

	@Test
	public void indexesMessagesSuperStatesAndSubProcesses() throws Exception {
		// The node names differ from the definition names ("encode it" versus "encode"), so the
		// test can tell which name each field keeps.
		String xml = "<process-definition name=\"ingest\" version=\"3\">"
				+ "<nodeDefinition name=\"encode it\" definitionName=\"encode\">"
				+ "<auto-task><action><send>01EN01.k1</send></action></auto-task></nodeDefinition>"
				+ "<nodeDefinition name=\"report\" definitionName=\"status\">"
				+ "<auto-task><action><receive>EN0102.k1</receive></action></auto-task></nodeDefinition>"
				+ "<nodeDefinition name=\"group\" definitionName=\"encodeAll\"><super-state name=\"all\"/></nodeDefinition>"
				+ "<process-state name=\"sub\"><sub-process name=\"publish\"/></process-state>"
				+ "</process-definition>";

		// The GPD text is passed in separately and is expected back unchanged.
		WorkflowTemplateDTO template = TemplateParser.parse(XMLDocumentUtility.loadXml(xml), "<root-container/>");

		assertEquals("ingest", template.getName());
		assertEquals(3, template.getVersion());
		assertEquals("<root-container/>", template.getGpd());
		Map<String, TemplateMessageDTO> byNode = new HashMap<String, TemplateMessageDTO>();
		for (TemplateMessageDTO message : template.getMessages()) {
			byNode.put(message.getTemplateNodeName(), message);
		}
		// Three entries, one per node definition, show that the process-state adds no message
		// entry, only a sub-process.
		assertEquals(3, byNode.size());
		assertEquals("01EN01.k1", byNode.get("encode it").getMessageUID());
		assertEquals("EN", byNode.get("encode it").getSystemID());
		// The receiving node is expected to have the same system ID as the sending one and the
		// MessageNode type.
		assertEquals("EN", byNode.get("report").getSystemID());
		assertEquals(TemplateMessageType.MessageNode, byNode.get("report").getNodeType());
		assertEquals(TemplateMessageType.SuperState, byNode.get("group").getNodeType());
		assertEquals("encodeAll", byNode.get("group").getNodeDefinitionName());
		// The super-state definition is entered under its definition name, with no message UID.
		assertNull(byNode.get("group").getMessageUID());
		// Only the first sub-process is read, and this template has exactly one.
		assertEquals("publish", template.getSubprocesses().iterator().next().getSubProcessName());
	}
}
