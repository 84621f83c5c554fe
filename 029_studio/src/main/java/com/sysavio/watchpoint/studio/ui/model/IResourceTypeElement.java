package com.sysavio.watchpoint.studio.ui.model;

/**
 * Describes resource type element.
 *
 */
public interface IResourceTypeElement extends IResourceGroupElement {

    /**
     * Gets resource type.
     *
     * @return the resourceType
     */
    long getResourceType();
}
