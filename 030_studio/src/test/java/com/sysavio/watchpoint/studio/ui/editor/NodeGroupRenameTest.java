/*
 * Renames a super state in a template diagram and checks that the start state's transitions follow
 * the new name. The template is parsed from text in which one transition targets group1 and
 * another targets group1/Node1. The test then builds the notation side by hand through
 * NotationElementFactory: a root container, a node for the start state, a container node for the
 * group and a node for Node1. Edges wrap the two transitions and link the start node to the group
 * and to the inner node. Only after this wiring does it call setName, and the assertions then read
 * the transitions' targets.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.AbstractNodeContainer;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.SuperState;
import org.jbpm.gd.jpdl.model.Transition;
import org.junit.Test;

/**
 * Renames a node group of a template diagram, as the diagram's direct edit does: the transitions that arrive at the
 * group and at its nodes follow the new name.
 */
public class NodeGroupRenameTest {

	private final NotationElementFactory factory = new NotationElementFactory();

	@Test
	public void transitionsIntoARenamedNodeGroupNameItsNewName() throws Exception {
		WorkflowTemplate template = SemanticElementUtil.createWorkflowTemplate("<process-definition name=\"ingest\">"
				+ "<start-state name=\"start\"><transition name=\"a\" to=\"group1\"/>"
				+ "<transition name=\"b\" to=\"group1/Node1\"/></start-state>"
				+ "<super-state name=\"group1\"><node name=\"Node1\"/></super-state></process-definition>");
		NodeElement start = template.getNodeElementByName("start");
		SuperState group = (SuperState) template.getNodeElementByName("group1");
		// Notation elements are created by their string element ids, here the jPDL root container.
		AbstractNodeContainer root = (AbstractNodeContainer) factory.create("org.jbpm.gd.jpdl.root");
		Node startNode = show(root, "org.jbpm.gd.jpdl.node", start);
		AbstractNodeContainer groupNode = (AbstractNodeContainer) show(root, "org.jbpm.gd.jpdl.container", group);
		Node innerNode = show(groupNode, "org.jbpm.gd.jpdl.node", group.getNodeElementByName("Node1"));
		connect(startNode, groupNode, start.getTransitions()[0]);
		connect(startNode, innerNode, start.getTransitions()[1]);

		group.setName("box");

		// The transition into the group is retargeted to the new name, box.
		assertEquals("box", start.getTransitions()[0].getTo());
		// The transition into the inner node keeps Node1 and takes the new group name as its
		// prefix, giving box/Node1.
		assertEquals("box/Node1", start.getTransitions()[1].getTo());
	}

	/**
	 * Creates a notation node of the given element id, attaches the semantic element, and adds the
	 * node to the container.
	 */
	private Node show(AbstractNodeContainer container, String id, SemanticElement element) {
		Node node = (Node) factory.create(id);
		node.setSemanticElement(element);
		container.addNode(node);
		return node;
	}

	/**
	 * Creates an edge that wraps the transition and registers it as leaving the source node and
	 * arriving at the target node.
	 */
	private void connect(Node source, Node target, Transition transition) {
		Edge edge = (Edge) factory.create("org.jbpm.gd.jpdl.edge");
		edge.setSemanticElement(transition);
		source.addLeavingEdge(edge);
		target.addArrivingEdge(edge);
	}
}
