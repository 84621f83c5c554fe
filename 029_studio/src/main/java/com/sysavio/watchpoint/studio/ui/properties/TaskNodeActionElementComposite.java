/*
 * Edits the action attached to a task node in a tabbed property sheet, using an editable
 * class-name combo and a two-column argument table with Add and Remove buttons. setTaskNode swaps
 * the edited node: it removes listeners, clears the widgets, loads the action's class name and
 * generic elements into the arguments map, and then re-adds listeners. The map is the working
 * copy. refreshTable rebuilds both the table rows and the action's generic elements from it, so
 * after each refresh the action holds exactly the map's entries. Class names known to
 * ActionConfigurationManager get a fixed, read-only argument list; any other name gets freely
 * editable rows.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.actionconfig.ActionClassConfiguration;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionConfigurationManager;
import com.sysavio.watchpoint.studio.ui.actionconfig.ActionVariableConfiguration;
import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.properties.template.ArgumentTableItemWrapper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.draw2d.ColorConstants;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CCombo;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Widget;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

/**
 * Listens for selection on the combo, table and buttons, and for focus on the combo; each handler
 * checks e.widget to tell the sources apart.
 */
public class TaskNodeActionElementComposite implements SelectionListener, FocusListener {

    private AbstractTaskNode taskNode;
    private Composite parent;
    private TabbedPropertySheetWidgetFactory widgetFactory;

    private Label classNameLabel;
    private Label argumentsLabel;
    
    private CCombo classNameCombo;
    private Table argumentsTable;
    
    private Button addButton;
    private Button removeButton;
    
    /**
     * Insertion-ordered working copy of the arguments, name to value; its iteration order sets the
     * row order whenever the table is rebuilt.
     */
    private Map<String, String> arguments;
    
    /**
     * Blank entry placed first in the combo and written back into it whenever the controls are
     * cleared.
     */
    private static final String DEFAULT_CLASS_NAME = "";
    private static final String CLASS_NAME_LABEL = "Class Name: ";
    private static final String ARGUMENTS_LABEL = "Arguments: ";
    private static final String[] COLUMN_TITLES = { "Name", "Value" };
    
