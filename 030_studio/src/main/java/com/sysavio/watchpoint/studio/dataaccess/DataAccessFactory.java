package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

import java.io.Serializable;

/**
 * Class that encapsulates the requirements for a factory for creation of data access objects (DAOs) for 
 * accessing the persisted data for this application. 
 */
public abstract class DataAccessFactory {
	/**
	 * Default factory for data access objects.
	 */
	private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.dataaccess.jpa.JPADataAccessFactory";
	
	/**
	 * Protected constructor so that subclasses can be instantiated, but clients outside the hierarchy
	 * can't.
	 */
	protected DataAccessFactory() {
		// Subclasses need a public no-argument constructor, because createFactory instantiates the
		// implementation reflectively by its class name.
		super();
	}
	
	/**
	 * Creates a new instance of the default data access object factory.
	 * 
	 * @return Default data access object factory; never <code>null</code>.
	 */
	public static DataAccessFactory createFactory() {
		// The default factory is created by its class name, so this package has no compile-time
		// dependency on the JPA implementation, and the cast holds only because that class extends
		// DataAccessFactory.
		return ClassLoaderUtil.createFactoryInstance(
				DEFAULT_FACTORY,
				DataAccessFactory.class);
	}
	
	/**
	 * Creates and returns a data access object for the specified persistable entity, using the specified persistence
	 * context.
	 * 
	 * @param entity Instance of a persistable entity to create a data access object for.
	 * @param context Persistence context for the data access object.
	 * @return Data access object for the specified entity.
	 * @param <DO> Class of persistable entity.
	 * @param <DOK> Class of the key to the persistable entity.
	 */
	public abstract <DO extends IPersistable, DOK extends Serializable> 
		DataAccessInterface<DO,DOK> createDataAccessObject(DO entity, IPersistenceContext context);

	/**
	 * Creates and returns a data access object for the specified persistable entity class, using the specified 
	 * persistence context.
	 * 
	 * @param clazz Class of a persistable entity to create a data access object for.
	 * @param context Persistence context for the data access object.
	 * @return Data access object for the specified entity.
	 * @param <DO> Class of persistable entity.
	 * @param <DOK> Class of the key to the persistable entity.
	 */
	public abstract <DO extends IPersistable, DOK extends Serializable> 
		DataAccessInterface<DO,DOK> createDataAccessObject(Class<DO> clazz, IPersistenceContext context);
	
	/**
	 * Returns the data access object for resource type persistable entities.
	 * 
	 * @param context Persistence context to use for the object.
	 * @return Data access object for resource type persistable entities.
	 */
	public abstract ResourceTypeDAI getResourceTypeDAO(IPersistenceContext context);
	
	/**
	 * Returns the data access object for message persistable entities.
	 * 
	 * @param context Persistence context to use for the object.
	 * @return Data access object for message persistable entities.
	 */
	public abstract MessageDAI getMessageDAO(IPersistenceContext context);
	
	/**
	 * Returns the data access object for resource groups.
	 * 
	 * @param context Persistence context to use for the object.
	 * @return Data access object for resource group persistable entities.
	 */
	public abstract ResourceGroupDAI getResourceGroupDAO(IPersistenceContext context);
	
	/**
	 * Returns the data access object for protection keys.
	 * 
	 * @param context Persistence context to use for the object.
	 * @return Data access object for protection key persistable entities.
	 */
	public abstract ProtectionKeyDAI getProtectionKeyDAO(IPersistenceContext context);
	
	/**
	 * Returns the DAI for NodeDefinitionDTO objects supported by this factory.
	 * 
	 * @return NodeDefinitionDTO DAI object.
	 * @param context Persistence context for new persistence action.
	 */
	public abstract NodeDefinitionDTODAI getNodeDefinitionDTODAO(IPersistenceContext context);
	
	/**
	 * Returns the DAI for WorkflowTemplateDTO objects supported by this factory.
	 * 
	 * @return WorkflowTemplateDTO DAI object.
	 * @param context Persistence context for new persistence action.
	 */
	public abstract WorkflowTemplateDTODAI getWorkflowTemplateDTODAO(IPersistenceContext context);
}
