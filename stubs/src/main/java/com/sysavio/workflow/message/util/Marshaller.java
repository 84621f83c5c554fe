/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.XMLDocumentUtility;

import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes a {@link WorkflowMessage} as a WPCL document:
 * <pre>
 * &lt;WFSMessage UID=".." RequestKey=".." Type="ack" Source=".."&gt;
 *   &lt;MessageBody&gt;&lt;ParameterList&gt;
 *     &lt;Parameter Name="x" DataType="String"&gt;&lt;Value&gt;v&lt;/Value&gt;&lt;/Parameter&gt;
 *   &lt;/ParameterList&gt;&lt;/MessageBody&gt;
 *   &lt;Command Name="create"&gt;&lt;Parameter ...&gt;&lt;/Command&gt;
 * &lt;/WFSMessage&gt;
 * </pre>
 * {@link Unmarshaller} reads the same form.
 */
public class Marshaller {
	static final String ROOT = "WFSMessage";
	static final String UID = "UID";
	static final String REQUEST_KEY = "RequestKey";
	static final String TYPE = "Type";
	static final String SOURCE = "Source";
	static final String BODY = "MessageBody";
	static final String PARAMETER_LIST = "ParameterList";
	static final String PARAMETER = "Parameter";
	static final String NAME = "Name";
	static final String VALUE = "Value";
	static final String COMMAND = "Command";

	protected Marshaller() {
	}

	public static Marshaller newMarshaller() {
		return new Marshaller();
	}

	public Document marshal(WorkflowMessage message) throws MarshalException {
		try {
			Document doc = XMLDocumentUtility.newDocument();
			Element root = doc.createElement(ROOT);
			doc.appendChild(root);
			if (message.getMessageUID() != null && message.getMessageUID().getUID() != null) {
				root.setAttribute(UID, message.getMessageUID().getUID());
			}
			if (message.getKey() != null && message.getKey().getKey() != null) {
				root.setAttribute(REQUEST_KEY, message.getKey().getKey());
			}
			if (message.getType() != null) {
				root.setAttribute(TYPE, message.getType().name());
			}
			if (message.getSource() instanceof HTTPDevice) {
				root.setAttribute(SOURCE, ((HTTPDevice) message.getSource()).getUrl());
			}
			Element body = doc.createElement(BODY);
			root.appendChild(body);
			Element list = doc.createElement(PARAMETER_LIST);
			body.appendChild(list);
			if (message.getPayload() != null) {
				addParameters(doc, list, message.getPayload().getValues());
			}
			WPCLCommand command = message.getCommand();
			if (command != null) {
				Element element = doc.createElement(COMMAND);
				element.setAttribute(NAME, command.getName());
				addParameters(doc, element, command.getParameters());
				root.appendChild(element);
			}
			return doc;
		} catch (Exception e) {
			throw new MarshalException("Cannot marshal " + message, e);
		}
	}

	private static void addParameters(Document doc, Element parent, Map<String, String> values) {
		for (Map.Entry<String, String> entry : values.entrySet()) {
			Element parameter = doc.createElement(PARAMETER);
			parameter.setAttribute(NAME, entry.getKey());
			parameter.setAttribute("DataType", "String");
			Element value = doc.createElement(VALUE);
			if (entry.getValue() != null) {
				value.setTextContent(entry.getValue());
			}
			parameter.appendChild(value);
			parent.appendChild(parameter);
		}
	}
}
