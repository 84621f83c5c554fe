package com.sysavio.watchpoint.pmm.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The context of a container (a partner, a service or a site): the id that jobs, schedules and
 * properties are kept under, and the container that owns it. A stored context finds its partner
 * or service by the context id that the container holds.
 */
public class Context implements Serializable {

    private static final long serialVersionUID = -1630532418066838335L;

    private long id;
    private ContainerType containerType;
    private IContainer container;
    private Partner partner;
    private Service service;

    public Context() {
    }

    public Context(ContainerType containerType) {
        this.containerType = containerType;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public ContainerType getContainerType() {
        return containerType;
    }

    public void setContainerType(ContainerType containerType) {
        this.containerType = containerType;
    }

    public IContainer getContainer() {
        if (container != null) {
            return container;
        }
        return partner != null ? partner : service;
    }

    public void setContainer(IContainer container) {
        this.container = container;
    }

    /** The properties of the container, or null when the context has no container. */
    public List<ContainerProperty> getProperties() {
        IContainer owner = getContainer();
        return owner != null ? owner.getProperties() : null;
    }

    /** The container property with the given name (compared ignoring case), or null when there is none. */
    public ContainerProperty propertyExists(String name) {
        List<ContainerProperty> properties = getProperties();
        if (properties != null && name != null) {
            for (ContainerProperty property : properties) {
                if (name.equalsIgnoreCase(property.getName())) {
                    return property;
                }
            }
        }
        return null;
    }
}
