/*
 * Checks that updating a template's super-state from a node definition whose XML cannot be read
 * fails with an IllegalStateException and leaves the super-state's existing nodes untouched.
 */
package com.sysavio.watchpoint.studio.ui.sync.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import org.junit.Test;

/**
 * Brings a super-state of a template up to date with its node definition, as the refactoring of the template nodes
 * does.
 */
public class UpdateTemplateSuperStateCommandTest {

	@Test
	public void aNodeDefinitionThatCannotBeReadLeavesTheSuperStatesNodes() throws Exception {
		NodeDefinition superstate = SemanticElementUtil.createNodeDefinition("<nodeDefinition name=\"all\">"
				+ "<super-state name=\"all\"><end-state name=\"published\"/><end-state name=\"rejected\"/></super-state>"
				+ "</nodeDefinition>");
		NodeDefinitionDTO node = new NodeDefinitionDTO();
		node.setName("all");
		// The XML stops before its closing tags, so it cannot be parsed.
		node.setXml("<nodeDefinition name=\"all\"><super-state name=\"all\">");

		try {
			new UpdateTemplateSuperStateCommand(superstate, node).execute();
			fail("the node definition could not be read");
		} catch (IllegalStateException expected) {
		}

		// Both end states, published and rejected, are still there after the failed update.
		assertEquals(2, superstate.getNodeElements().length);
	}
}
