package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.editor.NodeDefinitionEditor;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.xml.NodeDefinitionDomAdapter;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.util.List;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Composite used to configure the NodeDefinitionTypeConfigurationProperty property.
 *
 */
public class NodeDefinitionTypeConfigurationComposite implements SelectionListener {
    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private CCombo nodeDefinitionTypeCombo;
    private Label nodeDefinitionTypeLabel;
    private NodeDefinition nodeDefinition;
    private List<NodeDefinitionDTO> definitions;
    private AbstractPropertySection parentPropertySection;

    private NodeDefinitionTypeConfigurationComposite() {
        // Prevent direct instantiation of this class
    }

    /**
     * Factory method that creates a NodeDefinitionTypeConfigurationComposite object
     * @param parentSection Property section that owns this composite.
     * @param widgetFactory WidgetFactory used to create SWT widgets.
     * @param parent Toolbar composite parent.
     * @return NodeDefinitionTypeConfigurationComposite object retrieved.
     */
    public static NodeDefinitionTypeConfigurationComposite create(
                                                      AbstractPropertySection parentSection,
                                                      TabbedPropertySheetWidgetFactory widgetFactory,
                                                      Composite parent) {
        NodeDefinitionTypeConfigurationComposite result = new NodeDefinitionTypeConfigurationComposite();
        result.parentPropertySection = parentSection;
        result.widgetFactory = widgetFactory;
        result.parent = parent;
        result.create();
        return result;
    }

    /**
     * Sets the NodeDefinition model element from the property's source (if any).
     * @param resourceTypeElement NodeDefinition element.
     */

    public void setResourceGroupElement(NodeDefinition resourceTypeElement) {
        // Passing the same element again is a no-op, so the combo keeps its current list, text and
        // enabled state instead of being rebuilt.
        if (nodeDefinition == resourceTypeElement) {
            // Avoid unnecessary updates
            return;
        }
        // The listener is removed before the combo is touched so that the changes below do not
        // fire widgetSelected against the element being replaced.
        unhookSelectionListener();
        clearControls();
        // After a null element the combo stays disabled with no listener, so no selection can
        // reach widgetSelected while nodeDefinition is null.
        nodeDefinition = resourceTypeElement;
        if (resourceTypeElement != null) {
            // The combo must be enabled before filling: fillNodeDefinitionTypeCombo only reloads
            // the list when the combo is enabled, otherwise it just shows the stored definition
            // name.
            updateControls();
            hookSelectionListener();
            fillNodeDefinitionTypeCombo();
            //If there is a node definition already selected and it exists on the combo, then select it.
            if (nodeDefinition.getDefinitionName() != null
                    && nodeDefinitionTypeCombo.indexOf(nodeDefinition.getDefinitionName()) 
                    != -1) {
                nodeDefinitionTypeCombo.setText(nodeDefinition.getDefinitionName());
                // Once an element carries a definition name that is in the list, the type is
                // locked and cannot be changed through this combo.
                nodeDefinitionTypeCombo.setEnabled(false);
            }
        }
    }

    public void widgetDefaultSelected(SelectionEvent e) {
    }
    
