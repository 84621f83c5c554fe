package com.sysavio.watchpoint.studio.dto;

/**
 * Records one use of a resource-type message inside a workflow template: the template node and
 * node definition it sits in, the message UID, the resource type's system id, the resource group
 * name and the kind of node. TemplateDAO's usage searches match templates against these fields, by
 * message UID, system id, group name or super-state definition name; clone gives a shallow copy
 * sharing the template.
 */
public class TemplateMessageDTO implements IWatchPointDTO, IPersistable {

	private long id;

	private WorkflowTemplateDTO template;

	private String templateNodeName;

	private String nodeDefinitionName;

	/**
	 * Matched against the given UIDs in TemplateDAO.findByMessageUsage.
	 */
	private String messageUID;

	private String systemID;

	private String resourceGroupName;

	/**
	 * Compared by constant name with NodeDefinitionType in TemplateDAO.findByMessageUsage, so a
	 * TemplateMessageType constant matches only a NodeDefinitionType constant spelled the same; a
	 * null node type matches any.
	 */
	private TemplateMessageType nodeType;

	private static final long serialVersionUID = 1L;

	/** the kind of template node that uses a message */
	public enum TemplateMessageType {
		MessageNode, SuperState
	}

	public TemplateMessageDTO() {
		id = DEFAULT_ID;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public WorkflowTemplateDTO getTemplate() {
		return template;
	}

	public void setTemplate(WorkflowTemplateDTO template) {
		this.template = template;
	}

	public String getTemplateNodeName() {
		return templateNodeName;
	}

	public void setTemplateNodeName(String templateNodeName) {
		this.templateNodeName = templateNodeName;
	}

	public String getNodeDefinitionName() {
		return nodeDefinitionName;
	}

	public void setNodeDefinitionName(String nodeDefinitionName) {
		this.nodeDefinitionName = nodeDefinitionName;
	}

	public String getMessageUID() {
		return messageUID;
	}

	public void setMessageUID(String messageUID) {
		this.messageUID = messageUID;
	}

	public String getSystemID() {
		return systemID;
	}

	public void setSystemID(String systemID) {
		this.systemID = systemID;
	}

	public String getResourceGroupName() {
		return resourceGroupName;
	}

	public void setResourceGroupName(String resourceGroupName) {
		this.resourceGroupName = resourceGroupName;
	}

	public TemplateMessageType getNodeType() {
		return nodeType;
	}

	public void setNodeType(TemplateMessageType nodeType) {
		this.nodeType = nodeType;
	}

	@Override
	public Long getKey() {
		return id;
	}

	@Override
	public TemplateMessageDTO clone() {
		try {
			return (TemplateMessageDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

