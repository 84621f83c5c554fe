/* Stand-in for the workflow engine's message API (outside product, not served): called members only. */
package com.sysavio.workflow.message.util;

import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/** Reads the WPCL document that {@link Marshaller} writes back into a {@link WorkflowMessage}. */
public final class Unmarshaller {
	private Unmarshaller() {
	}

	public static WorkflowMessage unmarshal(Document document) throws MarshalException {
		Element root = document.getDocumentElement();
		if (root == null || !Marshaller.ROOT.equals(root.getNodeName())) {
			throw new MarshalException("Not a " + Marshaller.ROOT + " document: " + (root == null ? null : root.getNodeName()));
		}
		String type = root.getAttribute(Marshaller.TYPE);
		String key = root.getAttribute(Marshaller.REQUEST_KEY);
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(root.getAttribute(Marshaller.UID)),
				key.length() == 0 ? null : new MessageKeyImpl(key),
				type.length() == 0 ? WorkflowMessage.MessageType.control : WorkflowMessage.MessageType.valueOf(type));
		if (root.hasAttribute(Marshaller.SOURCE)) {
			message.setSource(new HTTPDevice(root.getAttribute(Marshaller.SOURCE)));
		}
		for (Element child : children(root)) {
			if (Marshaller.BODY.equals(child.getNodeName())) {
				for (Element list : children(child)) {
					if (Marshaller.PARAMETER_LIST.equals(list.getNodeName())) {
						for (Element parameter : children(list)) {
							if (Marshaller.PARAMETER.equals(parameter.getNodeName())) {
								message.putValue(parameter.getAttribute(Marshaller.NAME), value(parameter));
							}
						}
					}
				}
			} else if (Marshaller.COMMAND.equals(child.getNodeName())) {
				WPCLCommand command = new WPCLCommand(child.getAttribute(Marshaller.NAME));
				for (Element parameter : children(child)) {
					if (Marshaller.PARAMETER.equals(parameter.getNodeName())) {
						command.addParameter(parameter.getAttribute(Marshaller.NAME), value(parameter));
					}
				}
				message.setCommand(command);
			}
		}
		return message;
	}

	private static String value(Element parameter) {
		for (Element value : children(parameter)) {
			if (Marshaller.VALUE.equals(value.getNodeName())) {
				return value.getTextContent();
			}
		}
		return null;
	}

	private static java.util.List<Element> children(Element parent) {
		java.util.List<Element> list = new java.util.ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				list.add((Element) n);
			}
		}
		return list;
	}
}
