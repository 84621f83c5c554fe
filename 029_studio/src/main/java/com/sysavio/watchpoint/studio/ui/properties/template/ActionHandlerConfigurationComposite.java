/*
 * Builds a label and a text box that edit the class name of a manual task node's action, and keeps
 * them in step with the node. create sets up the widgets once. setManualTaskNode then binds a
 * node, gives it a new action if it has none, and fills the box from the action's class name or,
 * when that is empty, from the "ManualTask.Handler" application property. Edits flow back to the
 * action only when the text box loses focus.
 */
package com.sysavio.watchpoint.studio.ui.properties.template;

import com.sysavio.watchpoint.studio.application.ApplicationProperties;
import com.sysavio.watchpoint.studio.ui.model.ManualTaskNode;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.Action;

/**
 * This class is responsible for displaying controls that allow the
 * manual task action handler to be configured.
 */
public class ActionHandlerConfigurationComposite implements FocusListener {

    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Composite parent;
    private Text handlerText;
    private Label handlerLabel;

    private ManualTaskNode manualTaskNode;
    
    private ActionHandlerConfigurationComposite() {
    }
    
    /**
     * This factory is the only way to get an instance, since the constructor is private;
     * widgetFactory and parent must be set before create() runs because create reads both.
     */
    public static ActionHandlerConfigurationComposite create(TabbedPropertySheetWidgetFactory widgetFactory, Composite parent) {
        ActionHandlerConfigurationComposite result = new ActionHandlerConfigurationComposite();
        result.widgetFactory = widgetFactory;
        result.parent = parent;
        result.create();
        return result;
    }
    
    public void setManualTaskNode(ManualTaskNode manualNode) {
        // Rebinding the same node is skipped, so text already in the box is not cleared.
        if (manualTaskNode == manualNode) {
            return;
        }
        // Clearing comes before the null check, so passing null empties the box and unbinds the
        // current node.
        clearControls();
        manualTaskNode = manualNode;
        if (manualNode != null) {
            // A node without an action gets one here, so updateControls can read getAction()
            // without checking it for null.
            if (manualTaskNode.getAction() == null) {
                manualTaskNode.setAction(createAction());
            }
            updateControls();
        }
    }
    
    @Override
    public void focusGained(FocusEvent e) {
    }

    @Override
    public void focusLost(FocusEvent e) {
        if (e.widget == handlerText) {
            // With no node set, the edited text has nowhere to be stored and is ignored.
            if (manualTaskNode != null && manualTaskNode.getAction() != null) {
                manualTaskNode.getAction().setClassName(handlerText.getText());
            }
        }
    }
    
    private void clearControls() {
        handlerText.setText("");
    }
    
    private void updateControls() {
        String handler = manualTaskNode.getAction().getClassName();
        // A null or empty class name is replaced by the default in both the box and the action, so
        // the model holds the shown value even if the user never edits it.
        if ((handler == null) || (handler.equals(""))) {
            ApplicationProperties properties = ApplicationProperties.getInstance();
            String defaultHandler = properties.getProperty("ManualTask.Handler");
            handlerText.setText(defaultHandler);
            manualTaskNode.getAction().setClassName(defaultHandler);
        } else {
            handlerText.setText(handler);
        }
    }
    
    private void create() {
        
        Composite composite = widgetFactory.createFlatFormComposite(parent);
                
        // 
        // Label label that identifies the handler composite.
        //
        
        handlerLabel = new Label(composite, SWT.NONE);
        handlerLabel.setText("Action Handler");
        handlerLabel.setLayoutData(createHandlerLabelLayoutData());
        handlerLabel.setBackground(ColorConstants.white);
        handlerLabel.pack();
        
        //
        // Text box for editing the handler class.
        //
        
        handlerText = widgetFactory.createText(parent, "");
        handlerText.setLayoutData(createHandlerTextLayoutData());
        handlerText.addFocusListener(this);
        handlerText.pack();
        
    }
    
    private FormData createHandlerLabelLayoutData() {
        
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
                
        return data;
        
    }
    
    private FormData createHandlerTextLayoutData() {

        FormData data = new FormData();
        // The box starts 85 pixels from the left edge, leaving room for the label, and stretches
        // to the right edge; its top sits at 1% of the parent height, e.g. 2 pixels in a
        // 200-pixel-tall parent.
        data.left = new FormAttachment(0, 85);
        data.top = new FormAttachment(1, 0);
        data.right = new FormAttachment(100, 0);
        
        return data;
        
    }
    
    private Action createAction() {
        // The action is made by the node's own factory from an element id, and the result is cast
        // to Action.
        return (Action) manualTaskNode.getFactory().createById("org.jbpm.gd.jpdl.action");
    }
    
}
