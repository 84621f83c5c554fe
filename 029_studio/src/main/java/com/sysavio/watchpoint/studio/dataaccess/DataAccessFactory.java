package com.sysavio.watchpoint.studio.dataaccess;

import com.sysavio.watchpoint.studio.dto.IPersistable;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

import java.io.Serializable;

/**
 * An abstract factory for instantiating the source-specific implementations of
 * {@link DataAccessInterface} (DAI) objects. Implementations of this class must
 * provide specific logic for each supported object type. A static factory
 * method handles instantiation of the factory implementation.
 * <p>
 * <b>Overview</b>
 * <ul>
 * <li>{@link DataAccessInterface}: performs the majority of database create,
 * read, update, and delete (CRUD) operations for a specific source type
 * <li>{@link DataAccessFactory}: a factory that instantiates implementations of
 * a single DAI, which is specific to a source type
 * <li><i>SourceType</i>{@link IPersistenceContext} (e.g., JPAPersistenceContext): a manager of source-specific
 * lifecycle, initialization, etc.
 * <li><i>SourceType</i>{@link DataAccessFactory} (e.g., JPADataAccessFactory): a factory implementation that uses
 * source-specific API logic to instantiate a DAI implementation
 * </ul>
 * 
 */
public abstract class DataAccessFactory {

	/**
	 * The fully qualified name is resolved reflectively at runtime, so renaming or moving that
	 * class breaks it without any compile error.
	 */
	private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.dataaccess.jpa.JPADataAccessFactory";


	/**
	 * Default constructor for subclass instantiation.
	 */
	protected DataAccessFactory() {
		super();
	}

	/**
	 * Creates an instance of a {@link DataAccessFactory} implementation. The
	 * current implementation is hardcoded to a single implementation for JPA.
	 * 
	 * @return the factory implementation instance
	 */
	public static DataAccessFactory createFactory() {
		// Each call builds a new factory instance from the class name; nothing here caches it.
		return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, DataAccessFactory.class);
	}

	/**
	 * Create an implementation of a {@link DataAccessInterface} (DAI) object
	 * with source-specific logic using the provided source-specific
	 * {@link IPersistenceContext} instance and entity object.
	 * 
	 * @param entity
	 *            the entity to create a data access object
	 * @param context
	 *            the source specific persistence context
	 * @return the data access object for the given persistable object
	 */
	public abstract <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO, DOK> createDataAccessObject(
			DO entity, IPersistenceContext context);

	/**
	 * Create an implementation of a {@link DataAccessInterface} (DAI) object
	 * with source-specific logic for the given entity class, using the
	 * provided {@link IPersistenceContext} instance (the source-specific context
	 * implementation).
	 * 
	 * @param entityClass
	 *            the entity class
	 * @param context
	 *            the source specific persistence context
	 * @return the data access object for the given persistable object
	 */
	public abstract <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO, DOK> createDataAccessObject(
			Class<DO> entityClass, IPersistenceContext context);

	/**
	 * The typed getters below return the specific DAIs directly, without going through the
	 * reflective createDataAccessObject lookup.
	 */
	public abstract ResourceTypeDAI getResourceTypeDAO(IPersistenceContext context);

	public abstract MessageDAI getMessageDAO(IPersistenceContext context);

	public abstract ResourceGroupDAI getResourceGroupDAO(IPersistenceContext context);

	public abstract ProtectionKeyDAI getProtectionKeyDAO(IPersistenceContext context);

	public abstract NodeDefinitionDTODAI getNodeDefinitionDTODAO(IPersistenceContext context);

	public abstract WorkflowTemplateDTODAI getWorkflowTemplateDTODAO(IPersistenceContext context);

	public abstract StudioLockDAI getStudioLockDAO(IPersistenceContext context);

}
