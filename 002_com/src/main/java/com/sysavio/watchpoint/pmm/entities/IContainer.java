package com.sysavio.watchpoint.pmm.entities;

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

    /** The named values set on the container; the web pages edit them through the members below. */
    List<ContainerProperty> getProperties();

    void addProperty(String name, String value);

    /** Removes the properties with the given name (compared ignoring case). */
    void removeProperty(String name);

    void removeAllProperties();
}
