/*
 * Implements ITitleActionSource as a mutable serializable bean. A source can be built in one step
 * with the three-argument constructor, or created empty and filled through the setters.
 */
package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;

/**
 * A plain {@link ITitleActionSource}.
 */
public class TitleActionSource implements ITitleActionSource, Serializable {

    private static final long serialVersionUID = -411726563720040522L;

    private String componentName;

    private String entityName;

    private String id;

    public TitleActionSource() {
    }

    public TitleActionSource(String componentName, String entityName, String id) {
        this.componentName = componentName;
        this.entityName = entityName;
        this.id = id;
    }

    @Override
    public String getComponentName() {
        return componentName;
    }

    public void setComponentName(String componentName) {
        this.componentName = componentName;
    }

    @Override
    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    @Override
    public String getID() {
        return id;
    }

    /**
     * The setter is spelled setID so that it pairs with the interface getter getID, while the
     * field itself is named id.
     */
    public void setID(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        // Joins the three parts with slashes, and a null part prints as null. For example, new
        // TitleActionSource("web", null, "7") gives web/null/7.
        return componentName + "/" + entityName + "/" + id;
    }
}
