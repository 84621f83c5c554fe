package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetNode;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetOperator;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetTree;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * TreTree expression list Expression Nodes predicate. Think of this as a linked
 * list or tree node.
 * 
 */
public class TreExpList extends TreExpNode {

	/**
	 * The generated serial version uid.
	 */
	private static final long serialVersionUID = -58138914851857917L;

	/** The "AND" operator. */
	public static final String AND = "AND";

	/** The "OR" operator. */
	public static final String OR = "OR";

	/** The operator */
	protected String operator;

	/** The nodes. */
	protected List<TreExpNode> nodes;

	/** Creates a new instance of TreExpList. */
	public TreExpList() {
		// A no-arg instance starts with an empty, growable list and the AND operator, so addItem
		// works straight away.
		nodes = new ArrayList<TreExpNode>();
		operator = AND;
	}

	/**
	 * Creates a new instance of TreExpList.
	 * 
	 * @param expressionId
	 *            The expression id.
	 * @param operator
	 *            The operator.
	 * @param nodes
	 *            The list of nodes that are contained in the expression.
	 */
	public TreExpList(Integer expressionId, String operator,
			List<TreExpNode> nodes) {
		super(expressionId);
		// The caller's list is stored, not copied. It may be null: hasCriteria allows that, but
		// addItem and getAsOptimizedTree need a list.
		this.nodes = nodes;
		// Unlike setOperator, the constructors store the operator without checking it.
		this.operator = operator;
	}

	/**
	 * Creates a new instance of TreExpList.
	 * 
	 * @param nodeId
	 *            The expression id.
	 * @param operator
	 *            The operator.
	 * @param createDate
	 *            The create date.
	 * @param updateDate
	 *            The update date.
	 * @param nodes
	 *            The list of nodes that are contained in the expression.
	 */
	public TreExpList(Integer nodeId, String operator, Date createDate,
			Date updateDate, List<TreExpNode> nodes) {
		super(nodeId, createDate, updateDate);
		this.nodes = nodes;
		this.operator = operator;
	}

	/**
	 * Sets the node list.
	 * 
	 * @param nodes
	 *            the node list.
	 */
	public void setNodes(List<TreExpNode> nodes) {
		this.nodes = nodes;
	}

	/**
	 * Gets the node list.
	 * 
	 * @return the node list.
	 */
	public List<TreExpNode> getNodes() {
		return nodes;
	}

	/**
	 * Sets the operator. Possible values are:
	 * <ul>
	 * <li>AND - AND all the expressions in the list</li>
	 * <li>OR - OR all the expressions in the list</li>
	 * </ul>
	 * 
	 * @param operator
	 *            the operator.
	 */
	public void setOperator(String operator) {
		// Matching is case-sensitive, so "and" is rejected. A null operator throws
		// NullPointerException here.
		if (operator.equals(AND) || operator.equals(OR)) {
			this.operator = operator;
		} else { 
			throw new IllegalArgumentException(
					"Operator should be \"AND\" or \"OR\" the value passed in was: "
							+ operator);
		}
	}

	/**
	 * Gets the operator
	 * 
	 * @return the operator.
	 */
	public String getOperator() {
		return operator;
	}

	/**
	 * Adds an expression to the list, should build in the correct order
	 * 
	 * @param exp
	 *            the linked list adding
	 */
	public void addItem(TreExpNode exp) {
		this.nodes.add(exp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.sysavio.watchpoint.pmm.entities.titlefilter.TreExpNode#getAsOptimizedTree()
	 */
	@Override
	public RetTree getAsOptimizedTree() {
		RetTree tree = new RetTree();
		tree.setRoot(buildTree(this));
		return tree;
	}

	/**
	 * Builds the tree from the expression list.
	 * 
	 * @param currExpList
	 *            The current expression list.
	 * @return A node.
	 */
	protected RetNode buildTree(TreExpList currExpList) {

		RetOperator currOper;
		List<TreExpNode> currList;
		RetNode rootNode;

		currList = currExpList.getNodes();

		// An empty list has no tree form, including one reached by recursion. Check hasCriteria
		// before building.
		if (currList.size() == 0) {
			throw new IllegalArgumentException(
					"the size of the currExpList should be greater than zero");
		}

		// One child needs no operator node. Its operand or subtree is returned directly, and this
		// list's operator is dropped.
		if (currList.size() == 1) {
			if (currList.get(0) instanceof TreExpValue) {
				return ((TreExpValue) currList.get(0)).getAsRetOperand();
			} else if (currList.get(0) instanceof TreExpList) {
				return buildTree((TreExpList) currList.get(0));
			}
		}

		// Children become a right-leaning chain of n-1 operator nodes with one operator. For
		// example, [a, b, c, d] with AND gives AND(a, AND(b, AND(c, d))).
		rootNode = new RetOperator(currExpList.getOperator());
		currOper = (RetOperator) rootNode;
		for (int i = 0; i < currList.size(); i++) {
			TreExpNode currNode = currList.get(i);
			if (i < currList.size() - 1) {
				if (currNode instanceof TreExpValue) {
					currOper.setLeft(((TreExpValue) currNode).getAsRetOperand());
				} else if (currNode instanceof TreExpList) {
					currOper.setLeft(buildTree((TreExpList) currNode));
				}
				// A new node is chained only while two or more children remain, so the last two
				// children share the final node.
				if (i < currList.size() - 2) {
					RetOperator temp = new RetOperator(currOper.getOperator());
					currOper.setRight(temp);
					currOper = temp;
				}
			} else if (currNode instanceof TreExpValue) {
				currOper.setRight(((TreExpValue) currNode).getAsRetOperand());
			} else if (currNode instanceof TreExpList) {
				currOper.setRight(buildTree((TreExpList) currNode));
			}
		}
		return rootNode;
	}

	/**
	 * Whether the expression list has at least one criteria.
	 * 
	 * @return true if has criteria, false otherwise.
	 */
	public boolean hasCriteria() {
		// Only the top level is counted, so a list holding just an empty sub-list reports true.
		if (nodes == null) {
			return false;
		}

		return nodes.size() > 0;
	}

}
