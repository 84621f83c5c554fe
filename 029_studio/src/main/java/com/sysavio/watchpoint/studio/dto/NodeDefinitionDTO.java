/*
 * Holds a node definition's name, type, XML and GPD text, path and owning resource type, together
 * with its messages, its nested child definitions and an optional lock, which it exposes through
 * ILockable. Identity rests on the numeric id. While the id is DEFAULT_ID, equals and hashCode
 * fall back to object identity; once an id is set, any two instances with that id are equal. The
 * message and child sets stay null until setMessages, setChildren, addMessage or addChild supplies
 * one. clone gives the copy its own sets and its own copy of the lock.
 */
package com.sysavio.watchpoint.studio.dto;

import com.sysavio.watchpoint.studio.lock.ILock;
import com.sysavio.watchpoint.studio.lock.ILockable;

import java.util.HashSet;
import java.util.Set;

/**
 * Data transfer object describing a node definition.
 */
public class NodeDefinitionDTO implements IWatchPointDTO, IPersistable, ILockable
{

    //-----------------------------------------------------------------------------
    //-------------------------- Attribues ----------------------------------------
    //-----------------------------------------------------------------------------
    private static final long serialVersionUID = -379014790956472071L;
    private String path;
    /**
     * Starts at DEFAULT_ID (-1), which equals and hashCode read as "no id assigned yet".
     */
    private long id = DEFAULT_ID;
    private String name;
    private NodeDefinitionType type;
    private String xml;
    private String gpd;
    private ResourceType resourceType;
    private Set<Message> messages;
    private Set<NodeDefinitionDTO> children;
    private ILock entityLock;

    //-----------------------------------------------------------------------------
    //-------------------------- Accessors ----------------------------------------
    //-----------------------------------------------------------------------------
    /** {@inheritDoc} */
    @Override
    public Long getKey()
    {
        // Boxes the primitive id, so an unsaved instance returns -1 rather than null.
        return(id);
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

    public void setName(String name)
    {
        this.name = name;
    }

    public ResourceType getResourceType()
    {
        return resourceType;
    }

    public void setResourceType(ResourceType resourceType)
    {
        this.resourceType = resourceType;
    }

    public NodeDefinitionType getType()
    {
        return type;
    }

    public void setType(NodeDefinitionType type)
    {
        this.type = type;
    }

    public String getXml()
    {
        return xml;
    }

    public void setXml(String xml)
    {
        this.xml = xml;
    }

    public Set<Message> getMessages()
    {
        // Returns the live set, or null if neither setMessages nor addMessage has run.
        return messages;
    }

    public void setMessages(Set<Message> messages)
    {
        this.messages = messages;
    }

    public Set<NodeDefinitionDTO> getChildren()
    {
        return children;
    }

    public void setChildren(Set<NodeDefinitionDTO> children)
    {
        this.children = children;
    }

    public String getGpd()
    {
        return gpd;
    }

    public void setGpd(String gpd)
    {
        this.gpd = gpd;
    }

    /** {@inheritDoc} */
    @Override
    public ILock getLock()
    {
        return (entityLock);
    }

    /** {@inheritDoc} */
    @Override
    public void setLock(ILock lockObject)
    {
        this.entityLock = lockObject;
    }

    //-----------------------------------------------------------------------------
    //------------------------- Object Overrides ----------------------------------
    //-----------------------------------------------------------------------------
    @Override
    public int hashCode()
    {
        // The hash depends on the id, so assign the id before placing the instance in a hash-based
        // set or map; if the id changes afterwards, the entry may no longer be found.
        if (this.id == DEFAULT_ID)
        {
            return (super.hashCode());
        }
        // Long.hashCode combines the high and low 32 bits of the value; for id 5 it gives 5, so
        // the result is 5 * 7 - 127 = -92.
        return (new Long(this.id).hashCode() * 7 - 127);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof NodeDefinitionDTO))
        {
            return (false);
        }

        NodeDefinitionDTO key = (NodeDefinitionDTO) obj;

        // Two unsaved instances are equal only when they are the same object. An unsaved instance
        // never equals one with an assigned id, because the ids differ.
        if ((this.id == DEFAULT_ID) && (key.id == DEFAULT_ID))
        {
            return (super.equals(key));
        }

        if (this.id == key.id)
        {
            return (true);
        }

        return (false);
    }

    /** {@inheritDoc} */
    @Override
    public NodeDefinitionDTO clone()
    {
        NodeDefinitionDTO clone = null;
        try
        {
            // Object.clone copies every field, so without the replacements below the clone would
            // share the original's sets and lock.
            clone = (NodeDefinitionDTO) super.clone();

            if (null != this.messages)
            {
                // Builds a new set holding the same Message objects, so adding to or removing from
                // the clone's set leaves the original's set unchanged, while the elements
                // themselves stay shared.
                clone.messages = new HashSet<Message>(this.messages);
            }

            if (null != this.children)
            {
                clone.children = new HashSet<NodeDefinitionDTO>(this.children);
            }

            if (null != this.entityLock)
            {
                // The lock is copied through its own clone, so changes to the clone's lock do not
                // reach the original's lock.
                clone.entityLock = this.entityLock.clone();
            }
        }
        catch (CloneNotSupportedException ex)
        {
            // Do nothing here because we know the super class is clone able.
        }
        // Returns null if the exception above was caught.
        return (clone);
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public void addMessage(Message message)
    {
        if (messages == null)
        {
            messages = new HashSet<Message>();
        }
        messages.add(message);
    }

    public void addChild(NodeDefinitionDTO child)
    {
        if (children == null)
        {
            children = new HashSet<NodeDefinitionDTO>();
        }
        // Children are compared by id, so adding a second child with an id already present leaves
        // the set unchanged; unsaved children are kept apart by identity.
        children.add(child);
    }
}
