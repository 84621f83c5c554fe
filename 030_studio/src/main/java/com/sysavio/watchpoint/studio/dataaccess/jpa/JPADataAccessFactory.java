/*
 * Builds JPA data access objects for Studio entities. The two generic overloads find a DAO class
 * by naming convention and build it through reflection. The entity overload only finds the
 * entity's runtime class and passes it to the class overload. The typed getters construct their
 * DAO classes directly and cast the context to JPAPersistenceContext. Reflection failures are
 * wrapped in StudioRuntimeException, but a failed cast in the typed getters is not.
 */
package com.sysavio.watchpoint.studio.dataaccess.jpa;

import com.sysavio.watchpoint.studio.application.StudioRuntimeException;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.DataAccessInterface;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ProtectionKeyDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceGroupDAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;
import java.lang.reflect.Constructor;

/**
 * Default factory for creating data access object's (DAO's) to access the Derby database data store through JPA.
 */
public class JPADataAccessFactory extends DataAccessFactory {
	/**
	 * Standard constructor for the factory.
	 */
	public JPADataAccessFactory() {
		super();
	}
	
	/**
	 *  @see DataAccessFactory#createDataAccessObject(IPersistable, IPersistenceContext)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <DO extends IPersistable,DOK extends Serializable> DataAccessInterface<DO,DOK> 
			createDataAccessObject(DO entity,
					IPersistenceContext context) {
		// Uses the runtime class, so an entity subclass resolves to a DAO named after the
		// subclass. A null entity throws NullPointerException here.
		Class<? extends IPersistable> entityClass = entity.getClass();
		return (DataAccessInterface<DO, DOK>) createDataAccessObject(entityClass, context);
	}	// createDataAccessObject
	
	/**
	 *  @see DataAccessFactory#createDataAccessObject(Class, IPersistenceContext)
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <DO extends IPersistable,DOK extends Serializable> DataAccessInterface<DO,DOK> 
			createDataAccessObject(Class<DO> clazz, IPersistenceContext context) {
		String entityClassName = clazz.getName();
		// Declared outside the try so the catch can report it. It stays null if the failure comes
		// before the name is built.
		String daoClassName = null;
		
		try {
			// The DAO class is looked up by naming convention: <this package>.<entity simple name>PDAO
			String simpleEntityClassName = clazz.getSimpleName();
			// Takes the package from this.getClass(), so a subclass in another package looks for
			// DAOs in its own package.
			String daoPackageName = this.getClass().getPackage().getName();
			// For entity class ResourceType this gives
			// com.sysavio.watchpoint.studio.dataaccess.jpa.ResourceTypePDAO.
			daoClassName = daoPackageName + "." + simpleEntityClassName + "PDAO";

			Class<?> daoClazz = Class.forName(daoClassName);
			// getConstructor matches parameter types exactly. The DAO needs a public constructor
			// whose parameter is the context's exact runtime class, not a supertype or interface.
			Constructor<?> constructor = daoClazz.getConstructor(context.getClass());
			Object daoInstance = constructor.newInstance(context);
			
			// If the loaded class does not implement DataAccessInterface, the ClassCastException
			// is caught below and wrapped.
			return (DataAccessInterface<DO, DOK>)daoInstance;
		}
		catch (Exception ex) {
			String errMsg = "Failed to instantiate JPA Data Access Object: " +
							daoClassName + " for entity class: " + entityClassName;
			// Keeps the original exception as the cause, whether that was a missing class, a
			// missing constructor or an exception thrown by the DAO constructor.
			throw new StudioRuntimeException(errMsg, ex);
		}
	}	// createDataAccessObject

	/**
	 * @see DataAccessFactory#getResourceTypeDAO(IPersistenceContext)
	 */
	@Override
	public ResourceTypeDAI getResourceTypeDAO(IPersistenceContext context) {
		// The DAO class is bound at compile time. A context that is not a JPAPersistenceContext
		// throws ClassCastException here, unwrapped.
		return new ResourceTypePDAO((JPAPersistenceContext)context);
	}	// getResourceTypeDAO
	
	/**
	 *  @see DataAccessFactory#getMessageDAO(IPersistenceContext context)
	 */
	@Override
	public MessageDAI getMessageDAO(IPersistenceContext context) {
		return new MessagePDAO((JPAPersistenceContext)context);
	}
	
	/**
	 *  @see DataAccessFactory#getResourceGroupDAO(IPersistenceContext context)
	 */
	@Override
	public ResourceGroupDAI getResourceGroupDAO(IPersistenceContext context) {
		return new ResourceGroupPDAO((JPAPersistenceContext)context);
	}
	
	/**
	 *  @see DataAccessFactory#getProtectionKeyDAO(IPersistenceContext context)
	 */
	@Override
	public ProtectionKeyDAI getProtectionKeyDAO(IPersistenceContext context) {
		return new ProtectionKeyPDAO((JPAPersistenceContext)context);
	}
	
	/**
	 * @see DataAccessFactory#getNodeDefinitionDTODAO(IPersistenceContext)
	 */
	@Override
	public NodeDefinitionDTODAI getNodeDefinitionDTODAO(IPersistenceContext context) {
		return new NodeDefinitionDTOPDAO((JPAPersistenceContext)context);
	}
	
	/**
	 * @see DataAccessFactory#getWorkflowTemplateDTODAO(IPersistenceContext)
	 */
	@Override
	public WorkflowTemplateDTODAI getWorkflowTemplateDTODAO(IPersistenceContext context) {
		// The same unwrapped cast applies here and in the other typed getters above.
		return new WorkflowTemplateDTOPDAO((JPAPersistenceContext)context);
	}
}	// class JPADataAccessFactory
