/*
 * Pastes the edit parts held on the GEF clipboard into the active template editor as new copies.
 * execute runs fixed steps over shared list fields: it computes a shift toward the visible
 * viewport centre, clones each copied node's semantic element and builds matching notation nodes,
 * rebuilds edges only for transitions whose target was pasted too, then adds the clones to the
 * template, renaming clashes, and finally wires listeners and marks the editor dirty. Edges are
 * matched by node name, so matching must happen before any renaming. The editor must be set
 * through setTemplateEditor or setActiveEditor before execute.
 */
package com.sysavio.watchpoint.studio.ui.editor;

import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.util.SemanticElementCloneUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.draw2d.RangeModel;
import org.eclipse.draw2d.geometry.Rectangle;
import org.eclipse.gef.EditPart;
import org.eclipse.gef.ui.actions.Clipboard;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IEditorPart;
import org.jbpm.gd.common.model.NamedElement;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.common.notation.Node;
import org.jbpm.gd.common.notation.NodeContainer;
import org.jbpm.gd.common.notation.RootContainer;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.notation.JpdlEdge;

public class TemplateEditorPasteCommand {

	private WatchPointTemplateEditor templateEditor;

	/**
	 * Offsets added to each pasted top-level node's x and y; set by calculateDisplacementFactor
	 * from the first clipboard item.
	 */
	private int horizontalMoveFactor = 0;
	private int verticalMoveFactor = 0;
	List<Object> clipboardItems = null;
	/**
	 * Cloned semantic nodes in clipboard order; pasteItemsInEditor adds them to the template and
	 * fixTransitionsToAttribute scans their transitions.
	 */
	List<NodeElement> newSemanticElementsList = null;
	List<Node> newNotationElementsList = null;
	/**
	 * Original notation nodes, filled in the same pass as newNotationElementsList so both keep
	 * clipboard order; setEdgesTarget looks originals up here by name.
	 */
	List<Node> copiedNotationElementsList = null;
	/**
	 * Transitions already pointed at a renamed node, so a later rename with the same old name
	 * leaves them alone.
	 */
	List<Transition> redirectedTransitions = null;
	/**
	 * Set in pasteItemsInEditor and read by getNextAvailableName, so it is only valid from that
	 * step on.
	 */
	WorkflowTemplate template;

	public void execute() {
		// Null or empty contents leave the editor untouched; anything else must be a list of edit
		// parts whose models are Node.
		clipboardItems = (List<Object>) Clipboard.getDefault().getContents();
		if (clipboardItems == null || clipboardItems.isEmpty()) {
			return;
		}
		// Order matters: the shift needs clipboardItems, edges must be matched while clones still
		// carry their original names, and renaming happens only as they enter the template.
		calculateDisplacementFactor();
		initializeElementsLists();
		createItemsToPaste();
		createTransitions();
		pasteItemsInEditor();
		postProcess();
	}

	private void postProcess() {
		// Edges become listeners of their transitions only now, after setEdgesTarget has removed
		// the edges whose target was not pasted.
		addTransitionsListener(newNotationElementsList);
		templateEditor.setDirty(true);
		templateEditor.getGraphicalViewer().flush();
	}

	private void pasteItemsInEditor() {
		for (NodeElement nodeElement : newSemanticElementsList) {
			RootContainer templateRootContainer = templateEditor.getRootContainer();
			template = (WorkflowTemplate) templateRootContainer.getSemanticElement();
			// Example: if the template has B and a pasted node is named B, it becomes B1 (or B2 if
			// B1 is taken too), and pasted transitions to B are pointed at the new name.
			if (template.getNodeElementByName(nodeElement.getName()) != null) {
				String oldName = nodeElement.getName();
				String newName = getNextAvailableName(nodeElement.getName());
				nodeElement.setName(newName);
				fixTransitionsToAttribute(nodeElement, oldName);
			}
			// Adding each node before handling the next lets later name clashes see the names just
			// added.
			template.addNodeElement(nodeElement);
		}
	}

	

