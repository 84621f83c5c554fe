/*
 * Renames clashing node names in a template parsed with two end states that are both named end.
 * The generator is pointed at the template as its root container. Its nameExists and nameClash
 * queries are checked before and after setUniqueNodeNameFor renames a node to its name prefix plus
 * a number.
 */
package com.sysavio.watchpoint.studio.external.wpexport.impl.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.junit.Test;

/**
 * The export renames nodes whose names clash: a template read from its jPDL text with two end
 * states of the same name.
 */
public class UniqueNodeNameGeneratorTest {

	@Test
	public void renamesAClashingNodeWithItsPrefixAndARunningNumber() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("<process-definition name=\"ingest\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"end\"/></start-state>"
				+ "<end-state name=\"end\"/><end-state name=\"end\"/></process-definition>");
		NodeElement[] nodes = template.getNodeElements();
		assertEquals(3, nodes.length);
		NodeElement first = nodes[1];
		NodeElement second = nodes[2];

		// The constructor's flag is passed as true, as the export uses it.
		UniqueNodeNameGenerator generator = new UniqueNodeNameGenerator(true);
		generator.setRootContainer(template);
		assertTrue(generator.nameExists("end"));
		// The first end clashes because the second end state has the same name.
		assertTrue(generator.nameClash("end", first));
		assertFalse(generator.nameClash("start", nodes[0]));

		String prefix = second.getNamePrefix();
		assertNotNull(prefix);
		String newName = generator.setUniqueNodeNameFor(second);

		// With a prefix of, say, X, the clashing node is renamed X1 and the new name is set on the
		// node itself.
		assertEquals(prefix + "1", newName);
		assertEquals(newName, second.getName());
		// Once the second node is renamed, the first end no longer clashes.
		assertFalse(generator.nameClash("end", first));
		assertTrue(generator.nameExists(newName));
		// The start node, which did not clash, is renamed too, to its own prefix plus 1, and its
		// old name is no longer found.
		String startName = generator.setUniqueNodeNameFor(nodes[0]);
		assertEquals(nodes[0].getNamePrefix() + "1", startName);
		assertEquals(startName, nodes[0].getName());
		assertFalse(generator.nameExists("start"));
	}
}
