package com.sysavio.watchpoint.pmm.entities;

/**
 * The kinds of container a context can hold.
 */
public enum ContainerType {
    PARTNER,
    SERVICE,
    SITE
}