	private void createItemsToPaste() {
		for (Object clipboardItem : clipboardItems) {
			EditPart copiedElementGraphicalEditPart = (EditPart) clipboardItem;
			Node copiedElementModel = (Node) copiedElementGraphicalEditPart.getModel();
			copiedNotationElementsList.add(copiedElementModel);
			Node newNotationElement = createNotationElementCopy(copiedElementModel);
			setNotationElementPosition(copiedElementModel, newNotationElement);
			newNotationElementsList.add(newNotationElement);
		}
	}

	private void initializeElementsLists() {
		newSemanticElementsList = new ArrayList<NodeElement>();
		newNotationElementsList = new ArrayList<Node>();
		copiedNotationElementsList = new ArrayList<Node>();
		redirectedTransitions = new ArrayList<Transition>();
	}

	private void addTransitionsListener(List<Node> notationElements) {
		for (Node node : notationElements) {
			for (Object edgeObject : node.getLeavingEdges()) {
				WPJpdlEdge edge = (WPJpdlEdge) edgeObject;
				SemanticElement semanticElement = edge.getSemanticElement();
				semanticElement.addPropertyChangeListener(edge);
			}
			if (node instanceof NodeContainer) {
				NodeContainer container = (NodeContainer) node;
				addTransitionsListener(container.getNodes());
			}
		}
	}

	/**
	 * Points the pasted transitions that targeted the old name of the renamed
	 * element to its new name.
	 */
	private void fixTransitionsToAttribute(NodeElement nodeElement, String oldName) {
		for (NodeElement nodeElementInList : newSemanticElementsList) {
			for (Transition transition : nodeElementInList.getTransitions()) {
				// Example: the template holds B; pasting B and B1 with X going to B and Y going to
				// B1 renames B to B1 and moves X to B1, then renames B1 to B2; the list keeps X
				// from also moving to B2, so only Y goes there.
				if (transition.getTo().equals(oldName) && !redirectedTransitions.contains(transition)) {
					transition.setTo(nodeElement.getName());
					redirectedTransitions.add(transition);
				}					
			}
		}		
		
	}

	/**
	 * @param copiedElementModel
	 * @return the new notation element holding a clone of the semantic element
	 */
	private Node createNotationElementCopy(Node copiedElementModel) {
		// Null when the copied node has no semantic element.
		SemanticElement newSemanticElement = createSemanticElement(copiedElementModel);
		fixSemanticElementTransitionsSource((NodeElement) newSemanticElement);
		newSemanticElementsList.add((NodeElement) newSemanticElement);
		Node notationElement = createNotationElement(copiedElementModel);
		notationElement.setSemanticElement(newSemanticElement);
		registerNewNotationElement(notationElement);
		return notationElement;
	}

	private void registerNewNotationElement(Node notationElement) {
		// Children are registered before their container, and each node also listens for changes
		// on its own semantic element.
		if (notationElement instanceof NodeContainer) {
			NodeContainer container = (NodeContainer) notationElement;
			for (Object nodeObject : container.getNodes()) {
				Node node = (Node) nodeObject;
				registerNewNotationElement(node);
			}
		}
		notationElement.register();
		notationElement.getSemanticElement().addPropertyChangeListener(notationElement);
	}

	private Node createNotationElement(Node element) {
		Node notationElement = null;
		// Only WPNodeContainer models get a container; any other node becomes a plain node from
		// the factory.
		if (element instanceof WPNodeContainer) {
			notationElement = createContainerNotationElement(element);
		} else {
			notationElement = (Node) templateEditor.getRootContainer().getFactory().create("org.jbpm.gd.jpdl.node");
		}
		return notationElement;
	}

