/*
 * Finds which of a given set of process variables are never referenced by removing each one as
 * visits to model elements find its name. Each visit method collects candidate names from one kind
 * of element: assign tasks, process states, loops, variable containers, decisions and mail nodes.
 * It passes them to removeUsedVariables, which drops every remaining variable with a matching
 * name. Script-valued entries are parsed by Utility.getUsedVariablesInScript against the element's
 * variables and its template's workspace project, so names inside expressions also count as used.
 * Whatever survives all visits is what getUnusedVariables reports.
 */
package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.ui.model.AssignNode;
import com.sysavio.watchpoint.studio.ui.model.IWPVariableContainer;
import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.MailNode;
import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;
import com.sysavio.watchpoint.studio.ui.model.SemanticElementVisitor;
import com.sysavio.watchpoint.studio.ui.model.WPAbstractNode;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.ui.util.Utility;
import com.sysavio.watchpoint.studio.util.DecisionExprValidationUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.ProcessState;
import org.jbpm.gd.jpdl.model.Transition;
import org.jbpm.gd.jpdl.model.Variable;

public class CheckVariableUsageVisitor extends SemanticElementVisitor
{
	/**
	 * Starts as a copy of the constructor's array and only ever shrinks as visits match names.
	 */
	private final List<Variable> remainingVariables;

	@SuppressWarnings("rawtypes")
	public CheckVariableUsageVisitor(Variable[] variables)
	{
		// The ArrayList copy is required because Arrays.asList returns a fixed-size list, whose
		// iterator remove in removeUsedVariables would throw UnsupportedOperationException.
		remainingVariables = new ArrayList(Arrays.asList(variables));
	}

	public List<Variable> getUnusedVariables()
	{
		// Returns the live list rather than a copy, so any visit made after this call changes what
		// the caller holds.
		return remainingVariables;
	}

	public void visit(AssignNode semanticElement)
	{
		String path = Utility.getTemplateLocation(semanticElement);
		// The project is resolved from the template's workspace location and is needed only for
		// script parsing below.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).getProject();

		List<String> usedVariables = new ArrayList<String>();
		// Only the first task's controller is examined. With no tasks or no controller, nothing is
		// marked used, and removeUsedVariables then runs on an empty list.
		if (semanticElement.getTasks() != null && semanticElement.getTasks().length > 0
				&& semanticElement.getTasks()[0].getController() != null)
		{
			WPVariable wpVariable = null;
			for (Variable variable : semanticElement.getTasks()[0].getController().getVariables())
			{
				wpVariable = (WPVariable) variable;
				// The assigned variable's own name counts as used, and its value is also parsed as
				// a script of the variable's data type to collect further names.
				usedVariables.add(wpVariable.getName());

				// get used variables in the assigned value
				DataType dataType = getDataType(wpVariable);
				Set<String> usedVariablesInExpression = Utility.getUsedVariablesInScript(project, dataType, wpVariable
						.getValue(), Utility.getVariables(semanticElement).toArray(new WPVariable[] {}));
				usedVariables.addAll(usedVariablesInExpression);
			}
		}

		removeUsedVariables(usedVariables);
	}

	public void visit(ProcessState semanticElement)
	{
		String path = Utility.getTemplateLocation(semanticElement);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).getProject();
		List<String> usedVariables = new ArrayList<String>();

		WPVariable wpVariable = null;
		for (Variable variable : semanticElement.getVariables())
		{
			wpVariable = (WPVariable) variable;
			// A writable mapping is matched directly by name. A non-writable one has its name text
			// parsed as a script expression instead of being matched literally.
			if (!variable.isWritable())
			{
				// get used variables in the mapped expression
				DataType dataType = getDataType(wpVariable);
				Set<String> usedVariablesInExpression = Utility.getUsedVariablesInScript(project, dataType, wpVariable
						.getName(), Utility.getVariables(semanticElement).toArray(new WPVariable[] {}));
				usedVariables.addAll(usedVariablesInExpression);
			}
			else
			{
				usedVariables.add(variable.getName());
			}
		}

