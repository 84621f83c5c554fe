/*
 * One class searched in an HQL query. It supplies the "class alias" part of the from clause and
 * holds the parameters on its fields, which QueryBuilder turns into where and order by conditions
 * qualified by the alias.
 */
package com.sysavio.watchpoint.search;

import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;

import java.util.ArrayList;
import java.util.List;

/**
 * A searched entity: its class, the alias it takes in the query and the parameters on its fields
 * (see QueryBuilder).
 */
public class Entity extends SearchParameterBase {

    private final String entityName;
    private final String alias;
    private final List<SearchParameterBase> parameters = new ArrayList<>();

    public Entity(String name, Class<?> entityClass, String alias) {
        // The fully qualified class name serves as the HQL entity name.
        this(name, entityClass.getName(), alias);
    }

    public Entity(String name, String entityName, String alias) {
        super(name, SearchType.EXTERNAL, true);
        this.entityName = entityName;
        this.alias = alias;
    }

    public void addParameter(SearchParameterBase parameter) {
        parameters.add(parameter);
    }

    public List<SearchParameterBase> getParameters() {
        return parameters;
    }

    public String getAlias() {
        return alias;
    }

    public String getEntityName() {
        return entityName;
    }

    @Override
    public String getPartialFromClause(int count) {
        // The running number is not used: entity name "com.x.Title" with alias "t" gives
        // "com.x.Title t".
        return entityName + " " + alias;
    }

    @Override
    public String getPredicate() {
        return null;
    }
}
