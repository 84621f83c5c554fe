package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.core.runtime.IAdaptable;

/**
 * This "input" class is what should be returned as the current selection from the
 * section that contains the messages, both incoming and outgoing.  This will be
 * passed into the part that contains the details of a single message for whatever
 * may be selected in the section.
 * 
 *
 */
public class MessageInput implements IEditableElement, IAdaptable{
	private Message message;
	private boolean isEditable = true;

	private String timeout;
	
	public void setTimeout(String timeout) {
		this.timeout = timeout;
	}
	
	public String getTimeout() {
		return timeout;
	}
	 
	public MessageInput(Message note) {
		this(note, true);
	}
	
	public MessageInput(Message note, boolean isEditable) {
		this.message = note;
		this.isEditable  = isEditable;
	}
	
	/**
	 * Retrieves whether or not the message input can be edited or not.
	 * 
	 * @return the edit state of this input.
	 */
	public boolean canEdit() {
		return isEditable;
	}
	
	/**
	 * The message associated with this input.
	 * 
	 * @return the message associated with this input.
	 */
	public Message getMessage() {
		return message;
	}
	
	/**
	 * Retrieves an adapter that can convert this object into another 
	 * class object.
	 * 
	 * @param adapter the class that is to be adapted.
	 * @return the adapted object (or null if none can be adapted).
	 */
	public Object getAdapter(Class adapter) {
		Object obj = null;
		// The wrapped message takes precedence over this input when both match the requested
		// class.
		if (adapter.isInstance(message)) {
			obj = message;
		}
		else if (adapter.isInstance(this)) {
			return this;
		}
		
		return obj;
	}
	
	/**
	 * Normalizes the hash code of this object to the hash code of the message.  This
	 * is used to allow the framework to place these inputs into a map without having 
	 * to create new inputs.
	 */
	public int hashCode() {
		// Without a message the identity hash is used, consistent with equals falling back to
		// identity.
		if (message == null) {
			return super.hashCode();
		}
		
		// Derived from the message hash so inputs wrapping equal messages hash alike; e.g. a
		// message hash of 10 gives 10 * 5 - 31 = 19.
		return (message.hashCode() * 5) - 31;
	}
	
	/**
	 * Equality check with the other given object.  In general, this would be used to compare this message
	 * input's message with another message input's message.   
	 * 
	 * This is used to allow the framework to place these inputs into a map without having 
	 * to create new inputs.
	 * 
	 * @return whether the other object is an equal message input.
	 */
	public boolean equals(Object other) {
		if (!(other instanceof MessageInput)) {
			return false;
		}
		
		MessageInput otherMessageInput = (MessageInput)other;
		
		if (this.message != null) {
			// Two inputs are equal when their messages are equal, whatever their editable flag or
			// timeout.
			return this.message.equals(otherMessageInput.message);
		}
		
		return super.equals(other);
	}
}
