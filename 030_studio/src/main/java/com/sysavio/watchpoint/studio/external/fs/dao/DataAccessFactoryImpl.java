package com.sysavio.watchpoint.studio.external.fs.dao;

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
import com.sysavio.watchpoint.studio.external.fs.FileSystemContext;
import com.sysavio.watchpoint.studio.external.jpf.JPFContext;

import java.io.Serializable;

/**
 * Builds file system DAOs by naming convention, except for the explicitly typed getters below.
 */
public class DataAccessFactoryImpl extends DataAccessFactory {

    /**
     * Create a Data Access Object (DAO) for the given persistable Data Object (DO).
     *
     * @param entity
     *            persistable object.
     * @param context
     *            a Persistence Context to use with the DAO.
     * @return a Data Access Interface (DAI) to access and modify the persistable object.
     */
    @SuppressWarnings("unchecked")
    @Override
    public <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO, DOK> createDataAccessObject(
            DO entity, IPersistenceContext context) {
        // Try and obtain the concrete persistable class of the DO.
        Class<? extends IPersistable> entityClass = (Class<? extends IPersistable>) entity.getClass();
        // Obtain the daos concrete class by appending DAO
        return (DataAccessInterface<DO, DOK>) createDataAccessObject(entityClass, context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <DO extends IPersistable, DOK extends Serializable> DataAccessInterface<DO, DOK> createDataAccessObject(
            Class<DO> entityClass, IPersistenceContext context) {
        // Append DAO to entities canonical name and try and load the concrete
        // DAO.
        String entityClassName = entityClass.getName();
        String daoClassName = null;
        try {
            // Get the simple name of the entity and append DAO
            String simpleEntityClassName = entityClass.getSimpleName();

            // Add to this classes package
            String daoPackageName = this.getClass().getPackage().getName();
            // For example an entity Foo resolves to
            // com.sysavio.watchpoint.studio.external.fs.dao.FooDAO.
            daoClassName = daoPackageName + "." + simpleEntityClassName + "DAO";
            Class<?> clazz = Class.forName(daoClassName);
            // The constructor must take exactly the runtime class of the context; a constructor
            // taking a supertype or an interface is not matched.
            Object instance = clazz.getConstructor(context.getClass()).newInstance(context);
            return (DataAccessInterface<DO, DOK>) instance;
        } catch (Exception ex) {
            // The whole lookup, including class loading and construction, is wrapped in one
            // runtime exception that keeps the cause.
            String errMsg = "Failed to instantiate JPA Data Access Object: " + daoClassName
                    + " for entity class: " + entityClassName;
            throw new StudioRuntimeException(errMsg, ex);
        }
    }

    /**
     * Get a ResourceTypeDAI to create, access, and modify ResourceTypes in the data store.
     *
     * @return a ResourceTypeDAI implementation.
     */
    public ResourceTypeDAI getResourceTypeDAO(IPersistenceContext context) {
        // Requires a JPFContext; any other context throws ClassCastException.
        return new ResourceTypeDAO((JPFContext) context);
    }

    @Override
    public WorkflowTemplateDTODAI getWorkflowTemplateDTODAO(IPersistenceContext context) {
        // Requires a FileSystemContext; any other context throws ClassCastException.
        return new TemplateDAO(FileSystemContext.class.cast(context));
    }

    @Override
    public ResourceGroupDAI getResourceGroupDAO(IPersistenceContext context) {
        return new ResourceGroupDAO((JPFContext)context);
    }

    @Override
    public NodeDefinitionDTODAI getNodeDefinitionDTODAO(IPersistenceContext context) {
        // These data kinds have no file system DAO and always throw.
        throw new UnsupportedOperationException();
    }

    @Override
    public MessageDAI getMessageDAO(IPersistenceContext context) {
        throw new UnsupportedOperationException();
    }

    @Override
    public ProtectionKeyDAI getProtectionKeyDAO(IPersistenceContext context) {
        throw new UnsupportedOperationException();
    }
}
