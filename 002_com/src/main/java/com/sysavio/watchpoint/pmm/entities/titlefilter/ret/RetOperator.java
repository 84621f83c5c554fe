package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

/**
 * An inner node of the tree form of a title filter: "AND" or "OR" applied to its two children.
 */
public class RetOperator extends RetNode {

    private static final long serialVersionUID = 4021683547916302751L;

    private String operator;

    private RetNode left;

    private RetNode right;

    public RetOperator(String operator) {
        this.operator = operator;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public RetNode getLeft() {
        return left;
    }

    public void setLeft(RetNode left) {
        this.left = left;
    }

    public RetNode getRight() {
        return right;
    }

    public void setRight(RetNode right) {
        this.right = right;
    }
}
