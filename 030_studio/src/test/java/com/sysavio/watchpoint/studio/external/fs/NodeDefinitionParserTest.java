/*
 * Checks that parsing a node folder returns both a super-state definition and the plain node
 * definition it refers to, and that the plain definition's XML no longer carries the resourceType
 * attribute. The write helper lays out each definition as name.xml plus a minimal name.gpd.
 */
package com.sysavio.watchpoint.studio.external.fs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.util.FileUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The node definitions of a resource type are read from its node folder, one XML file and its GPD per node.
 */
public class NodeDefinitionParserTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void readsASuperStateWhoseChildHasNoMessage() throws Exception {
		File dir = folder.newFolder("node");
		write(dir, "check", "<nodeDefinition name=\"check\" resourceType=\"7\"><node name=\"check\"/></nodeDefinition>");
		// The group's super-state holds a child definition that points at check by definitionName
		// and carries no message, which is the case under test.
		write(dir, "group", "<nodeDefinition name=\"group\" resourceType=\"7\"><super-state name=\"group\">"
				+ "<nodeDefinition name=\"check\" definitionName=\"check\"/></super-state></nodeDefinition>");

		Map<String, NodeDefinitionDTO> byName = new HashMap<String, NodeDefinitionDTO>();
		// An empty message set is passed, so no node can be matched to any message.
		for (NodeDefinitionDTO node : new NodeDefinitionParser(dir.getPath(), new HashSet<Message>()).parse()) {
			byName.put(node.getName(), node);
		}

		// Both definitions must come out. The key set is the failure message, so a missing name
		// shows directly.
		assertEquals(byName.keySet().toString(), 2, byName.size());
		// The definition's own XML is the failure message. It must not keep the resourceType
		// attribute that its file had.
		assertFalse(byName.get("check").getXml(), byName.get("check").getXml().contains("resourceType"));
	}

	private static void write(File dir, String name, String xml) throws Exception {
		FileUtil.writeToFile(xml.getBytes(StandardCharsets.UTF_8), new File(dir, name + ".xml"));
		// Each definition needs a diagram file with the same base name. A bare root-container is
		// enough here.
		FileUtil.writeToFile("<root-container/>".getBytes(StandardCharsets.UTF_8), new File(dir, name + ".gpd"));
	}
}
