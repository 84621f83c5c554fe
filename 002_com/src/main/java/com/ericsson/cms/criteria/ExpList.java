/*
 * Groups child expression nodes under one join operator, always stored as the AND or OR constant
 * whatever case was passed in. Both constructors go through setOperator, so an invalid operator
 * fails when the list is built. getSqlOperator pads that operator for joining SQL condition
 * strings.
 */
package com.ericsson.cms.criteria;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of expression nodes joined by one operator, "AND" (the default) or "OR".
 */
public class ExpList extends ExpNode {

    private static final long serialVersionUID = -4720915513312968127L;

    public static final String AND = "AND";

    public static final String OR = "OR";

    private String operator;

    private List<ExpNode> nodes = new ArrayList<ExpNode>();

    public ExpList() {
        this(AND);
    }

    public ExpList(String operator) {
        setOperator(operator);
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        // Matching ignores case, so "or" is stored as "OR"; null matches neither branch and is
        // rejected.
        if (AND.equalsIgnoreCase(operator)) {
            this.operator = AND;
        } else if (OR.equalsIgnoreCase(operator)) {
            this.operator = OR;
        } else {
            throw new IllegalArgumentException("Operator should be \"AND\" or \"OR\" the value passed in was: "
                    + operator);
        }
    }

    /**
     * The operator with spaces around it, ready to join SQL conditions.
     */
    public String getSqlOperator() {
        // For OR this gives " OR ", so conditions "a=1" and "b=2" join as "a=1 OR b=2".
        return " " + operator + " ";
    }

    public List<ExpNode> getNodes() {
        return nodes;
    }

    public void setNodes(List<ExpNode> nodes) {
        // The given list is kept as is; after setting null, isEmpty returns true but addItem needs
        // a non-null list.
        this.nodes = nodes;
    }

    public void addItem(ExpNode node) {
        nodes.add(node);
    }

    public boolean isEmpty() {
        return nodes == null || nodes.isEmpty();
    }
}
