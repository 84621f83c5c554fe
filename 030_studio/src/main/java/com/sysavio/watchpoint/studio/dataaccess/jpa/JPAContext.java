package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;
import com.sysavio.watchpoint.studio.ui.util.Utility;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.eclipse.core.runtime.IPath;

/**
 * Singleton class used to maintain the connection and other resources for access to an instance of a Derby
 * database through JPA/Hibernate. The database is used for persisting the data model for this GUI app.
 */
public class JPAContext {
	/**
	 * Name of the persistence unit for the plugin.
	 */
	public static final String FILESYSTEM_APPLICATION_PERSISTENCE_UNIT =
		"com.sysavio.watchpoint.studio";
	
	/**
	 * Protocol for JDBC connection to a Derby database.
	 */
	private static final String CONNECTION_URL_PROTOCOL = "jdbc:derby:";
	
	/**
	 * The name prefix of the database folder within the plugin's state location.
	 */
	private static final String CONNECTION_URL_DATABASE_FOLDER = "database";
	
	/**
	 * Options for JDBC connection to a Derby database.
	 */
	private static final String CONNECTION_URL_OPTIONS = ";create=true";

	/**
	 * Singleton instance of this class.
	 */
	private static final JPAContext CONTEXT = new JPAContext();
	
	/**
	 * Factory instance for creating entity managers.
	 */
	private EntityManagerFactory entityManagerFactory;
	
	/**
	 * Flag indicating whether context has been initialized.
	 */
	private boolean initialized;
	
	/**
	 * Standard constructor for class, initializes instance variables.
	 */
	private JPAContext() {
		// Each instance starts with no factory and uninitialized, and only initializeContext
		// leaves it ready for use.
		super();
		
		entityManagerFactory = null;
		initialized = false;
	}
	
	/**
	 * Returns the singleton instance of this class.
	 * 
	 * @return Singleton instance of this class; never <code>null</code>.
	 */
	public static synchronized JPAContext getContext() {
		// CONTEXT is created eagerly when the class loads, so the lock here adds nothing. Thread
		// safety comes from the synchronized instance methods that guard the initialized flag.
		return CONTEXT;
	}
	
	/**
	 * Initializes the context. This will allocate any necessary resources to keep the context alive and usable 
	 * for, for example, obtaining entity managers for accessing the persistence store. If the context is already
	 * initialized, this call is a noop.
	 */
	public synchronized void initializeContext() {
		if (initialized)
			return;	// Just fall out if already initialized.
		
		// Set up the properties map for the connection URL that points to the Derby database. We merge in 
		// the plugin's state location, a folder per studio version and the JDBC connection options. 
		Map<String, Object> properties = new HashMap<String, Object>();

		IPath path = WatchPointStudioPlugin.getDefault().getStateLocation();
		// The studio version is appended to the folder name, so each version gets its own Derby
		// database, such as database plus the version string. A new version therefore starts from
		// an empty store.
		String databaseFolder = CONNECTION_URL_DATABASE_FOLDER + Utility.getCurrentStudioVersion();

		path = path.append(databaseFolder);
		// This overrides the URL from the persistence unit configuration. With ";create=true",
		// Derby creates the database on first connect instead of failing.
		properties.put("hibernate.connection.url", 
				CONNECTION_URL_PROTOCOL + path.toOSString() + CONNECTION_URL_OPTIONS);
		
		entityManagerFactory = Persistence.createEntityManagerFactory(
				FILESYSTEM_APPLICATION_PERSISTENCE_UNIT, properties);
		
		// The flag is set only after the factory is built, so if createEntityManagerFactory
		// throws, the context stays uninitialized and a later call tries again.
		initialized = true;
	}	// initializeContext
	
	/**
	 * Closes this context by releasing the resources it allocated.
	 */
	public synchronized void closeContext() {
		if (!initialized)
			return;	// No-op if not initialized.

		// The factory is closed before the reference is cleared, so no stale closed factory is
		// handed out. A later getEntityManagerFactory call builds a fresh one.
		entityManagerFactory.close();
		entityManagerFactory = null;
		initialized = false;
	}	// closeContext
	
	/**
	 * Returns the {@link EntityManagerFactory} for use in creating entity managers to access the 
	 * persisted data. If the context hasn't been initialized, it initializes it.
	 * 
	 * @return Entity manager factory for access to the persistence unit of this Studio app;
	 * never <code>null</code>.
	 */
	public synchronized EntityManagerFactory getEntityManagerFactory() {
		// A closed context is reinitialized here on demand, so callers never get null back after
		// closeContext.
		if (!initialized)
			initializeContext();
		
		return entityManagerFactory;
	}	// getEntityManagerFactory
}	// class JPAContext
