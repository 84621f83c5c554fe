package com.sysavio.watchpoint.studio.service;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;

/**
 * The Service interface used to generate unique UID for a {@link Message}.<br>
 * 
 */
public interface IMessageUIDGenerator {
	
	/**
	 * Generate an unique UID for this {@link Message} which is attached to the given resource.
	 * @param message The {@link Message} requiring a UID.
	 * @param resourceType The {@link ResourceType} the {@link Message} attaches to.
	 * @return an unique UID string.
	 */
	String generateMessageUID(Message message, ResourceType resourceType);
}
