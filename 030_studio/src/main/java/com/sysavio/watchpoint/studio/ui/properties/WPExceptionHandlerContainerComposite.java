/*
 * Edits the first exception handler of an exception handler container through a handler-kind combo
 * and a two-column argument table. The handler's first action, when it is an Action, carries the
 * chosen kind as its class name and the arguments as generic elements. The arguments map mirrors
 * those elements in insertion order. setExceptionHandlerContainer loads this state into the
 * widgets, and selecting a combo item rebuilds the handler with empty arguments for the chosen
 * kind. Leaving the combo after typing only renames the existing action.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.IMessageContainer;
import com.sysavio.watchpoint.studio.ui.properties.template.ExceptionArgumentTableItemWrapper;

import java.util.ArrayList;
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
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.views.properties.tabbed.AbstractPropertySection;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.GenericElement;
import org.jbpm.gd.common.model.SemanticElementFactory;
import org.jbpm.gd.jpdl.model.Action;
import org.jbpm.gd.jpdl.model.ActionElement;
import org.jbpm.gd.jpdl.model.ExceptionHandler;
import org.jbpm.gd.jpdl.model.ExceptionHandlerContainer;
import org.jbpm.gd.jpdl.util.AutoResizeTableLayout;

public class WPExceptionHandlerContainerComposite
implements SelectionListener, FocusListener
{
    private Composite parent;
    private TabbedPropertySheetWidgetFactory widgetFactory;
    private Label classNameLabel;
    private Label argumentsLabel;
    private CCombo classNameCombo;
    private Table argumentsTable;
    /**
     * The container being edited; null until one is set.
     */
    private ExceptionHandlerContainer exceptionHandlerContainer;
    /**
     * The container's first handler, or null when it has none. getAction, and through it every
     * model write, goes through this field.
     */
    private ExceptionHandler exceptionHandler;
    private AbstractPropertySection parentPropertySection;
    /**
     * Maps argument name to generic element in the order the names were added. refreshTable builds
     * the rows from it and copies its elements into the action.
     */
    private Map<String, GenericElement> arguments;

    private static final String CLASS_NAME_LABEL = "Handler: ";
    private static final String ARGUMENTS_LABEL = "Arguments: ";
    private static final String[] COLUMN_TITLES = {"Name", "Value" };
    private static final String ROLLBACK = "Rollback";

    /**
     * All widgets are built at once, so the instance is usable before any container is set.
     */
    public WPExceptionHandlerContainerComposite(AbstractPropertySection parentPropertySection, Composite parent,
            TabbedPropertySheetWidgetFactory widgetFactory)
    {
        this.parentPropertySection = parentPropertySection;
        this.parent = parent;
        this.widgetFactory = widgetFactory;
        createControls();
    }

    private void createControls() {
        // The map starts empty so that refreshTable never iterates over null before a model is
        // loaded.
        arguments = new LinkedHashMap<String, GenericElement>();
        create();
        initializeArgumentsTable();
    }

    private void create() {
        // Only the two labels go into the new flat form composite; the combo and the table are
        // created directly on parent.
        Composite composite=widgetFactory.createFlatFormComposite(parent);
        classNameLabel = new Label(composite, SWT.NONE);
        classNameLabel.setText(CLASS_NAME_LABEL);
        classNameLabel.setLayoutData(createClassLabelLayoutData());
        classNameLabel.setBackground(ColorConstants.white);
        classNameLabel.pack();

        classNameCombo = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
        // The combo sits 105 pixels from the left edge and is 320 pixels wide, lining up with the
        // table placed at the same offset.
        classNameCombo.setLayoutData(createClassNameLayoutData(0, 105, 320));
        // The empty first item stands for no handler. The combo is editable, so any class name can
        // also be typed, and focusLost stores it.
        classNameCombo.setItems(new String[]{"", "Fail", "Ignore", "Email","Retry","Catch",ROLLBACK});
        classNameCombo.setEditable(true);
        classNameCombo.addFocusListener(this);
        classNameCombo.pack();

        argumentsLabel = new Label(composite, SWT.NONE);
        argumentsLabel.setText(ARGUMENTS_LABEL);
        argumentsLabel.setLayoutData(createArgumentLabelLayoutData());
        argumentsLabel.setBackground(ColorConstants.white);
        argumentsLabel.pack();

        argumentsTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION | SWT.H_SCROLL | SWT.V_SCROLL);
        argumentsTable.setLayoutData(createArgumentsTableLayoutData());
        argumentsTable.addSelectionListener(this);
        argumentsTable.pack();
    }

    //***********************************************************Selection************************************************************
    public void setExceptionHandlerContainer(ExceptionHandlerContainer exceptionHandlerContainer) {
        // Passing the same container again does nothing, so repeated refreshes keep the widgets
        // and any edits as they are.
        if (this.exceptionHandlerContainer == exceptionHandlerContainer) return;
        // Listeners are detached while the widgets are cleared and refilled. They are reattached
        // only when a non-null container is set.
        unhookSelectionListeners();
        clearControls();
        this.exceptionHandlerContainer = exceptionHandlerContainer;
        if (exceptionHandlerContainer != null) {
            ExceptionHandler[] exceptionHandlers = exceptionHandlerContainer.getExceptionHandlers();
            // Only the first handler is edited; any further handlers of the container are ignored.
            if (exceptionHandlers.length > 0 && exceptionHandlers[0] instanceof ExceptionHandler) {
                this.exceptionHandler = exceptionHandlers[0];
            }
            else {
                exceptionHandler = null;
            }
            updateControls();
            hookSelectionListeners();
        }
    }

    private void hookSelectionListeners() {
        classNameCombo.addSelectionListener(this);
        argumentsTable.addSelectionListener(this);
    }

    private void unhookSelectionListeners() {
        classNameCombo.removeSelectionListener(this);
        argumentsTable.removeSelectionListener(this);
    }

    //***********************************************************Refreshing********************************************************
    private void updateControls() {
        // Without an action, the combo is blanked and the table stays as clearControls left it.
        Action action = getAction();
        if (action != null) {

            if (action.getClassName() != null)
            {
                classNameCombo.setText(action.getClassName());
            }
            else
            {
                classNameCombo.setText("");
            }

            GenericElement[] genericElements = action.getGenericElements();

            // The map is rebuilt from the action's generic elements, keyed by name, so a later
            // duplicate name overwrites an earlier one.
            arguments=new LinkedHashMap<String, GenericElement>();
            for(GenericElement genericElement:genericElements){
                arguments.put(genericElement.getName(), genericElement);
            }

            List<String> args = getArgumentNames(action.getClassName());

            // The table is refilled only for kinds that define arguments, and the rows follow the
            // kind's name order. A name with no matching element produces a row for a null
            // element. Rows are read-only here.
            if (args != null  && args.size() > 0)
            {
                argumentsTable.removeAll();

                for (String name : args)
                {
                    GenericElement genericElement=arguments.get(name);
                    new ExceptionArgumentTableItemWrapper(this, argumentsTable, genericElement, false);
                }
            }
        }
        else
        {
            classNameCombo.setText("");
        }
    }

    private void clearControls() {
        argumentsTable.removeAll();
    }

    private void refreshTable(boolean isEditable) {
        // Every generic element is first stripped from the action and then re-added from the map.
        // The action ends up holding exactly the map's elements in the map's order. With no
        // action, only the rows are built.
        argumentsTable.removeAll();
        removeAllGenericElements();
        Set<String> keys=arguments.keySet();
        if(keys!=null){
            for(String key:keys){
                GenericElement genericElement=arguments.get(key);
                new ExceptionArgumentTableItemWrapper(this, argumentsTable, genericElement, isEditable);
                addGenericElement(genericElement);
            }
        }
    }

    //***************************************************************Focus Event*************************************************************
    public void focusGained(FocusEvent e) {
    }

    public void focusLost(FocusEvent e) {
        if (e.widget == classNameCombo) {
            // Typing into the combo only changes the existing action's class name. Unlike a
            // selection, it neither replaces the handler nor rebuilds the arguments. When there is
            // no action, the typed text is not stored.
            updateClassNameText();
        }
    }

    private void updateClassNameText() {
        Action action = getAction();
        if (action != null) {
            action.setClassName(classNameCombo.getText());
        }
    }
    //   ***********************************************************************Selection Listener **********************************************************
    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void widgetSelected(SelectionEvent e) {
        if (e.widget == classNameCombo) {
            handleClassNameComboSelected();
        } else if (e.widget == argumentsTable) {
        }
    }

    private void handleClassNameComboSelected() {

        // Any selection first removes the rollback node from a message container, then removes the
        // current handler even when the same kind is chosen again. A selection therefore always
        // starts from fresh, empty arguments.
        String selection = classNameCombo.getText();

        if (exceptionHandlerContainer instanceof IMessageContainer)
        {
            IMessageContainer container = (IMessageContainer) exceptionHandlerContainer;
            container.removeRollbackNode();
        }


        // The empty item leaves the container without a handler. refreshTable then only clears the
        // table, because getAction returns null.
        if ("".equals(selection)) {
            exceptionHandlerContainer.removeExceptionHandler(this.exceptionHandler);
            exceptionHandler = null;
            refreshTable(false);
        }
        else {
            exceptionHandlerContainer.removeExceptionHandler(this.exceptionHandler);
            SemanticElementFactory factory = exceptionHandlerContainer.getFactory();
            exceptionHandler = (ExceptionHandler)  factory.createById("org.jbpm.gd.jpdl.exceptionHandler");
            // The new handler catches java.lang.Exception. Its action must be added before
            // getAction can find it and set the class name.
            exceptionHandler.setExceptionClass("java.lang.Exception");

            Action action = createAction();
            exceptionHandler.addAction(action);
            getAction().setClassName(selection);

            exceptionHandlerContainer.addExceptionHandler(this.exceptionHandler);
        }

        arguments=new LinkedHashMap<String, GenericElement>();

        // Example: choosing "Catch" creates errorCodeVariable, errorMessageVariable and
        // errorHintVariable with empty values. refreshTable then shows three read-only rows and
        // attaches the three elements to the new action. A kind without arguments ends with an
        // empty table.
        List<String> args = getArgumentNames(selection);
        if(args.size()>0){
            GenericElement ge;
            for(String name:args){
                ge=createGenericElement();
                ge.setName(name);
                ge.setValue("");
                arguments.put(name, ge);
            }
            refreshTable(false);
        }
     else {
            refreshTable(false);
     }
    }

    //***************************************************************Table Operations*************************************************************

    private void initializeTableColumns() {

        // The cast relies on the AutoResizeTableLayout that initializeArgumentsTable sets before
        // calling this method.
        TableLayout layout = (TableLayout)argumentsTable.getLayout();

        // add name column
        TableColumn nameColumn=new TableColumn(argumentsTable,SWT.LEFT);
        nameColumn.setText(COLUMN_TITLES[0]);
        nameColumn.pack();
        ColumnWeightData nameColumnData=new ColumnWeightData(5);
        layout.addColumnData(nameColumnData);

        // add value column
        TableColumn valueColumn=new TableColumn(argumentsTable,SWT.LEFT);
        valueColumn.setText(COLUMN_TITLES[1]);
        valueColumn.setAlignment(SWT.CENTER);
        valueColumn.pack();
        // Equal weights of 5 and 5 split the table width evenly between the name and value
        // columns.
        ColumnWeightData valueColumnData = new ColumnWeightData(5);
        layout.addColumnData(valueColumnData);
    }
    private void initializeArgumentsTable() {
        argumentsTable.setHeaderVisible(true);
        argumentsTable.setLinesVisible(true);
        argumentsTable.setLayout(new AutoResizeTableLayout(argumentsTable));
        initializeTableColumns();
        argumentsTable.pack();
    }

    //*************************************************************Table Layout Operation*****************************************************
    private FormData createClassLabelLayoutData() {
        FormData data=new FormData();
        data.left=new FormAttachment(0, 0);
        data.top=new FormAttachment(0, 0);
        return data;
    }

    private FormData createArgumentLabelLayoutData(){
        FormData data=new FormData();
        data.left=new FormAttachment(0, 0);
        data.top=new FormAttachment(classNameLabel, 0);
        return data;
    }

    private FormData createClassNameLayoutData(int numerator, int offset, int width){
        FormData data=new FormData();
        data.left=new FormAttachment(numerator,offset);
        data.top=new FormAttachment(0,0);
        data.width=width;
        return data;
    }

    private FormData createArgumentsTableLayoutData(){
        FormData data=new FormData();
        // The table starts 105 pixels from the left, 2 pixels below the combo, and measures 400 by
        // 100 pixels.
        data.left=new FormAttachment(0, 105);
        data.top=new FormAttachment(classNameCombo,2);
        data.width=400;
        data.height=100;
        return data;
    }

    //********************************************************Other Methods*******************************************************
    private void addGenericElement(GenericElement genericElement) {
        Action action = getAction();
        if (action != null) {
            action.addGenericElement(genericElement);
        }
    }
    private void removeAllGenericElements(){
        // Removes each generic element of the first action. It does nothing when there is no
        // action.
        Action action = getAction();
        if (action != null){
            GenericElement[] genericElements=action.getGenericElements();

            for(GenericElement genericElement:genericElements){
                action.removeGenericElement(genericElement);
            }
        }

    }
    private GenericElement createGenericElement(){
        GenericElement genericElement = (GenericElement)  exceptionHandlerContainer.getFactory().createById("org.jbpm.gd.jpdl.genericElement");
        return genericElement;
    }

    private Action getAction(){
        // Returns null when there is no handler, no action element, or when the first element is
        // not an Action. Only the first action element is ever used.
        if (exceptionHandler == null) return null;
        ActionElement[] actions = exceptionHandler.getActionElements();
        Action action = null;
        if (actions != null && actions.length > 0 && actions[0] instanceof Action) {
            action = (Action) actions[0];
        }
        return action;
    }

    /**
     * Maps a handler kind to its argument names: Retry has one, Email has one and Catch has three.
     * Any other kind, the empty text, or null gets an empty list, never null.
     */
    private List<String> getArgumentNames(String actionClass){
        List<String> argumentNames=new ArrayList<String>();
        if("Retry".equals(actionClass)){
            argumentNames.add("retry");
        }else if("Email".equals(actionClass)){
            argumentNames.add("email");
        }else if("Catch".equals(actionClass)){
            argumentNames.add("errorCodeVariable");
            argumentNames.add("errorMessageVariable");
            argumentNames.add("errorHintVariable");
        }
        return argumentNames;
    }

    private Action createAction()
    {
        return  (Action) exceptionHandlerContainer.getFactory().createById("org.jbpm.gd.jpdl.action");
    }

    public AbstractPropertySection getParentPropertySection()
    {
        return this.parentPropertySection;
    }
}
