/*
 * Rewrites an incoming XML workflow message and returns it as an HTTP message. process parses the
 * payload, unmarshals it, sets a command taken from the handler configuration, and marks the
 * message as a nack when a configured parameter matches a configured failure value. It then
 * marshals the message back to an XML string for a new HTTP payload. postProcess passes messages
 * through unchanged.
 */
package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.util.XMLDocumentUtility;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class XportPackagerCallbackHandler extends AbstractHandler {

	/**
	 * Configuration key naming the message parameter that is checked, not the parameter itself.
	 */
	private final String XPORT_PACKAGER_RESPONSE = "XPORT_PACKAGER_RESPONSE_PARAMETER";
	/**
	 * Configuration key whose value is compared case-insensitively against that parameter.
	 */
	private final String XPORT_PACKAGER_FAILURE_STRING = "XPORT_PACKAGER_RESPONSE_VALUE";
	private final String WPCL_COMMAND = "COMMAND";
	private static Logger logger = Logger.getLogger(XportPackagerCallbackHandler.class);

	public XportPackagerCallbackHandler() {
		super();
	}

	public XportPackagerCallbackHandler(IHandlerConfiguration conf) {
		super(conf);
	}

	@Override
	public IMessage process(IMessage msg) throws HandlerException {
		HTTPMessage result = null;
		try {
			Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());

			WorkflowMessage workflowMessage = Unmarshaller.unmarshal(doc);

			// The command comes from configuration, so every message processed gets the same one.
			String command = this.getConfiguration().getParameterValue(this.WPCL_COMMAND);

			workflowMessage.setCommand(new WPCLCommand(command));

			String responseParameter = this.getConfiguration().getParameterValue(this.XPORT_PACKAGER_RESPONSE);
			String responseValue = this.getConfiguration().getParameterValue(this.XPORT_PACKAGER_FAILURE_STRING);

			logger.info("Response parameter read = " + responseParameter);

			// A response matching the configured failure value is turned into a nack
			if (workflowMessage.getValue(responseParameter) != null && workflowMessage.getValue(responseParameter).equalsIgnoreCase(responseValue)) {
				workflowMessage.setType(WorkflowMessage.MessageType.nack);
			}

			// Marshalling happens after the type change, so a nack shows up in the returned XML.
			doc = Marshaller.newMarshaller().marshal(workflowMessage);
			HTTPPayload payload = new HTTPPayload(XMLDocumentUtility.convertToString(doc));
			result = new HTTPMessage(payload);
			return result;
		} catch (Exception ex) {
			throw new HandlerException(ex);
		}
	}

	@Override
	public IMessage postProcess(IMessage msg) throws HandlerException {
		return msg;
	}

}
