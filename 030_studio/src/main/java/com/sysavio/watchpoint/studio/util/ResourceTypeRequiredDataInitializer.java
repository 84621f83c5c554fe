/*
 * Seeds the database with the fixed set of connection types through a JPA persistence context
 * opened when the object is built. initializeData dispatches on the entity kind. For
 * CONNECTION_TYPE it builds three ConnectionType entities and creates them in one transaction, but
 * only when none exist yet, so calling it again adds nothing.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.dataaccess.ConnectionTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContext;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.util.ArrayList;
import java.util.List;

/**
 * Class will initialize the required fixed values for the {@link ResourceType} and its related entities
 */
public class ResourceTypeRequiredDataInitializer {
	private DataAccessFactory daFactory;
	private IPersistenceContext context;
	
	/**
	 * The context is initialized here, so later calls use it without further setup. Each instance
	 * opens its own context.
	 */
	public ResourceTypeRequiredDataInitializer(){
		this.daFactory	= DataAccessFactory.createFactory();
				
		this.context	= new JPAPersistenceContext(JPAContext.getContext().getEntityManagerFactory());
		
		context.initialize();
	}
	
	public void initializeData(RequireInitializeValuesEntities entity){
		// Only CONNECTION_TYPE has a case; any other value does nothing.
		switch(entity){
		case CONNECTION_TYPE:
			initializeConTypeValues();
			break;
		}
	}
	
	private void initializeConTypeValues(){
		List<IPersistable> entities		= new ArrayList<IPersistable>();
		
		// Ids 0, 1 and 2 are fixed, so each connection type gets the same id every time the data
		// is seeded.
		ConnectionType url				= new ConnectionType(0L, "URL");
		ConnectionType ipPort			= new ConnectionType(1L, "IP/Port");
		ConnectionType email			= new ConnectionType(2L, "Email");
		
		entities.add(url);
		entities.add(ipPort);
		entities.add(email);
		
		createConTypeEntities(entities);
	}
	
	private void createConTypeEntities(List<IPersistable> entities){
		ConnectionTypeDAI conTypeDAO	= createConnectionTypeDAO(context);
		
		// The check is all-or-nothing: if even one connection type exists, none of these three is
		// added.
		if(conTypeDAO.findAll().isEmpty() == false){
			//..::
			// No need to persist the Con Types if it is already available in the system.
			//::..
			return;
		}
		
		// All three creates are committed together in one transaction.
		context.beginTransaction();
		
		for(IPersistable entity : entities){
			conTypeDAO.create((ConnectionType)entity);
		}
		
		context.commitTransaction();
	}
	
	@SuppressWarnings("unchecked")
	private ConnectionTypeDAI createConnectionTypeDAO(IPersistenceContext context){
		Class<ConnectionType> entityClass					= ConnectionType.class;
		// The factory returns a generic DAO for the entity class, and the cast assumes it is the
		// ConnectionType-specific implementation.
		DataAccessInterface<ConnectionType, ?> dao	= daFactory.createDataAccessObject(entityClass, context);
		
		return (ConnectionTypeDAI)dao;
	}
}
