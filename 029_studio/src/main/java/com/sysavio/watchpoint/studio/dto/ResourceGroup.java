/*
 * Holds a resource group's descriptive data, its resource type and protection key, an optional
 * image, validation flags and version and dirty markers. Identity rests on the numeric id. While
 * the id is DEFAULT_ID, equals and hashCode fall back to object identity; after that, equal ids
 * mean equal groups. clone gives the copy its own resource type, its own protection key and its
 * own image bytes, while the remaining fields are copied field by field by Object.clone.
 */
package com.sysavio.watchpoint.studio.dto;

public class ResourceGroup implements IWatchPointDTO, IPersistable, IVersionable
{

    // ---------------------------------------------------------------------------
    // ------------------- ----------- Attributes ---------------------------------
    // ---------------------------------------------------------------------------

    private static final long serialVersionUID = 1752587187156740443L;
    private String path;
    private String systemId;
    private String projectName;
    private boolean hasErrors;
    private boolean hasWarnings;
    /**
     * Starts at DEFAULT_ID (-1), which equals and hashCode read as "no id assigned yet".
     */
    private long id = DEFAULT_ID;
    private String name;
    private String description;
    private String functionalType;
    private ResourceType resourceType;
    private boolean internallyAcquired;
    private String allocationStrategyClassName;
    private ProtectionKey protectionKey;
    private byte[] imageContent;
    private String imageFileName;
    private int version;
    private boolean dirty;

    // ---------------------------------------------------------------------------
    // ------------------- ------------- Accessors --------------------------------
    // ---------------------------------------------------------------------------

    /** {@inheritDoc} */
    @Override
    public Long getKey()
    {
        // Boxes the primitive id, so an unsaved group returns -1, never null.
        return (this.id);
    }

    public long getId()
    {
        return (this.id);
    }

    /**
     * Takes a boxed Long and stores it in a primitive field, so passing null throws
     * NullPointerException on unboxing.
     */
    public void setId(Long id)
    {
        this.id = id;
    }

    public String getDescription()
    {
        return (this.description);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    public String getAllocationStrategyClassName()
    {
        return (this.allocationStrategyClassName);
    }

    public void setAllocationStrategyClassName(String allocationStrategyClassName)
    {
        this.allocationStrategyClassName = allocationStrategyClassName;
    }

    public String getFunctionalType()
    {
        return this.functionalType;
    }

    public void setFunctionalType(String functionalType)
    {
        this.functionalType = functionalType;
    }

    public byte[] getImageContent()
    {
        // Returns the stored array itself, so writes into it change this group's image; only clone
        // makes a separate copy.
        return this.imageContent;
    }

    public void setImageContent(byte[] imageContent)
    {
        this.imageContent = imageContent;
    }

    public String getImageFileName()
    {
        return this.imageFileName;
    }

    public void setImageFileName(String imageFileName)
    {
        this.imageFileName = imageFileName;
    }

    public boolean isInternallyAcquired()
    {
        return this.internallyAcquired;
    }

    public void setInternallyAcquired(boolean internallyAcquired)
    {
        this.internallyAcquired = internallyAcquired;
    }

    public String getName()
    {
        return (this.name);
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ResourceType getResourceType()
    {
        return (this.resourceType);
    }

    public void setResourceType(ResourceType resourceType)
    {
        this.resourceType = resourceType;
    }

    public ProtectionKey getProtectionKey()
    {
        return this.protectionKey;
    }

    public void setProtectionKey(ProtectionKey protectionKey)
    {
        this.protectionKey = protectionKey;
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

    @Override
    public int getVersion()
    {
        return this.version;
    }

    @Override
    public void setVersion(int version)
    {
        this.version = version;
    }

    @Override
    public int hashCode()
    {
        // The hash depends on the id, so assign the id before placing the group in a hash-based
        // collection.
        if (this.id == DEFAULT_ID)
        {
            return (super.hashCode());
        }
        // For id 5, Long.hashCode gives 5, so the result is 5 * 7 - 847 = -812.
        return (new Long(this.id).hashCode() * 7 - 847);
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof ResourceGroup))
        {
            return (false);
        }

        ResourceGroup key = (ResourceGroup) obj;

        // Two unsaved groups are equal only when they are the same object. An unsaved group never
        // equals one with an assigned id.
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
    public ResourceGroup clone()
    {
        ResourceGroup clone = null;
        try
        {
            // Object.clone shares every reference field, so the resource type, protection key and
            // image array are replaced below; strings stay shared.
            clone = (ResourceGroup) super.clone();

            if (null != this.resourceType)
            {
                // ResourceType.clone copies its parameters, messages and connection types, so the
                // clone's resource type can be edited without touching the original.
                clone.resourceType = this.resourceType.clone();
            }

            if (null != this.protectionKey)
            {
                clone.protectionKey = this.protectionKey.clone();
            }

            if (null != this.imageContent)
            {
                // A zero-length image still yields a new zero-length array; a null image stays
                // null in the clone.
                int length = this.imageContent.length;
                clone.imageContent = new byte[length];
                System.arraycopy(this.imageContent, 0, clone.imageContent, 0, length);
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

    public String getSystemId()
    {
        return systemId;
    }

    public void setSystemId(String systemId)
    {
        this.systemId = systemId;
    }

    public String getProjectName()
    {
        return projectName;
    }

    public void setProjectName(String projectName)
    {
        this.projectName = projectName;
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
}
