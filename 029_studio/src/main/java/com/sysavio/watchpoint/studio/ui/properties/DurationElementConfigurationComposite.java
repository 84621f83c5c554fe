package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.UIException;
import com.sysavio.watchpoint.studio.ui.model.IDurationElement;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.model.WorkflowTemplate;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.ui.util.ValidationMessages;
import com.sysavio.watchpoint.studio.util.TimerExpression;
import com.sysavio.watchpoint.studio.util.TimerExpressionMarshaller;
import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.jpdl.model.NodeElementContainer;

/**
 * Configuration composite for the duration and task duration of a duration
 * element.
 */
public class DurationElementConfigurationComposite implements FocusListener,
        SelectionListener {
    /** the logger */
    private static final Logger logger = Logger.getLogger(DurationElementConfigurationComposite.class);
    
    /** the widget factory */
    private TabbedPropertySheetWidgetFactory widgetFactory;
    
    /** parent of the duration element configuration composite */
    private Composite parent;
    
    /** the duration of the task as a text box */
    private Text taskDurationText;
    
    /** the duration as a combo box */
    private CCombo durationText;
    
    /** the second text box in the duration box */
    private CCombo durationSecondText;
    
    /** operator between the duration and the second text box */
    private CCombo durationOperator;
    
    /** the label for the duration text box */
    private Label durationLabel;

    /** the label for the task duration text box */
    private Label taskDurationLabel;
    
    /** the duration element whose properties are being manipulated */
    private IDurationElement durationElement;
    
    /** the property section that owns this composite */
    private AbstractPropertySection parentPropertySection;
    
    /** the selected operator in the duration text */
    private String currentOperator = null;
    
    /** variable type filter for the add operator */
    private static final String[] ADD_OPERATOR_VARIABLE_FILTER =
        new String[] {"DURATION"};
    
    /** variable type filter for the multiply operator */
    private static final String[] MLPY_OPERATOR_VARIABLE_FILTER =
        new String[] {"INT", "STRING"};

    /**
     * Private Constructor
     */
    private DurationElementConfigurationComposite() {
        super();
    }
    
    /**
     * Creates the composite
     * @param parentSection the property section that owns the composite
     * @param wf the widget factory
     * @param parent the parent composite
     * @return the new composite
     */
    public static DurationElementConfigurationComposite create(
            AbstractPropertySection parentSection,
            TabbedPropertySheetWidgetFactory wf,
            Composite parent) {
        // The constructor is private so every instance goes through this factory, which sets the
        // section, factory and parent before create() builds widgets that need all three.
        DurationElementConfigurationComposite durationElementConfiguration =
            new DurationElementConfigurationComposite();
        
        durationElementConfiguration.parentPropertySection = parentSection;
        durationElementConfiguration.widgetFactory = wf;
        durationElementConfiguration.parent = parent;
        
        durationElementConfiguration.create();
        
        return durationElementConfiguration;
    }
    
    /**
     * Sets the duration element whose properties are going to be manipulated by
     * this composite
     * @param durationElement the duration element
     */
    public void setDurationElement(IDurationElement durationElement) {
        // Only node definitions are checked; a definition with no node gets read-only controls,
        // while other element types get editable controls.
        if (durationElement instanceof NodeDefinition) {
            if (((NodeDefinition) durationElement).getNode() == null) {
                durationText.setEnabled(false);
                durationSecondText.setEnabled(false);
                durationOperator.setEnabled(false);
                taskDurationText.setEnabled(false);
            } else {
                durationText.setEnabled(true);
                durationSecondText.setEnabled(true);
                durationOperator.setEnabled(true);
                taskDurationText.setEnabled(true);
            }
        } else {
            durationText.setEnabled(true);
            durationSecondText.setEnabled(true);
            durationOperator.setEnabled(true);
            taskDurationText.setEnabled(true);
        }
        
        // Clearing first means a null element leaves the controls empty rather than showing the
        // previous element's values.
        clearControls();
        
        this.durationElement = durationElement;
        if (this.durationElement != null) {
            updateControls();
        }
    }
    
    /**
     * @see FocusListener#focusGained(FocusEvent)
     */
    public void focusGained(FocusEvent e) {
        // do nothing
    }

    /**
     * Stores the edited duration or task duration in the duration element.
     * @see FocusListener#focusLost(FocusEvent)
     */
    public void focusLost(FocusEvent e) {
        if (durationElement == null) {
            return;
        }
        
        // The three duration widgets are joined with no separators, so "a", "+", "b" is stored as
        // "a+b" and an empty operator stores just the first operand.
        if ((e.widget == durationText) || (e.widget == durationSecondText)
                || (e.widget == durationOperator)) {
            String firstExpr = durationText.getText();
            String operator = durationOperator.getText();
            String secondExpr = durationSecondText.getText();
            
            String expression = firstExpr + operator + secondExpr;
            
            durationElement.setDuration(expression);
            
            // An operator chosen with no second operand is an edit in progress, so the
            // half-finished expression is stored but not validated, which avoids an error dialog
            // while the user is still typing.
            if (operator.length() > 0 && secondExpr.length() == 0) {
                // do not perform validation
            } else {
                validate();
            }
        } else if (e.widget == taskDurationText) {
            durationElement.setTaskDuration(taskDurationText.getText());
        }
    }

    /**
     * @see SelectionListener#widgetDefaultSelected(SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent arg0) {
        // do nothing
    }

    /**
     * @see SelectionListener#widgetSelected(SelectionEvent)
     */
    public void widgetSelected(SelectionEvent arg0) {
        // operator has changed
        String operator = durationOperator.getText();
        
        // Only a real change of operator resets the second operand and its choices, so reselecting
        // the same operator keeps what was entered.
        if (!operator.equals(currentOperator)) {
            setVariables();
            
            durationSecondText.setText("");
            
            currentOperator = operator;
        }
    }
    
    /*
     * clears all the controls
     */
    private void clearControls() {
        durationText.removeAll();
        durationSecondText.removeAll();
        // Index 0 is the empty operator from getOptions(), so a cleared composite shows no
        // operator.
        durationOperator.select(0);
        taskDurationText.setText("");
        
        // The remembered operator must match the combo after clearing, or the next selection event
        // would wrongly count as a change.
        currentOperator = durationOperator.getText();
    }
    
    /*
     * Updates the controls of the composite with the values from the duration
     * element
     */
    private void updateControls() {
        String duration = durationElement.getDuration();
        if (duration != null) {
            // The stored duration is split back into first operand, operator and second operand;
            // any missing part is shown as empty text.
            TimerExpression te =
                TimerExpressionMarshaller.unmarshall(duration);
            
            durationText.setText(
                    te.getOperand1() != null ? te.getOperand1() : "");
            durationSecondText.setText(
                    te.getOperand2() != null ? te.getOperand2() : "");
            durationOperator.setText(
                    te.getOperator() != null ? te.getOperator() : "");
        } else {
            durationText.setText("");
            durationSecondText.setText("");
            durationOperator.setText("");
        }
        
        String taskDuration = durationElement.getTaskDuration();
        if (taskDuration != null) {
            taskDurationText.setText(taskDuration);
        } else {
            taskDurationText.setText("");
        }
        
        // Resync the remembered operator with the loaded one so widgetSelected only reacts to user
        // changes.
        currentOperator = durationOperator.getText();
        
        // reset the variables
        durationText.setItems(getVariables(ADD_OPERATOR_VARIABLE_FILTER));
        
        // Called after the operator text is set, because the second operand's choices and enabled
        // state depend on it.
        setVariables();
    }
    
    /*
     * Create method for creating the composite
     */
    private void create() {
        Composite composite = widgetFactory.createFlatFormComposite(parent);
        
        durationLabel = new Label(composite, SWT.NONE);
        durationLabel.setText("Duration");
        durationLabel.setLayoutData(createDurationpLabelLayoutData());
        durationLabel.setBackground(ColorConstants.white);
        durationLabel.pack();
        
        taskDurationLabel = new Label(composite, SWT.NONE);
        taskDurationLabel.setText("Task Duration");
        taskDurationLabel.setLayoutData(createTaskDurationpLabelLayoutData());
        taskDurationLabel.setBackground(ColorConstants.white);
        taskDurationLabel.pack();
        
        // The combos are created on parent rather than the flat form composite that holds the
        // labels, so their form attachments are relative to parent.
        durationText = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
        
        durationText.setLayoutData(createDurationTextLayoutData(0, 85, 200));
        durationText.setItems(new String[0]);
        durationText.setEditable(true);
        durationText.addFocusListener(this);
        durationText.pack();
        
        durationOperator = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
        durationOperator.setLayoutData(
                createDurationTextLayoutData(0, 310, 35));
        durationOperator.setItems(getOptions());
        // The operator combo is not editable, so its text is always one of "", "+" or "*".
        durationOperator.setEditable(false);
        durationOperator.addSelectionListener(this);
        durationOperator.addFocusListener(this);
        durationOperator.pack();
        
        // This is taken before any element is set; setDurationElement resets it again through
        // clearControls.
        currentOperator = durationOperator.getText();
        
        durationSecondText = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
        
        durationSecondText.setLayoutData(
                createDurationTextLayoutData(0, 370, 200));
        durationSecondText.setItems(new String[0]);
        durationSecondText.setEditable(true);
        durationSecondText.addFocusListener(this);
        durationSecondText.pack();
        
        taskDurationText = widgetFactory.createText(parent, "");
        taskDurationText.setLayoutData(createTaskDurationTextLayoutData());
        taskDurationText.addFocusListener(this);
        taskDurationText.pack();
    }
    
    
    /**
     * Create a layout data for the duration text label
     * @return the layout data for the duration text label
     */
    private FormData createDurationpLabelLayoutData() {

        FormData data = new FormData();
        data.left = new FormAttachment(0, -6);
        data.top = new FormAttachment(0, 0);
        return data;
    }

    /**
     * Create a layout data for the task duration text label
     * @return the layout data for the task duration text label
     */
    private FormData createTaskDurationpLabelLayoutData() {

        FormData data = new FormData();
        data.left = new FormAttachment(0, -6);
        data.top = new FormAttachment(durationLabel, 2);
        return data;
    }

    /**
     * Create a layout data for the duration text.
     * @param x the x coordinate to align from
     * @param y the y coordinate to align to
     * @param z specifies the width of the combo box
     * @return the created layout data
     */
    private FormData createDurationTextLayoutData(int x, int y, int z) {

        FormData data = new FormData();
        // With x set to 0, y becomes a pixel offset from the left edge; the 85, 310 and 370
        // offsets lay the three combos out in one row.
        data.left = new FormAttachment(x, y);
        data.top = new FormAttachment(0, 0);        
        data.width = z;
        return data;
    }
    
    /**
     * Create a layout data for the task duration text.
     * @return the created layout data
     */
    private FormData createTaskDurationTextLayoutData() {
        FormData data = new FormData();
        data.left = new FormAttachment(0, 85);
        data.top = new FormAttachment(durationText, 2);
        data.width = 450;
        return data;
    }
    
    
    /**
     * Get the list of options to be filled in operator
     * @return array of Strings of operators
     */
    private String[] getOptions() {
        String[] options = {"", "+", "*"};
        
        return options;
    }
    
    /**
     * get the variables for the current state node
     * @param types =filter. Only take the variables
     *        whose type is in this array
     * @return String array of variables for this node
     */
    private String[] getVariables(String[] types) {
        // the current node
        IWorkbenchPart part = parentPropertySection.getPart();
        NodeElementContainer container =
            Utility.getNodeElementContainer(part);
        
        List<WPVariable> variables = Utility.getVariables(container);
        
        // A set removes duplicate names when several variables or type filters match the same
        // name, so the array order is unspecified.
        Set<String> variableNames = new HashSet<String>();
        
        for (String type : types) {
            for (WPVariable variable : variables) {
                // Variables with no name are skipped so the combo never gets a null item.
                if (type.equals(variable.getType())
                        && (variable.getName() != null)) {
                    variableNames.add(variable.getName());
                }
            }
        }

        String[] options =
            variableNames.toArray(new String[variableNames.size()]);
        
        return options;
    }


    /*
     * validates the duration and shows the first validation message, if any
     */
    private void validate() {
        ValidationServiceFactory serviceFactory =
            ValidationServiceFactory.createFactory();
        IValidationService validationService =
            serviceFactory.createValidationService();

        // get the node element container
        IWorkbenchPart part = parentPropertySection.getPart();
        NodeElementContainer container =
            Utility.getNodeElementContainer(part);

        // validate the set of nodes
        List<ValidationMessage> messages = null;
        
        // Only templates and node definitions are validated; for any other container messages
        // stays null and no dialog opens.
        if (container instanceof WorkflowTemplate) {
            WorkflowTemplate template = (WorkflowTemplate) container;
            
            messages = validationService.validateDuration(
                    this.durationElement, template);
        } else if (container instanceof NodeDefinition) {
            NodeDefinition nodeDefinition = (NodeDefinition) container;
            
            messages = validationService.validateDuration(
                    this.durationElement, nodeDefinition);
        }
        
        // open the error messages
        if (messages != null && messages.size() > 0) {
            try {
                String msg = ValidationMessages.getInstance().getMessage(
                        messages.get(0));
                
                MessageDialog.openError(
                        Display.getCurrent().getActiveShell(),
                        "Error in Duration Expression", msg);
            } catch (InvalidPropertiesFormatException e) {
                logger.error(
                        "Error occured while opening the Message Dialog", e);
                // A failure to load the message text is logged and rethrown unchecked, so the
                // error dialog is not shown in that case.
                throw new UIException(
                        "Error occured while opening the Message Dialog");
            } catch (IOException e) {
                logger.error(
                        "Error occured while opening the Message Dialog", e);
                throw new UIException(
                        "Error occured while opening the Message Dialog");
            }
        }
    }
    
    /* 
     * set the variables (according to selection)
     */
    private void setVariables() {
        String operator = durationOperator.getText();
        
        // if it is blank then disable second combo
        boolean enabled = operator.length() > 0;
        
        // array of variable, filled with empty array to start with
        String[] variables = new String[0];
        
        // there is an operator so setup variables
        if (operator.equals("+")) {
            variables = getVariables(ADD_OPERATOR_VARIABLE_FILTER);
        } else if (operator.equals("*")) {
            // Multiplication takes INT or STRING variables, while addition takes only DURATION
            // variables.
            variables = getVariables(MLPY_OPERATOR_VARIABLE_FILTER);
        }

        durationSecondText.setEnabled(enabled && durationOperator.getEnabled());
        durationSecondText.setItems(variables);
    }
}
