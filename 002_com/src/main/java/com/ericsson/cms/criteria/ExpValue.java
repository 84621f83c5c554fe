/*
 * Wraps one Predicate as a leaf of an expression tree; with the no-argument constructor the
 * predicate stays null until setPredicate is called.
 */
package com.ericsson.cms.criteria;

/**
 * An expression node that holds a single predicate.
 */
public class ExpValue extends ExpNode {

    private static final long serialVersionUID = 6618842409136572893L;

    private Predicate predicate;

    public ExpValue() {
    }

    public ExpValue(Predicate predicate) {
        this.predicate = predicate;
    }

    public Predicate getPredicate() {
        return predicate;
    }

    public void setPredicate(Predicate predicate) {
        this.predicate = predicate;
    }
}
