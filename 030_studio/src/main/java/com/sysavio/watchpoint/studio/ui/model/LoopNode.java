/*
 * Models a loop node that owns an ordered list of child node elements and the loop's settings:
 * index, initial value, condition expression, list name and loop type. Every setter, and every
 * child add or remove, fires a property change with old and new values so listeners can follow
 * edits. canAdd asks the active workbench editor which element ids may be nested. getFinalValue
 * splits the condition into operands and parses the second as the loop bound. accept walks the
 * children before visiting the loop itself.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.editor.WatchPointTemplateEditor;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.jbpm.gd.common.model.AbstractSemanticElement;
import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Extends {@link WPAbstractNode} and represents loop node semantics.
 * Contains list of {@link NodeElement}.
 * 
 */
public class LoopNode extends WPAbstractNode implements NodeElementContainer {

	private String index;

	private int initialValue;

	/**
	 * Condition text scanned by getFinalValue; while null the final value stays -1.
	 */
	private String expression;

	private String listName;

	/**
	 * Children in insertion order; getNodeElements and accept iterate in this order.
	 */
	private List<NodeElement> nodes = new ArrayList<NodeElement>();

	/**
	 * New loop nodes start as FOR; setLoopType may later set it to null.
	 */
	private LoopNodeType loopType = LoopNodeType.FOR;
	
