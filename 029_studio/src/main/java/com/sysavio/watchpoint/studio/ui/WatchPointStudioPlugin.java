/*
 * Plugin activator that registers WPWorkbenchListener, runs the base start, and then loads the JPA
 * context eagerly. A failure in that loading is thrown from start. Stop only delegates to the base
 * class.
 */
package com.sysavio.watchpoint.studio.ui;

import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;

import org.jbpm.gd.jpdl.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Main Plugin class.
 * 
 * @see Plugin 
 */
public class WatchPointStudioPlugin extends Plugin
{
    
    public WatchPointStudioPlugin()
    {
        super();
    }

    public void start(BundleContext context) throws Exception
    {
        getWorkbench().addWorkbenchListener(new WPWorkbenchListener());
        super.start(context);
        
        // Eagerly load the JPA context on start.
        JPAContext.getContext().initializeContext();
    }

    public void stop(BundleContext context) throws Exception
    {
        super.stop(context);
    }

}
