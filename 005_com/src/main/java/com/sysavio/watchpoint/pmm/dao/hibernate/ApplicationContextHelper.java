package com.sysavio.watchpoint.pmm.dao.hibernate;

import com.sysavio.metadatamanager.search.AssetSearchService;

import org.hibernate.SessionFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class ApplicationContextHelper
{
    private ApplicationContext context;
    private static ApplicationContextHelper instance;

    /**
     * Constructor
     * @param contextConfigFiles the configuration files paths
     */
    private ApplicationContextHelper( String[] contextConfigFiles )
    {
        super();

        // Assigned before the Spring context is built, so getInstance() returns this helper even
        // while its beans are still being created.
        instance = this;
        try
        {
            context = new ClassPathXmlApplicationContext( contextConfigFiles );
        }
        catch ( RuntimeException e )
        {
            instance = null;
            throw e;
        }
    }

    /**
     * Gets a singleton.
     * 
     * @param contextConfigFiles the configuration files paths 
     * @return the single available instance of helper
     */
    public static synchronized ApplicationContextHelper getInstance( String[] contextConfigFiles )
    {
        // Config files are used only on the first call; later calls get the existing instance
        // whatever paths they pass.
        if ( instance == null )
            instance = new ApplicationContextHelper( contextConfigFiles );

        return instance;
    }
    
    /**
     * Get the singleton instance if was setup, otherwise null
     * 
     * @return the single available instance of helper, if it was initialized
     */
    public static ApplicationContextHelper getInstance()
    {
        // Unsynchronized and may return null until getInstance(String[]) has run.
        return instance;
    }
    
    /**
     * Return the Spring application context.
     * @return the Spring context
     */
    public ApplicationContext getContext()
    {
        return context;
    }
    
    /**
     * Get the session factory from Spring.
     * 
     * @return The session factory for the spring
     */
    public SessionFactory getSessionFactory()
    {
        // Bean names "sessionFactory" and "assetSearch" must match the Spring configuration files.
        return ( SessionFactory ) context.getBean( "sessionFactory" );
    }
    
    /**
     * Get the asset search service from Spring.
     * 
     * @return The asset search service
     */
    public AssetSearchService getAssetSearchService()
    {
        return ( AssetSearchService ) context.getBean( "assetSearch" );
    }
}
