package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is a string. It may be either a short string or a long string, which is a bit longer and can't be specified
 * with a single line edit field.
 */
public class StringVariable extends SimpleVariable {

    private boolean longFormat;

    public StringVariable() {
        super();
    }

    /**
     * Copies the long-format flag on top of the SimpleVariable fields copied by super.
     */
    public StringVariable(StringVariable var) {
        super(var);
    	// var is not expected to be null
    	if (var == null) {
    		return;
    	}
    	this.longFormat = var.longFormat;
    }

    @Override
    public DataType getDataType() {
        return DataType.STRING;
    }

    public boolean isLongFormat() {
        return this.longFormat;
    }

    /**
     * createCustomFieldVar sets this from the custom field's multi-line flag.
     */
    public void setLongFormat(boolean longFormat) {
        this.longFormat = longFormat;
    }
}
