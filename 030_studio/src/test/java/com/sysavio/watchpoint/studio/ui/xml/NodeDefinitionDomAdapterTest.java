package com.sysavio.watchpoint.studio.ui.xml;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.util.SemanticElementUtil;

import java.util.Map;

import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.common.xml.XmlAdapterFactory;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A node added in the node definition editor to a super state node definition (as the new node definition wizard
 * seeds it) is written once, into its super state element.
 */
public class NodeDefinitionDomAdapterTest {

	@Test
	public void aNodeAddedToASuperStateDefinitionIsWrittenIntoItsSuperState() throws Exception {
		Map<String, Object> output = SemanticElementUtil.createSemanticElement(
				"<nodeDefinition name=\"transcode\"><super-state name=\"transcode\"/></nodeDefinition>",
				"com.sysavio.watchpoint.studio.nodeDefinition");
		NodeDefinition definition = (NodeDefinition) SemanticElementUtil.getSemanticElement(output);
		XmlAdapterFactory factory = SemanticElementUtil.getAdapterFactory(output);
		NodeElement start = (NodeElement) factory.getSemanticElementFactory().createById("org.jbpm.gd.jpdl.startState");
		start.setName("start");

		definition.addNodeElement(start);

		Element root = (Element) ((XmlAdapter) SemanticElementUtil.getAdapter(output)).getNode();
		assertEquals(1, root.getElementsByTagName("start-state").getLength());
		assertEquals("super-state", root.getElementsByTagName("start-state").item(0).getParentNode().getNodeName());
	}
}