	private Node createContainerNotationElement(Node element) {
		Node containerNotationElement = (Node) templateEditor.getRootContainer().getFactory().create("org.jbpm.gd.jpdl.container");
		if (element instanceof WPNodeContainer) {
			NodeContainer container = (NodeContainer) element;
			// Children are created in the original order; setContainerChildElementPosition relies
			// on this to pair them with the original children by index.
			for (Object node : container.getNodes()) {
				Node notationElement = createNotationElement((Node) node);
				((WPNodeContainer) containerNotationElement).addNode(notationElement);
				}
			}
		return containerNotationElement;
	}

	private void createTransitions() {
		// Each node's leaving edges, nested ones included, are created first and then connected;
		// targets are looked up among the pasted top-level nodes by name.
		for (Node newNode : newNotationElementsList) {
			createLeavingEdges(newNode);
			setEdgesTarget(newNode, copiedNotationElementsList, newNotationElementsList);
		}
	}

	private void createLeavingEdges(Node newNode) {
		NodeElement newNodeElement = (NodeElement) newNode.getSemanticElement();
		for (Transition transition : newNodeElement.getTransitions()) {
			WPJpdlEdge newEdge = createEdge();
			newEdge.setSource(newNode);
			newEdge.setSemanticElement(transition);
			newEdge.register();
			newNode.addLeavingEdge(newEdge);
		}
		if (newNode instanceof NodeContainer) {
			NodeContainer nodeContainer = (NodeContainer) newNode;
			for (Object node : nodeContainer.getNodes()) {
				createLeavingEdges((Node) node);
			}
		}
	}

	/**
	 * Connects the new edges to the pasted targets; edges whose target was not
	 * pasted are removed.
	 */
	private void setEdgesTarget(Node newNode, List<Node> references, List<Node> newNodes) {
		// Finding the original by name works because no clone has been renamed yet.
		Node referenceNode = getNodeFromListByName(newNode, references);
		for (Object referenceEdgeObject : referenceNode.getLeavingEdges()) {
			WPJpdlEdge referenceEdge = (WPJpdlEdge) referenceEdgeObject;
			// A reference edge whose target was not pasted has no match, so the clone's transition
			// and edge for it are dropped.
			Node newTargetNode = getNodeFromListByName(referenceEdge.getTarget(), newNodes);		
			if (newTargetNode != null) {
				// getNewEdge picks the first unconnected new edge with the same target name, so
				// two transitions to one target land on two distinct edges.
				WPJpdlEdge newEdge = getNewEdge(newNode, referenceEdge);
				newEdge.setTarget(newTargetNode);
				newTargetNode.addArrivingEdge(newEdge);
			} else {
				WPJpdlEdge newEdge = getNewEdge(newNode, referenceEdge);
				removeNodeTransition(newNode, newEdge);
			}
			// For a node not inside a WPNodeContainer, the listener added in
			// registerNewNotationElement is removed here, once per edge of the original; a node
			// whose original has no leaving edges keeps it.
			if (newNode.getContainer() == null || !(newNode.getContainer() instanceof WPNodeContainer)) {
				newNode.getSemanticElement().removePropertyChangeListener(newNode);
			}
		}

		if (newNode instanceof NodeContainer) {
			NodeContainer newNodeContainer = (NodeContainer) newNode;
			NodeContainer referenceNodeContainer = (NodeContainer) referenceNode;
			// Children resolve only against the original container's children and the new
			// container's children, so an edge from a child can only reach its siblings.
			for (Object node : newNodeContainer.getNodes()) {
				setEdgesTarget((Node) node, referenceNodeContainer.getNodes(), newNodeContainer.getNodes());
			}
		}

	}

	/**
	 * @param node
	 * @param edgeToRemove
	 */
	private void removeNodeTransition(Node node, JpdlEdge edgeToRemove) {
		NodeElement nodeElement = (NodeElement) node.getSemanticElement();
		// Iterates a copy because removeLeavingEdge changes the live list; a null edgeToRemove
		// matches nothing.
		List leavingEdgesCopy = new ArrayList(node.getLeavingEdges());
		for (Object edgeObject : leavingEdgesCopy) {
			WPJpdlEdge edge = (WPJpdlEdge) edgeObject;
			if (edge == edgeToRemove) {
				nodeElement.removeTransition((WPTransition) edge.getSemanticElement());
				node.removeLeavingEdge(edge);
			}
		}
	}

