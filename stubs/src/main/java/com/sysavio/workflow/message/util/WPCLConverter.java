/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.XMLDocumentUtility;

/** Converts between a transport message whose payload is WPCL text and a {@link WorkflowMessage}. */
public class WPCLConverter {
	public WPCLConverter() {
	}

	public WorkflowMessage convert(IMessage message) throws MarshalException {
		WorkflowMessage result;
		try {
			result = Unmarshaller.unmarshal(XMLDocumentUtility.loadXml(message.getPayload().getContent()));
		} catch (MarshalException e) {
			throw e;
		} catch (Exception e) {
			throw new MarshalException("Cannot read WPCL message", e);
		}
		result.setAttachment(message.getAttachment());
		return result;
	}

	public IMessage convert(WorkflowMessage message) throws MarshalException {
		try {
			String text = XMLDocumentUtility.convertToString(Marshaller.newMarshaller().marshal(message));
			return new MessageImpl(new StringPayload(text), message.getAttachment());
		} catch (MarshalException e) {
			throw e;
		} catch (Exception e) {
			throw new MarshalException("Cannot write WPCL message", e);
		}
	}
}
