/*
 * Extends a process variable with a type, a value, a composite key flag, validation errors and
 * optional superstate data, and reads its flags from a comma-separated access string. Each of
 * setReadable, setWritable, setRequired and setAttachment rebuilds the whole access string through
 * getAccesses from the current flags plus the changed one.
 */
package com.sysavio.watchpoint.studio.ui.model;

import com.sysavio.watchpoint.studio.ui.properties.DataType;

import java.util.ArrayList;
import java.util.List;

import org.jbpm.gd.jpdl.model.Variable;

public class WPVariable extends Variable implements IValidatableElement {
	String type;
	String value;
	private boolean compositeKey;
	private Object errors;
	
	private static final String START_TOKEN = "[";
	private static final String END_TOKEN = "]";
	
	private SuperStateVariableTransientInfo superStateInfo;

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		String oldVal = this.value;
		this.value = value;
		firePropertyChange("value", oldVal, value);
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		String oldVal = this.type;
		this.type = type;
		firePropertyChange("type", oldVal, type);
	}

	/**
	 * This is a substring test, so any access text containing woKey counts. woKey and showInUI are
	 * not among the entries getAccesses writes, so the access setters below drop them.
	 */
	public boolean isWOKey() {
		return ((getAccess() != null) && (getAccess().indexOf("woKey") != -1)) ? true : false;
	}

	public boolean isUIVariable() {
		return ((getAccess() != null) && (getAccess().indexOf("showInUI") != -1)) ? true : false;
	}

	public boolean isAttachment() {
		return ((getAccess() != null) && (getAccess().indexOf("attachment") != -1)) ? true : false;
	}

	public boolean isCompositeKey() {
		return compositeKey;
	}

	public boolean isListExpression() {
		if (getName().contains(START_TOKEN) && getName().endsWith(END_TOKEN)) {
			return true;
		}
		return false;
	}

	/**
	 * For items[0] this returns items, the text before the first [; names that fail
	 * isListExpression give null.
	 */
	public String getListName() {
		if (isListExpression()) {
			return getName().substring(0,getName().indexOf(START_TOKEN));
		}
		return null;
	}
	
	public void setCompositeKey(boolean key) {
		compositeKey = key;
	}

	/**
	 * @return cloned Variable object
	 */
	public WPVariable cloneVariable() {
		// The copy gets every field set below; errors and superStateInfo stay unset on it.
		WPVariable variable = (WPVariable)getFactory().createById(SemanticElementConstants.VARIABLE_SEID);
		variable.setAccess(getAccess());
		variable.setCompositeKey(compositeKey);
		variable.setName(getName());
		variable.setMappedName(getMappedName());
		variable.setType(type);
		variable.setValue(value);
		variable.setVariable(getVariable());
		variable.setFactory(getFactory());
		return variable;
	}

	@Override
	public String toString() {
		String retVal = getName();
		if (retVal == null || retVal.length() == 0) {
			retVal = getMappedName();
		}
		return retVal;
	}

	public boolean isNameValid() {
		if (getName() != null) {
			// Matches a Java-style identifier, so total_1 passes and 1total fails; a null name is
			// invalid.
			return this.getName().matches("[a-zA-Z_$][$\\w]*");
		}
		return false;
	}
	
	public void setReadable(boolean isReadable) {
		setAccess(getAccesses(isReadable, isWritable(), isRequired(), isAttachment()));
	}

	public void setWritable(boolean isWritable) {
		setAccess(getAccesses(isReadable(), isWritable, isRequired(), isAttachment()));
	}
	
	public void setRequired(boolean isRequired) {
		setAccess(getAccesses(isReadable(), isWritable(), isRequired, isAttachment()));
	}
	
	public void setAttachment(Boolean isAttachment) {
		setAccess(getAccesses(isReadable(), isWritable(), isRequired(), isAttachment));
	}

	/**
	 * Entries keep the fixed order read, write, required, attachment and are joined by commas.
	 * Readable and required give read,required, and no flags give the empty string. The trailing
	 * comma is cut only when the list is non-empty.
	 */
	private String getAccesses(boolean isReadable, boolean isWritable, boolean isRequired, Boolean isAttachment) {
		List<String> accessList = new ArrayList<String>();
		String retVal = "";
		if (isReadable) {
			accessList.add("read");
		}
		if (isWritable) {
			accessList.add("write");
		}
		if (isRequired) {
			accessList.add("required");
		}
		if (isAttachment) {
			accessList.add("attachment");
		}
		StringBuilder strbuff = new StringBuilder();
		for (String access: accessList) {
			access += ",";
			strbuff.append(access);
		}
		if (accessList.size() > 0) {
			int lengthToSubstring = strbuff.length() - 1;
			retVal = strbuff.substring(0, lengthToSubstring);
		}
		return retVal;
	}

	@Override
	public void setError(Object errors) {
		this.errors = errors;
	}

	@Override
	public Object getError() {
		return errors;
	}
	
	/**
	 * The error is a two-slot array of a flag and a message. TRUE sets the flag to false and keeps
	 * the message. Otherwise the flag is true only if a message exists, so {null, bad} becomes
	 * {true, bad}, and a variable with no error yet becomes {false, empty}.
	 */
	public void markError(Boolean value) {
		Object[] error = (Object[])getError();
		if (error == null) {
			error = new Object[] { null, "" };
		}

		if (Boolean.TRUE.equals(value)) {
			setError(new Object[] { false, error[1] });
		} else {
			boolean hasExistingError = !error[1].toString().isEmpty();
			setError(new Object[] { hasExistingError, error[1] });
		}
	}

	public void addSuperStateInfo() {
		superStateInfo = new SuperStateVariableTransientInfo();
	}
	
	public SuperStateVariableTransientInfo getSuperStateInfo() {
		return superStateInfo;
	}

	/**
	 * A null or empty type reads as DataType.STRING.
	 */
	public String getEmptySafeType() {
		String type = getType();
		if (type == null || type.isEmpty()) {
			return DataType.STRING.toString();
		}
		return type;
	}
}