    public TaskNodeActionElementComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory) {
        this.parent = parent;
        this.widgetFactory = widgetFactory;
        // The map must exist before the widgets are built, and the columns can only be added once
        // the table exists, hence this order.
        createControls();
    }

    private void createControls() {
        arguments = new LinkedHashMap<String, String>();
        create();
        initializeArgumentsTable();
    }

    private void create() {
        Composite composite = widgetFactory.createFlatFormComposite(parent);
        
        classNameLabel = new Label(composite, SWT.NONE);
        classNameLabel.setText(CLASS_NAME_LABEL);
        classNameLabel.setLayoutData(createClassLabelLayoutData());
        classNameLabel.setBackground(ColorConstants.white);
        classNameLabel.pack();
        
        classNameCombo = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
        classNameCombo.setLayoutData(createClassNameLayoutData(0, 85, 320));
        classNameCombo.setItems(getConfiguredClassNames());
        // Inserted after setItems, so the list reads as a blank entry followed by the configured
        // names in the manager's order.
        classNameCombo.add(DEFAULT_CLASS_NAME, 0);
        classNameCombo.setEditable(true);
        // The focus listener is attached once and never removed; the combo's selection listener is
        // attached only by hookListeners.
        classNameCombo.addFocusListener(this);

        classNameCombo.pack();
        
        argumentsLabel = new Label(composite, SWT.NONE);
        argumentsLabel.setText(ARGUMENTS_LABEL);
        argumentsLabel.setLayoutData(createArgumentLabelLayoutData());
        argumentsLabel.setBackground(ColorConstants.white);
        argumentsLabel.pack();
        
        argumentsTable = widgetFactory.createTable(parent, SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
        argumentsTable.setLayoutData(createArgumentsTableLayoutData());
        argumentsTable.addSelectionListener(this);
        argumentsTable.pack();
        
        addButton = widgetFactory.createButton(parent, "Add", SWT.PUSH);
        removeButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
        addButton.setLayoutData(createAddButtonLayoutData());
        addButton.addSelectionListener(this);
        removeButton.setLayoutData(createRemoveButtonLayoutData());
        removeButton.addSelectionListener(this);
        
    }
    
    public void setTaskNode(AbstractTaskNode taskNode) {
        // Passing the node already shown reloads nothing, so unsaved widget state is kept.
        if(this.taskNode == taskNode) {
            return;
        }
        // Listeners come off first and are re-added only for a non-null node; with null, the
        // combo's selection listener stays detached and the widgets stay blank.
        unhookListeners();
        clearControls();
        this.taskNode = taskNode; 
        if(this.taskNode != null) {
            updateControls();
            hookListeners();
        }
    }
    
    public AbstractTaskNode getTaskNode() {
        return taskNode;
    }

    /**
     * Null-safe, so helpers that write to the action simply do nothing while no node is set.
     */
    private Action getAction() {
        return taskNode != null ? taskNode.getAction() : null;
    }
    
    private void hookListeners() {
        classNameCombo.addSelectionListener(this);
        removeButton.addSelectionListener(this);
        argumentsTable.addSelectionListener(this);
    }

    private void unhookListeners() {
        classNameCombo.removeSelectionListener(this);
        removeButton.removeSelectionListener(this);
        argumentsTable.removeSelectionListener(this);
    }
    
    private void updateControls() {
        Action action = taskNode.getAction();
        if (action != null) {
            if (action.getClassName() != null) {
                classNameCombo.setText(action.getClassName());
            }
            
            GenericElement[] genericElements = action.getGenericElements();
            // Elements are copied by name, so if two elements share a name, one map entry remains,
            // holding the later value at the earlier position.
            arguments = new LinkedHashMap<String, String>();
            for (GenericElement genericElement : genericElements) {
               arguments.put(genericElement.getName(), genericElement.getValue());
            }
            
            // Configured action classes have a fixed set of arguments
            List<ActionVariableConfiguration> args = getArgumentNames(action.getClassName());
            // A configured class whose variable list is empty takes the editable branch, just like
            // an unconfigured one.
            if (args != null && args.size() > 0) {
                refreshTable(false);
                this.setAddButtonEnable(false);
                this.setRemoveButtonEnable(false);
            } else {
                refreshTable(true);
                this.setAddButtonEnable(true);
            }
        } else {
            // A node without an action gets a new blank one; the table is left empty and both
            // buttons stay disabled.
            action = createAction();
            taskNode.setAction(action);
        }
    }
    

    /**
     * Only resets the class text, drops the table rows and disables both buttons; the map and the
     * action's generic elements are left alone, since they belong to the node being switched away from.
     */
    private void clearControls() {
        classNameCombo.setText(DEFAULT_CLASS_NAME);
        argumentsTable.removeAll();
        addButton.setEnabled(false);
        removeButton.setEnabled(false);
    }
    
    private void refreshTable(boolean isEditable) {
        argumentsTable.removeAll();
        // Every generic element is removed and then recreated from the map, so the action ends up
        // with new element objects in map order. For example, map {a=1, b=2} yields two rows and
        // exactly two elements, a=1 and b=2.
        removeAllGenericElements();
        Set<String> keys = arguments.keySet();
        if (keys != null) {
            for (String key : keys) {
                GenericElement genericElement = createGenericElement();
                genericElement.setName(key);
                genericElement.setValue(arguments.get(key));
                // The wrapper object isn't stored here; it is reached later through the row's
                // data, as handleRemoveButtonSelected does.
                new ArgumentTableItemWrapper(this, argumentsTable, genericElement, isEditable);
                addGenericElement(genericElement);
            }
        }
    }

    /**
     * A typed class name only reaches the action when the combo loses focus. A changed configured
     * name resets the arguments to that class's fixed list with empty values; any other name just
     * re-enables Add and keeps the current arguments.
     */
    public void focusLost(FocusEvent e) {
        if (e.widget == classNameCombo) {
            Action action = getAction();
            if (action != null) {
                String className = classNameCombo.getText();
                if (isConfiguredClassName(className)) {
                    // Only a real change of configured name resets the arguments, so tabbing out
                    // with the same name keeps any entered values.
                    if (!className.equals(action.getClassName())) {
                        handleClassNameComboSelected();
                    }
                } else {
                    setAddButtonEnable(true);
                }
            }
            // The text is written to the action whatever branch ran, which is how a typed,
            // unconfigured name gets saved.
            updateClassNameText();
        }
    }
    
    public void focusGained(FocusEvent e) {
    }
    
    private void updateClassNameText() {
        Action action = getAction();
        if (action != null) {
            action.setClassName(classNameCombo.getText());
        }
    }
    
    public void widgetDefaultSelected(SelectionEvent e) {
        // No default selections
    }

    /**
     * Table selections fall through to the last branch and cause no change.
     */
    public void widgetSelected(SelectionEvent e) {

        if (e.widget == classNameCombo) {
            handleClassNameComboSelected();
        } else if (e.widget == addButton) {
            handleAddButtonSelected();
        } else if (e.widget == removeButton) {
            handleRemoveButtonSelected();
        } else {
            Widget widget = e.widget;

        }
    }
    
    public void setRemoveButtonEnable(boolean enable) {
        removeButton.setEnabled(enable);
    }

    public void setAddButtonEnable(boolean enable) {
        addButton.setEnabled(enable);
    }

    private void handleClassNameComboSelected() {
        String selection = classNameCombo.getText();
        Action action = getAction();
        // A missing action is created and attached before the name is set, so the steps below
        // always have an action to write elements into.
        if (getAction() != null) {
            action.setClassName(selection);
        } else {
            action = createAction();
            taskNode.setAction(action);
            getAction().setClassName(selection);
        }

        // The old arguments are dropped in both branches, so picking an unconfigured name leaves
        // the table and the action with no arguments at all.
        arguments = new LinkedHashMap<String, String>();

        List<ActionVariableConfiguration> args = getArgumentNames(selection);
        if (isConfiguredClassName(selection)) {
            for (ActionVariableConfiguration argument : args) {
                // Each configured variable starts with an empty value; earlier values for the same
                // names are not carried over.
                arguments.put(argument.getName(), "");
            }
            refreshTable(false);
            setAddButtonEnable(false);
            setRemoveButtonEnable(false);
        } else {
            refreshTable(true);
            setAddButtonEnable(true);
        }
    }
    
    private void initializeTableColumns() {
        
        // Relies on initializeArgumentsTable having already installed a TableLayout subclass;
        // otherwise this cast fails.
        TableLayout layout = (TableLayout)argumentsTable.getLayout();

        TableColumn column = new TableColumn(argumentsTable, SWT.LEFT);
        column.setText(COLUMN_TITLES[0]);
        column.pack();
        
        // Equal weights of 5 and 5 split the table width half and half between Name and Value.
        ColumnWeightData layoutData = new ColumnWeightData(5);
        layout.addColumnData(layoutData);
        
        column = new TableColumn(argumentsTable, SWT.LEFT);
        column.setText(COLUMN_TITLES[1]);
        column.setAlignment(SWT.CENTER);
        column.pack();
        
        layoutData = new ColumnWeightData(5);
        layout.addColumnData(layoutData);
        
    }
    
    private void initializeArgumentsTable() {
        argumentsTable.setHeaderVisible(true);
        argumentsTable.setLinesVisible(true);
        // The layout must be set before initializeTableColumns, which reads it back to register
        // the column weights.
        argumentsTable.setLayout(new AutoResizeTableLayout(argumentsTable));
        initializeTableColumns();
        argumentsTable.pack();
    }
    
    private FormData createClassLabelLayoutData() {
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(0, 0);
        return data;
    }
    
    private FormData createArgumentLabelLayoutData() {
        FormData data = new FormData();
        data.left = new FormAttachment(0, 0);
        data.top = new FormAttachment(classNameLabel, 0);
        return data;
    }
    
    /**
     * x is the percentage of the parent, y the pixel offset and z the fixed width; the combo uses
     * 0, 85 and 320, so it starts 85 pixels from the left edge and is 320 pixels wide.
     */
    private FormData createClassNameLayoutData(int x, int y, int z) {
        FormData data = new FormData();
        data.left = new FormAttachment(x, y);
        data.top = new FormAttachment(0, 0);
        data.width = z;
        return data;
    }
    
    private FormData createArgumentsTableLayoutData() {
        FormData data = new FormData();
        // The 85-pixel offset matches the combo's, so the table lines up under it, 2 pixels below
        // and 400 by 100 pixels.
        data.left = new FormAttachment(0, 85);
        data.top = new FormAttachment(classNameCombo, 2);
        data.width = 400;
        data.height = 100;
        return data;
    }

    private FormData createAddButtonLayoutData() {
        FormData result = new FormData();
        
        result.top = new FormAttachment(argumentsTable, 0);
        result.top.alignment = SWT.TOP;
        // Add's left edge is tied to Remove, while Remove's top is tied to Add; both right edges
        // end 5 pixels short of 75% of the parent width.
        result.left = new FormAttachment(removeButton, 0);
        result.left.alignment = SWT.LEFT;
        result.right = new FormAttachment(75, -5);
        
        return result;
    }
    
    private FormData createRemoveButtonLayoutData() {
        FormData result = new FormData();
        
        result.top = new FormAttachment(addButton, 5);
        result.left = new FormAttachment(argumentsTable, 5);
        result.right = new FormAttachment(75, -5);
        
        return result ;
    }
    
    /**
     * Picks the first unused NameN with N counting up from 1, and pairs it with ValueN. For
     * example, with Name1 and Name2 taken, the loop stops at Name3 and the value is Value3; with
     * only Name2 taken, it yields Name1 and Value1.
     */
    private void handleAddButtonSelected() {

        // Find the first unused "NameN" argument name
        int counter = 1;
        String name = new StringBuilder("Name").append(counter ).toString();
        while (arguments.containsKey(name)) {
            name = new StringBuilder("Name").append(++counter).toString();
        }
        String value = new StringBuilder("Value").append(counter).toString();
        GenericElement genericElement = createGenericElement();
        genericElement.setName(name);
        genericElement.setValue(value);
        // The map, the new row and the action each get the new pair, so all three stay in step
        // without a full refresh.
        arguments.put(name, value);
        ArgumentTableItemWrapper wrapper = new ArgumentTableItemWrapper(this, argumentsTable, genericElement, true);
        argumentsTable.setSelection(wrapper.getTableItem());
        // The new row is selected, so Remove becomes enabled for it.
        removeButton.setEnabled(argumentsTable.getSelectionIndex() != -1);
        addGenericElement(genericElement);
    }
    
    /**
     * Needs a selected row, since the selection index is passed straight to getItem.
     */
    private void handleRemoveButtonSelected() {
        TableItem item = argumentsTable.getItem(argumentsTable.getSelectionIndex());
        ArgumentTableItemWrapper wrapper = (ArgumentTableItemWrapper)item.getData();
        arguments.remove(wrapper.getArgumentName());
        // Elements are matched by name only, so every element with that name goes; the value
        // argument plays no part in the match.
        removeGenericElement(wrapper.getArgumentName(), wrapper.getArgumentValue());
        // The rebuild leaves no row selected, so the next line disables Remove again.
        refreshTable(true);
        removeButton.setEnabled(argumentsTable.getSelectionIndex() != -1);
    }

    private String[] getConfiguredClassNames() {
        ActionConfigurationManager manager = ActionConfigurationManager.getInstance();
        List<ActionClassConfiguration> classes = manager.getAllActionClasses();
        // A null list from the manager gives an empty array, leaving only the blank combo entry.
        int classCount = classes != null ? classes.size() : 0;
        String[] classNames = new String[classCount];
        for (int i = 0; i < classCount; i++) {
            classNames[i] = classes.get(i).getClassName();
        }
        return classNames;
    }
    
    private boolean isConfiguredClassName(String className) {
        if (ActionConfigurationManager.getInstance().getActionClass(className) != null) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns null for an unconfigured name; for a configured one it returns its variable list,
     * which may be empty.
     */
    private List<ActionVariableConfiguration> getArgumentNames(String className) {
        ActionConfigurationManager manager = ActionConfigurationManager.getInstance();
        ActionClassConfiguration actionClass = manager.getActionClass(className);
        if (actionClass != null){
            return actionClass.getVariables();
        }
        return null;
    }
    
    private void addGenericElement(GenericElement genericElement) {
        Action action = getAction();
        if (action != null) {
            action.addGenericElement(genericElement);
        }
    }
    
    private void removeGenericElement(String argName, String argValue) {
        Action action = getAction();
        if (action != null) {
            GenericElement[] genericElements = action.getGenericElements();
            for (GenericElement genericElement : genericElements) {
                // A null name matches nothing, so nothing is removed.
                if (argName != null && argName.equals(genericElement.getName())) {
                    action.removeGenericElement(genericElement);
                }
            }
        }
    }
    
    private void removeAllGenericElements() {
        Action action = getAction();
        if (action != null) {
            GenericElement[] genericElements = action.getGenericElements();
            for (GenericElement genericElement : genericElements) {
                action.removeGenericElement(genericElement);
            }
        }
    }
    
    /**
     * Elements and actions are built through the node's own factory by id, so this needs a
     * non-null taskNode.
     */
    private GenericElement createGenericElement() {
        return (GenericElement) taskNode.getFactory().createById("org.jbpm.gd.jpdl.genericElement");
    }

    private Action createAction() {
        return (Action) taskNode.getFactory().createById("org.jbpm.gd.jpdl.action");
    }
}
