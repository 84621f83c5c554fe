/*
 * Describes a resource type: naming, creation date, connection settings, adaptor, initialization
 * and heartbeat strategy settings, its messages and a single set of typed name/value parameters.
 * Adaptor, heartbeat and initialization parameters all live in that one set, tagged with a
 * ParameterType. The type-specific get, set, add and remove methods delegate to protected helpers,
 * which filter the set by tag and match entries on tag plus name. Adding a message records this
 * instance as the message's resource type. Identity follows the id the same way as in the other
 * DTOs, and clone copies parameters, messages and connection types so the copy can be edited on
 * its own.
 */
package com.sysavio.watchpoint.studio.dto;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ResourceType implements IWatchPointDTO, IVersionable, IPersistable
{
    //-----------------------------------------------------------------------------
    //-------------------------- Constants --------------------------------------
    //-----------------------------------------------------------------------------

    private static final long serialVersionUID = -1762516537061906221L;

    //-----------------------------------------------------------------------------
    //-------------------------- Attributes --------------------------------------
    //-----------------------------------------------------------------------------
    private long id = DEFAULT_ID;
    private String systemId;
    private String name;
    private String description;
    private Date createDate;
    private ConnectionType connectionType;
    /**
     * Begins at 0 and is changed only through the setter.
     */
    private int messageSequenceNumber = 0;

    private AdaptorType adaptorType;
    private String adaptorClassName;
    private AdaptorScope adaptorScope;
    private String messageIdentificationClassName;

    private boolean initializationRequired = false;
    private String initializationStrategyClass;

    private boolean heartbeatRequired = false;
    private String heartbeatStrategyClass;
    private ConnectionType heartbeatConnectionType;

    /**
     * Holds entries of all three ParameterType groups together; stays null until setParameters or
     * addParameter creates it.
     */
    private Set<ResourceTypeParameter> parameters;
    private String defaultProtocol;
    private Set<Message> messages;

    private int version;
    private boolean dirty;
    private boolean outOfTheBox;

    //-----------------------------------------------------------------------------
    //-------------------------- Constructors -----------------------------------
    //-----------------------------------------------------------------------------
    public ResourceType()
    {
    }

    /**
     * Sets only the id; every other field keeps its default, so the adaptor type reads as NONE and
     * both required flags as false.
     */
    public ResourceType(long id)
    {
        setId(id);
    }

    public ResourceType(long id, String name, String systemId, String description, Date createDate, int version, boolean dirty, boolean outOfTheBox)
    {
        setId(id);
        setName(name);
        setSystemId(systemId);
        setDescription(description);
        setConnectionType(connectionType);
        setCreateDate(createDate);
        setVersion(version);
        setDirty(dirty);
        setOutOfTheBox(outOfTheBox);
    }

    //-----------------------------------------------------------------------------
    //-------------------------- Accessors --------------------------------------
    //-----------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public Long getKey()
    {
        return (this.id);
    }

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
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
        // Writes NONE back into the field on first read when the field is null, so this getter
        // never returns null and also changes the object's state.
        if (null == this.adaptorType)
        {
            this.adaptorType = AdaptorType.NONE;
        }
        return adaptorType;
    }

    public void setAdaptorType(AdaptorType adaptorType)
    {
        this.adaptorType = adaptorType;
    }

    public String getAdaptorClassName()
    {
        return this.adaptorClassName;
    }

    public void setAdaptorClassName(String adaptorClassName)
    {
        this.adaptorClassName = adaptorClassName;
    }

    public Set<ResourceTypeParameter> getAllParameters()
    {
        // Copies into a new set on every call, so the result is never null and changes to it do
        // not reach this resource type; getParameters, by contrast, returns the live set or null.
        Set<ResourceTypeParameter> allParameters = new HashSet<ResourceTypeParameter>();
        if (this.parameters != null)
        {
            allParameters.addAll(this.parameters);
        }

        return (allParameters);
    }

    public Set<ResourceTypeParameter> getParameters()
    {
        return (this.parameters);
    }

    protected void setParameters(Set<ResourceTypeParameter> parameters)
    {
        this.parameters = parameters;
    }

    public AdaptorScope getAdaptorScope()
    {
        return (adaptorScope);
    }

    public void setAdaptorScope(AdaptorScope scope)
    {
        this.adaptorScope = scope;
    }

    public String getMessageIdentificationClassName()
    {
        return (messageIdentificationClassName);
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
        return (heartbeatStrategyClass);
    }

    public void setHeartbeatStrategyClass(String heartbeatStrategyClass)
    {
        this.heartbeatStrategyClass = heartbeatStrategyClass;
    }

    public String getInitializationStrategyClass()
    {
        return (initializationStrategyClass);
    }

    public void setInitializationStrategyClass(String initStrategyClass)
    {
        this.initializationStrategyClass = initStrategyClass;
    }

    public boolean isHeartbeatRequired()
    {
        return (heartbeatRequired);
    }

    public void setHeartbeatRequired(boolean requiresHeartbeat)
    {
        this.heartbeatRequired = requiresHeartbeat;
    }

    public boolean isInitializationRequired()
    {
        return (initializationRequired);
    }

    public void setInitializationRequired(boolean requiresInitialization)
    {
        this.initializationRequired = requiresInitialization;
    }

    public String getDefaultProtocol()
    {
        return (this.defaultProtocol);
    }

    public void setDefaultProtocol(String defaultProtocol)
    {
        this.defaultProtocol = defaultProtocol;
    }

    public Set<Message> getMessages()
    {
        return messages;
    }

    public void setMessages(Set<Message> messages)
    {
        this.messages = messages;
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

    public void addMessage(Message message)
    {
        // Records this instance as the message's resource type before storing it, so each added
        // message points back here.
        message.setResourceType(this);

        if (null == this.messages)
        {
            this.messages = new HashSet<Message>();
        }
        this.messages.add(message);
    }

    public void removeMessage(Message message)
    {
        // With no set yet there is nothing to remove, so the method returns without creating one.
        if (null == this.messages)
        {
            return;
        }

        // Only takes the message out of the set; the message's own resource type reference is not
        // cleared here.
        this.messages.remove(message);
    }

    public boolean isOutOfTheBox()
    {
        return outOfTheBox;
    }

    public void setOutOfTheBox(boolean outOfTheBox)
    {
        this.outOfTheBox = outOfTheBox;
    }

    public Map<String, String> getAdaptorParameters()
    {
        return (getParameters(ParameterType.ADAPTOR));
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
        // Returns the removed value, or null if no adaptor parameter had that name.
        return (removeParameter(ParameterType.ADAPTOR, name));
    }

    public void removeAdaptorParameters()
    {
        removeParameters(ParameterType.ADAPTOR);
    }

    public Map<String, String> getHeartbeatParameters()
    {
        return (getParameters(ParameterType.HEARTBEAT));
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
        return (removeParameter(ParameterType.HEARTBEAT, name));
    }

    public void removeHeartbeatParameters()
    {
        removeParameters(ParameterType.HEARTBEAT);
    }

    public Map<String, String> getInitializationParameters()
    {
        return (getParameters(ParameterType.INITIALIZATION));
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
        // Unlike the adaptor and heartbeat variants, this discards the removed value.
        removeParameter(ParameterType.INITIALIZATION, name);
    }

    public void removeInitializationParameters()
    {
        removeParameters(ParameterType.INITIALIZATION);
    }

    protected Map<String, String> getParameters(ParameterType parameterType)
    {
        // Always returns a fresh map, empty when there are no parameters, so callers may change it
        // without affecting the stored set.
        Map<String, String> result = new HashMap<String, String>();

        if (null == this.parameters)
        {
            return (result);
        }

        for (ResourceTypeParameter parameter : this.parameters)
        {
            // Enum constants are compared by identity. For example, with entries (ADAPTOR, host,
            // a) and (HEARTBEAT, host, b), asking for ADAPTOR returns {host=a}.
            if (parameter.getType() == parameterType)
            {
                result.put(parameter.getName(), parameter.getValue());
            }
        }

        return (result);
    }

    protected void setParameters(ParameterType parameterType, Map<String, String> newParameters)
    {
        // Replaces rather than merges: every entry of this type is dropped first, so passing null
        // or an empty map clears the group.
        removeParameters(parameterType);

        if (null == newParameters)
        {
            return;
        }

        for (String name : newParameters.keySet())
        {
            // If a value is null, addParameter throws here. The old entries of this type are
            // already gone at that point, and only the pairs added before the failure remain.
            addParameter(parameterType, name, newParameters.get(name));
        }
    }

    protected void removeParameters(ParameterType parameterType)
    {
        if (null == this.parameters)
        {
            return;
        }

        // Removes through the iterator, because removing from the set directly while looping over
        // it would make the loop fail.
        for (Iterator<ResourceTypeParameter> itr = this.parameters.iterator(); itr.hasNext();)
        {
            ResourceTypeParameter parameter = itr.next();
            if (parameter.getType() == parameterType)
            {
                itr.remove();
            }
        }
    }

    protected void addParameter(ParameterType parameterType, String name, String value)
    {
        if (null == this.parameters)
        {
            // The set is created before the null checks, so even a rejected call leaves an empty
            // set in place of null.
            this.parameters = new HashSet<ResourceTypeParameter>();
        }

        // Tag, name and value must all be non-null. This keeps names non-null for
        // isMatchingParameter, which calls equals on the stored name.
        if ((null == name) || (null == parameterType) || (null == value))
        {
            throw new IllegalArgumentException("ResourceType Parameter type, name and value must all be not null.");
        }
        else
        {
            boolean found = false;
            for (ResourceTypeParameter parameter : this.parameters)
            {
                // A type and name pair is kept unique: an existing entry has its value overwritten
                // in place, and only when none matches is a new entry added.
                if (this.isMatchingParameter(parameter, parameterType, name))
                {
                    parameter.setValue(value);
                    found = true;
                    break;
                }
            }
            if (!found)
            {
                // The new entry is built with a reference to this resource type.
                this.parameters.add(new ResourceTypeParameter(this, parameterType, name, value));
            }
        }
    }

    protected String removeParameter(ParameterType parameterType, String name)
    {
        String oldValue = null;

        if (null == this.parameters)
        {
            return (oldValue);
        }

        for (Iterator<ResourceTypeParameter> itr = this.parameters.iterator(); itr.hasNext();)
        {
            ResourceTypeParameter parameter = itr.next();
            // Stops at the first match, which is the only one, since addParameter keeps each type
            // and name pair unique.
            if (this.isMatchingParameter(parameter, parameterType, name))
            {
                itr.remove();
                // Reads the value after removing the entry; the removed object is still held by
                // the local variable, so the value is still available.
                oldValue = parameter.getValue();
                break;
            }
        }

        return (oldValue);
    }

    protected String getParameterValue(ParameterType parameterType, String name)
    {
        String value = null;

        if (null == this.parameters)
        {
            return (value);
        }

        for (ResourceTypeParameter parameter : this.parameters)
        {
            if (this.isMatchingParameter(parameter, parameterType, name))
            {
                // Returns null both when no entry matches and when there are no parameters at all.
                value = parameter.getValue();
                break;
            }
        }

        return (value);
    }

    private boolean isMatchingParameter(ResourceTypeParameter parameter, ParameterType type, String name)
    {
        String parameterName = parameter.getName();
        ParameterType parameterType = parameter.getType();
        // A null name never matches, because equals on the stored name returns false for null.
        if ((parameterType == type) && (parameterName.equals(name)))
        {
            return (true);
        }

        return (false);
    }

    //-----------------------------------------------------------------------------
    //------------------------- Object Overrides ----------------------------------
    //-----------------------------------------------------------------------------
    @Override
    public int hashCode()
    {
        // The hash depends on the id, so assign the id before placing the instance in a hash-based
        // collection.
        if (this.id == DEFAULT_ID)
        {
            return (super.hashCode());
        }

        // For id 5, Long.hashCode gives 5, so the result is 5 * 3 + 484 = 499.
        return (new Long(this.id).hashCode() * 3 + 484);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ResourceType))
        {
            return (false);
        }
        ResourceType resourceType = (ResourceType) obj;

        // Two unsaved instances are equal only when they are the same object. An unsaved instance
        // never equals one with an assigned id.
        if ((this.id == DEFAULT_ID) && (resourceType.id == DEFAULT_ID))
        {
            return (super.equals(resourceType));
        }

        if (this.id == resourceType.id)
        {
            return (true);
        }

        return (false);
    }

    /** {@inheritDoc} */
    @Override
    public ResourceType clone()
    {
        ResourceType clone = null;
        try
        {
            // Object.clone shares the parameter set, the message set and the connection types, so
            // each is replaced below.
            clone = (ResourceType) super.clone();

            if (null != this.parameters)
            {
                clone.parameters = new HashSet<ResourceTypeParameter>();
                for (ResourceTypeParameter parameter : this.parameters)
                {
                    // Each parameter is cloned individually, so editing a value on the copy leaves
                    // the original's entries untouched.
                    clone.parameters.add(parameter.clone());
                }
            }

            if (null != this.messages)
            {
                // A new set is needed before calling addMessage: the shared set inherited from
                // super.clone would otherwise receive the cloned messages and change the
                // original's set.
                clone.messages = new HashSet<Message>();
                for (Message message : this.messages)
                {
                    // addMessage points each cloned message at the clone, not at the original.
                    clone.addMessage(message.clone());
                }
            }

            if (null != this.connectionType)
            {
                clone.connectionType = this.connectionType.clone();
            }

            if (null != this.heartbeatConnectionType)
            {
                clone.heartbeatConnectionType = this.heartbeatConnectionType.clone();
            }
        }
        catch (CloneNotSupportedException ex)
        {
            // Do nothing here because we know the super class is clone able.
        }
        // Returns null if the exception above was caught.
        return (clone);
    }

    @Override
    public String toString()
    {
        // Returns the name alone, which is null when no name has been set.
        return getName();
    }

}
