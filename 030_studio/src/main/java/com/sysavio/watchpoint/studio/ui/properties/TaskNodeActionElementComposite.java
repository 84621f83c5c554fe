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
 * Composite to edit the attributes of an action element.
 * 
 */
public class TaskNodeActionElementComposite implements SelectionListener,
		FocusListener {

	private AbstractTaskNode taskNode;
	private Composite parent;
	private TabbedPropertySheetWidgetFactory widgetFactory;
	private Label classNameLabel;
	private Label argumentsLabel;
	private CCombo classNameCombo;
	private Table argumentsTable;
	private Button addButton;
	private Button removeButton;
	private Map<String, String> arguments;

	private static final String DEFAULT_CLASS_NAME = ""; //$NON-NLS-1$
	private static final String CLASS_NAME_LABEL = "Class Name: "; //$NON-NLS-1$
	private static final String ARGUMENTS_LABEL = "Arguments: "; //$NON-NLS-1$
	private static final String[] COLUMN_TITLES = { "Name", "Value" }; //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * Creates an instance of this composite.
	 * 
	 * @param aParent
	 * @param factory
	 */
	public TaskNodeActionElementComposite(Composite aParent,
			TabbedPropertySheetWidgetFactory factory) {
		parent = aParent;
		widgetFactory = factory;
		createControls();
	}

	/**
	 * Creates the controls outside of updating.
	 */
	private void createControls() {
		// The map is a LinkedHashMap so the table rows and the action's elements are rebuilt in
		// the order the arguments were added.
		arguments = new LinkedHashMap<String, String>();
		create();
		initializeArgumentsTable();
	}

	private void create() {
		Composite composite;
		composite = widgetFactory.createFlatFormComposite(parent);

		// create class name label
		classNameLabel = new Label(composite, SWT.NONE);
		classNameLabel.setText(CLASS_NAME_LABEL);
		classNameLabel.setLayoutData(createClassLabelLayoutData());
		classNameLabel.setBackground(ColorConstants.white);
		classNameLabel.pack();

		// create class name combo
		classNameCombo = widgetFactory.createCCombo(parent, SWT.DROP_DOWN);
		// The left offset of 105 matches the table's left offset, so the combo and the table line
		// up in one column to the right of the labels.
		classNameCombo.setLayoutData(createClassNameLayoutData(0, 105, 320));
		classNameCombo.setItems(getConfiguredClassNames());
		// The blank default entry is inserted at index 0, ahead of the configured names, so the
		// combo can be set back to no class.
		classNameCombo.add(DEFAULT_CLASS_NAME, 0);
		classNameCombo.setEditable(true);
		classNameCombo.addFocusListener(this);
		classNameCombo.pack();

		// create arguments label
		argumentsLabel = new Label(composite, SWT.NONE);
		argumentsLabel.setText(ARGUMENTS_LABEL);
		argumentsLabel.setLayoutData(createArgumentLabelLayoutData());
		argumentsLabel.setBackground(ColorConstants.white);
		argumentsLabel.pack();

		// create argument table
		argumentsTable = widgetFactory.createTable(parent, SWT.FULL_SELECTION
				| SWT.H_SCROLL | SWT.V_SCROLL);
		argumentsTable.setLayoutData(createArgumentsTableLayoutData());
		argumentsTable.addSelectionListener(this);
		argumentsTable.pack();

		// create buttons
		addButton = widgetFactory.createButton(parent, "Add",
				SWT.PUSH);
		removeButton = widgetFactory.createButton(parent, "Remove", SWT.PUSH);
		addButton.setLayoutData(createAddButtonLayoutData());
		addButton.addSelectionListener(this);
		removeButton.setLayoutData(createRemoveButtonLayoutData());
		removeButton.addSelectionListener(this);
	}

	/**
	 * Sets the task node to be edited in this composite.
	 * 
	 * @param aTaskNode
	 */
	public void setTaskNode(AbstractTaskNode aTaskNode) {
		if (taskNode == aTaskNode) {
			return;
		}
		unhookListeners();
		clearControls();
		taskNode = aTaskNode;
		if (taskNode != null) {
			updateControls();
			hookListeners();
		}
	}

	/**
	 * Returns the current task node that is being edited.
	 * 
	 * @return current task node
	 */
	public AbstractTaskNode getTaskNode() {
		return taskNode;
	}

	/**
	 * Returns the current action element being edited.
	 * 
	 * @return current action
	 */
	private Action getAction() {
		return taskNode != null ? taskNode.getAction() : null;
	}

	/**
	 * This method hooks all of the listeners for this composite.
	 */
	private void hookListeners() {
		classNameCombo.addSelectionListener(this);
		removeButton.addSelectionListener(this);
		argumentsTable.addSelectionListener(this);
	}

	/**
	 * This method unhooks all of the listeners for this composite.
	 */
	private void unhookListeners() {
		classNameCombo.removeSelectionListener(this);
		removeButton.removeSelectionListener(this);
		argumentsTable.removeSelectionListener(this);
	}

	/**
	 * Updates the controls with the properties of the given task node.
	 */
	private void updateControls() {
		Action action = taskNode.getAction();
		if (action != null) {
			if (action.getClassName() != null) {
				classNameCombo.setText(action.getClassName());
			} else {
				classNameCombo.setText(DEFAULT_CLASS_NAME);
			}

			GenericElement[] genericElements = action.getGenericElements();
			arguments = new LinkedHashMap<String, String>();
			for (GenericElement genericElement : genericElements) {
				arguments.put(genericElement.getName(),
						genericElement.getValue());
			}
			List<ActionVariableConfiguration> args = getArgumentNames(action
					.getClassName());
			// A class name known to the configuration manager gets read-only rows and disabled Add
			// and Remove buttons. Unknown, empty or null names get editable rows with Add enabled.
			if (args != null && args.size() > 0) {
				argumentsTable.removeAll();
				for (GenericElement genericElement : genericElements) {
					/*
					 * do not allow editing for configurable generic element
					 *
					 */
					new ArgumentTableItemWrapper(this,argumentsTable,genericElement, false);	
				}
				setAddButtonEnable(false);
				setRemoveButtonEnable(false);
			} else {
				argumentsTable.removeAll();
				for (GenericElement genericElement : genericElements) {
					new ArgumentTableItemWrapper(this, argumentsTable, genericElement, true);
				}
				setAddButtonEnable(true);
			}

		} else {
			// A node without an action is given a new empty one, so later handlers that read
			// getAction() find an action to update.
			action = createAction(); // create a new action.
			taskNode.setAction(action);
			classNameCombo.setText(DEFAULT_CLASS_NAME);

		}
	}

	public void updateGenericElement() {
		GenericElement[] genericArr = taskNode.getAction().getGenericElements();
		// Every element is removed and then re-added in the same order, so the action again holds
		// exactly the elements it had. An action with no elements is left unchanged.
		for (int i = 0; i < genericArr.length; i++) {
			taskNode.getAction().removeGenericElement(genericArr[i]);
		}
		for (int i = 0; i < genericArr.length; i++) {
			taskNode.getAction().addGenericElement(genericArr[i]);
		}
	}

	/**
	 * Clears control while actions changes.
	 */
	private void clearControls() {
		argumentsTable.removeAll();
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * Rebuilds both the table rows and the action's generic elements from the arguments map, in
	 * the map's insertion order. The action's previous elements are all discarded, so any element
	 * whose name is not a key in the map is lost.
	 */
	private void refreshTable(boolean isEditable) {
		argumentsTable.removeAll();
		removeAllGenericElements();
		Set<String> keys = arguments.keySet();
		if (keys != null) {
			for (String key : keys) {
				GenericElement genericElement = createGenericElement();
				genericElement.setName(key);
				genericElement.setValue(arguments.get(key));
				new ArgumentTableItemWrapper(this, argumentsTable,
						genericElement, isEditable);
				addGenericElement(genericElement);
			}
		}
	}

	/**
	 * This method handles focuslost events.
	 * 
	 * @param e
	 *            Focus event
	 */
	public void focusLost(FocusEvent e) {
		if (e.widget == classNameCombo) {
			Action action = getAction();
			// Add is enabled only when the typed text in the combo is not a configured class. The
			// text is written to the action after this check.
			if (action != null) {
				setAddButtonEnable(!isConfiguredClassName(classNameCombo.getText()));
			}
			updateClassNameText();
		}
	}

	public void focusGained(FocusEvent e) {

	}

	/**
	 * This method updates the taskNode based on the text in the className
	 * combo's text field.
	 */
	private void updateClassNameText() {
		Action action = getAction();
		if (action != null) {
			action.setClassName(classNameCombo.getText());
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
		// do nothing
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
		if (e.widget == classNameCombo) {
			handleClassNameComboSelected();
		} else if (e.widget == addButton) {
			handleAddButtonSelected();
		} else if (e.widget == removeButton) {
			handleRemoveButtonSelected();
		} else {
			Widget widget = e.widget;// no use.
		}
	}

	public void setRemoveButtonEnable(boolean enable) {
		removeButton.setEnabled(enable);
	}

	public void setAddButtonEnable(boolean enable) {
		addButton.setEnabled(enable);
	}

	/**
	 * This method handles the class name combo selection.
	 */
	private void handleClassNameComboSelected() {
		String selection = classNameCombo.getText();
		Action action = getAction();
		if (getAction() != null) {
			action.setClassName(selection);
		} else {
			// Reached when the node has no action yet; a new one is created and attached before
			// the class name is set, so the later element updates have a target.
			action = createAction();
			taskNode.setAction(action);
			getAction().setClassName(selection);
		}
		arguments = new LinkedHashMap<String, String>();

		List<ActionVariableConfiguration> args = getArgumentNames(selection);
		// Choosing a configured class replaces all arguments with its declared variables, each
		// with an empty value. Any values the action held before are dropped by refreshTable.
		if (isConfiguredClassName(selection)) {
			for (ActionVariableConfiguration argument : args) {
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

	/**
	 * Initializes the columns of the arguments table.
	 */
	private void initializeTableColumns() {
		// This cast relies on initializeArgumentsTable having already set an
		// AutoResizeTableLayout, which is a TableLayout.
		TableLayout layout = (TableLayout) argumentsTable.getLayout();
		TableColumn column;
		ColumnWeightData columnWeightData;

		column = new TableColumn(argumentsTable, SWT.LEFT);
		column.setText(COLUMN_TITLES[0]);
		column.pack();
		// Equal weights of 5 and 5 split the table width evenly between the Name and Value
		// columns.
		columnWeightData = new ColumnWeightData(5);
		layout.addColumnData(columnWeightData);

		column = new TableColumn(argumentsTable, SWT.LEFT);
		column.setText(COLUMN_TITLES[1]);
		column.setAlignment(SWT.CENTER);
		column.pack();
		columnWeightData = new ColumnWeightData(5);
		layout.addColumnData(columnWeightData);
	}

	/**
	 * This method initializes the arguments table for the task node
	 * properties: header, lines, layout and columns.
	 */
	private void initializeArgumentsTable() {
		// Set up the table.
		argumentsTable.setHeaderVisible(true);
		argumentsTable.setLinesVisible(true);
		argumentsTable.setLayout(new AutoResizeTableLayout(argumentsTable));
		initializeTableColumns();
		argumentsTable.pack();
	}

	/**
	 * Creates the layout data for the class name label.
	 * 
	 * @return The class name label layout data
	 */
	private FormData createClassLabelLayoutData() {
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(0, 0);
		return data;
	}

	/**
	 * Creates the layout data for the arguments label.
	 * 
	 * @return The arguments label layout data
	 */
	private FormData createArgumentLabelLayoutData() {
		FormData data = new FormData();
		data.left = new FormAttachment(0, 0);
		data.top = new FormAttachment(classNameLabel, 0);
		return data;
	}

	/**
	 * Creates the layout data for the classnamecombo.
	 * 
	 * @param numerator
	 * @param offset
	 * @param width
	 * @return The class name combo layout data
	 */
	private FormData createClassNameLayoutData(int numerator, int offset,
			int width) {
		FormData data = new FormData();
		data.left = new FormAttachment(numerator, offset);
		data.top = new FormAttachment(0, 0);
		data.width = width;
		return data;
	}

	/**
	 * Creates the layout data for the arguments table.
	 * 
	 * @return The arguments table layout data
	 */
	private FormData createArgumentsTableLayoutData() {
		FormData data = new FormData();
		// The table is placed 2 pixels below the combo and indented 105 pixels, in line with the
		// combo.
		data.left = new FormAttachment(0, 105);
		data.top = new FormAttachment(classNameCombo, 2);
		data.width = 400;
		data.height = 100;
		return data;
	}

	private FormData createAddButtonLayoutData() {
		FormData result = new FormData();
		result.top = new FormAttachment(argumentsTable, 0);
		result.top.alignment = SWT.TOP;
		result.left = new FormAttachment(removeButton, 0);
		result.left.alignment = SWT.LEFT;
		// The Add and Remove buttons both end 5 pixels left of the 75% mark of the form, so they
		// share one right edge.
		result.right = new FormAttachment(75, -5);
		return result;
	}

	private FormData createRemoveButtonLayoutData() {
		FormData result = new FormData();
		result.top = new FormAttachment(addButton, 5);
		result.left = new FormAttachment(argumentsTable, 5);
		result.right = new FormAttachment(75, -5);
		return result;
	}

	/**
	 * This method handles the Add button selection. When the Add button is
	 * selected, a new argument is added to the arguments table.
	 */
	private void handleAddButtonSelected() {
		String name;
		String value;
		ArgumentTableItemWrapper wrapper;
		// Picks the first "NameN" not already a key, starting at 1. For example, with Name1 and
		// Name2 present this gives Name3 and Value3. The name is unique in the map, so put does
		// not overwrite an existing argument.
		int counter = 1;
		name = "Name" + counter;
		while (arguments.containsKey(name)) {
			counter++;
			name = "Name" + counter;
		}

		value = "Value" + counter;
		GenericElement genericElement = createGenericElement();
		genericElement.setName(name);
		genericElement.setValue(value);
		arguments.put(name, value);
		wrapper = new ArgumentTableItemWrapper(this, argumentsTable,
				genericElement, true);
		argumentsTable.setSelection(wrapper.getTableItem());
		// Remove is enabled only if a row ended up selected after the new row was selected.
		removeButton.setEnabled(argumentsTable.getSelectionIndex() != -1);
		addGenericElement(genericElement);
	}

	/**
	 * This method deletes the selected argument in the arguments table when
	 * the Remove button is selected.
	 */
	private void handleRemoveButtonSelected() {
		// This assumes a row is selected. With no selection getSelectionIndex() returns -1 and
		// getItem throws, so Remove has to stay disabled whenever nothing is selected.
		TableItem item = argumentsTable.getItem(argumentsTable
				.getSelectionIndex());
		ArgumentTableItemWrapper wrapper = (ArgumentTableItemWrapper) item
				.getData();
		arguments.remove(wrapper.getArgumentName());

		removeGenericElement(wrapper.getArgumentName(),
				wrapper.getArgumentValue());
		refreshTable(true);
		removeButton.setEnabled(argumentsTable.getSelectionIndex() != -1);
	}

	/**
	 * Gets the configured classNames from action configuration manager
	 * 
	 * @return class names.
	 */
	private String[] getConfiguredClassNames() {
		ActionConfigurationManager manager = ActionConfigurationManager
				.getInstance();
		List<ActionClassConfiguration> classes = manager.getAllActionClasses();
		// A null list from the manager gives an empty array, so the combo still gets its single
		// blank entry.
		int classCount = classes != null ? classes.size() : 0;
		String[] classNames = new String[classCount];
		for (int i = 0; i < classCount; i++) {
			classNames[i] = classes.get(i).getClassName();
		}
		return classNames;
	}

	private boolean isConfiguredClassName(String className) {
		if (ActionConfigurationManager.getInstance().getActionClass(className) != null)
			return true;
		else
			return false;

	}

	private List<ActionVariableConfiguration> getArgumentNames(String className) {
		ActionConfigurationManager manager = ActionConfigurationManager
				.getInstance();
		ActionClassConfiguration actionClass = manager
				.getActionClass(className);
		if (actionClass != null) {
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
				// Elements are matched by name only; the value argument is not compared. Every
				// element with that name is removed. A null name removes nothing.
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
	 * Elements are made by the node's factory under a fixed id, so this needs a non-null taskNode.
	 */
	private GenericElement createGenericElement() {
		return (GenericElement) taskNode.getFactory().createById(
				"org.jbpm.gd.jpdl.genericElement");
	}

	private Action createAction() {
		return (Action) taskNode.getFactory().createById(
				"org.jbpm.gd.jpdl.action");
	}
}
