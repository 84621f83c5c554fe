/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message;

/** A message as the adaptors and routers move it: a text payload and an optional attachment. */
public interface IMessage {
	IPayload getPayload();

	IAttachment getAttachment();
}
