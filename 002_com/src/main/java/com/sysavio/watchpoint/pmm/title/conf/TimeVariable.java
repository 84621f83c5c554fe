package com.sysavio.watchpoint.pmm.title.conf;

/**
 * This variable is a time.
 */
public class TimeVariable extends SimpleVariable {

    public TimeVariable() {
        super();
    }
    
    /**
     * The data type comes from the subclass, not a field, so a copy always reports TIME.
     */
    public TimeVariable(TimeVariable var) {
    	super(var);
    }
    
    @Override
    public DataType getDataType() {
        return DataType.TIME;
    }

}
