package com.sysavio.watchpoint.pmm.entities.titlefilter;

/**
 * The TreLogicalOperator.
 *
 */
public enum TreLogicalOperator {
	
	/** The equal operator. */
	EQUAL ("EQUAL"),
	
	/** The less than operator. */
	LESSTHAN ("LESSTHAN"),
	
	/** The greater than operator. */
	GREATERTHAN ("GREATERTHAN"),
	
	/** The less than or equal operator. */
	LESSTHANEQUAL ("LESSTHANEQUAL"),
	
	/** The greater than or equal operator. */
	GREATERTHANEQUAL ("GREATERTHANEQUAL"),
	
	/** The is empty operator. */
	ISEMPTY ("ISEMPTY"),
	
	/** The is not empty operator. */
	ISNOTEMPTY ("ISNOTEMPTY"),
	
	/** The not equal. */
	NOTEQUAL ("NOTEQUAL"),
	
	/** The contains operator. */
	CONTAINS ("CONTAINS"),
	
	/** The does not contain operator. */
	DOESNOTCONTAIN ("DOESNOTCONTAIN"),
	
    /** The in operator. */
    IN ("IN"),
    
    /** The not in operator. */
    NOTIN ("NOTIN"),
	
	//boolean operators
	
	/** The and operator. */
	AND ("AND"),
	
	/** The or operator. */
	OR ("OR"),
	 
	/** The not operator. */
	NOT ("NOT"),
	
	/** The xor operator. */
	XOR ("XOR"),
	
	//custom operator
	
	/** The starts with operator. */
	STARTSWITH ("STARTSWITH"),
	
	/** The ends with operator. */
	ENDSWITH ("ENDSWITH"),
	
	/** Child fields operator. */
	EVALCHILDFIELDS ("evalChildFields"),
	
	/** Length equal to operator */
	LENGTHEQUALS ("LENGTHEQUALS"),
	
	/** Length less than operator */
	LENGTHLESSTHAN ("LENGTHLESSTHAN"),
	
	/** Length greater than operator */
	LENGTHGREATERTHAN ("LENGTHGREATERTHAN"),
	
	/** Regex operator */
	REGEX ("REGEX"),
	
	/** Greater than today operator */
	GREATERTHANTODAY ("GREATERTHANTODAY"),
	
	/** Less than today operator */
	LESSTHANTODAY ("LESSTHANTODAY"),
	
	/** Contains unparsable operator */
	CONTAINSUNPARSABLE ("CONTAINSUNPARSABLE"),
	
	/** Tier1 operator */
	TIER1EQUALS ("TIER1EQUALS"),
	
	/** Tier2 operator */
	TIER2EQUALS ("TIER2EQUALS"),
	
	/** Tier3 operator */
	TIER3EQUALS ("TIER3EQUALS"),
	
	/** Tier4 operator */
	TIER4EQUALS ("TIER4EQUALS");
	
	/** The key name. */
	private String key;
	
	/**
	 * Creates a new instance of TreLogicalOperator.
	 *
	 * @param keyName the key name.
	 */
	TreLogicalOperator(String keyName) {
        // The key is the string form used by toString, getName and lookUp. It matches the constant
        // name for every entry except EVALCHILDFIELDS, whose key is "evalChildFields".
        this.key = keyName;
    }

	/**
	 * Look up the operator 'key'.
	 * 
	 * @param operator The operator.
	 * @return The logical operator.
	 */
    public static TreLogicalOperator lookUp(String operator) {    	
    	// This is a linear, case-insensitive scan over all constants. A null argument matches
    	// nothing and so also ends in the exception below.
    	for (TreLogicalOperator oper : values()) {
            if (oper.key.equalsIgnoreCase(operator)) {
            	return oper;
            }
        }
        throw new IllegalArgumentException("No value found for " + operator);
    }
    
	/*
	 * (non-Javadoc)
	 * 
	 * @see java.lang.Enum#toString()
	 */
    @Override
    public String toString( ) {
        // Returns the key, not name(), so valueOf(toString()) fails for EVALCHILDFIELDS. Use
        // lookUp to parse.
        return key;
    }
    
    public String getName(){
    	return key;
    }
}
