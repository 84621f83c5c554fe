package com.sysavio.watchpoint.studio.dto;

/**
 * Records a manual task node of a workflow template by name, with the name of the resource group
 * it uses and a reference back to its template; it is persistable under its id and cloneable.
 */
public class TemplateManualTaskNodeDTO implements IWatchPointDTO, IPersistable {

	private long id;

	/**
	 * The owning template; clone copies this reference, so a copy and its original share one
	 * template object.
	 */
	private WorkflowTemplateDTO template;

	private String name;

	/**
	 * The group is held by name only, not as a ResourceGroup object, so it is matched by string
	 * comparison.
	 */
	private String resourceGroupName;

	private static final long serialVersionUID = 1L;

	public TemplateManualTaskNodeDTO() {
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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getResourceGroupName() {
		return resourceGroupName;
	}

	public void setResourceGroupName(String resourceGroupName) {
		this.resourceGroupName = resourceGroupName;
	}

	@Override
	public Long getKey() {
		return id;
	}

	@Override
	public TemplateManualTaskNodeDTO clone() {
		try {
			return (TemplateManualTaskNodeDTO) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}
}

