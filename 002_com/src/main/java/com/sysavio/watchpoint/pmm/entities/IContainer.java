package com.sysavio.watchpoint.pmm.entities;

/**
 * Something that owns a context (jobs, schedules, properties): a partner, a service or a site.
 */
public interface IContainer {

    long getContainerId();

    String getContainerName();

    ContainerType getContainerType();

    String getContainerLookupKey();

    long getContainerContextId();
}
