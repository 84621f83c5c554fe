/*
 * Rewrites an XML workflow message before it is passed on. For a message whose WFSMessage element
 * has Type "ack", process reads six named values out of List/ListItem structures, deletes every
 * List directly under the ParameterList, and re-adds those values as flat Parameter elements. For
 * every message it then appends a Command element naming the configured COMMAND value. The
 * rewritten XML is wrapped in a new HTTP message together with the original attachment's content
 * and type. postProcess returns its input unchanged.
 */
package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.HTTPAttachment;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.util.XMLDocumentUtility;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class AMSAssetDetailsResponseHandler extends AbstractHandler {
  private static final Logger logger = Logger.getLogger(AMSAssetDetailsResponseHandler.class);

  public AMSAssetDetailsResponseHandler() {
  }

  public AMSAssetDetailsResponseHandler(IHandlerConfiguration conf) {
    super(conf);
  }

  @Override
  public IMessage process(IMessage msg) throws HandlerException {
    logger.debug("Processing message: " + msg);

    String messageContent = msg.getPayload().getContent();

    try {
      // Any parsing, XPath or DOM failure is wrapped in a HandlerException. messageContent still
      // holds the original text at that point because the assignment never completed.
      messageContent = transformMessage(messageContent);
    } catch (Exception e) {
      throw new HandlerException("Cannot convert list parameters to simple parameters. Message Content: " + messageContent, e);
    }

    IMessage result = constructMessage(messageContent, msg);

    logger.debug("Processed Message: " + result);
    return result;
  }

  @Override
  public IMessage postProcess(IMessage msg) throws HandlerException {
    return msg;
  }

  private String transformMessage(String message) throws Exception {
    Document doc = XMLDocumentUtility.loadXml(message);

    XPath xpath = XPathFactory.newInstance().newXPath();
    // Takes the first WFSMessage in document order. If there is none, the node is null and
    // getAttributes throws, which process reports as a HandlerException.
    Node wfsMessageNode = (Node) xpath.evaluate("//WFSMessage", doc, XPathConstants.NODE);
    NamedNodeMap attributes = wfsMessageNode.getAttributes();
    Node typeAttribute = attributes.getNamedItem("Type");
    if (typeAttribute != null && typeAttribute.getNodeValue().equals("ack")) {
      // All six values must be read before removeListParameters runs, because the List nodes they
      // come from are deleted there. A key with no matching ListItem yields an empty string, so a
      // Parameter with an empty Value is still added.
      String title = getListParameter(xpath, doc, "Title");
      String titleBrief = getListParameter(xpath, doc, "Title_Brief");
      String licenseStart = getListParameter(xpath, doc, "Licensing_Window_Start");
      String licenseEnd = getListParameter(xpath, doc, "Licensing_Window_End");
      String hdContent = getListParameter(xpath, doc, "HDContent");
      String description = getListParameter(xpath, doc, "Description");

      removeListParameters(xpath, doc);

      Node parameterListNode = (Node) xpath.evaluate("//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
      createAndAddWPCLParamElement(doc, parameterListNode, "Title", title);
      createAndAddWPCLParamElement(doc, parameterListNode, "Title_Brief", titleBrief);
      createAndAddWPCLParamElement(doc, parameterListNode, "Licensing_Window_Start", licenseStart);
      createAndAddWPCLParamElement(doc, parameterListNode, "Licensing_Window_End", licenseEnd);
      createAndAddWPCLParamElement(doc, parameterListNode, "HDContent", hdContent);
      createAndAddWPCLParamElement(doc, parameterListNode, "Description", description);

    }

    IHandlerConfiguration conf = getConfiguration();
    String command = conf.getParameterValue("COMMAND");
    logger.debug("command=" + command);
    // A missing or empty COMMAND is written as the literal name "null", for example <Command
    // Name="null"/>.
    if (command == null || command.equals("")) {
      command = "null";
    }
    // The Command goes after all existing children of WFSMessage. This runs for every message
    // type, not only "ack".
    wfsMessageNode.appendChild(createCommandParameter(doc, command));

    return XMLDocumentUtility.convertToString(doc);
  }
  
  // Finds the list item whose key matches paramName and returns its "value" parameter text.
  private String getListParameter(XPath xpath, Document doc, String paramName) throws XPathExpressionException {
      return (String) xpath.evaluate("//List/ListItem[Parameter/Value='" + paramName + "']/Parameter[@Name='value']/Value", doc, XPathConstants.STRING);
  }

  private void removeListParameters(XPath xpath, Document doc) throws XPathExpressionException {
    // Only List elements that are direct children of the ParameterList are removed. Lists nested
    // deeper stay in place.
    NodeList listNodes = (NodeList) xpath.evaluate("//WFSMessage/MessageBody/ParameterList/List", doc, XPathConstants.NODESET);
    if (listNodes != null) {
      for (int i = 0; i < listNodes.getLength(); i++) {
        Node listNode = listNodes.item(i);
        listNode.getParentNode().removeChild(listNode);
      }
    }
  }

  /**
   * Appends <Parameter DataType="String" Name=name><Value>value</Value></Parameter> after the
   * ParameterList's existing children. The six calls therefore leave the parameters in the order
   * they are called.
   */
  private void createAndAddWPCLParamElement(Document doc, Node parameterListNode, String name, String value) {
    Element paramElement = doc.createElement("Parameter");
    paramElement.setAttribute("DataType", "String");
    paramElement.setAttribute("Name", name);
    Element valueElement = doc.createElement("Value");
    valueElement.setTextContent(value);
    paramElement.appendChild(valueElement);
    parameterListNode.appendChild(paramElement);
  }

  private Element createCommandParameter(Document doc, String commandName) {
    Element commandElement = doc.createElement("Command");
    commandElement.setAttribute("Name", commandName);
    return commandElement;
  }

  /**
   * The payload is rebuilt from the rewritten text. An attachment is created only when the
   * original message has one, otherwise the new message carries null.
   */
  private HTTPMessage constructMessage(String content, IMessage originalMessage) {
    HTTPPayload payload = new HTTPPayload(content);
    HTTPAttachment attachment = null;
    if (originalMessage.getAttachment() != null) {
      Object attachContent = originalMessage.getAttachment().getContent();
      String attachType = originalMessage.getAttachment().getContentType();
      attachment = new HTTPAttachment(attachContent, attachType);
    }
    return new HTTPMessage(payload, attachment);
  }
}
