package com.ericsson.cms.criteria;

import java.io.Serializable;

import org.apache.commons.lang3.SerializationUtils;

/**
 * A node of a search expression: either a list of nodes joined by AND/OR ({@link ExpList}) or a
 * single predicate ({@link ExpValue}).
 */
public abstract class ExpNode implements Serializable, Cloneable {

    private static final long serialVersionUID = 3094716213507751220L;

    /**
     * A deep copy, so the copy's predicates can be changed without touching this expression.
     */
    @Override
    public ExpNode clone() {
        return SerializationUtils.clone(this);
    }
}