	private static final String SPACE = " ";
	private static final String EMPTY_STRING = "";
	private static final String SINGLE_QUOTE = "'";
	/**
	 * The trailing space means a name such as "emptyList" is not skipped as the keyword.
	 */
	private static final String EMPTY_OPERATOR = "empty ";

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.jpdl.model.NodeElement#initialize()
	 */
	public void initialize() {
		// Goes through the setter rather than the field, so an initialValue change is reported to
		// listeners.
		setInitialValue(0);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.jpdl.model.NodeElementContainer#addNodeElement(org.jbpm.gd.jpdl.model.NodeElement)
	 */
	@Override
	public void addNodeElement(NodeElement node) {
		// The node must be a WPNodeElement; the cast that sets its parent runs only after it is
		// listed and the add event is fired.
		nodes.add(node);
		firePropertyChange("nodeElementAdd", null, node);
		((WPNodeElement)node).setParent(this);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.jpdl.model.NodeElementContainer#removeNodeElement(org.jbpm.gd.jpdl.model.NodeElement)
	 */
	@Override
	public void removeNodeElement(NodeElement node) {
		// A null node is tolerated: the list remove and the event still happen, and only the
		// parent reset is skipped.
		nodes.remove(node);
		firePropertyChange("nodeElementRemove", node, null);
		if(node!=null) {
			((WPNodeElement)node).setParent(null);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.jpdl.model.NodeElementContainer#getNodeElements()
	 */
	@Override
	public NodeElement[] getNodeElements() {
		// Returns a new array, so callers can iterate while children are added or removed.
		return nodes.toArray(new NodeElement[nodes.size()]);
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.jpdl.model.NodeElementContainer#getNodeElementByName(java.lang.String)
	 */
	@Override
	public NodeElement getNodeElementByName(String nodeName) {
		// Linear scan that returns the first child whose name equals nodeName, or null when none
		// match.
		NodeElement[] nodeElements = getNodeElements();
		for(int i=0; i<nodeElements.length; i++) {
			if(nodeElements[i].getName().equals(nodeName)) {
				return nodeElements[i];
			}
		}
		return null;
	}
	
	public boolean canAdd(NodeElement node) {
		boolean canAdd = true;
		/* 
		*  Cannot add loopNode or endState as child elements of LoopNode
		*  in NodeDefinitionEditor (superstate); in the template editor
		*  startState is not allowed either.
		*/
		IWorkbenchWindow dwindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = dwindow.getActivePage();
		IEditorPart activeEditor = page.getActiveEditor();
		// With any other active editor canAdd stays true, so every element is allowed.
		if (activeEditor instanceof NodeDefinitionEditor)
			canAdd = canAddForSuperstateEditor(node);
		else if (activeEditor instanceof WatchPointTemplateEditor)
			canAdd = canAddForTemplateEditor(node);
		return canAdd;
	}
	
	/**
	 * Defines whether the given node element can be added to "LoopNode" 
	 * in the organization plan editor or not.
	 * @param node
	 * @return    <b>false</b>-if the node element cannot be added, <b>true</b>-if can be added
	 */
	public boolean canAddForTemplateEditor(NodeElement node) {
		List<String> notAllowedElements = new ArrayList<String>();
		notAllowedElements.add("org.jbpm.gd.jpdl.loopNode"); 
		notAllowedElements.add("org.jbpm.gd.jpdl.startState");
		notAllowedElements.add("org.jbpm.gd.jpdl.endState");
		return !notAllowedElements.contains(node.getElementId());
	}
	
	/**
	 * Defines whether the given node element can be added to "LoopNode" 
	 * of the Super-State editor.
	 * @param node
	 * @return    <b>false</b>-if the node element cannot be added, <b>true</b>-if can be added
	 */
	public boolean canAddForSuperstateEditor(NodeElement node) {
		// Unlike the template editor, a start state may be nested here; only loop and end states
		// are refused.
		List<String> notAllowedElements = new ArrayList<String>();
		notAllowedElements.add("org.jbpm.gd.jpdl.loopNode"); 
		notAllowedElements.add("org.jbpm.gd.jpdl.endState");
		return !notAllowedElements.contains(node.getElementId());
	}

	public void setIndex(String index) {
		String oldIndex = this.index;
		this.index = index;
		firePropertyChange("index", oldIndex, index);
	}

	public String getIndex() {
		return index;
	}

	public void setInitialValue(int initialValue) {
		int oldInitialValue = this.initialValue;
		this.initialValue = initialValue;
		// The old value is passed as an int and the new value as its string form.
		firePropertyChange("initialValue", oldInitialValue,Integer.toString(initialValue));
	}

	public int getInitialValue() {
		return initialValue;
	}

	public void setExpression(String expression) {
		String oldExpression = this.expression;
		this.expression = expression;
		firePropertyChange("expression", oldExpression, expression);
	}

	public String getExpression() {
		return expression;
	}

	public void setListName(String listName) {
		String oldListName = this.listName;
		this.listName = listName;
		firePropertyChange("list", oldListName, listName);
	}

	public String getListName() {
		return listName;
	}

	/**
	 * Returns -1 unless the second operand is a whole number, e.g. "i < 10" gives ["i","10"] and so 10.
	 */
	public int getFinalValue() {
		int finalValue = -1;
		if (expression != null) {
			// Only the second operand is read: "empty list" yields just ["list"], so the result is
			// -1.
			String[] operands = getLogicalOperands(expression);
			if (operands.length > 1) {
				String operand = operands[1];
				// BigDecimal accepts "10.5", but only a whole number gives a final value.
				if (isConstant(operand)) {
					try {
						// For "i <= 1e3" the operand "1e3" passes isConstant, but parseInt throws,
						// so the result stays -1.
						finalValue = Integer.parseInt(operand);
					} catch (NumberFormatException e) {
						finalValue = -1;
					}
				}
			}
		}
		return finalValue;
	}

	/**
	 * True for any text that BigDecimal parses, including signs, decimals and exponents.
	 */
	private static boolean isConstant(String operand) {
		try {
			new BigDecimal(operand);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	private String[] getLogicalOperands(String expression) {
		// Each of these characters ends the current operand; in "==" or "<=" the second character
		// adds nothing, because a chunk is added only when it holds non-space text.
		char[] operators = { '=', '|', '!', '&', '(', ')', '>', '<', '[', ']' };
		int index = 0;
		int exprLength = expression.length();
		String tempValue = EMPTY_STRING;
		StringBuffer operandValue = new StringBuffer();

		List<String> operands = new ArrayList<String>();

		while (index < exprLength) {
			char c = expression.charAt(index);
			boolean isValue = true;
			for (int j = 0; j < operators.length; j++) {
				if (c == operators[j]) {
					isValue = false;
					break;
				}
			}
			// Skips the "empty " keyword before it is buffered, so "empty list" gives the operand
			// "list".
			if (expression.startsWith(EMPTY_OPERATOR, index)) {
				index += EMPTY_OPERATOR.length();
				continue;
			}
			if (isValue) {
				operandValue.append(expression.charAt(index));
				// tempValue is the buffer with its spaces removed; it shows whether the chunk
				// holds anything but blanks.
				tempValue = operandValue.toString().replaceAll(SPACE, EMPTY_STRING);
			}
			// A chunk closes at an operator when it has non-space text, or at the last character
			// when that character belongs to a value.
			if ((!tempValue.equals(EMPTY_STRING) && !isValue)
					|| ((index == exprLength - 1) && isValue)) {
				// Chunks with a single quote are dropped: "name == 'abc'" yields only ["name"].
				if (tempValue.indexOf(SINGLE_QUOTE) == -1)
					operands.add(operandValue.toString().trim());
				operandValue.delete(0, operandValue.length());
				tempValue = EMPTY_STRING;
			}
			index++;
		}
		// Flushes buffered text when the scan ends without reaching the last-index check, as in "x
		// empty ", which gives ["x"].
		if (operandValue.length() > 0)
			operands.add(operandValue.toString().trim());
		return operands.toArray(new String[operands.size()]);
	}

	public void setLoopType(LoopNodeType loopType) {
		LoopNodeType oldType = this.loopType;
		this.loopType = loopType;
		// The event carries the enum as the old value and its name, or null, as the new value.
		String value = loopType != null ? loopType.toString() : null;
		firePropertyChange("type", oldType, value);
	}

	public LoopNodeType getLoopType() {
		return loopType;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.jbpm.gd.common.model.AbstractSemanticElement#accept(org.jbpm.gd.common.model.SemanticElementVisitor)
	 */
	public void accept(SemanticElementVisitor visitor)
	{
		// Children are visited first, each cast to AbstractSemanticElement, so the visitor reaches
		// the loop after all its descendants.
		for (NodeElement nodeElement : getNodeElements()) {
			((AbstractSemanticElement)nodeElement).accept(visitor);
		}
		visitor.visit(this);
	}
}
