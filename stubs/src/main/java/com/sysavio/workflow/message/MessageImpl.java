/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

public class MessageImpl implements IMessage {
	private final IPayload payload;
	private final IAttachment attachment;

	public MessageImpl(IPayload payload) {
		this(payload, null);
	}

	public MessageImpl(IPayload payload, IAttachment attachment) {
		this.payload = payload;
		this.attachment = attachment;
	}

	public IPayload getPayload() {
		return payload;
	}

	public IAttachment getAttachment() {
		return attachment;
	}

	@Override
	public String toString() {
		return payload == null ? "null" : payload.getContent();
	}
}
