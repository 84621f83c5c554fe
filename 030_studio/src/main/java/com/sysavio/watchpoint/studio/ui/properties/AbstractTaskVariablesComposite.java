/*
 * Gives the variable-editing property composites a shared two-column grid, a bordered full-row
 * table built by createTable, and helpers that reach the model through the current node.
 * Subclasses must set node before calling getController, newVariable, findVariable or
 * removeVariable, because each of them dereferences it. Variables are read through
 * node.getVariables() but added and removed on the controller of the node's first task.
 * getController creates that task and controller when either is missing.
 */
package com.sysavio.watchpoint.studio.ui.properties;

import com.sysavio.watchpoint.studio.ui.model.AbstractTaskNode;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementConstants;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetWidgetFactory;
import org.jbpm.gd.common.model.SemanticElement;
import org.jbpm.gd.jpdl.model.Controller;
import org.jbpm.gd.jpdl.model.Task;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * The base of the property composites that edit the variables of a task node: the variables are
 * those of the controller of the node's first task, which is created when missing.
 */
public abstract class AbstractTaskVariablesComposite {

	protected final TabbedPropertySheetWidgetFactory widgetFactory;

	protected final Composite composite;

	protected Table table;

	protected AbstractTaskNode node;

	protected IProject project;

	protected AbstractTaskVariablesComposite(Composite parent, TabbedPropertySheetWidgetFactory widgetFactory) {
		this.widgetFactory = widgetFactory;
		composite = widgetFactory.createComposite(parent);
		composite.setLayout(new GridLayout(2, false));
	}

	protected Table createTable(int style, String... columns) {
		// The subclass style is ORed onto the common flags, for example SWT.CHECK | SWT.SINGLE for
		// the assign list, and the table is also kept in the field for later use.
		table = widgetFactory.createTable(composite, SWT.BORDER | SWT.FULL_SELECTION | SWT.V_SCROLL | style);
		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		data.heightHint = 120;
		table.setLayoutData(data);
		table.setHeaderVisible(true);
		table.setLinesVisible(true);
		for (String name : columns) {
			TableColumn column = new TableColumn(table, SWT.LEFT);
			column.setText(name);
			column.setWidth(150);
		}
		return table;
	}

	public Composite getControl() {
		return composite;
	}

	public IProject getProject() {
		return project;
	}

	/** The controller holding the node's variables, made when the node has none. */
	protected Controller getController() {
		// Same steps as AssignNode.initialize: when there are no tasks, a task named after the
		// node is added, so the controller returned is that of task 0.
		if (node.getTasks().length == 0) {
			Task task = (Task) create(SemanticElementConstants.TASK_SEID, Task.class);
			task.setName(node.getName());
			node.addTask(task);
		}
		Task task = node.getTasks()[0];
		if (task.getController() == null) {
			task.setController((Controller) create(SemanticElementConstants.CONTROLLER_SEID, Controller.class));
		}
		return task.getController();
	}

	protected WPVariable newVariable() {
		return (WPVariable) create(SemanticElementConstants.VARIABLE_SEID, WPVariable.class);
	}

	/**
	 * Prefers the node's factory. When the factory is null or returns something not of the
	 * expected class, it falls back to the class's no-argument constructor and wraps any
	 * reflection failure in an IllegalStateException.
	 */
	private SemanticElement create(String id, Class<? extends SemanticElement> type) {
		SemanticElement element = node.getFactory() != null ? node.getFactory().createById(id) : null;
		if (type.isInstance(element)) {
			return element;
		}
		try {
			return type.getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot create a " + type.getName(), e);
		}
	}

	protected WPVariable findVariable(String mappedName) {
		for (WPVariable variable : node.getVariables()) {
			// A null name never matches, and the first variable with an equal mapped name wins.
			if (mappedName != null && mappedName.equals(variable.getMappedName())) {
				return variable;
			}
		}
		return null;
	}

	protected void removeVariable(Variable variable) {
		getController().removeVariable(variable);
	}

	protected static String nonNull(String value) {
		return value == null ? "" : value;
	}
}
