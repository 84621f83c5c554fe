package com.sysavio.watchpoint.pmm.entities.titlefilter;

import com.sysavio.watchpoint.pmm.entities.titlefilter.ret.RetTree;

import java.io.Serializable;
import java.util.Date;

/**
 * TreTree expression Node. Think of this as a linked list or tree node.
 *
 */
public abstract class TreExpNode implements Serializable {

	/** The generated serial version. */
	private static final long serialVersionUID = 2543973452555336763L;

	/** The node id. */
	private Integer nodeId;

	/** The create date. */
	private Date createDate;

	/** The update date. */
	private Date updateDate;

	/**
	 * Creates a new instance of TreExpressionNode.
	 */
	public TreExpNode() {
		// Blank constructor is needed
	}

	/**
	 * Creates a new instance of TreExpressionNode.
	 *
	 * @param nodeId
	 *            The node id.
	 */
	public TreExpNode(Integer nodeId) {
		// The dates stay null with this constructor, and nothing in this class sets them.
		this.nodeId = nodeId;
	}

	/**
	 * Creates a new instance of TreExpressionNode.
	 *
	 * @param expressionNodeId
	 *            The node id.
	 * @param createDate
	 *            The create date.
	 * @param updateDate
	 *            The update date.
	 */
	public TreExpNode(Integer expressionNodeId, Date createDate, Date updateDate) {
		// The Date objects are kept by reference, so later changes made through the caller's Date
		// show up here.
		this.nodeId = expressionNodeId;
		this.createDate = createDate;
		this.updateDate = updateDate;
	}

	/**
	 * Sets the node id.
	 *
	 * @param expId
	 *            the node id.
	 */
	public void setNodeId(Integer expId) {
		// The id is a boxed Integer and may be null. Null is also the state left by the no-arg
		// constructor.
		this.nodeId = expId;
	}

	/**
	 * Gets the node id.
	 *
	 * @return the node id.
	 */
	public Integer getNodeId() {
		return nodeId;
	}

	/**
	 * Sets the create date for the expression node.
	 *
	 * @param createDate
	 *            the create date.
	 */
	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	/**
	 * Gets the create date for the expression node.
	 *
	 * @return the create date.
	 */
	public Date getCreateDate() {
		return createDate;
	}

	/**
	 * Sets the update date for the expression node.
	 *
	 * @param updateDate
	 *            the update date.
	 */
	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	/**
	 * Gets the update date for the expression node.
	 *
	 * @return the update date.
	 */
	public Date getUpdateDate() {
		return updateDate;
	}

	/**
	 * Generates the optimized tree for the expression node.
	 *
	 * @return the optimized tree.
	 */
	public abstract RetTree getAsOptimizedTree();

}
