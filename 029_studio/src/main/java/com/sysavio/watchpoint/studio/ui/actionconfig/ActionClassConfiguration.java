package com.sysavio.watchpoint.studio.ui.actionconfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents the configuration for a specific action class.
 * 
 */
public class ActionClassConfiguration
{
    
    /** The name of the class in the configuration. */
    private String className;
    
    /** A list of the variable configurations for the action class. */
    private List<ActionVariableConfiguration> variables = new ArrayList<ActionVariableConfiguration>();
    

    /**
     * Constructor.
     * 
     * @param className The name of the action class in the configuration.
     */
    public ActionClassConfiguration(String className)
    {
        // A null list leaves the variable list empty rather than null.
        this(className, null);
    }


    /**
     * Constructor.
     * 
     * @param className The name of the action class in the configuration.
     * @param variables  A list of the variables for the action class.
     */
    public ActionClassConfiguration(String className, List<ActionVariableConfiguration> variables)
    {
        this.className = className;
        setVariables(variables);
    }


    public String getClassName()
    {
        return className;
    }

    public List<ActionVariableConfiguration> getVariables()
    {
        // Returns a copy, so callers cannot change this configuration's variables through the
        // returned list.
        return new ArrayList<ActionVariableConfiguration>(variables);
    }


    /**
     * Updates the variable list.
     * 
     * @param variables
     */
    protected void setVariables(List<ActionVariableConfiguration> variables)
    {
        // The incoming list is copied, so later changes to the caller's list are not seen here;
        // null just clears the variables.
        this.variables.clear();
        if (variables != null) 
        {
            this.variables.addAll(variables);
        }
    }

}
