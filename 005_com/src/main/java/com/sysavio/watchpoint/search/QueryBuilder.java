/*
 * Builds the HQL select or count query for a search criteria in a single pass over its parameters.
 * The from, where and order by parts are collected separately and joined at the end.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.util.ArrayList;
import java.util.List;

/**
 * Writes the HQL query of a search criteria: the entities it holds make the from clause (the first
 * one is selected), their parameters and the associations make the where clause, and their sort
 * parameters the order by clause. Parameters outside an entity that write no clause of their own
 * only steer the caller (e.g. which title provider searches) and are left out.
 */
public final class QueryBuilder {

    private QueryBuilder() {
    }

    public static QueryBuilder newInstance() {
        return new QueryBuilder();
    }

    public String buildQuery(SearchCriteria criteria) {
        return build(criteria, false);
    }

    public String buildCountQuery(SearchCriteria criteria) {
        return build(criteria, true);
    }

    private String build(SearchCriteria criteria, boolean count) {
        List<String> from = new ArrayList<>();
        List<String> where = new ArrayList<>();
        List<String> order = new ArrayList<>();
        String selected = null;
        // Every parameter and every entity field takes the next running number when asked for its
        // from clause part.
        int index = 0;
        for (SearchParameterBase parameter : criteria.getSearchList()) {
            String fromClause = parameter.getPartialFromClause(index++);
            if (fromClause != null) {
                from.add(fromClause);
            }
            if (parameter instanceof Entity) {
                Entity entity = (Entity) parameter;
                // Only the first entity's alias is selected or counted; any later entities only
                // join the from clause.
                if (selected == null) {
                    selected = entity.getAlias();
                }
                for (SearchParameterBase field : entity.getParameters()) {
                    String extraFrom = field.getPartialFromClause(index++);
                    if (extraFrom != null) {
                        from.add(extraFrom);
                    }
                    addWhere(where, entity.getAlias(), field);
                    if (field.getSortingOrder() != null) {
                        order.add(entity.getAlias() + "." + field.getFieldName()
                                + (field.getSortingOrder() == SortingOrder.DESCENDING ? " desc" : " asc"));
                    }
                }
            } else {
                // A parameter outside an entity, such as an Association, adds its where clause
                // here, besides any from part it gave above.
                String clause = parameter.getPartialWhereClause();
                if (clause != null) {
                    where.add(clause);
                }
            }
        }
        // Criteria without any Entity cannot be turned into a query.
        if (selected == null) {
            throw new IllegalArgumentException("The search criteria hold no entity to search");
        }
        // For example, an entity "t" whose "status" field has predicate "= 'X'" and descending
        // order gives "select t from com.x.Title t where t.status = 'X' order by t.status desc";
        // the count form is "select count(t) ..." without the order by.
        StringBuilder hql = new StringBuilder("select ");
        hql.append(count ? "count(" + selected + ")" : selected);
        hql.append(" from ").append(String.join(", ", from));
        if (!where.isEmpty()) {
            hql.append(" where ").append(String.join(" and ", where));
        }
        // A count query leaves out order by, which cannot change a count.
        if (!count && !order.isEmpty()) {
            hql.append(" order by ").append(String.join(", ", order));
        }
        return hql.toString();
    }

    /**
     * A field's own where clause wins; otherwise its predicate is qualified with the entity alias,
     * so alias "t", field "status" and predicate "= 'X'" give "t.status = 'X'".
     */
    private void addWhere(List<String> where, String alias, SearchParameterBase field) {
        String clause = field.getPartialWhereClause();
        if (clause != null) {
            where.add(clause);
            return;
        }
        String predicate = field.getPredicate();
        if (predicate != null) {
            where.add(alias + "." + field.getFieldName() + " " + predicate);
        }
    }
}
