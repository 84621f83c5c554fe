package com.sysavio.watchpoint.pmm.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * Something that owns a context (jobs, schedules, properties): a partner, a service or a site.
 */
public interface IContainer {

    long getContainerId();

    String getContainerName();

    ContainerType getContainerType();

    String getContainerLookupKey();

    long getContainerContextId();

    /** The container's context; its properties are kept under the same context. */
    Context getContext();

    /** The named values set on the container; the web pages edit them through the members below. */
    List<ContainerProperty> getProperties();

    void setProperties(List<ContainerProperty> properties);

    default void addProperty(String name, String value) {
        if (getProperties() == null) {
            setProperties(new ArrayList<ContainerProperty>());
        }
        ContainerProperty property = new ContainerProperty(name, value);
        property.setContext(getContext());
        getProperties().add(property);
    }

    /** Removes the properties with the given name (compared ignoring case). */
    default void removeProperty(String name) {
        if (getProperties() != null) {
            getProperties().removeIf(property -> property.getName().equalsIgnoreCase(name));
        }
    }

    default void removeAllProperties() {
        if (getProperties() != null) {
            getProperties().clear();
        }
    }
}
