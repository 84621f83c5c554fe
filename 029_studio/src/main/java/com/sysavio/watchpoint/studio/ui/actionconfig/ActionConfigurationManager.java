/*
 * Holds the action handler class configurations. They are read once through
 * ActionConfigurationReader on the first getInstance call and looked up by class name after that.
 */
package com.sysavio.watchpoint.studio.ui.actionconfig;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import org.apache.log4j.Logger;

/**
 * The action handler classes that templates may use, with their variables, read once from /ActionClasses.xml.
 */
public class ActionConfigurationManager
{
    private static final Logger logger = Logger.getLogger(ActionConfigurationManager.class);

    private static ActionConfigurationManager instance;

    private final Map<String, ActionClassConfiguration> actionClasses;

    private ActionConfigurationManager(Map<String, ActionClassConfiguration> actionClasses)
    {
        this.actionClasses = actionClasses;
    }

    public static synchronized ActionConfigurationManager getInstance()
    {
        if (instance == null)
        {
            Map<String, ActionClassConfiguration> actionClasses;
            try
            {
                actionClasses = new ActionConfigurationReader().read();
            }
            catch (ActionConfigurationException e)
            {
                // A read failure is logged and replaced by an empty map, so getInstance does not
                // throw, the instance is still stored and the file is not read again. Every lookup
                // then returns null.
                logger.error("Failed to read the action class configuration.", e);
                actionClasses = new HashMap<String, ActionClassConfiguration>();
            }
            instance = new ActionConfigurationManager(actionClasses);
        }
        return instance;
    }

    /** the configuration of an action class, or null when the class is not configured */
    public ActionClassConfiguration getActionClass(String className)
    {
        return actionClasses.get(className);
    }

    public java.util.List<ActionClassConfiguration> getAllActionClasses()
    {
        // Copies the values into a new list, so changes to the returned list do not reach the
        // stored map.
        return new java.util.ArrayList<ActionClassConfiguration>(actionClasses.values());
    }
}

