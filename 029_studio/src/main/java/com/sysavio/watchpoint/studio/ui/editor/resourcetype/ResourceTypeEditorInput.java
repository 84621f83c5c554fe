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
 * The editor input used by the Resource Type Editor.
 */
public class ResourceTypeEditorInput implements IWatchPointEditorInput, IEditableElement {

    /**
     * The Resource Type that is being manipulated by the editor using this input.
     */
    private ResourceType resourceType;

    /**
     * The Resource Type as it exists in persistence (database) without any local changes.
     */
    private ResourceType persistedResourceType;

    /**
     * The Message to be selected/opened in the editor using this input.
     */
    private Message message;

    /**
     * Flag indicating if the editor is allowed to modify the Resource Type
     * represented by this editor input.
     */
    private boolean isEditable = true;


    /**
     * Event manager used to fire Input Changed events.
     */
    private InputChangedEventManager eventManager = new InputChangedEventManager();

    /**
     * Constructs a new editor input for the specified Resource Type which will be
     * flagged as editable.
     * @param resourceType  the Resource Type being managed by this editor input.
     */
    public ResourceTypeEditorInput(ResourceType resourceType) {
        // Every constructor delegates to the three-argument form, which clones the Resource Type;
        // a null Resource Type fails there.
        this(resourceType, null, true);
    }

    /**
     * Constructs a new editor input for the specified Resource Type.
     * @param resourceType  the Resource Type being managed by this editor input.
     * @param isEditable    <code>true</code> if the Resource Type being
     *                      managed by this editor input is allowed to be modified
     *                      and <code>false</code> if the Resource Type must be open
     *                      in a read-only state.
     */
    public ResourceTypeEditorInput(ResourceType resourceType, boolean isEditable) {
        this(resourceType, null, isEditable);
    }

    /**
     * Constructs a new editor input for the specified Resource Type and Message
     * which will be flagged as being editable.
     * @param resourceType  the Resource Type being managed by this editor input
     * @param message       the Message to be opened or selected in the editor using
     *                      this input.
     */
    public ResourceTypeEditorInput(ResourceType resourceType, Message message) {
        this(resourceType, message, true);
    }

