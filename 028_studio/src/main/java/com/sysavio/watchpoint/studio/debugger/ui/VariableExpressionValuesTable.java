/*
 * Shows variables in a table whose third column (index 2) is edited through an ExpressionEditor
 * instead of the parent's plain cell editor. The constructor swaps in that column's cell editor
 * and label provider, then binds the editor to the viewer. Callers then call
 * initializeExpressionEditor and may pass it a project and the variables in scope.
 */
package com.sysavio.watchpoint.studio.debugger.ui;

import com.sysavio.watchpoint.studio.ui.editor.expression.ExpressionEditor;
import com.sysavio.watchpoint.studio.ui.model.IExpression;
import com.sysavio.watchpoint.studio.ui.model.IValidatableElement;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.widgets.Composite;
import org.jbpm.gd.jpdl.model.Variable;

public class VariableExpressionValuesTable extends VariableValuesTable {

	private ExpressionEditor expressionEditor;

	/**
	 * Adapts the row's WPVariable to IExpression: the expression text is the variable's value, the
	 * return type comes from its type name, and only writable variables count as validatable.
	 */
	public class CustomExpression implements IExpression {

		private WPVariable variable;

		public void setModel(IValidatableElement model) {
			// The cast throws ClassCastException for any model other than a WPVariable.
			this.variable = (WPVariable)model;													
		}

		public IValidatableElement getModel() {
			return variable;
		}

		public DataType getReturnType() {
			return DataType.valueOf(variable.getType());
		}

		public String getText() {
			return variable.getValue();
		}

		public boolean isValidatable() {
			return variable.isWritable();
		}

	}

	public VariableExpressionValuesTable(Composite parent) {
		super(parent);

		tableViewer.getCellEditors()[2] = new VariableExpressionCellEditor(table);
		tableViewer.setLabelProvider(new VariableExpressionValuesTableLabelProvider());
		expressionEditor = new ExpressionEditor(this.tableViewer, 2);
	}

	public void initializeExpressionEditor() {
		// Each call sets a fresh CustomExpression before initializing, replacing any expression
		// set earlier.
		expressionEditor.setExpression(new CustomExpression());
		expressionEditor.initialize();
	}

	public void setProject(IProject project) {
		expressionEditor.setProject(project);
	}

	public void setContextVariables(Collection<Variable> vars) {
		expressionEditor.setContextVariables(vars);
	}

}