	private WPJpdlEdge createEdge() {
		WPJpdlEdge newEdge = (WPJpdlEdge) templateEditor.getRootContainer().getFactory().create("org.jbpm.gd.jpdl.edge");
		return newEdge;
	}

	private void fixSemanticElementTransitionsSource(NodeElement nodeElement) {
		// Clones carry transitions whose source must be the clone; nested elements are fixed
		// first, then the element's own transitions.
		if (nodeElement instanceof NodeElementContainer) {
			NodeElementContainer nodeContainer = (NodeElementContainer) nodeElement;
			for (NodeElement containerNodeElement : nodeContainer.getNodeElements()) {
				fixSemanticElementTransitionsSource(containerNodeElement);
			}
		}
		for (Transition transition : nodeElement.getTransitions()) {
			transition.setSource(nodeElement);
		}
	}

	/**
	 * @return the leaving edge of the new node going to the same target as the
	 *         reference edge, or null
	 */
	private WPJpdlEdge getNewEdge(Node newNode, WPJpdlEdge referenceEdge) {
		// Edges are matched by transition target name, skipping edges already connected to a
		// target.
		WPTransition referenceTransition = (WPTransition) referenceEdge.getSemanticElement();
		for (Object newEdgeObject : newNode.getLeavingEdges()) {
			WPJpdlEdge newEdge = (WPJpdlEdge) newEdgeObject;
			WPTransition newTransition = (WPTransition) newEdge.getSemanticElement();
			if (newEdge.getTarget() == null && referenceTransition.getTo().equals(newTransition.getTo())) {
				return newEdge;
			}
		}
		return null;
	}

	/**
	 * @return the node of the list with the same name as the given node, or null
	 */
	private Node getNodeFromListByName(Node node, List<Node> list) {
		// Compares the semantic elements' names; the first node with an equal name wins, so
		// duplicate names in one list resolve to the earliest.
		NamedElement newNodeNamed = (NamedElement) node.getSemanticElement();
		for (Node referenceNode : list) {
			NamedElement referenceNodeNamed = (NamedElement) referenceNode.getSemanticElement();
			if (newNodeNamed.getName().equals(referenceNodeNamed.getName())) {
				return referenceNode;
			}
		}
		return null;
	}

	/**
	 * Increments the trailing number of the name, or appends 1 if there is none.
	 */
	private String generateNewName(String currentName) {
		// Example: node becomes node1 and node9 becomes node10; a1b has no trailing digits, so it
		// becomes a1b1, and x01 becomes x2.
		String newName = currentName + 1;
		String regex = "\\d+";
		Pattern digitsPattern = Pattern.compile(regex);
		Matcher digitsMatcher = digitsPattern.matcher(currentName);
		if (digitsMatcher.find()) {
			digitsMatcher.reset();
			// Only a digit run the name ends with is used; for 12a3 the run 12 is skipped and the
			// run 3 gives 12a4.
			while (digitsMatcher.find()) {
				if (currentName.endsWith(digitsMatcher.group())) {
					String prefix = currentName.substring(0, currentName.length() - digitsMatcher.group().length());
					newName = prefix + (Integer.parseInt(digitsMatcher.group()) + 1);
				}
			}
		}

		return newName;
	}

	private String getNextAvailableName(String nodeName) {
		String result = nodeName;
		// Keeps incrementing until the template has no element of that name: with B and B1 taken,
		// B yields B1, then B2.
		while (template.getNodeElementByName(result) != null) {			
			result = generateNewName(result);		
		}
		return result;
	}

	private SemanticElement createSemanticElement(Node node) {
		SemanticElement element = null;
		if (node.getSemanticElement() != null) {
			element = SemanticElementCloneUtil.cloneSemanticElement(node.getSemanticElement());
		}
		return element;
	}

