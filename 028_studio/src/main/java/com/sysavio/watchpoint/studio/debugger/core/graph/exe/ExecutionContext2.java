/*
 * Extends the jBPM execution context so that reading a variable goes through an expression
 * evaluator, and writing can target one element of a list variable by a name such as list1[2]. A
 * read returns a token variable directly when the text exactly matches its name. Otherwise the
 * text runs as a BeanShell script with every token variable bound. A write is first checked for
 * type and length. It is then stored as an ordinary variable, or passed to the
 * ListVariableInstance2 stored under the base name, which rewrites its element variables.
 */
package com.sysavio.watchpoint.studio.debugger.core.graph.exe;

import bsh.Interpreter;

import java.util.Map;

import org.jbpm.JbpmException;
import org.jbpm.context.exe.ContextInstance;
import org.jbpm.context.exe.TokenVariableMap;
import org.jbpm.context.exe.VariableInstance;
import org.jbpm.context.exe.variableinstance.ByteArrayInstance;
import org.jbpm.context.exe.variableinstance.UnpersistableInstance;
import org.jbpm.graph.exe.ExecutionContext;
import org.jbpm.graph.exe.Token;

/**
 * This class is used to support 'list' variable types in the  
 * execution context of the workflow.
 */
public class ExecutionContext2 extends ExecutionContext {

	public ExecutionContext2(Token token) {
		super(token);
	}

	public ExecutionContext2(ExecutionContext ec) {
		super(ec);
	}

	@Override
	public Object getVariable(String name) {
		// Every read, whether a plain name or a script, goes through evaluate.
		return evaluate(name);
	}

	@Override
	public void setVariable(String name, Object value) {
		if (name.length() == 0) {
			throw new JbpmException("Variable name is an empty string");
		}
		
		// A null value skips both checks and is stored as it is.
		if (value != null) {
			VariableInstance v = VariableInstance.createVariableInstance(value);
			// A value that jBPM would store as a byte array, or could not persist at all, is
			// rejected here.
			if (v instanceof UnpersistableInstance
					|| v instanceof ByteArrayInstance) {
				throw new JbpmException("Variable " + name + " uses unsupported " +
						"data type - " + value.getClass().getName());
			}
			
			// The limit applies to the string form, so a value whose toString has 3999 characters
			// passes and one with 4000 fails.
			if (value.toString().length() >= 4000) {
				throw new JbpmException("Variable " + name + " exceeds max length (4000)");
			}			
		}
		
		// check throws for a half-bracketed name such as a] or a[1, so such a name never reaches
		// the plain setter.
		if (ListVariableInstance2.check(name)) {
			ListVariableInstance2 var = this.getList(name);
			// The index may come from another variable: list1[i] with i holding 2 writes element
			// 2.
			int index = index(name);
			var.set(index, value);
		} else {
			super.setVariable(name, value);
		}
	}

	/**
	 * Finds the instance stored under the text before the first '[' in this token's own variable
	 * map, and requires it to be a list instance.
	 */
	private ListVariableInstance2 getList(String name) {
		String varname = ListVariableInstance2.parseVariableName(name);
		VariableInstance var = this.getVariableInstance(varname);
		if (!(var instanceof ListVariableInstance2)) {
			throw new IllegalArgumentException(
					this.token + ", " + varname + " is not a list");
		}
		return (ListVariableInstance2) var;
	}
	
	private VariableInstance getVariableInstance(String name) {
		ContextInstance ci = this.token.getProcessInstance().getContextInstance();
		TokenVariableMap tvm = ci.getTokenVariableMap(this.token);
		// A token with no variable map yet has no variables, so getList then throws, because null
		// is not a list.
		if (tvm == null) {
			return null;
		}
		return tvm.getVariableInstance(name);
	}
	
	/*
	 * Parse the index name - get and return its index
	 */
	private Integer index(String name) {
		int i = name.indexOf(ListVariableInstance2.START_TOKEN);
		int j = name.indexOf(ListVariableInstance2.END_TOKEN);
		// For list1[3] this gives the text 3, and for list1[i] it gives i.
		String index = name.substring(i + 1, j);
		
		Object obj = token.getProcessInstance()
				.getContextInstance().getVariable(index);
		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		// When no Integer variable has that name, the text must be a decimal number, or valueOf
		// throws NumberFormatException.
		return Integer.valueOf(index);
		
	}
	
	/*
	 * Evaluate the expression - either variable name / bsh script
	 */
	protected Object evaluate(String expression) {
		if (expression==null || expression.trim().isEmpty()) {
			throw new JbpmException("Missing variable name or expression");
		}
		
		ContextInstance ci = getContextInstance();
		Map varMap = ci.getVariables(token);
		// An exact variable name skips the interpreter, so a name that is not valid script can
		// still be read.
		if (varMap.containsKey(expression)) {
			return super.getVariable(expression);
		}
		
		try {
			// A new interpreter is made for each call, so no script state carries over between
			// evaluations.
			Interpreter bsh = new Interpreter();
			for (Object k: varMap.keySet()) {
				bsh.set((String) k, varMap.get(k));
			}
			// token and processInstance are set after the process variables, so they replace any
			// variables with those names.
			bsh.set("token", token);
			bsh.set("processInstance", token.getProcessInstance());
			
			// set other system properties of 'interest'
			bsh.set("_rootdir", System.getProperty("com.sysavio.cms.product.dir"));
			
			return bsh.eval(expression);
			
		} catch (Exception e) {
			// Any failure, including a syntax error or an exception thrown by the script, is
			// wrapped together with the expression text.
			throw new JbpmException(
					"Error processing expression '" + expression + "'", e);
			
		}	
		
	}	

}
