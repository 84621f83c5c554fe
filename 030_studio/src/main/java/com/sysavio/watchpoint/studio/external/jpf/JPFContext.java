package com.sysavio.watchpoint.studio.external.jpf;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;

/**
 * Persistence context backed by the JPF plugin registry; it has no transactions, so the
 * transaction methods do nothing.
 */
public class JPFContext implements IPersistenceContext
{
	private JPFPluginManager pluginManager;
	
	public JPFContext(String path) {
		pluginManager = new JPFPluginManagerImpl(path);
	}
	
	public JPFPluginManager getPluginManager() {
		return pluginManager;
	}

	public void initialize()
	{
		pluginManager.initialize();
	}

	public void close()
	{
		pluginManager.close();
	}

	public void beginTransaction()
	{
		// No need to impl
		
	}

	public void commitTransaction()
	{
		// No need to impl
	}

	/**
	 * There is never a transaction, so this always returns null.
	 */
	public Object getCurrentTransaction()
	{
		// No need to impl
		return null;
	}

	public void rollbackTransaction()
	{
		// No need to impl
	}

}
