/*
 * Describes one resource type as a mutable data object: identity and naming fields, adaptor,
 * heartbeat and initialization settings, and three owned collections of parameters, messages and
 * node definitions. Parameters of every kind share one set of ResourceTypeParameter entries, each
 * found by its ParameterType plus name. The adaptor, heartbeat and initialization methods all
 * delegate to the protected type-keyed helpers, which treat a null set as empty and create it on
 * the first add. addNode and addMessage set the child's back-reference to this type. While id is
 * -1, hashCode and equals use object identity; once it is set, instances with the same id are
 * equal. clone gives the copy new parameter and message sets and cloned connection types.
 */
package com.sysavio.watchpoint.studio.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * ResourceType defines a type of IService which represents the actual node
 * connected to a Flowroute TGX to drive a specific entity or group of related entities.
 * 
 */
public class ResourceType implements IWatchPointDTO, IVersionable, IPersistable
{
	private static final long serialVersionUID = -1762516537061906221L;

	/**
	 * Is -1 until a key is assigned; getKey, hashCode and equals all read it.
	 */
	private long id;
	private String path;
	private String projectName;
	private String systemId;
	private String name;
	private String description;
	private Date createDate;
	private ConnectionType connectionType;
	private int messageSequenceNumber;
	private AdaptorType adaptorType;
	private String adaptorClassName;
	private AdaptorScope adaptorScope;
	private String messageIdentificationClassName;
	private boolean initializationRequired;
	private String initializationStrategyClass;
	private boolean heartbeatRequired;
	private String heartbeatStrategyClass;
	private ConnectionType heartbeatConnectionType;
	/**
	 * Null until the first addParameter or set call; entries added through addParameter are unique
	 * per type and name.
	 */
	private Set<ResourceTypeParameter> parameters;
	private String defaultProtocol;
	private Set<Message> messages;
	private Set<NodeDefinitionDTO> nodes;
	private int version;
	private boolean dirty;
	private boolean outOfTheBox;
	private boolean hasErrors;
	private boolean hasWarnings;

	/**
	 * Default constructor.
	 */
	public ResourceType()
	{
		// Marks the instance as having no stored key, so hashing and equality fall back to object
		// identity.
		id = -1;
		messageSequenceNumber = 0;
		initializationRequired = false;
		heartbeatRequired = false;
		// Only this constructor and the full one create these sets, and addNode and addMessage use
		// them without a null check.
		nodes = new HashSet<NodeDefinitionDTO>();
		messages = new HashSet<Message>();
	}

	/**
	 * Creates a ResourceType with only its id set; the node and message sets are left unset.
	 * @param id - <code>long</code>
	 */
	public ResourceType(long id)
	{
		setId(id);
	}

	/**
	 * Constructor.
	 * 
	 * @param id
	 *            - <code>long</code> uniquely identifies a ResourceType
	 * @param resourceTypeName
	 *            - <code>String</code> unique user-specified name of the resource type
	 * @param systemId
	 *            - <code>String</code> (optional) system-generated identifier
	 * @param description
	 *            - <code>String</code> description of the resource type
	 * @param createDate
	 *            - <code>Date</code> date the resource type was created
	 * @param version
	 *            - <code>int</code> current version of the resource type
	 * @param dirty
	 *            - <code>boolean</code> whether the resource type is dirty
	 * @param outOfTheBox
	 *            - <code>boolean</code> whether the resource type is out of the box
	 */
	public ResourceType(long id, String resourceTypeName, String systemId, String description,
		Date createDate, int version, boolean dirty, boolean outOfTheBox)
	{
		// Runs the default constructor first so the node and message sets exist before the fields
		// are overwritten.
		this();
		setId(id);
		setName(resourceTypeName);
		setSystemId(systemId);
		setDescription(description);
		setConnectionType(connectionType);
		setCreateDate(createDate);
		setVersion(version);
		setDirty(dirty);
		setOutOfTheBox(outOfTheBox);
	}

