/*
 * A search parameter that adds an equality join between fields of two entities to the where
 * clause, written with each entity's query alias.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;

/**
 * Joins two searched entities: a field of the one equals a field of the other.
 */
public class Association extends SearchParameterBase {

    private final Entity left;
    private final String leftField;
    private final Entity right;
    private final String rightField;

    public Association(String name, Entity left, String leftField, Entity right, String rightField) {
        super(name, SearchType.EXTERNAL, true);
        this.left = left;
        this.leftField = leftField;
        this.right = right;
        this.rightField = rightField;
    }

    @Override
    public String getPredicate() {
        // There is no predicate; the join is written as a whole clause below.
        return null;
    }

    @Override
    public String getPartialWhereClause() {
        // Aliases "t" and "p" with fields "id" and "titleId" give "t.id = p.titleId".
        return left.getAlias() + "." + leftField + " = " + right.getAlias() + "." + rightField;
    }
}
