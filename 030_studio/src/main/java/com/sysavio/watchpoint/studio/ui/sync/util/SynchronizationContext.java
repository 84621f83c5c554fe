/*
 * Backs synchronization commands with a JPA persistence context. begin initializes the context,
 * opens a transaction and obtains one data access object per entity kind from the factory; end
 * commits and closes. Every data method relies on those objects or on the context's EntityManager,
 * so calls belong between begin and end. abort rolls back instead of committing.
 */
package com.sysavio.watchpoint.studio.ui.sync.util;

import com.sysavio.watchpoint.studio.dataaccess.DataAccessFactory;
import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.MessageDAI;
import com.sysavio.watchpoint.studio.dataaccess.NodeDefinitionDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.ResourceTypeDAI;
import com.sysavio.watchpoint.studio.dataaccess.WorkflowTemplateDTODAI;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContext;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.ResourceTypeParameter;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import javax.persistence.EntityManager;
import javax.persistence.EntityTransaction;

public class SynchronizationContext implements ISynchronizationContext {

	private MessageDAI messageDAO;
	
	private NodeDefinitionDTODAI nodeDAO;
	
	private ResourceTypeDAI resourceTypeDAO;
	
	private WorkflowTemplateDTODAI templateDAO;
	
	private IPersistenceContext context;
	
	private DataAccessFactory factory;
	
	/**
	 * The data access fields stay null until begin runs, so data calls or getters used before
	 * begin see null.
	 */
	public SynchronizationContext(IPersistenceContext context, 
		DataAccessFactory factory) {
		
		this.context = context;
		
		this.factory = factory;
	}
	
	public MessageDAI getMessageDAO() {
	
		return messageDAO;
	}

	public NodeDefinitionDTODAI getNodeDAO() {
	
		return nodeDAO;
	}

	public ResourceTypeDAI getResourceTypeDAO() {
	
		return resourceTypeDAO;
	}

	public WorkflowTemplateDTODAI getTemplateDAO() {
	
		return templateDAO;
	}

	public void begin() {
		
		context.initialize();
		context.beginTransaction();
		
		messageDAO = factory.getMessageDAO(context);
		
		nodeDAO = factory.getNodeDefinitionDTODAO(context);
		
		resourceTypeDAO = factory.getResourceTypeDAO(context);
		
		templateDAO = factory.getWorkflowTemplateDTODAO(context);
	}

	public void end() {
		
		context.commitTransaction();
		context.close();
	}

	/**
	 * Rolls back only when the context reports a transaction and that transaction is still active;
	 * the cast assumes the context hands out JPA transactions.
	 */
	public void abort() {
	
		if (context.getCurrentTransaction() != null) {
		
			EntityTransaction tx = EntityTransaction.class.cast(
				context.getCurrentTransaction());
			
			if (tx.isActive()) {
				
				context.rollbackTransaction();
			}
		}
	}

	public void addMessage(Message message) {
	
		messageDAO.create(message);
	}

	public void deleteMessage(Message message) {
	
		messageDAO.delete(message.getId());
	}

	public void updateMessage(Message message) {
		
		messageDAO.update(message);
	}

	public void createNode(NodeDefinitionDTO node) {
	
		nodeDAO.create(node);
	}

	/**
	 * The node is detached from its resource type's collection before its row is deleted by id; a
	 * node without a resource type throws NullPointerException here.
	 */
	public void deleteNode(NodeDefinitionDTO node) {
		
		ResourceType rt = node.getResourceType();
					
		rt.removeNode(node);
		
		nodeDAO.delete(node.getId());
	}

	public void updateNode(NodeDefinitionDTO node) {
	
		nodeDAO.update(node);
	}

	/**
	 * Returns the managed copy that EntityManager.merge produces, while the argument itself stays
	 * detached.
	 */
	public NodeDefinitionDTO mergeNode(NodeDefinitionDTO node) {
	
		return getEntityManager().merge(node);
	}

	public void createResourceType(ResourceType type) {
		
		resourceTypeDAO.create(type);
	}

	public void updateResourceType(ResourceType type) {
	
		getEntityManager().merge(type);
	}

	/**
	 * JPA's remove accepts only managed entities, so a possibly detached parameter is merged first
	 * and the managed result is removed.
	 */
	public void deleteParameter(ResourceTypeParameter parameter) {
	
		ResourceTypeParameter p = getEntityManager().merge(parameter);
		
		getEntityManager().remove(p);
	}

	public void updateTemplate(WorkflowTemplateDTO template) {
	
		templateDAO.update(template);
	}
	
	/**
	 * Assumes the persistence context is a JPAPersistenceContext; any other implementation fails
	 * with ClassCastException.
	 */
	protected EntityManager getEntityManager() {
	
		return JPAPersistenceContext.class.cast(context).getEntityManager();
	}
}
