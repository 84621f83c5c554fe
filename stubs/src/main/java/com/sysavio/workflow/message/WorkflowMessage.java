/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

import com.sysavio.workflow.comm.IDestination;

import java.io.Serializable;
import java.util.Map;

/**
 * A WPCL message: UID, request key, type, optional source and command, and a payload of named
 * values. {@link com.sysavio.workflow.message.util.Marshaller} writes it as a WFSMessage document.
 */
public class WorkflowMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	public enum MessageType {
		control, ack, nack, notification
	}

	private IMessageUID messageUID;
	private IMessageKey key;
	private MessageType type;
	private IDestination source;
	private WPCLCommand command;
	private WorkflowPayload payload = new WorkflowPayload();
	private transient IAttachment attachment;

	/** A control (request) message. */
	public WorkflowMessage(IMessageUID messageUID, IMessageKey key) {
		this(messageUID, key, MessageType.control);
	}

	public WorkflowMessage(IMessageUID messageUID, MessageType type) {
		this(messageUID, null, type);
	}

	public WorkflowMessage(IMessageUID messageUID, IMessageKey key, MessageType type) {
		this.messageUID = messageUID;
		this.key = key;
		this.type = type;
	}

	public IMessageUID getMessageUID() {
		return messageUID;
	}

	public IMessageKey getKey() {
		return key;
	}

	public void setKey(IMessageKey key) {
		this.key = key;
	}

	public MessageType getType() {
		return type;
	}

	public void setType(MessageType type) {
		this.type = type;
	}

	public IDestination getSource() {
		return source;
	}

	public void setSource(IDestination source) {
		this.source = source;
	}

	public WPCLCommand getCommand() {
		return command;
	}

	public void setCommand(WPCLCommand command) {
		this.command = command;
	}

	public WorkflowPayload getPayload() {
		return payload;
	}

	public void setPayload(WorkflowPayload payload) {
		this.payload = payload;
	}

	public IAttachment getAttachment() {
		return attachment;
	}

	public void setAttachment(IAttachment attachment) {
		this.attachment = attachment;
	}

	public String getValue(String key) {
		return payload.getValue(key);
	}

	public void putValue(String key, Object value) {
		payload.putValue(key, value);
	}

	/** A parameter of the message body, the same as {@link #getValue(String)}. */
	public String getParameterValue(String name) {
		return payload.getValue(name);
	}

	/** @return the parameters of the message body by name */
	public Map<String, String> getParameters() {
		return payload.getValues();
	}

	@Override
	public String toString() {
		return "WorkflowMessage[" + messageUID + ", " + key + ", " + type + ", " + command + ", " + payload + "]";
	}
}