    /**
     * Method invoked when the value of the NodeDefinition Combo is changed.
     */
    public void widgetSelected(SelectionEvent e) {
        if (e.widget == nodeDefinitionTypeCombo) {
            //First retrieve the selected node definition and validate it.
            long id = definitions.get(nodeDefinitionTypeCombo.getSelectionIndex()).getId();
            NodeDefinitionDTO dto = ServiceFactory.createFactory()
                                    .createNodeDefinitionService().getNodeDefinitionForView(id);
            // The chosen definition is first loaded into a throwaway NodeDefinition so that a
            // definition that fails validation never alters the edited element.
            NodeDefinition nodeDefToValidate = new NodeDefinition();
            nodeDefToValidate.setNodeType(dto.getType());
            NodeDefinitionDomAdapter nodeDefinitionDomAdapter =
                (NodeDefinitionDomAdapter) Utility.getAdapterFromString(
                                                                            dto.getXml(),
                                                                            nodeDefinition.getFactory());
            nodeDefinitionDomAdapter.initialize(nodeDefToValidate);
            if (!isNodeDefinitionValid(nodeDefToValidate)) {
                // Display.getCurrent() is only non-null on the UI thread, which is where SWT
                // selection events are delivered.
                MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error",
                        "Node Definition " 
                        + nodeDefinitionTypeCombo.getText() + " is not valid.");
                // The adapter is detached from the throwaway element so its property changes no
                // longer reach it.
                nodeDefToValidate.removePropertyChangeListener(nodeDefinitionDomAdapter);
                // Clearing the selection leaves the combo enabled, so the user can pick another
                // definition.
                nodeDefinitionTypeCombo.select(-1);
                return;
            }
            nodeDefToValidate.removePropertyChangeListener(nodeDefinitionDomAdapter);
            //Apply the selected node definition data from the dto to the current
            //NodeDefinition, keeping its name.
            nodeDefinition.setNodeType(dto.getType());
            nodeDefinition.setId(dto.getId());
            nodeDefinition.setResourceType(dto.getResourceType().getId());
            // initialize overwrites the element's fields with the definition's XML, including its
            // name, so the user-given node name is saved first and restored afterwards.
            String nodeName = nodeDefinition.getName();
            nodeDefinitionDomAdapter.initialize(nodeDefinition);
            // Detaching the adapter right after initialize means later edits to this element are
            // not pushed back into the definition's XML.
            nodeDefinition.removePropertyChangeListener(nodeDefinitionDomAdapter);
            nodeDefinition.setName(nodeName); 
            nodeDefinition.setDefinitionName(
                    nodeDefinitionTypeCombo.getItem(nodeDefinitionTypeCombo.getSelectionIndex()));
            
            // Due date, duration and task duration are cleared only when the editor is a
            // NodeDefinitionEditor; other editors keep them.
            if (parentPropertySection.getPart() instanceof NodeDefinitionEditor) {
                clearSingleNodeNodeDefinition(nodeDefinition);
            }
           
            // A successfully applied definition locks the combo, matching the lock applied when an
            // element with a known definition name is set.
            nodeDefinitionTypeCombo.setEnabled(false);
        }
    }

    private void hookSelectionListener() {
        nodeDefinitionTypeCombo.addSelectionListener(this);
    }

    private void unhookSelectionListener() {
        nodeDefinitionTypeCombo.removeSelectionListener(this);
    }

    private void clearControls() {
        nodeDefinitionTypeCombo.setEnabled(false);
    }

    private void updateControls() {
        nodeDefinitionTypeCombo.setEnabled(true);
    }

    private void create() {
        // Create label for node definition type combo
        Composite composite = widgetFactory.createFlatFormComposite(parent);
        nodeDefinitionTypeLabel = new Label(composite, SWT.NONE);
        nodeDefinitionTypeLabel.setText("Type");
        nodeDefinitionTypeLabel.
        setLayoutData(createNodeDefinitionTypeLabelLayoutData());
        nodeDefinitionTypeLabel.setBackground(ColorConstants.white);
        nodeDefinitionTypeLabel.pack();

        // Create node definition type combo
        nodeDefinitionTypeCombo = widgetFactory.createCCombo(composite, 780);
        
        nodeDefinitionTypeCombo.setLayoutData(createNodeDefinitionTypeComboLayoutData());
        nodeDefinitionTypeCombo.pack();
    }

    private FormData createNodeDefinitionTypeLabelLayoutData() {
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 2);
        return data;
    }

    private FormData createNodeDefinitionTypeComboLayoutData() {
        FormData data = new FormData();
        // The combo starts 85 pixels from the left edge so it sits to the right of the "Type"
        // label.
        data.left = new FormAttachment(0, 85);
        data.top = new FormAttachment(0, 0);
        return data;
    }

    /**
     * The list depends on the editor part: inside a NodeDefinition container only single-node
     * definitions of that container's resource type are offered, otherwise all definitions are.
     */
    private void fillNodeDefinitionTypeCombo() {
        // Retrieve the node definitions and fill the combo with the retrieved node definitions.
        if (!nodeDefinitionTypeCombo.isEnabled()) {
            // A disabled combo keeps the previously loaded definitions list and only shows the
            // stored name.
            nodeDefinitionTypeCombo.setText(nodeDefinition.getDefinitionName());
            return;
        }
        nodeDefinitionTypeCombo.removeAll();
        NodeElementContainer container =
            Utility.getNodeElementContainer(parentPropertySection.getPart());
        if (container instanceof NodeDefinition) {
            NodeDefinition nodeDefinition = (NodeDefinition) container;
            definitions = ServiceFactory.createFactory()
            .createNodeDefinitionService().getSingleNodeDefinitionsByResourceType(
            nodeDefinition.getResourceType());
        } else {
            definitions = ServiceFactory.createFactory()
            .createNodeDefinitionService().getAllNodeDefinitions();
        }
        for (NodeDefinitionDTO definition : definitions) {
            nodeDefinitionTypeCombo.add(definition.getName());
        }
    }

    /**
     * Returns true if the given NodeDefinition is valid for 
     * execution, false otherwise.
     * @param nodeDefinition NodeDefinition to be validate.
     * @return true if the given NodeDefinition is valid for 
     * execution, false otherwise.
     */
    private boolean isNodeDefinitionValid(NodeDefinition nodeDefinition) {
        // A definition counts as valid only when validation reports no problems at all.
        if (ValidationServiceFactory.
                createFactory().
                createValidationService().
                validateNodeDefinition(nodeDefinition).
                size() == 0) {
            return true;
        }
        return false;
    }
    /**
     * Clears the due date, duration, and task duration from the NodeDefinition.
     * @param nodeDefinition NodeDefinition to clear.
     */
    private void clearSingleNodeNodeDefinition(NodeDefinition nodeDefinition) {
        this.nodeDefinition.setDueDate(null);
        this.nodeDefinition.setDuration(null);
        this.nodeDefinition.setTaskDuration(null);
    }
}
