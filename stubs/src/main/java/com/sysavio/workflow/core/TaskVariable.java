/* Stand-in for the workflow engine's task variable (outside product, not served): a jBPM variable access
 * that also carries the variable's data type. */
package com.sysavio.workflow.core;

import org.jbpm.context.def.VariableAccess;

public class TaskVariable extends VariableAccess {
	private static final long serialVersionUID = 1L;

	private final Datatype datatype;

	public TaskVariable(String variableName, String access, String mappedName, Datatype datatype) {
		super(variableName, access, mappedName);
		this.datatype = datatype == null ? Datatype.STRING : datatype;
	}

	public Datatype getDatatype() {
		return datatype;
	}

	public boolean isRequired() {
		return getAccess() != null && getAccess().isRequired();
	}
}