	@Override
	public Long getKey()
	{
		// Autoboxes the primitive id, so an unsaved type returns the key -1 rather than null.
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

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getPath()
	{
		return path;
	}

	public void setProjectName(String projectName)
	{
		this.projectName = projectName;
	}

	public String getProjectName()
	{
		return projectName;
	}

	public String getSystemId()
	{
		return systemId;
	}

	public void setSystemId(String systemId)
	{
		this.systemId = systemId;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String determineNameForProject()
	{
		String projectName = getProjectName();
		// Uses the project name when it has any non-whitespace character, otherwise the type name;
		// for example a project name of three spaces yields getName().
		if ((projectName != null) && !(projectName.trim().isEmpty())) return projectName;
		return getName();
	}

	public Date getCreateDate()
	{
		return createDate;
	}

	public void setCreateDate(Date createDate)
	{
		this.createDate = createDate;
	}

	public ConnectionType getConnectionType()
	{
		return connectionType;
	}

	public void setConnectionType(ConnectionType connectionType)
	{
		this.connectionType = connectionType;
	}

	public int getMessageSequenceNumber()
	{
		return messageSequenceNumber;
	}

	public void setMessageSequenceNumber(int messageSequenceNumber)
	{
		this.messageSequenceNumber = messageSequenceNumber;
	}

	public AdaptorType getAdaptorType()
	{
		// Stores NONE in place of a null adaptor type, so this getter never returns null and later
		// reads see the stored value.
		if (adaptorType == null){ adaptorType = AdaptorType.NONE;};
		return adaptorType;
	}

	public void setAdaptorType(AdaptorType adaptorType)
	{
		this.adaptorType = adaptorType;
	}

	public String getAdaptorClassName()
	{
		return adaptorClassName;
	}

	public void setAdaptorClassName(String adaptorClassName)
	{
		this.adaptorClassName = adaptorClassName;
	}

	public Set<ResourceTypeParameter> getAllParameters()
	{
		// Builds a new set on each call, so adding to or removing from the result leaves this
		// type's own set unchanged, though the entries are the same objects.
		Set<ResourceTypeParameter> allParameters = new HashSet<ResourceTypeParameter>();
		if (parameters != null)
		{
			allParameters.addAll(parameters);
		}
		return allParameters;
	}

	public Set<ResourceTypeParameter> getParameters()
	{
		// Returns the live set itself, which is null until a parameter has been added or set.
		return parameters;
	}

	@SuppressWarnings("unused")
	protected void setParameters(Set<ResourceTypeParameter> parameters)
	{
		this.parameters = parameters;
	}

	public AdaptorScope getAdaptorScope()
	{
		return adaptorScope;
	}

	public void setAdaptorScope(AdaptorScope scope)
	{
		this.adaptorScope = scope;
	}

	public String getMessageIdentificationClassName()
	{
		return messageIdentificationClassName;
	}

	public void setMessageIdentificationClassName(String messageIdentificationClassName)
	{
		this.messageIdentificationClassName = messageIdentificationClassName;
	}

	public ConnectionType getHeartbeatConnectionType()
	{
		return heartbeatConnectionType;
	}

	public void setHeartbeatConnectionType(ConnectionType heartbeatConnectionType)
	{
		this.heartbeatConnectionType = heartbeatConnectionType;
	}

	public String getHeartbeatStrategyClass()
	{
		return heartbeatStrategyClass;
	}

	public void setHeartbeatStrategyClass(String heartbeatStrategyClass)
	{
		this.heartbeatStrategyClass = heartbeatStrategyClass;
	}

	public String getInitializationStrategyClass()
	{
		return initializationStrategyClass;
	}

	public void setInitializationStrategyClass(String initializationStrategyClass)
	{
		this.initializationStrategyClass = initializationStrategyClass;
	}

	public boolean isHeartbeatRequired()
	{
		return heartbeatRequired;
	}

	public void setHeartbeatRequired(boolean requiresHeartbeat)
	{
		this.heartbeatRequired = requiresHeartbeat;
	}

	public boolean isInitializationRequired()
	{
		return initializationRequired;
	}

	public void setInitializationRequired(boolean requiresInitialization)
	{
		this.initializationRequired = requiresInitialization;
	}

	public String getDefaultProtocol()
	{
		return defaultProtocol;
	}
	
	public void setDefaultProtocol(String defaultProtocol)
	{
		this.defaultProtocol = defaultProtocol;
	}
	
	public Set<Message> getMessages()
	{
		return messages;
	}

	public Map<String, Message> getMessagesMap()
	{
		// Keys each message by its uid; if two messages share a uid, whichever the set yields last
		// wins, and a HashSet gives no fixed order.
		Map<String, Message> map = new HashMap<String, Message>();
		for (Message message : messages)
		{
			map.put(message.getUid(), message);
		}
		return map;
	}

	public void setMessages(Set<Message> messages)
	{
		this.messages = messages;
	}

	public Set<NodeDefinitionDTO> getNodes()
	{
		return nodes;
	}

	@SuppressWarnings("unused")
	protected void setNodes(Set<NodeDefinitionDTO> nodes)
	{
		this.nodes = nodes;
	}

	public void addNode(NodeDefinitionDTO node)
	{
		// Adds the node and then points it back at this type, keeping both sides of the link in
		// step.
		nodes.add(node);
		node.setResourceType(this);
	}

	public NodeDefinitionDTO getNode(String name)
	{
		// Scans linearly and returns the first node whose name equals the argument, or null; with
		// duplicate names the one returned depends on set order.
		for (NodeDefinitionDTO node : nodes)
		{
			if (node.getName().equals(name)) return node;
		}
		return null;
	}

	public void removeNode(NodeDefinitionDTO node)
	{
		// into a plain set: the set read from the database keeps a removed (deleted) node, which merging the type looks up
		nodes = new HashSet<>(nodes);
		nodes.remove(node);
	}

	@Override
	public int getVersion()
	{
		return version;
	}

	@Override
	public void setVersion(int version)
	{
		this.version = version;
	}

	@Override
	public boolean isDirty()
	{
		return dirty;
	}

	@Override
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public boolean isHasErrors()
	{
		return hasErrors;
	}

	public void setHasErrors(boolean hasErrors)
	{
		this.hasErrors = hasErrors;
	}

	public boolean isHasWarnings()
	{
		return hasWarnings;
	}

	public void setHasWarnings(boolean hasWarnings)
	{
		this.hasWarnings = hasWarnings;
	}

	public void addMessage(Message message)
	{
		// Sets the back-reference before adding, so the stored message already points at this
		// type.
		message.setResourceType(this);
		messages.add(message);
	}

	public void removeMessage(Message message)
	{
		if (messages == null) return;

		// Removes at most one entry whose name matches and stops at once, because continuing a
		// for-each loop after removing from the set would throw ConcurrentModificationException.
		for (Message messageRT : messages)
		{
			if (messageRT.getName().equals(message.getName()))
			{
				messages.remove(messageRT);
				break;
			}
		}
		// Then removes the argument by equals as well, so an entry equal to it is dropped even
		// when no stored name matched.
		messages.remove(message);
	}

	public Message getMessage(String uid)
	{
		// Returns null both when the set is null and when no message carries this uid.
		if (messages == null) return null;

		for (Message message : messages)
		{
			if (message.getUid().equals(uid))
			{
				return message;
			}
		}
		return null;
	}

	public boolean isOutOfTheBox()
	{
		return outOfTheBox;
	}

	public void setOutOfTheBox(boolean outOfTheBox)
	{
		this.outOfTheBox = outOfTheBox;
	}

	/**
	 * The adaptor, heartbeat and initialization accessors all pass a fixed ParameterType to the
	 * type-keyed helpers further down.
	 */
	public Map<String, String> getAdaptorParameters()
	{
		return getParameters(ParameterType.ADAPTOR);
	}

	public void setAdaptorParameters(Map<String, String> adaptorParameters)
	{
		setParameters(ParameterType.ADAPTOR, adaptorParameters);
	}

	public void addAdaptorParameter(String name, String value)
	{
		addParameter(ParameterType.ADAPTOR, name, value);
	}

	public String removeAdaptorParameter(String name)
	{
		return removeParameter(ParameterType.ADAPTOR, name);
	}

	public void removeAdaptorParameters()
	{
		removeParameters(ParameterType.ADAPTOR);
	}

	public Map<String, String> getHeartbeatParameters()
	{
		return getParameters(ParameterType.HEARTBEAT);
	}

	public void setHeartbeatParameters(Map<String, String> heartbeatParameters)
	{
		setParameters(ParameterType.HEARTBEAT, heartbeatParameters);
	}

	public void addHeartbeatParameter(String name, String value)
	{
		addParameter(ParameterType.HEARTBEAT, name, value);
	}

	public String removeHearbeatParameter(String name)
	{
		return removeParameter(ParameterType.HEARTBEAT, name);
	}

	public void removeHeartbeatParameters()
	{
		removeParameters(ParameterType.HEARTBEAT);
	}

	public Map<String, String> getInitializationParameters()
	{
		return getParameters(ParameterType.INITIALIZATION);
	}

	public void setInitializationParameters(Map<String, String> parameters)
	{
		setParameters(ParameterType.INITIALIZATION, parameters);
	}

	public void addInitializationParameter(String name, String value)
	{
		addParameter(ParameterType.INITIALIZATION, name, value);
	}

	public void removeInitializationParameter(String name)
	{
		// Unlike the adaptor and heartbeat variants, the removed value is discarded rather than
		// returned.
		removeParameter(ParameterType.INITIALIZATION, name);
	}

	public void removeInitializationParameters()
	{
		removeParameters(ParameterType.INITIALIZATION);
	}
	
	/**
	 * Matches by type and name only, ignoring value; returns false if no parameter was ever
	 * added.
	 */
	public boolean hasParameter(ParameterType type, ResourceTypeParameter toTest)
	{
		if (parameters == null) return false;

		for(ResourceTypeParameter p : parameters)
		{
			// Only toTest's name is read, so toTest must be non-null whenever the set has entries.
			if(isMatchingParameter(p, type, toTest.getName()))
			{
				return true;
			}
		}
		
		return false;
	}

	protected Map<String, String> getParameters(ParameterType parameterType)
	{
		// Always returns a new name-to-value map for the given type; for example entries ADAPTOR
		// port=1 and HEARTBEAT period=5, asked for ADAPTOR, yield {port=1}.
		Map<String, String> result = new HashMap<String, String>();

		if (parameters == null) return result;

		for (ResourceTypeParameter parameter : parameters)
		{
			if (parameter.getType() == parameterType)
			{
				result.put(parameter.getName(), parameter.getValue());
			}
		}
		return result;
	}

	protected void setParameters(ParameterType parameterType, Map<String, String> newParameters)
	{
		// Clears every entry of this type first, so names missing from the new map are dropped,
		// and a null map just empties the type.
		removeParameters(parameterType);
		if (newParameters == null) return;

		for (String name : newParameters.keySet())
		{
			// Each entry goes through addParameter, so a null key or value throws
			// IllegalArgumentException after any earlier entries were already added.
			addParameter(parameterType, name, newParameters.get(name));
		}
	}

	protected void removeParameters(ParameterType parameterType)
	{
		if (parameters == null) return;

		// Uses an explicit iterator so matching entries can be removed during the scan without
		// ConcurrentModificationException.
		Iterator<ResourceTypeParameter> itr = parameters.iterator();
		while (itr.hasNext())
		{
			ResourceTypeParameter parameter = itr.next();
			if (parameter.getType() == parameterType)
			{
				itr.remove();
			}
		}
	}

	public void addParameter(ParameterType parameterType, String name, String value)
	{
		// The set is created before the null check, so a rejected call still leaves an empty set
		// in place of null.
		if (parameters == null)
		{
			parameters = new HashSet<ResourceTypeParameter>();
		}

		if ((name == null) || (parameterType == null) || (value == null))
		{
			String msg = "ResourceType Parameter type, name and value must all be not null.";
			throw new IllegalArgumentException(msg);
		}

		// Updates the value in place when an entry of the same type and name exists; adding
		// ADAPTOR port=1 then ADAPTOR port=2 leaves one entry whose value is 2.
		for (ResourceTypeParameter parameter : parameters)
		{
			if (isMatchingParameter(parameter, parameterType, name))
			{
				parameter.setValue(value);
				return;
			}
		}

		// The new entry is owned by this type and starts with id -1 from its default constructor.
		parameters.add(new ResourceTypeParameter(this, parameterType, name, value));
	}

	protected String removeParameter(ParameterType parameterType, String name)
	{
		String oldValue = null;

		if (parameters == null) return oldValue;

		Iterator<ResourceTypeParameter> itr = parameters.iterator();
		while (itr.hasNext())
		{
			ResourceTypeParameter parameter = itr.next();
			// Stops at the first match and returns its value, or null when no entry of that type
			// and name exists.
			if (isMatchingParameter(parameter, parameterType, name))
			{
				itr.remove();
				oldValue = parameter.getValue();
				break;
			}
		}
		return oldValue;
	}

	protected String getParameterValue(ParameterType parameterType, String name)
	{
		String value = null;

		if (parameters == null) return value;

		for (ResourceTypeParameter parameter : parameters)
		{
			// Same lookup as removeParameter without removing; entries made by addParameter never
			// hold a null value, so for them null means absent.
			if (isMatchingParameter(parameter, parameterType, name))
			{
				value = parameter.getValue();
				break;
			}
		}
		return value;
	}

	private boolean isMatchingParameter(ResourceTypeParameter parameter, ParameterType type, String name)
	{
		String parameterName = parameter.getName();
		ParameterType parameterType = parameter.getType();

		// Compares the type with == and the name with equals; the stored entry's name must be
		// non-null, which addParameter ensures for entries it creates.
		if ((parameterType == type) && (parameterName.equals(name)))
		{
			return true;
		}
		return false;
	}

	@Override
	public int hashCode()
	{
		// Saved instances hash from the id, matching equals: id 5 gives a Long hash of 5, then
		// 5*3+484 = 499.
		return (id == -1) ? super.hashCode() : (new Long(id)).hashCode() * 3 + 484;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (!(obj instanceof ResourceType)) return false;
		ResourceType resourceType = (ResourceType) obj;
		
		// Two unsaved instances are equal only when they are the same object; if just one is
		// unsaved, the id test below is false because the other id is not -1.
		if ((id == -1) && (resourceType.id == -1)) return super.equals(resourceType);
		return (id == resourceType.id) ? true : false;
	}

	@Override
	public ResourceType clone()
	{
		ResourceType clone = null;
		try
		{
			// The shallow copy first shares every field; the steps below give the clone its own
			// parameter and message sets and connection types.
			clone = (ResourceType) super.clone();
			if (parameters != null)
			{
				clone.parameters = new HashSet<>();
				for (ResourceTypeParameter parameter : parameters)
				{
					// Parameters are cloned one by one into a new set, so adding to or removing
					// from the clone's parameters leaves this type's set untouched.
					clone.parameters.add(parameter.clone());
				}
			}
			if (messages != null)
			{
				clone.messages = new HashSet<>();
				for (Message message : messages)
				{
					// addMessage points each copied message at the clone rather than at this type.
					clone.addMessage(message.clone());
				}
			}
			if (connectionType != null) 
			{
				clone.connectionType =  connectionType.clone();
			}
		
			if (heartbeatConnectionType != null) 
			{
				clone.heartbeatConnectionType =  heartbeatConnectionType.clone();
			}
		
		}
		catch (CloneNotSupportedException e)
		{
		}
		return clone;
	}

	@Override
	public String toString()
	{
		// Shows just the name, which is null until one is set.
		return getName();
	}
}
