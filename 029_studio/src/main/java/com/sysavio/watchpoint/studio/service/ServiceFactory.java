package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.service.impl.MessageUIDGenerator;
import com.sysavio.watchpoint.studio.service.impl.NodeDefinitionService;
import com.sysavio.watchpoint.studio.service.impl.ResourceGroupService;
import com.sysavio.watchpoint.studio.service.impl.ResourceTypeService;
import com.sysavio.watchpoint.studio.service.impl.WorkflowTemplateService;
import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * This class is used to get access to the service classes in a generic
 * way, i.e. to isolate the rest of the application from the actual
 * service implementations.
 * <p>
 * This factory class may be subclassed to return a specific service implementation.
 * If no other factory is configured, then this factory will
 * return the default implementation for services.
 * </p>
 */
public class ServiceFactory {

    /**
     * Full class name of the default service factory to use if none is configured
     */
    private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.service.ServiceFactory";
    
    /**
     * Return an instance of this factory or an appropriate subclass.
     *
     * @return  A ServiceFactory instance or subclass.
     */
    public static ServiceFactory createFactory() {
        // Goes through ClassLoaderUtil with this class's own name as the default, so a configured
        // subclass can stand in for this factory. Callers must use createFactory rather than new
        // to get that substitution.
        return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, ServiceFactory.class);
    }
    
    /**
     * Return an instance of the WorkflowTemplate Service.
     *
     * @return  IWorkflowTemplateService instance.
     */
    public IWorkflowTemplateService createWorkflowTemplateService() {
        // Each call returns a new instance and nothing is cached, so callers sharing a service
        // must keep their own reference. A subclass may override any of these create methods to
        // supply another implementation.
        return new WorkflowTemplateService();
    }
    
    /**
     * Return an instance of the NodeDefinition Service.
     *
     * @return  INodeDefinitionService instance.
     */
    public INodeDefinitionService createNodeDefinitionService() {
        return new NodeDefinitionService();
    }
    
    /**
     * Return an instance of the ResourceGroup Service.
     *
     * @return  IResourceGroupService instance.
     */
    public IResourceGroupService createResourceGroupService() {
        return new ResourceGroupService();
    }
    
    /**
     * Return an instance of the ResourceType Service.
     *
     * @return  IResourceTypeService instance.
     */
    public IResourceTypeService createResourceTypeService() {
        return new ResourceTypeService();
    }
    
    /**
     * Return an instance of the Message UID Generator.
     *
     * @return  IMessageUIDGenerator instance.
     */
    public IMessageUIDGenerator createMessageUIDGenerator() {
        return new MessageUIDGenerator();
    }
}
