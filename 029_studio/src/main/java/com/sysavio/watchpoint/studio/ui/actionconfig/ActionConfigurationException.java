/*
 * Checked exception for failures in loading or using action class configuration.
 */
package com.sysavio.watchpoint.studio.ui.actionconfig;

/**
 * Exception thrown when working with the action class configuration.
 * 
 */
public class ActionConfigurationException extends Exception
{

    /** The serialization id. */
    private static final long serialVersionUID = 8447767446176939155L;


    public ActionConfigurationException()
    {
        super();
    }


    public ActionConfigurationException(String message)
    {
        super(message);
    }


    public ActionConfigurationException(Throwable cause)
    {
        super(cause);
    }


    /**
     * ActionConfigurationReader uses this form to wrap any parse or XPath error, naming the
     * resource file and keeping the error as the cause.
     */
    public ActionConfigurationException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
