package com.sysavio.watchpoint.pmm.title.conf;

import java.util.ArrayList;
import java.util.List;

/**
 * Variables that hold a single piece of data, not aggregated data.
 * 
 * @see ComplexVariable
 */
public abstract class SimpleVariable extends Variable {

    /**
     * The data type for the variable.
     */
    public static enum DataType {
        BOOLEAN,
        DATE,
        TIME, 
        FLOAT,
        INTEGER, 
        STRING,
        TIMECODE
    }

    // Name used to mark a "wrapped" variable, one which wraps a metadata field found in the XML
    // document that matches no typed variable in the TitleConf.
    public static final String WRAPPED_FIELD_NAME = null;
    
    
    // A flag indicating if this variable is an attribute of its parent.
    private boolean attribute;
	/*
	 * The options of the variable, given either as a List of VariableOption or as the name of the
	 * spring bean id of an option provider.
	 */
	private List<VariableOption> options;
	private String optionProvider;
	/**
	 * Defaults to true; createCustomFieldVar sets it to false for drop-down custom fields.
	 */
	private boolean anyValueAllowed = true;
	private boolean isJobParameter;
	private boolean isJobRuleParameter;
	private String groupId;

    public SimpleVariable() {
    }
    
    /**
     * The copy shares the same options list object with the source, so addOption on either one
     * changes both.
     */
    public SimpleVariable(SimpleVariable var) {
    	super(var);
    	// var is not expected to be null
    	if (var == null) {
    		return;
    	}
        this.attribute = var.attribute;
        this.options = var.options;
        this.optionProvider = var.optionProvider;
        this.anyValueAllowed = var.anyValueAllowed;
        this.isJobParameter = var.isJobParameter;
        this.isJobRuleParameter = var.isJobRuleParameter;
        this.groupId = var.groupId;
    }

    public abstract DataType getDataType();

    public boolean isAttribute() {
        return this.attribute;
    }

    public void setAttribute(boolean attribute) {
        this.attribute = attribute;
    }

    public List<VariableOption> getOptions() {
        return this.options;
    }

    public void setOptions(List<VariableOption> options) {
        this.options = options;
    }
    
    /**
     * A non-null options list counts even when empty, which is how drop-down custom fields are
     * marked. A provider name counts only when it is non-empty.
     */
    public boolean hasOptions() {
    	if (this.options != null) {
    	    return true;
    	}
    	if (this.optionProvider != null && this.optionProvider.length() > 0) {
    	    return true;
    	}
    	return false;
    }
    
    /**
     * Creates the list on first use, so options stays null until an option is added or set.
     */
    public void addOption(VariableOption option) {
    	if (this.options == null) {
    		this.options = new ArrayList<VariableOption>();
    	}
    	this.options.add(option);    	
    }

    public String getOptionProvider() {
        return this.optionProvider;
    }

    public void setOptionProvider(String optionProvider) {
        this.optionProvider = optionProvider;
    }
    
	public boolean isAnyValueAllowed() {
		return anyValueAllowed;
	}

	public void setAnyValueAllowed(boolean anyValueAllowed) {
		this.anyValueAllowed = anyValueAllowed;
	}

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

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}
	    
	@Override
    public String toString() {
        String desc = super.toString();
        String delimiter = " | ";
        String dataType = getDataType().toString();
        desc = desc + delimiter +  "Data Type: " + dataType + delimiter;
        return desc;
        
    }
}
