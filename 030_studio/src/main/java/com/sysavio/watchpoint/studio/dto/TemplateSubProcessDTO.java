/*
 * Holds a sub-process name linked to a single workflow template, with a numeric id where -1 means
 * no key yet. While the id is -1, hashCode and equals use object identity; once it is set, they
 * compare ids. clone is a shallow copy that shares the template.
 */
package com.sysavio.watchpoint.studio.dto;

public class TemplateSubProcessDTO implements IWatchPointDTO, IPersistable
{
	private static final long serialVersionUID = -379014790956472071L;

	private long id;
	private String subProcessName;
	private WorkflowTemplateDTO template;

	public TemplateSubProcessDTO()
	{
		id = -1;
	}

	@Override
	public Long getKey()
	{
		return id;
	}

	public long getId()
	{
		return id;
	}

	public void setId(long id)
	{
		this.id = id;
	}

	public WorkflowTemplateDTO getTemplate()
	{
		return template;
	}

	public void setTemplate(WorkflowTemplateDTO template)
	{
		this.template = template;
	}
	
	public String getSubProcessName()
	{
		return subProcessName;
	}
	
	public void setSubProcessName(String subProcessName)
	{
		this.subProcessName = subProcessName;
	}

	@Override
	public int hashCode()
	{
		// For example, id 2 gives a Long hash of 2, then 2*7-127 = -113.
		return (id == -1) ? super.hashCode() : (new Long(id)).hashCode() * 7 - 127;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof TemplateSubProcessDTO)) return false;
		TemplateSubProcessDTO key = (TemplateSubProcessDTO) obj;
		// Two unsaved instances are equal only when they are the same object.
		if ((id == -1) && (key.id == -1)) return super.equals(key);
		return (id == key.id) ? true : false;
	}

	@Override
	public TemplateSubProcessDTO clone()
	{
		TemplateSubProcessDTO clone = null;
		try
		{
			clone = (TemplateSubProcessDTO) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return clone;
	}
	
	@Override
	public String toString()
	{
		return new StringBuilder("SubProcessName").append(getSubProcessName()).toString();
	}
}
