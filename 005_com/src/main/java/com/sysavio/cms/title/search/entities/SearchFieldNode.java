package com.sysavio.cms.title.search.entities;

/**
 * One node of a title search: a single field condition or a list of them. The conjunction flag
 * says whether the node is joined to the ones before it with "and" (true) or "or" (false).
 */
public abstract class SearchFieldNode {

    private boolean conjunction = true;

    public boolean isConjunction() {
        return conjunction;
    }

    public void setConjunction(boolean conjunction) {
        this.conjunction = conjunction;
    }
}
