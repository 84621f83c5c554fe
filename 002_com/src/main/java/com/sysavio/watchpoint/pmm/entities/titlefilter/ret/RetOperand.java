package com.sysavio.watchpoint.pmm.entities.titlefilter.ret;

import com.sysavio.watchpoint.pmm.entities.titlefilter.TrePredicate;

/**
 * A leaf of the tree form of a title filter: one predicate.
 */
public class RetOperand extends RetNode {

    private static final long serialVersionUID = -8342137263405651342L;

    private TrePredicate predicate;

    public RetOperand(TrePredicate predicate) {
        this.predicate = predicate;
    }

    public TrePredicate getPredicate() {
        return predicate;
    }

    public void setPredicate(TrePredicate predicate) {
        this.predicate = predicate;
    }
}
