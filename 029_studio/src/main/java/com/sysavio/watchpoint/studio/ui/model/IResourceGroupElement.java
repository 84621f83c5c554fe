package com.sysavio.watchpoint.studio.ui.model;

import org.jbpm.gd.common.model.SemanticElement;

/**
 * Describes resource group element model.
 *
 */
public interface IResourceGroupElement extends SemanticElement {

    /**
     * Sets resource group.
     * 
     * @param resourceGroup
     *            the resource group
     */
    void setResourceGroup(ResourceGroup resourceGroup);

    /**
     * Gets resource group.
     * 
     * @return resourceGroup the resource group
     */
    ResourceGroup getResourceGroup();
}
