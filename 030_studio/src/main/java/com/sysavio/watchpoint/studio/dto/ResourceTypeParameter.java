package com.sysavio.watchpoint.studio.dto;

/**
 * ResourceTypeParameter stores a specific parameter for the specific ResourceType in the ResourceType DTO.
 * 
 */
public class ResourceTypeParameter implements IWatchPointDTO, IPersistable
{
	private static final long serialVersionUID = -7542065344349448127L;

	private long id;
	private ResourceType resourceType;
	private ParameterType type;
	private String name;
	private String value;

	/**
	 * Default constructor.
	 */
	public ResourceTypeParameter()
	{
		id = -1;
	}

	/**
	 * Constructs a ResourceTypeParameter and sets its parent ResourceType.
	 * 
	 * @param resourceType
	 *            - <code>ResourceType</code> for which this parameter is for.
	 * @param parameterType
	 *            - <code>ParameterType</code> that indicates what phase of the ResourceType lifecycle the parameter is
	 *            relevant to.
	 * @param name
	 *            - <code>String</code> name of parameter.
	 * @param value
	 *            - <code>String</code> value of parameter.
	 */
	public ResourceTypeParameter(ResourceType resourceType, ParameterType parameterType, String name, String value)
	{
		this();
		this.resourceType = resourceType;
		this.type = parameterType;
		this.name = name;
		this.value = value;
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

	public String getName()
	{
		return name;
	}

	public void setName(String parameterName)
	{
		this.name = parameterName;
	}

	public ResourceType getResourceType()
	{
		return resourceType;
	}

	public void setResourceType(ResourceType resourceType)
	{
		this.resourceType = resourceType;
	}

	public ParameterType getType()
	{
		return type;
	}

	public void setType(ParameterType parameterType)
	{
		this.type = parameterType;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	@Override
	public int hashCode()
	{
		// Unsaved parameters (id -1) hash by identity; saved ones by id, e.g. id 2 gives 2 * 4 -
		// 549 = -541.
		return (id == -1) ? super.hashCode() : (new Long(id)).hashCode() * 4 - 549;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ResourceTypeParameter)) return false;
		ResourceTypeParameter parameter = (ResourceTypeParameter) obj;
		// Two unsaved parameters are equal only when they are the same instance, so separate new
		// parameters never collapse in a set.
		if ((id == -1) && (parameter.id == -1)) return super.equals(parameter);
		return (id == parameter.id) ? true : false;
	}

	@Override
	public ResourceTypeParameter clone()
	{
		ResourceTypeParameter clone = null;
		try
		{
			// A shallow copy: the clone shares the same resource type reference.
			clone = (ResourceTypeParameter) super.clone();
		}
		catch (CloneNotSupportedException e)
		{
		}
		return clone;
	}

}
