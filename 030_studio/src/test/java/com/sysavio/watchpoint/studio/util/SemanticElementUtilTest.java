/*
 * Reads small jPDL process definitions through SemanticElementUtil into a WorkflowTemplate and its
 * XML adapter, changes the model, then inspects the adapter's DOM to see what was written. The
 * returned map links both: SEMANTIC_ELEMENT_KEY gives the model and ADAPTER_KEY the adapter whose
 * node is the root element. The tests cover transition sources and names, description text, and
 * pasted clones of an auto-task and a plain node.
 */
package com.sysavio.watchpoint.studio.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;

import java.util.Map;

import org.jbpm.gd.common.xml.XmlAdapter;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Transition;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * A template read through the XML binding is written back as it was read: the template editor points each
 * transition at its source node, and that reference is no child element of the transition. A node that the
 * template editor pastes (a clone added to the template) is written with its child elements.
 */
public class SemanticElementUtilTest {

	@Test
	public void transitionsAreWrittenWithoutTheirSourceNode() throws Exception {
		// The start state's single transition points to end, giving exactly one transition element
		// to inspect.
		Map<String, Object> read = SemanticElementUtil.createSemanticElement("<process-definition name=\"encode\">"
				+ "<start-state name=\"start\"><transition to=\"end\"/></start-state><end-state name=\"end\"/>"
				+ "</process-definition>",
				"org.jbpm.gd.jpdl.processDefinition");
		WorkflowTemplate template = (WorkflowTemplate) read.get(SemanticElementUtil.SEMANTIC_ELEMENT_KEY);
		// as the template editor does when its source page is loaded
		for (NodeElement node : template.getNodeElements()) {
			for (Transition transition : node.getTransitions()) {
				// Setting the source, as the editor does, must not add a child element; setting
				// the name gives the test a change that must reach the DOM.
				transition.setSource(node);
				transition.setName("done");
			}
		}

		Element root = (Element) ((XmlAdapter) read.get(SemanticElementUtil.ADAPTER_KEY)).getNode();
		Element transition = (Element) root.getElementsByTagName("transition").item(0);
		assertEquals("done", transition.getAttribute("name"));
		// The wildcard counts all descendant elements, so zero means the transition has no child
		// element at all.
		assertEquals(0, transition.getElementsByTagName("*").getLength());
	}

	@Test
	public void aChangedDescriptionIsWrittenAsTheElementsText() throws Exception {
		Map<String, Object> read = SemanticElementUtil.createSemanticElement("<process-definition name=\"encode\">"
				+ "<description>old</description></process-definition>", "org.jbpm.gd.jpdl.processDefinition");
		WorkflowTemplate template = (WorkflowTemplate) read.get(SemanticElementUtil.SEMANTIC_ELEMENT_KEY);

		// Changed through the model only; the assertions below show the adapter writes it as text,
		// not as an attribute named description.
		template.getDescription().setDescription("encodes the title");

		Element root = (Element) ((XmlAdapter) read.get(SemanticElementUtil.ADAPTER_KEY)).getNode();
		Element description = (Element) root.getElementsByTagName("description").item(0);
		assertEquals("encodes the title", description.getTextContent());
		assertFalse(description.hasAttribute("description"));
	}

	@Test
	public void aPastedAutoTaskIsWrittenWithItsActionAndTransition() throws Exception {
		Map<String, Object> read = SemanticElementUtil.createSemanticElement("<process-definition name=\"encode\">"
				+ "<auto-task name=\"enc\"><action><send>01EN01.k1</send><keys><entry><key>k</key><value>title</value></entry></keys></action>"
				+ "<transition to=\"end\"/></auto-task>"
				+ "<end-state name=\"end\"/></process-definition>", "org.jbpm.gd.jpdl.processDefinition");
		WorkflowTemplate template = (WorkflowTemplate) read.get(SemanticElementUtil.SEMANTIC_ELEMENT_KEY);
		// as the template editor's paste does
		NodeElement copy = (NodeElement) SemanticElementCloneUtil.cloneSemanticElement(template.getNodeElementByName("enc"));
		copy.setName("enc2");
		template.addNodeElement(copy);

		// The test takes the root's last child as the element written for the pasted node.
		Element pasted = (Element) ((XmlAdapter) read.get(SemanticElementUtil.ADAPTER_KEY)).getNode().getLastChild();
		assertEquals("enc2", pasted.getAttribute("name"));
		assertFalse(pasted.hasAttribute("uid"));
		// The send text and the transition target show the action and the transition were copied
		// along with the node.
		assertEquals("01EN01.k1", pasted.getElementsByTagName("send").item(0).getTextContent());
		assertEquals("end", ((Element) pasted.getElementsByTagName("transition").item(0)).getAttribute("to"));
		// the copied node's keys, and those of the node read
		assertEquals(2, ((Element) pasted.getParentNode()).getElementsByTagName("entry").getLength());
	}

	@Test
	public void aPastedPlainNodeIsWrittenWithItsAction() throws Exception {
		Map<String, Object> read = SemanticElementUtil.createSemanticElement("<process-definition name=\"encode\">"
				+ "<node name=\"log\"><action class=\"com.example.Log\"/><transition to=\"end\"/></node>"
				+ "<end-state name=\"end\"/></process-definition>", "org.jbpm.gd.jpdl.processDefinition");
		WorkflowTemplate template = (WorkflowTemplate) read.get(SemanticElementUtil.SEMANTIC_ELEMENT_KEY);
		// as the template editor's paste does
		NodeElement copy = (NodeElement) SemanticElementCloneUtil.cloneSemanticElement(template.getNodeElementByName("log"));
		copy.setName("log2");
		template.addNodeElement(copy);

		Element pasted = (Element) ((XmlAdapter) read.get(SemanticElementUtil.ADAPTER_KEY)).getNode().getLastChild();
		// The pasted copy keeps the element name node of the node it was cloned from.
		assertEquals("node", pasted.getNodeName());
		assertEquals("log2", pasted.getAttribute("name"));
		assertEquals("com.example.Log", ((Element) pasted.getElementsByTagName("action").item(0)).getAttribute("class"));
		assertEquals("end", ((Element) pasted.getElementsByTagName("transition").item(0)).getAttribute("to"));
	}
}