		removeUsedVariables(usedVariables);
	}

	public void visit(LoopNode semanticElement)
	{
		List<String> usedVariables = new ArrayList<String>();

		// Index and list name are each optional, so a null one is skipped rather than added.
		if (semanticElement.getIndex() != null)
		{
			usedVariables.add(semanticElement.getIndex());
		}

		if (semanticElement.getListName() != null)
		{
			usedVariables.add(semanticElement.getListName());
		}

		// operands of the loop expression also count as used variables
		Map<Integer, String> operands = DecisionExprValidationUtil.getOperands(semanticElement.getExpression());
		for (String operand : operands.values())
		{
			usedVariables.add(operand);
		}

		removeUsedVariables(usedVariables);
	}

	public void visit(IWPVariableContainer semanticElement)
	{
		// Stays null for containers that are not node definitions. It is passed to script parsing
		// only in the node definition branch, so the null is never used.
		IProject project = null;

		// only get project if we are on a Node definition
		if (semanticElement instanceof NodeDefinition)
		{
			String path = Utility.getTemplateLocation((NodeDefinition) semanticElement);
			project = ResourcesPlugin.getWorkspace().getRoot().getFile(new Path(path)).getProject();
		}

		List<String> usedVariables = new ArrayList<String>();
		for (WPVariable wpVariable : semanticElement.getVariables())
		{
			// readable node definition variables are evaluated as scripts
			if (semanticElement instanceof NodeDefinition && wpVariable.isReadable())
			{
				DataType dataType = getDataType(wpVariable);
				Set<String> usedVariablesInExpression = Utility
						.getUsedVariablesInScript(project, dataType, wpVariable.getName(), Utility
								.getVariables((WPAbstractNode) semanticElement).toArray(new WPVariable[] {}));
				usedVariables.addAll(usedVariablesInExpression);
			}
			else
			{
				usedVariables.add(wpVariable.getName());
			}
		}

		removeUsedVariables(usedVariables);
	}

	public void visit(Decision semanticElement)
	{
		List<String> usedVariables = new ArrayList<String>();

		// Transition conditions are consulted only when the decision has no expression of its own.
		// When an expression is set, the conditions are ignored.
		if (semanticElement.getExpression() == null)
		{
			// get transitions from decision element and check if any has a data
			// expression
			Transition[] transitions = semanticElement.getTransitions();
			for (Transition transition : transitions)
			{
				Condition condition = transition.getCondition();
				if ((condition != null) && (condition.getExpression() != null))
				{
					usedVariables.addAll(getOperandVariables(condition.getExpression()));
				}
			}
		}
		else
		// we have an expression defined
		{
			String expression = semanticElement.getExpression();
			usedVariables.addAll(getOperandVariables(expression));
		}

		removeUsedVariables(usedVariables);
	}

	public void visit(MailNode semanticElement)
	{
		List<String> usedVariables = new ArrayList<String>();

		// Each mail field is compared whole against variable names. Null values for to, template
		// or actors are added, but they match nothing because String.equals(null) is false.
		usedVariables.add(semanticElement.getTo());

		if (semanticElement.getText() != null)
		{
			usedVariables.add(semanticElement.getText().getText());
		}

		usedVariables.add(semanticElement.getTemplate());

		if (semanticElement.getSubject() != null)
		{
			usedVariables.add(semanticElement.getSubject().getSubject());
		}

		usedVariables.add(semanticElement.getActors());

		removeUsedVariables(usedVariables);
	}

	/**
	 * The variable's data type, or null when its type is unset, blank or names no DataType constant.
	 */
	private DataType getDataType(WPVariable wpVariable)
	{
		try
		{
			return wpVariable.getType() != null ? DataType.valueOf(wpVariable.getType()) : null;
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	/**
	 * Only the operand values of the parsed expression are kept. The Integer keys returned by
	 * getOperands are discarded.
	 */
	private List<String> getOperandVariables(String expression)
	{
		List<String> usedVariables = new ArrayList<String>();
		Map<Integer, String> operands = DecisionExprValidationUtil.getOperands(expression);
		for (String operand : operands.values())
		{
			usedVariables.add(operand);
		}

		return usedVariables;
	}

	@SuppressWarnings("rawtypes")
	private void removeUsedVariables(List<String> usedVariables)
	{
		Variable variable = null;
		// Every remaining variable with the name is removed, not just the first. For example, with
		// remaining [x, y, x] and used [x, x], the first x leaves [y] and the second x removes
		// nothing.
		for (String variableName : usedVariables)
		{
			Iterator<Variable> it = remainingVariables.iterator();
			while (it.hasNext())
			{
				variable = it.next();
				// Relies on every remaining variable having a non-null name, since getName is
				// dereferenced here.
				if (variable.getName().equals(variableName))
				{
					it.remove();
				}
			}
		}
	}
}