	private void setNotationElementPosition(Node reference, Node newNode) {
		// Children get the original children's coordinates unchanged; only the top-level node is
		// shifted by the displacement factors.
		if (newNode instanceof NodeContainer) {
			setContainerChildElementPosition(reference, newNode);
		}
		Rectangle referenceConstraint = reference.getConstraint();
		setConstraintValues(newNode, referenceConstraint.x + horizontalMoveFactor, referenceConstraint.y + verticalMoveFactor, referenceConstraint.width,
				referenceConstraint.height);
	}

	private void setContainerChildElementPosition(Node reference, Node newNode) {
		NodeContainer newNodeContainer = (NodeContainer) newNode;
		NodeContainer referenceContainer = (NodeContainer) reference;
		int index = 0;
		for (Object objectNode : newNodeContainer.getNodes()) {
			Node newNodeChild = (Node) objectNode;
			Node referenceNode = (Node) referenceContainer.getNodes().get(index);
			Rectangle referenceNodeConstraint = referenceNode.getConstraint();
			setConstraintValues(newNodeChild, referenceNodeConstraint.x, referenceNodeConstraint.y, referenceNodeConstraint.width, referenceNodeConstraint.height);
			index++;
		}
	}

	private void setConstraintValues(Node node, int x, int y, int width, int height) {
		Rectangle nodeConstraint = node.getConstraint();
		nodeConstraint.x = x;
		nodeConstraint.y = y;
		nodeConstraint.width = width;
		nodeConstraint.height = height;
	}

	private void calculateDisplacementFactor() {
		RangeModel horizontal = templateEditor.getGraphPage().getDesignerModelViewer().getFigureCanvas().getViewport().getHorizontalRangeModel();
		RangeModel vertical = templateEditor.getGraphPage().getDesignerModelViewer().getFigureCanvas().getViewport().getVerticalRangeModel();
		// Centre of the visible area along each axis: a scroll value of 100 with an extent of 800
		// gives 500.
		int xPosition = horizontal.getValue() + horizontal.getExtent() / 2;
		int yPosition = vertical.getValue() + vertical.getExtent() / 2;
		Rectangle constraint = getFirstElementConstraint((EditPart) clipboardItems.get(0));
		int yValue = constraint.y;
		int xValue = constraint.x;
		// With the first item at x 50 and a centre of 500, the factor is 500 minus 50 minus 200,
		// so 250 and that item lands at x 300; every pasted top node shifts by the same amount and
		// keeps its layout.
		this.horizontalMoveFactor = (xPosition - xValue);
		this.verticalMoveFactor = (yPosition - yValue);
		this.horizontalMoveFactor -= 200; // offsets the horizontal copied item location.
		this.verticalMoveFactor -= 50; // offsets the vertical copied item location.
	}

	/**
	 * @param part
	 * @return the constraint of the part's model node
	 */
	public Rectangle getFirstElementConstraint(EditPart part) {
		Node node = (Node) part.getModel();
		return node.getConstraint();
	}

	/**
	 * Enables the action whatever the selection or the clipboard holds.
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		// TODO: Review if paste should be enabled if clipboard is empty or has not objects to paste.
		action.setEnabled(true);

	}

	public void setActiveEditor(IAction action, IEditorPart targetEditor) {
		// Keeps the previous editor when the target is null or not a WatchPointTemplateEditor.
		if (targetEditor != null && targetEditor instanceof WatchPointTemplateEditor) {
			templateEditor = (WatchPointTemplateEditor) targetEditor;
		}

	}

	/**
	 * @return the templateEditor
	 */
	public WatchPointTemplateEditor getTemplateEditor() {
		return templateEditor;
	}

	/**
	 * @param templateEditor
	 *            the templateEditor to set
	 */
	public void setTemplateEditor(WatchPointTemplateEditor templateEditor) {
		this.templateEditor = templateEditor;
	}

}
