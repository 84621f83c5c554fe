package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * A base class for a title metadata variable (also called metadata field). For the explanation of
 * the class hierarchy for the metadata variables, see {@link Variable}.
 * This is a generic abstract base class for simple (as opposed to complex) metadata fields.
 * A field may have a static option list and/or an option provider; whether values outside
 * the options may be entered is controlled by <code>anyValueAllowed</code>.
 * 
 * @param <ValueDataType>
 *        A specific data type with which the field is represented in the software.
 * 
 * @see Variable
 * @see VariableOption  
 *
 */
public abstract class SimpleVariable<ValueDataType> extends Variable {
	
	/**
	 * Whether the field is written as an XML attribute; the reader then prefixes its XPath name
	 * with "@".
	 */
	private boolean attribute;
	private List<VariableOption> options;
	private String optionProvider;
	/**
	 * Defaults to true, so a field without an options element accepts free input.
	 */
	private boolean anyValueAllowed = true;
	private boolean isJobParameter;
	private boolean isJobRuleParameter;
	private boolean isMsoOverridable;
	
	/**
	 * Null name given to a simple field once it is moved inside an artificial wrapper.
	 */
	public static final String WRAPPED_FIELD_NAME = null;
	
	public SimpleVariable(TitleConf titleConf) {
		super(titleConf);
	}
	
	/**
     * Returns the name of the data type for the field value as a String (e.g. "boolean", "integer"). 
     *  
	 * @return the name of the data type for the field value as a String (e.g. "boolean", "integer"). 
     */
	public abstract String getDataType();
	
	public boolean isAttribute() { return attribute; }
	public void setAttribute(boolean attribute) { this.attribute = attribute; }
	
	public List<VariableOption> getOptions() { return this.options; }
	
	/**
	 * True when there is at least one static option or a non-empty provider class name; either
	 * alone is enough.
	 */
	public boolean hasOptions() { 
		if (options != null && !options.isEmpty()) return true;
		if (optionProvider != null && optionProvider.length() > 0) return true;
		return false;
	}
	
	/**
	 * Creates the list lazily, so getOptions returns null until the first option is added.
	 */
	public void addOption(VariableOption option) {
		if (options == null) options = new ArrayList<VariableOption>();
		options.add(option);
	}
	
	public String getOptionProvider() {
		return optionProvider;
	}
	
	public void setOptionProvider(String optionProvider) {
		this.optionProvider = optionProvider;
	}

    /**
     * Set to true, if the user can enter any value in the field. 
     * Set to false if restricted to a limited set of options.
     */
	public boolean isAnyValueAllowed() { return anyValueAllowed; }
	/**
	 * The parameter is stored as anyValueAllowed despite its name.
	 */
	public void setAnyValueAllowed(boolean optionsAllowed) { this.anyValueAllowed = optionsAllowed; }

	public boolean isJobParameter() {
		return isJobParameter;
	}
	public void setJobParameter(boolean isJobParameter) {
		this.isJobParameter = isJobParameter;
	}

	public boolean isJobRuleParameter() {
		return isJobRuleParameter;
	}
	public void setJobRuleParameter(boolean isJobRuleParameter) {
		this.isJobRuleParameter = isJobRuleParameter;
	}

	public boolean isMsoOverridable() {
		return isMsoOverridable;
	}
	public void setMsoOverridable(boolean isMsoOverridable) {
		this.isMsoOverridable = isMsoOverridable;
	}
	
	public String toString() {
		String value = super.toString();
		value += (" | " + "Data Type: " + this.getDataType() + " | ");
		return value;
	}
	
}
