package com.sysavio.watchpoint.studio.ui.view.resourcetype.actions;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The "@param" entries of a node definition's description, as the add and modify parameter actions write them.
 */
public class AbstractNodeDefinitionActionTest {

	private final AbstractNodeDefinitionAction action = new AbstractNodeDefinitionAction() {
	};

	@Test
	public void theDescriptionOfAOneLetterParameterIsReplaced() {
		assertEquals("@param a : new", action.parseDescription("@param a : old", "a", "new"));
	}
}