    /**
     * Constructs a new editor input for the specified Resource Type and Message.
     * @param resourceType  the Resource Type being managed by this editor input
     * @param message       the Message to be opened or selected in the editor using
     *                      this input.
     * @param isEditable    <code>true</code> if the Resource Type being
     *                      managed by this editor input is allowed to be modified
     *                      and <code>false</code> if the Resource Type must be open
     *                      in a read-only state.
     */
    public ResourceTypeEditorInput(ResourceType resourceType, Message message, boolean isEditable) {
        //save the Resource Type in a clone as well as the at-rest (database persisted) version
        setPersistedResourceType(resourceType);

        //save the Message
        this.message = message;

        //save whether the edit is allowed to update the Resource Type
        this.isEditable = isEditable;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#exists()
     */
    @Override
    public boolean exists() {
        // Returning false keeps this input out of the workbench's recently opened list.
        return false;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
     */
    @Override
    public ImageDescriptor getImageDescriptor() {
        return ImageDescriptor.getMissingImageDescriptor();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getName()
     */
    @Override
    public String getName() {
        //set the name to the System Id and Name of the Resource Type
        String name = resourceType.getName();
        // String.valueOf prints a null name as "null" instead of throwing; a name "Encoder" with
        // system id 7 gives "Encoder [7]".
        name = new StringBuilder(String.valueOf(name)).append(" [").append(resourceType.getSystemId())
                .append("]").toString();

        //append the read only suffix if read only
        if (!isEditable) {
            // With the suffix this becomes e.g. "Encoder [7] (Read Only)".
            name = new StringBuilder(String.valueOf(name)).append(" (Read Only)").toString();
        }

        return name;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getPersistable()
     */
    @Override
    public IPersistableElement getPersistable() {
        //this editor input does not support persistence
        return null;
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.ui.IEditorInput#getToolTipText()
     */
    @Override
    public String getToolTipText() {
        //set the Tool Tip Text to be the name of the editor
        return getName();
    }

    /*
     * (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
     */
    @Override
    public Object getAdapter(Class adapterClass) {
        Object adapter = null;

        // The editable clone is checked first, so a request for ResourceType never yields the
        // persisted copy.
        if (adapterClass.isInstance(resourceType)) {
            adapter = resourceType;

        } else if (adapterClass.isInstance(message)) {
            adapter = message;

        } else if (adapterClass.isInstance(this)) {
            // A request for the input's own type or one of its interfaces returns this input.
            return this;

        } else {
            // All other types go to the platform adapter manager, which may return null.
            adapter = Platform.getAdapterManager().getAdapter(this, adapterClass);

        }

        return adapter;
    }

    /**
     * Determines if the editor is allowed to modify the Resource Type represented
     * by this editor input.
     *
     * @return  <code>true</code> if editing is allowed and <code>false</code> if not.
     */
    public boolean canEdit() {
        return isEditable;
    }

    /**
     * Returns the Resource Type being managed by the editor using this input.
     * @return  the Resource Type being edited
     */
    public ResourceType getResourceType() {
        return resourceType;
    }

    /**
     * Returns the Message that should be opened or selected in the editor using
     * this input.
     *
     * @return  the Message to be focused in the editor.
     */
    public Message getMessage() {
        return message;
    }

    /**
     * Returns the at rest, persisted version of the Resource Type being
     * displayed in the editor.
     * @return  the Resource Type being managed by this Resource Type Editor Input
     *          as it is represented in persistence.
     */
    public ResourceType getPersistedResourceType() {
        return persistedResourceType;
    }

    /**
     * Sets the current persisted state of the Resource Type and keeps a clone of
     * it as the Resource Type managed by this Resource Type Editor Input.
     *
     * @param resourceType  the current persisted state of the Resource Type.
     */
    private void setPersistedResourceType(ResourceType resourceType) {
        this.persistedResourceType = resourceType;
        // The editor works on a clone so unsaved changes never touch the persisted copy; the
        // persisted copy is kept as given, not cloned.
        this.resourceType = resourceType.clone();
    }

    /**
     * Updates the Resource Type managed by this Resource Type Editor Input using
     * the specified value.  The at rest persisted state is replaced by the specified
     * value and the managed Resource Type by a clone of it.  If the Resource Type in the
     * input does not match the Resource Type being updated as identified by
     * equals, then an exception is thrown.
     * @param updatedResourceType  the Resource Type object whose at rest state
     *                             is used to replace the Resource Type within
     *                             this input.
     * @throws IllegalArgumentException if a non-matching Resource Type is
     *                                  specified as the replacement
     */
    public void updatePersistedResourceType(ResourceType updatedResourceType) {
        //ensure that the Resource Type being replaced is the one managed by this input
        if (!persistedResourceType.equals(updatedResourceType)) {
            // The check uses the Resource Type's equals, so an updated object with changed fields
            // but the same identity is accepted.
            String msg = "The updated Resource Type must have the same key as " +
                         "the current Resource Type in the input.";
            throw new IllegalArgumentException(msg);
        }

        //reset the at-rest property
        this.persistedResourceType = updatedResourceType;

        //create a new clone of the persisted version and save as managed resource
        //type
        this.resourceType = updatedResourceType.clone();

        //notify listeners that the input has changed
        InputChangedEvent event = new InputChangedEvent(this);
        // Listeners are told after both copies are replaced, so they always read a consistent
        // pair.
        eventManager.fireInputChanged(event);
    }

    /**
     * Adds the specified Message to the input and sends out a Input Changed Event.
     *
     * @param message  the newly created Message to be associated with the
     *                 Resource Type.
     */
    public void addCreatedMessage(Message message) {
        //add the created Message to both the at-rest and managed Resource Type
        persistedResourceType.addMessage(message);
        // The persisted copy holds the caller's Message and the working copy a clone, so edits to
        // one never reach the other.
        Message clonedMessage = message.clone();
        resourceType.addMessage(clonedMessage);

        //notify listeners that the input has changed
        InputChangedEvent event = new InputChangedEvent(this);
        eventManager.fireInputChanged(event);
    }

    /**
     * Removes the specified Message from the input and sends out a Input Changed
     * Event.
     * @param message  the deleted Message to be removed from the Resource Type.
     */
    public void removeDeletedMessage(Message message) {
        //remove the deleted Message from both the at-rest and managed Resource Type
        persistedResourceType.removeMessage(message);
        // The same instance is passed to both copies, so removal relies on Message equality rather
        // than identity for the clone.
        resourceType.removeMessage(message);

        //notify listeners that the input has changed
        InputChangedEvent event = new InputChangedEvent(this);
        eventManager.fireInputChanged(event);
    }

    @Override
    public void addInputChangedListener(IInputChangedListener listener) {
        eventManager.addInputChangedListener(listener);
    }

    @Override
    public void removeInputChangedListener(IInputChangedListener listener) {
        eventManager.removeInputChangedListener(listener);
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Without a Resource Type the identity hash is used, matching the identity fallback in
        // equals.
        if (resourceType == null) {
            return super.hashCode();
        }

        // Hashing only the Resource Type keeps this consistent with equals, so two inputs for the
        // same Resource Type reuse one editor.
        int hashCode = 3 * resourceType.hashCode() - 421;
        return hashCode;
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ResourceTypeEditorInput)) {
            return false;
        }

        ResourceTypeEditorInput input = (ResourceTypeEditorInput) obj;
        if (resourceType != null) {
            // Equality depends only on the working Resource Type; the Message and editable flag
            // are ignored.
            return resourceType.equals(input.resourceType);
        }

        return super.equals(obj);
    }

}
