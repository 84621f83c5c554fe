/*
 * Shows a labelled drop-down in a tabbed property sheet for choosing the resource group of a
 * resource-type model element. The static create builds the widgets. setResourceGroupElement then
 * binds an element, sets the combo's enabled state, caches the element's current group, reattaches
 * the listener and reloads the choices from the resource group service. When the user picks an
 * item, widgetSelected writes its name into the cached group and assigns that group back to the
 * element. The element and group fields set during binding are the state the selection handler
 * depends on.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.model.IHumanResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.IResourceTypeElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.ResourceGroup;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;

/**
 * Composite used to configure the ResourceTypeGroup property.
 *
 */
public class ResourceGroupElementConfigurationComposite implements SelectionListener {
    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private CCombo resourceGroupCombo;
    private Label resourceGroupLabel;
    /**
     * Bound by setResourceGroupElement; widgetSelected and fillResourceGroupCombo dereference it,
     * so they rely on a non-null element having been bound.
     */
    private IResourceTypeElement resourceTypeElement;
    /**
     * Starts as the element's own group via updateControls, so a new selection renames that same
     * object. A new one is created only when the element had no group.
     */
    private ResourceGroup resourceGroup;
    
    private ResourceGroupElementConfigurationComposite() {
        // Prevent direct instantiation of this class
    }
    
    /**
     * Factory method that creates a ResourceGroupElementConfigurationComposite object
     * @param widgetFactory WidgetFactory used to create SWT widgets.
     * @param parent Toolbar composite parent.
     * @return ResourceGroupElementConfigurationComposite object retrieved.
     */
    public static ResourceGroupElementConfigurationComposite create(TabbedPropertySheetWidgetFactory widgetFactory,
            Composite parent) {
        // Fields are assigned before create(), which reads widgetFactory and parent to build the
        // widgets.
        ResourceGroupElementConfigurationComposite result = new  ResourceGroupElementConfigurationComposite();
        result.widgetFactory = widgetFactory;
        result.parent = parent;
        result.create();
        return result;
    }
    
    /**
     * Sets the resource type model element from the property's source (if any).
     * @param resourceTypeElement Resource type element.
     */

    public void setResourceGroupElement(IResourceTypeElement resourceTypeElement) {
        this.resourceTypeElement = resourceTypeElement;
        // A NodeDefinition with no node gets a disabled combo; any other element, including null,
        // gets an enabled one.
        if (this.resourceTypeElement instanceof NodeDefinition) {
            if (((NodeDefinition)this.resourceTypeElement).getNode() == null) {
                resourceGroupCombo.setEnabled(false);
            } else {
                resourceGroupCombo.setEnabled(true);
            }
        } else {
            resourceGroupCombo.setEnabled(true);
        }
        // Removing before hook keeps this listener registered once. For a null element it stays
        // detached, so selections write nothing.
        unhookSelectionListener();
        if (resourceTypeElement != null) {
            updateControls();
            hookSelectionListener();
            fillResourceGroupCombo();
        }     
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
    
    /**
     * Updates the property value when the resource group combo change.
     * @param e Selection event that occurred.
     */
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == resourceGroupCombo) {
            // The element's factory builds the group from this id string; this runs only when
            // neither binding nor an earlier selection supplied a group.
            if (resourceGroup == null) {
                resourceGroup = (ResourceGroup) resourceTypeElement.getFactory()
                        .createById("com.sysavio.watchpoint.studio.resourceGroup");
            }
            // Only the name is copied from the combo. The group object is then set on the element,
            // even when it is the one the element already held.
            resourceGroup.setName(resourceGroupCombo.getItem(resourceGroupCombo.getSelectionIndex()));
            resourceTypeElement.setResourceGroup(resourceGroup);             
        }
    }

    private void hookSelectionListener() {
        resourceGroupCombo.addSelectionListener(this);
    }

    private void unhookSelectionListener() {
        resourceGroupCombo.removeSelectionListener(this);
    }

    private void updateControls() {
        // Caches the element's existing group so later selections modify it in place.
        resourceGroup = resourceTypeElement.getResourceGroup();
    }

    private void create() {
        // Create label for resource type group
        Composite composite = widgetFactory.createFlatFormComposite(parent);
        resourceGroupLabel = new Label(composite, SWT.NONE);
        resourceGroupLabel.setText("Resource Group");
        resourceGroupLabel.
        setLayoutData(createResourceGroupLabelLayoutData());
        resourceGroupLabel.setBackground(ColorConstants.white);
        resourceGroupLabel.pack();

        // Create resource type group combo
        resourceGroupCombo = widgetFactory.createCCombo(composite, 780);
        resourceGroupCombo.setLayoutData(createResourceGroupComboLayoutData());
        if (resourceTypeElement instanceof NodeDefinition) {
            String defName = ((NodeDefinition) resourceTypeElement).getDefinitionName();
            if (defName == null || defName.trim().length() == 0) {
                resourceGroupCombo.setEnabled(false);
            }
        }
        resourceGroupCombo.pack();
    }

    private FormData createResourceGroupLabelLayoutData() {
        FormData data = new FormData();
        // Pixel offsets from the form's left edge. The combo starts 79 pixels in and is 200 wide,
        // leaving the label to its left.
        data.left = new FormAttachment(0, -6);
        data.top = new FormAttachment(0, 2);
        return data;
    }

    private FormData createResourceGroupComboLayoutData() {
        FormData data = new FormData();
        data.left = new FormAttachment(0, 79);
        data.top = new FormAttachment(0, 0);
        data.width = 200;
        return data;
    }

    private void fillResourceGroupCombo() {
        resourceGroupCombo.removeAll();
        List<com.sysavio.watchpoint.studio.dto.ResourceGroup> groups = null;
        // Human resource type elements get groups from a lookup that takes no argument; all others
        // are filtered by their own resource type.
        if (resourceTypeElement instanceof IHumanResourceTypeElement) {
            groups = ServiceFactory.createFactory().createResourceGroupService()
                    .getResourceGroupsByHumanResourceType();
        } else {
            groups = ServiceFactory.createFactory().createResourceGroupService()
                    .getResourceGroupsByResourceType(resourceTypeElement.getResourceType());
        }
        // index tracks the position of the item just added, so select(index) marks the entry whose
        // name matches the element's current group. For example, groups A, B, C with current group
        // B selects index 1. If several names match, the last match stays selected.
        int index = 0;
        for (com.sysavio.watchpoint.studio.dto.ResourceGroup group : groups) {
            resourceGroupCombo.add(group.getName());
            if (resourceTypeElement.getResourceGroup() != null 
                    && group.getName().equals(resourceTypeElement.getResourceGroup()
                    .getName())) {
                resourceGroupCombo.select(index);
            }
            index++;
        }
    }
}
