package com.sysavio.watchpoint.studio.ui.editor.resourcetype;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.ui.editor.input.IInputChangedListener;
import com.sysavio.watchpoint.studio.ui.editor.input.IWatchPointEditorInput;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEvent;
import com.sysavio.watchpoint.studio.ui.editor.input.InputChangedEventManager;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IPersistableElement;

/**
 * Holds a working clone of the resource type for editing, plus the persisted original. Edits go to
 * the clone until updatePersistedResourceType replaces both.
 */
public class ResourceTypeEditorInput implements IWatchPointEditorInput, IEditableElement
{
    private ResourceType resourceType;
    private ResourceType persistedResourceType;
    private Message message;
    private boolean isEditable = true;

    private InputChangedEventManager eventManager = new InputChangedEventManager();

    public ResourceTypeEditorInput(ResourceType resourceType)
    {
        // Editable, with no message.
        this(resourceType, null, true);
    }

    public ResourceTypeEditorInput(ResourceType resourceType, boolean isEditable)
    {
        this(resourceType, null, isEditable);
    }

    public ResourceTypeEditorInput(ResourceType resourceType, Message message)
    {
        this(resourceType, message, true);
    }

    public ResourceTypeEditorInput(ResourceType resourceType, Message message, boolean isEditable)
    {
        //Set the resource type we will work with:
        setPersistedResourceType(resourceType);

        //Set potential message if we are only editing a Message:
        this.message = message;

        //Set if the resource type can be edited:
        this.isEditable = isEditable;
    }

    //------------------------------------
    //-------------- Methods -------------
    //------------------------------------

    public boolean exists()
    {
        //Not supported
        return false;
    }

    /**
     * Editor inputs must not return null here, so the platform's placeholder image is used.
     */
    public ImageDescriptor getImageDescriptor()
    {
        //Not supported:
        return ImageDescriptor.getMissingImageDescriptor();
    }

    /**
     * For example, name "Encoder" with system ID 7, read-only, gives "Encoder [7] (Read Only)".
     */
    public String getName()
    {
        //Set Name:
        String name = resourceType.getName();

        //Append the resource type ID:
        name = name + " [" + resourceType.getSystemId() + "]";

        //Append a read only modifier if it is not editable:
        if (!isEditable)
        {
            name = name + " (Read Only)";
        }

        //Set the name
        return name;
    }

    public IPersistableElement getPersistable()
    {
        //Not supported
        return null;
    }

    public String getToolTipText()
    {
        return getName();
    }

    public Object getAdapter(Class adapterClass)
    {
        //Set Adapter:
        Object adapter = null;
        // The working clone is checked first, then the message, then this input, then the platform
        // adapter manager. If the message is null, isInstance is false and that step is skipped.
        if (adapterClass.isInstance(resourceType))
        {
            adapter = resourceType;
        }
        else if (adapterClass.isInstance(message))
        {
            adapter = message;
        }
        else if (adapterClass.isInstance(this))
        {
            adapter = this;
        }
        else
        {
            //Check for other registered adapters:
            adapter = Platform.getAdapterManager().getAdapter(this, adapterClass);
        }

        //Return
        return adapter;
    }

    public boolean canEdit()
    {
        //Return
        return isEditable;
    }

    public ResourceType getResourceType()
    {
        return resourceType;
    }

    public Message getMessage()
    {
        return message;
    }

    //-----------------------------------------------
    //-------------- Persisted Methods --------------
    //-----------------------------------------------

    public ResourceType getPersistedResourceType()
    {
        return persistedResourceType;
    }

    /**
     * The argument must not be null, because it is cloned here. From now on the working copy and
     * the persisted copy are separate objects.
     */
    private void setPersistedResourceType(ResourceType resourceType)
    {
        //Set the persisted resource type:
        this.persistedResourceType = resourceType;

        //Clone the persisted resource type and set as the current resource type:
        this.resourceType = resourceType.clone();
    }

    /**
     * Any unsaved edits on the working clone are thrown away and replaced by a fresh clone.
     */
    public void updatePersistedResourceType(ResourceType updatedResourceType)
    {
        //Set the updated resource type as the persisted resource type:
        this.persistedResourceType = updatedResourceType;

        //Get a clone of the updated resource type and set as the current resource type:
        resourceType = updatedResourceType.clone();

        //Notify listeners of input changed:
        InputChangedEvent event = new InputChangedEvent(this);
        eventManager.fireInputChanged(event);
    }

    public void addCreatedMessage(Message message)
    {
        //Add message to the persisted resource type:
        persistedResourceType.addMessage(message);

        //Add a clone of the message to the current resource type:
        Message clonedMessage = message.clone();
        // Each side gets its own Message object, so edits on the working copy do not touch the
        // persisted one.
        resourceType.addMessage(clonedMessage);

        //Notify listeners of input changed:
        InputChangedEvent event = new InputChangedEvent(this);
        eventManager.fireInputChanged(event);
    }

    /**
     * The same instance is removed from both. The working copy only drops its clone if Message
     * equality matches it.
     */
    public void removeDeletedMessage(Message message)
    {
        //Remove message from the persisted resource type:
        persistedResourceType.removeMessage(message);

        //Remove message from the current resource type:
        resourceType.removeMessage(message);

        //Notify listeners of input changed:
        InputChangedEvent event = new InputChangedEvent(this);
        eventManager.fireInputChanged(event);
    }

    //----------------------------------------------------
    //-------------- Event/Listener Methods --------------
    //----------------------------------------------------

    public void addInputChangedListener(IInputChangedListener listener)
    {
        eventManager.addInputChangedListener(listener);
    }

    public void removeInputChangedListener(IInputChangedListener listener)
    {
        eventManager.removeInputChangedListener(listener);
    }

    //---------------------------------------------------
    //-------------- Overriden Base Methods -------------
    //---------------------------------------------------

    public int hashCode()
    {
        if (resourceType == null)
        {
            return super.hashCode();
        }
        else
        {
            // For example, a resource type hash of 10 gives 3*10-421 = -391.
            int hashCode = (3 * resourceType.hashCode()) - 421;
            return hashCode;
        }
    }

    public boolean equals(Object obj)
    {
        //Set Result:
        boolean result = false;

        if (!(obj instanceof ResourceTypeEditorInput))
        {
            //Object given is not the correct type:
            result = false;
        }
        else
        {
            //Cast the object and check if it equals this one
            ResourceTypeEditorInput input = (ResourceTypeEditorInput)obj;

            // Equality and hashCode both follow the working clone, so two inputs for equal
            // resource types count as the same editor input.
            if (resourceType != null)
            {
                //Compare the resource types:
                result = resourceType.equals(input.resourceType);
            }
            else
            {
                //Return the base object check:
                result = super.equals(obj);
            }
        }

        //Return
        return result;
    }
}
