/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** Builds requests and the replies to them. */
public final class WorkflowMessageFactory {
	private WorkflowMessageFactory() {
	}

	public static WorkflowMessage createControlMessage(String uid) {
		return new WorkflowMessage(new MessageUIDImpl(uid), WorkflowMessage.MessageType.control);
	}

	/** An ack with the request's UID, key and source, and no values yet. */
	public static WorkflowMessage createAckMessage(WorkflowMessage request) {
		return reply(request, WorkflowMessage.MessageType.ack);
	}

	public static WorkflowMessage createNackMessage(WorkflowMessage request) {
		return reply(request, WorkflowMessage.MessageType.nack);
	}

	private static WorkflowMessage reply(WorkflowMessage request, WorkflowMessage.MessageType type) {
		WorkflowMessage reply = new WorkflowMessage(request.getMessageUID(), request.getKey(), type);
		reply.setSource(request.getSource());
		return reply;
	}
}
