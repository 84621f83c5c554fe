/*
 * Represents a list variable whose elements are stored as separate token variables named base[0],
 * base[1] and so on, while this instance, stored under the base name, acts as the handle. A read
 * rebuilds a list of strings from those element variables, ordered by index. A write replaces one
 * element at a checked index, deletes every element variable, and writes them all back numbered
 * from zero. Static helpers check bracketed names and split off the base name for callers such as
 * the execution context.
 */
package com.sysavio.watchpoint.studio.debugger.core.graph.exe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.jbpm.context.exe.ContextInstance;
import org.jbpm.context.exe.TokenVariableMap;
import org.jbpm.context.exe.VariableInstance;

/**
 * This class is used to support 'list' variable types.
 */
public class ListVariableInstance2 extends VariableInstance {

	private static final long serialVersionUID = 5567529337015616053L;

	protected final String value = "LIST";	
	
	public static final String START_TOKEN = "[";
	public static final String END_TOKEN = "]";
	
	public static final String SEPARATOR = ",";
	
	public ListVariableInstance2() {
		super();
	}
	
	/**
	 * Accepts any java.util.List value.
	 */
	public boolean isStorable(Object value) {
		return value instanceof List;
	}
	
	/**
	 * Returns false for a name with no bracket and true for a name like a[1], and throws for a[1
	 * or a]; for ']' only the last character is examined.
	 */
	public static boolean check(String expression) {
		// 1. must contain either '[' or ']'
		// 2. if starts with 'name[', must end with ']'
		
		if (!expression.contains(START_TOKEN) 
				&& !expression.contains(END_TOKEN)) {
			return false;
		}
		
		if (expression.contains(START_TOKEN) 
					&& !expression.endsWith(END_TOKEN)) {
			throw new IllegalArgumentException("Invalid expression: " + expression);
		}
		
		if (expression.endsWith(END_TOKEN) 
				&& !expression.contains(START_TOKEN)) {
			throw new IllegalArgumentException("Invalid expression: " + expression);
		}
		
		return true;
	}
	
	public static String parseVariableName(String expression) {
		if (!check(expression)) {
			throw new IllegalArgumentException("Invalid list expression: " + expression);
		}
		// For scores[2] this returns scores.
		return expression.substring(0, expression.indexOf(START_TOKEN));
	}
	
	public Object get(int index) {
		rangeCheck(index);
		
		List<?> list = (List<?>) getObject();
		return list.get(index);
	}
	
	public void set(int index, Object obj) {
		rangeCheck(index);
		
		List list = (List) getObject();
		// Elements are stored as strings, so set(1, 42) stores "42".
		list.set(index, obj.toString());
		// setObject rewrites every element, not only the one that changed.
		setObject(list);
	}
	
	protected Object getObject() {
		ContextInstance ci = token.getProcessInstance().getContextInstance();
		TokenVariableMap tvm = ci.getTokenVariableMap(token);
		// The TreeMap orders by numeric index, so a[10] comes after a[2] even though the names
		// sort the other way as text; the returned list drops the keys, so any gaps close up.
		SortedMap<Integer, String> varmap = new TreeMap<Integer, String>();
		for (VariableInstance var: (java.util.Collection<VariableInstance>) tvm.getVariableInstances().values()) {
			// Matching on the prefix base + '[' keeps a variable such as scoresOld out of the list
			// scores.
			if (!var.getName().startsWith(name + START_TOKEN)) {
				continue;
			}
			Integer index = index(var.getName());
			// Values come back as strings, whatever type the element variable holds.
			varmap.put(index, var.getValue().toString());
		}
		return new ArrayList<String>(varmap.values());
	}
	
	protected void setObject(Object object) {
		ContextInstance ci = token.getProcessInstance().getContextInstance();
		// Clearing first removes elements past the new size, so a shorter list leaves no old
		// entries at its end.
		removeListVariables(ci);
		
		List<?> list = (List<?>) object;
		for (int i = 0; i < list.size(); i++) {
			// Elements are renumbered from 0, so a list of three writes base[0], base[1] and
			// base[2].
			ci.setVariable(name + START_TOKEN + i + END_TOKEN, list.get(i), token);
		}
		
		// Dropping the cache makes the next read rebuild the list from the element variables.
		this.valueCache = null;
		this.isValueCached = false;			
	}	
	
	/*
	 * Remove all VariableInstances corresponding to the list
	 * ie. list1[1], list1[2], list1[3]...
	 * That would make it easier to set the new list value. 
	 */
	private void removeListVariables(ContextInstance ci) {
		TokenVariableMap tvm = ci.getTokenVariableMap(token);
		if (tvm==null) {
			return;
		}
		Map<String, VariableInstance> varinstances = 
				(Map<String, VariableInstance>) tvm.getVariableInstances();
		if (varinstances==null) {
			return;
		}
		Iterator<VariableInstance> i = varinstances.values().iterator();
		while (i.hasNext()) {
			VariableInstance vi = i.next();
			if (vi.getName().startsWith(name + START_TOKEN)) {
				// Removing through the iterator avoids a ConcurrentModificationException while
				// walking the map's values.
				i.remove();
			}
		}
	}	

	/*
	 * Parse the index name - get and return its index
	 */
	private Integer index(String name) {
		int i = name.indexOf(START_TOKEN);
		int j = name.indexOf(END_TOKEN);
		String index = name.substring(i + 1, j);
		
		Object obj = token.getProcessInstance()
				.getContextInstance().getVariable(index);
		// An Integer variable named by the bracket text takes priority over parsing that text as a
		// number.
		if (obj instanceof Integer) {
			return (Integer) obj;
		}
		return Integer.valueOf(index);
		
	}
	
	private void rangeCheck(int index) {
		List<?> list = (List<?>) getObject();		
		// Each check rebuilds the whole list, so a single get or set reads all element variables
		// twice.
		if (index >= 0 && index < list.size()) {
			return;
		}		
		String fmt = "Invalid index %d for %s, size = %d";
		throw new IndexOutOfBoundsException(String.format(fmt,
				index, name, list.size()));
	}
	
}
