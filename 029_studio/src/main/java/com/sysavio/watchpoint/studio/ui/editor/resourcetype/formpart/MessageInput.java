/*
 * Wraps a Message as editor input with an editable flag, true by default, that canEdit reports.
 * Equality and hashing follow the wrapped message, so two wrappers of equal messages count as the
 * same input whatever their flags.
 */
package com.sysavio.watchpoint.studio.ui.editor.resourcetype.formpart;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.ui.model.IEditableElement;

import org.eclipse.core.runtime.IAdaptable;

public class MessageInput implements IEditableElement, IAdaptable {

    private Message message;
    private boolean isEditable = true;
	public MessageInput (Message message) {
		this(message, true);
	}
	public MessageInput (Message message, boolean editable) {
		this.message = message;
		isEditable = editable;
	}
	@Override
	public boolean canEdit() {		
		return isEditable ;
	}
	public Message getMessage() {
		return message;
	}
	@Override
	public Object getAdapter( Class adapter) {
		Object result = null;
		if ( adapter.isInstance( message)) {
			result = message;
		} else if (adapter.isInstance( this)) {
			result = this;
		} 
		return result;
	}
	
	
    @Override
    public int hashCode() {
    	int result = 0;
    	if (  message == null ) {
    		result = super.hashCode();
    	} else {
    		// For example, a message hash of 10 gives 10*5-31 = 19. A null message falls back to
    		// the identity hash.
    		result = message.hashCode() * 5 -31;
    	}
    	return result;
    }
    
    @Override
    public boolean equals(Object obj) {
    	boolean result = false;
    	if ( ! (obj instanceof MessageInput)) {
    		result = false;
    	} else {
    		MessageInput otherMessageInput = (MessageInput) obj;
    		if ( message != null) {
    			result = message.equals(otherMessageInput.message);
    		} else {
    			// With a null message, a wrapper equals only the same instance.
    			result = super.equals(obj);
    		}
    	}
    	return result;
    }
}
