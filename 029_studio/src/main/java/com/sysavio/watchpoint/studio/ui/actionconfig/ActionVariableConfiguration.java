package com.sysavio.watchpoint.studio.ui.actionconfig;

/**
 * Represents the configuration of an individual variable for an action class.
 * 
 */
public class ActionVariableConfiguration
{
    
    /** The name of the variable. */
    private String name;
    
    /** Whether the variable is required to have a value. */
    private boolean required = false;
    
    /** The name of the validation rule for the variable. */
    private String validationRuleClassName = null;
    

    /**
     * Constructor.
     * 
     * @param name The name of the action class variable.
     * @param required Whether the user is required to provide a value for this variable.
     * @param validationRule The name of the validation rule to apply to the variable.
     */
    public ActionVariableConfiguration(String name, boolean required, String validationRule)
    {
        // Values are stored as given, with no checks.
        this.name = name;
        this.required = required;
        this.validationRuleClassName = validationRule;
    }
    
    
    public String getName()
    {
        return name;
    }


    public boolean isRequired()
    {
        return required;
    }


    /**
     * Configurations built by the reader hold an empty string, not null, when the XML had no
     * validationRule attribute.
     */
    public String getValidationRuleClassName()
    {
        return validationRuleClassName;
    }

}
