/*
 * Each call to createPersistenceContext produces a new JPFContext for the plugin repository path
 * stored at construction.
 */
package com.sysavio.watchpoint.studio.external.jpf;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;

public class JPFContextFactory extends PersistenceContextFactory
{
	private String path;
	
	public JPFContextFactory(String path) {
		this.path = path;
	}
	
	@Override
	public IPersistenceContext createPersistenceContext()
	{
		return new JPFContext(path);
	}  

}
