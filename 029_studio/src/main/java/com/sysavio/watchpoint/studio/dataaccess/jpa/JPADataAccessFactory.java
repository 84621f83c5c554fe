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
import com.sysavio.watchpoint.studio.dataaccess.StudioLockDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dto.IPersistable;

import java.io.Serializable;

/**
 * A JPA implementation of the abstract factory for instantiating JPA-specific
 * implementations of {@link DataAccessInterface} (DAI) objects. This class provides
 * only JPA-specific logic for each object type. Refer to {@link DataAccessFactory}
 * documentation for design reference.
 * 
 *
 * @see DataAccessFactory
 */
public class JPADataAccessFactory extends DataAccessFactory {

	public JPADataAccessFactory() {
		super();
	}

	/**
	 * Create a JPA-specific implementation of a {@link DataAccessInterface} (DAI)
	 * object for the class of the given entity, using the provided JPA-specific
	 * {@link IPersistenceContext} instance.
	 * 
	 * @param entity
	 *            the entity to create a data access object
	 * @param context
	 *            the JPA persistence context
	 * @return the JPA data access object for the given persistable object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO, DOK> createDataAccessObject(
			DO entity, IPersistenceContext context) {
		// The runtime class is used, so a subclass entity looks up its own PDAO, not one named
		// after the declared type.
		Class<? extends IPersistable> entityClass = (Class<? extends IPersistable>) entity.getClass();

		return (DataAccessInterface<DO, DOK>) this.createDataAccessObject(entityClass, context);
	}

	/**
	 * Create a JPA-specific implementation of a {@link DataAccessInterface} (DAI)
	 * object for the given entity class. The DAO class name is derived from the
	 * entity's simple class name with a "PDAO" suffix in this package, and it is
	 * constructed with the given {@link IPersistenceContext} instance.
	 * 
	 * @param entityClass
	 *            the entity class
	 * @param context
	 *            the JPA persistence context
	 * @return the JPA data access object for the given persistable object
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO, DOK> createDataAccessObject(
			Class<DO> entityClass, IPersistenceContext context) {
		String entityClassName = entityClass.getName();

		DataAccessInterface<DO, DOK> jpaDao = null;
		String daoClassName = null;

		try {

			// construct the class name for the data access object generated
			final String simpleEntityClassName = entityClass.getSimpleName();
			final String daoPackageName = this.getClass().getPackage().getName();
			// For example, an entity class named Message resolves to
			// com.sysavio.watchpoint.studio.dataaccess.jpa.MessagePDAO.
			daoClassName = daoPackageName + "." + simpleEntityClassName + "PDAO";

			Class<?> clazz = Class.forName(daoClassName);
			// The constructor is matched on the exact runtime class of the context, so the DAO
			// must declare a constructor taking that precise class, not a supertype.
			final Object instance = clazz.getConstructor(context.getClass()).newInstance(context);
			jpaDao = (DataAccessInterface<DO, DOK>) instance;

		} catch (Exception ex) {

			// daoClassName can still be null here if the failure happened before it was built.
			final String errMsg = "Failed to instantiate JPA Data Access Object: " + daoClassName
					+ " for entity class: " + entityClassName;

			// Any lookup or construction failure becomes an unchecked StudioRuntimeException that
			// carries the original exception as its cause.
			throw new StudioRuntimeException(errMsg, ex);
		}

		return jpaDao;
	}

	@Override
	public ResourceTypeDAI getResourceTypeDAO(IPersistenceContext context) {
		
		// The cast throws ClassCastException if the context is not a JPAPersistenceContext; the
		// same applies to every getter below.
		return new ResourceTypePDAO((JPAPersistenceContext) context);
	}

	@Override
	public MessageDAI getMessageDAO(IPersistenceContext context) {

		return new MessagePDAO((JPAPersistenceContext) context);
	}


	@Override
	public ResourceGroupDAI getResourceGroupDAO(IPersistenceContext context) {

		return new ResourceGroupPDAO((JPAPersistenceContext) context);
	}

	@Override
	public ProtectionKeyDAI getProtectionKeyDAO(IPersistenceContext context) {
		
		return new ProtectionKeyPDAO((JPAPersistenceContext) context);
	}
	

	@Override
	public NodeDefinitionDTODAI getNodeDefinitionDTODAO(IPersistenceContext context) {

		return new NodeDefinitionDTOPDAO((JPAPersistenceContext) context);
	}

	@Override
	public WorkflowTemplateDTODAI getWorkflowTemplateDTODAO(IPersistenceContext context) {

		return new WorkflowTemplateDTOPDAO((JPAPersistenceContext) context);
	}

	@Override
	public StudioLockDAI getStudioLockDAO(IPersistenceContext context) {

		return new StudioLockPDAO((JPAPersistenceContext) context);
	}

}
