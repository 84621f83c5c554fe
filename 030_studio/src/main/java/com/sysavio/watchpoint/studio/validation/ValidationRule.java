package com.sysavio.watchpoint.studio.validation;

/**
 *  Base class for all Validation rules. This abstract class is used as a
 *  "Tag class". It helps the programmer to create a already validated subclass
 *  of IValidationRule and prevents the IValidator from accepting any not well
 *  implemented rule (which does not extend this class).
 *  
 * 
 *
 */
public abstract class ValidationRule<VO> implements IValidationRule<VO>
{
    /** <i>containerVariables</i> specifies the map which keeps variable configuration form the superstate */
    public static final String KEY_CONTAINER_VARIABLES = "containerVariables";

    /** <i>missingMappingVariableName</i> specifies the variable name which is missing in the super state */
    public static final String KEY_MISSING_MAPPING_VARIABLE_NAME = "missingMappingVariableName";
    
    /** <i>missingMappingVariableType</i> specifies the variable type, for the variable which is missing in the super state */
    public static final String KEY_MISSING_MAPPING_VARIABLE_TYPE = "missingMappingVariableType";
}
