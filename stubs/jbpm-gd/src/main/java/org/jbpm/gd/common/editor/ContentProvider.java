/*
 * Stand-in for the jBPM graphical designer (org.jbpm.gd.*), which no registry serves:
 * only the members the studio calls, written from its callers.
 */
package org.jbpm.gd.common.editor;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import javax.xml.parsers.DocumentBuilderFactory;
import org.eclipse.draw2d.geometry.Dimension;
import org.eclipse.draw2d.geometry.Point;
import org.eclipse.draw2d.geometry.Rectangle;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.AbstractNotationElement;
import org.jbpm.gd.common.notation.Edge;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.notation.NotationElementFactory;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Builds the diagram (notation) for the semantic model of an editor, and stores and reads the diagram's layout
 * in the .gpd file beside the process file: one node element per node (name, x, y, width, height; node-container
 * for a node that holds nodes), with an edge element per transition.
 */
public abstract class ContentProvider {

	/** the notation id of a semantic element: containers, nodes */
	protected String getNotationElementId(SemanticElement semanticElement) {
		return semanticElement instanceof NodeElementContainer ? "org.jbpm.gd.jpdl.container" : "org.jbpm.gd.jpdl.node";
	}

	/** fills the root container with the nodes and edges of its semantic element's node elements */
	public void addGraphicalInfo(RootContainer rootContainer, Map<String, Rectangle> layout) {
		addNodes(rootContainer, (NodeElementContainer) rootContainer.getSemanticElement(), layout, "");
		addEdges(rootContainer);
	}

	protected void addNodes(NodeContainer container, NodeElementContainer semanticContainer, Map<String, Rectangle> layout,
			String prefix) {
		NotationElementFactory factory = ((AbstractNotationElement) container).getFactory();
		int index = 0;
		for (NodeElement element : semanticContainer.getNodeElements()) {
			Node node = (Node) factory.create(getNotationElementId(element));
			node.setSemanticElement(element);
			Rectangle bounds = layout.get(prefix + element.getName());
			node.setConstraint(bounds != null ? bounds : new Rectangle(20 + 160 * (index % 5), 20 + 80 * (index / 5), -1, -1));
			container.addNode(node);
			node.register();
			if (element instanceof NodeElementContainer && node instanceof NodeContainer) {
				addNodes((NodeContainer) node, (NodeElementContainer) element, layout, prefix + element.getName() + "/");
			}
			index++;
		}
	}

	protected void addEdges(NodeContainer container) {
		NotationElementFactory factory = ((AbstractNotationElement) container).getFactory();
		for (Node node : container.getNodes()) {
			NodeElement element = (NodeElement) node.getSemanticElement();
			for (Transition transition : element.getTransitions()) {
				Edge edge = (Edge) factory.create("org.jbpm.gd.jpdl.edge");
				edge.setSemanticElement(transition);
				node.addLeavingEdge(edge);
				Node target = findTarget(container, transition.getTo());
				if (target != null) {
					target.addArrivingEdge(edge);
				}
				edge.register();
			}
			if (node instanceof NodeContainer) {
				addEdges((NodeContainer) node);
			}
		}
	}

	/** the node that a transition's "to" names: a sibling, or a path through super states from the root */
	protected Node findTarget(NodeContainer container, String to) {
		if (to == null) {
			return null;
		}
		NodeContainer current = container;
		String name = to;
		while (name.startsWith("../") && current instanceof Node && ((Node) current).getContainer() != null) {
			current = ((Node) current).getContainer();
			name = name.substring(3);
		}
		String[] segments = name.split("/");
		for (int i = 0; i < segments.length; i++) {
			Node found = null;
			for (Node node : current.getNodes()) {
				if (segments[i].equals(((NodeElement) node.getSemanticElement()).getName())) {
					found = node;
				}
			}
			if (found == null || i == segments.length - 1) {
				return found;
			}
			if (!(found instanceof NodeContainer)) {
				return null;
			}
			current = (NodeContainer) found;
		}
		return null;
	}

	/** the node bounds stored in a .gpd document, by node path */
	public Map<String, Rectangle> readLayout(InputStream gpd) throws Exception {
		Map<String, Rectangle> layout = new HashMap<String, Rectangle>();
		if (gpd == null) {
			return layout;
		}
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(gpd);
		readLayout(document.getDocumentElement(), "", layout);
		return layout;
	}

	private void readLayout(Element parent, String prefix, Map<String, Rectangle> layout) {
		NodeList children = parent.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			String tag = children.item(i).getNodeName();
			if (children.item(i) instanceof Element && ("node".equals(tag) || "node-container".equals(tag))) {
				Element node = (Element) children.item(i);
				String name = node.getAttribute("name");
				layout.put(prefix + name, new Rectangle(toInt(node.getAttribute("x")), toInt(node.getAttribute("y")),
						toInt(node.getAttribute("width")), toInt(node.getAttribute("height"))));
				readLayout(node, prefix + name + "/", layout);
			}
		}
	}

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	/** the .gpd document of a diagram */
	public String writeLayout(RootContainer rootContainer) {
		StringBuilder result = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		Dimension dimension = rootContainer.getDimension();
		String name = rootContainer.getSemanticElement() instanceof NamedElement
				? ((NamedElement) rootContainer.getSemanticElement()).getName() : null;
		result.append("<root-container name=\"").append(escape(name)).append("\" width=\"").append(dimension.width)
				.append("\" height=\"").append(dimension.height).append("\">\n");
		writeNodes(rootContainer, result, "  ");
		result.append("</root-container>\n");
		return result.toString();
	}

	private void writeNodes(NodeContainer container, StringBuilder result, String indent) {
		for (Node node : container.getNodes()) {
			Rectangle r = node.getConstraint();
			String tag = node instanceof NodeContainer ? "node-container" : "node";
			result.append(indent).append('<').append(tag).append(" name=\"")
					.append(escape(((NamedElement) node.getSemanticElement()).getName()))
					.append("\" x=\"").append(r.x).append("\" y=\"").append(r.y)
					.append("\" width=\"").append(r.width < 0 ? Node.DEFAULT_WIDTH : r.width)
					.append("\" height=\"").append(r.height < 0 ? Node.DEFAULT_HEIGHT : r.height).append("\">\n");
			// Each edge is written with its label offset only and no bendpoint elements, whereas
			// the jBPM designer's own .gpd also records the bendpoints of an edge inside its edge
			// element.
			for (Edge edge : node.getLeavingEdges()) {
				Point offset = edge.getLabel().getOffset();
				result.append(indent).append("  <edge>\n").append(indent).append("    <label x=\"").append(offset.x)
						.append("\" y=\"").append(offset.y).append("\"/>\n").append(indent).append("  </edge>\n");
			}
			if (node instanceof NodeContainer) {
				writeNodes((NodeContainer) node, result, indent + "  ");
			}
			result.append(indent).append("</").append(tag).append(">\n");
		}
	}

	private static String escape(String value) {
		if (value == null) {
			return "";
		}
		return value.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;");
	}
}

