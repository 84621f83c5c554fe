package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetOperand;
import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetTree;

import java.util.Date;

/**
 * The TreExpValue.
 * 
 */
public class TreExpValue extends TreExpNode {

	/**
	 * The generated serial version.
	 */
	private static final long serialVersionUID = 7915298627908372191L;

	/** The predicate. */
	protected TrePredicate predicate;

	/**
	 * Creates a new instance of TreExpValue.
	 */
	public TreExpValue() {
		// Blank constructor is needed
	}

	/**
	 * Creates a new instances of TreExpValue.
	 * 
	 * @param predicate
	 *            The predicate.
	 */
	public TreExpValue(TrePredicate predicate) {
		// The predicate may be null. getAsRetOperand still wraps whatever is held.
		this.predicate = predicate;
	}

	/**
	 * Creates a new instance of TreExpValue.
	 * 
	 * @param valueId
	 *            The value id.
	 * @param createDate
	 *            The create date.
	 * @param updateDate
	 *            The update date.
	 * @param predicate
	 *            The predicate.
	 */
	public TreExpValue(Integer valueId, Date createDate, Date updateDate,
			TrePredicate predicate) {
		super(valueId, createDate, updateDate);
		this.predicate = predicate;
	}

	/**
	 * Sets the predicate.
	 * 
	 * @param predicate
	 *            the predicate.
	 */
	public void setPredicate(TrePredicate predicate) {
		this.predicate = predicate;
	}

	/**
	 * Gets the predicate.
	 * 
	 * @return the predicate.
	 */
	public TrePredicate getPredicate() {
		return predicate;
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
		// A lone value becomes a tree whose root is a single operand, with no operator node.
		tree.setRoot(getAsRetOperand());
		return tree;
	}

	/**
	 * Gets the expression value as a RetOperand.
	 * 
	 * @return A RetOperand.
	 */
	public RetOperand getAsRetOperand() {
		// A new operand is built on each call, so separate trees never share operand nodes, though
		// they share this predicate.
		return new RetOperand(predicate);
	}
}
