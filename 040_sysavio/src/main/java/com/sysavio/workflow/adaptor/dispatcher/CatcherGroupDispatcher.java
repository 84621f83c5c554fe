/*
 * Answers a workflow request for the members of a named catcher group. It parses the request XML
 * for the CatcherGroupName parameter and the WFSMessage UID and RequestKey, then asks the
 * SchedulerService from the base class for all catcher groups. The ids of the matching group's
 * catchers are returned as a comma-separated CatcherIds value. A failed service call yields a nack
 * message carrying the error text and stack, and any other failure is raised as a
 * DispatcherException to the base class's send method.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.systinet.wsdl.com.n2bb.manager.webservice.common.Catcher;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.CatcherGroup;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService_getCatcherGroups_comN2BbManagerWebserviceCommonServiceException_Fault;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.util.XMLDocumentUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.rmi.RemoteException;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This dispatcher initiates the retrieval of catcherIds for the given catcherGroup
 *
 */
public class CatcherGroupDispatcher extends MediaPathDispatcher {

    private static final Logger logger = Logger.getLogger(CatcherGroupDispatcher.class);
    
    public CatcherGroupDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);    
    }

    @Override
    protected WorkflowMessage generateResponse(IMessage msg, URL url) throws DispatcherException {
        
        logger.debug("payload=" + msg.getPayload().getContent());
        
        try {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            
            // Stays null when the request has no ParameterList or no CatcherGroupName parameter;
            // getCatcherIds then matches no group, because equalsIgnoreCase(null) is false.
            String catcherGroupName = null;
            
            XPath xpath = XPathFactory.newInstance().newXPath();
            
            Node parameterListNode = (Node)xpath.evaluate(
                  "//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
            
            if (parameterListNode != null) {
            
                Node catcherGroupNameNode = (Node)xpath.evaluate(
                        "Parameter[@Name='CatcherGroupName']", parameterListNode, XPathConstants.NODE);
                
                // Under XPath string conversion, a parameter without a Value child yields the
                // empty string rather than null.
                if (catcherGroupNameNode != null)
                    catcherGroupName = (String)xpath.evaluate("Value", catcherGroupNameNode, XPathConstants.STRING);
            }
            
            // A request without a WFSMessage element, or without its UID or RequestKey attribute,
            // fails here with a NullPointerException, which the outer catch turns into a
            // DispatcherException.
            Node wfsMessageNode = (Node)xpath.evaluate("//WFSMessage", doc, XPathConstants.NODE);
            String messUID = wfsMessageNode.getAttributes().getNamedItem("UID").getTextContent();
            String requestKey = wfsMessageNode.getAttributes().getNamedItem("RequestKey").getTextContent();
            
            logger.debug("messUID=" + messUID + ", requestKey=" + requestKey);            
            
            // The response carries the same UID and RequestKey as the request it answers.
            WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(messUID) , new MessageKeyImpl(requestKey));
            WorkflowPayload payload = response.getPayload();
            
            // Only MediaPathAPIException is turned into a nack here; an IOException from
            // getService or any runtime error skips this catch and reaches the outer one.
            try {
                SchedulerService service = getService(url);
                String catcherIds = getCatcherIds(service, catcherGroupName);
                
                payload.putValue("CatcherIds", catcherIds);
                response.setType(WorkflowMessage.MessageType.ack);
            }
            catch (MediaPathAPIException de) {
                logger.error("Error occurred whilce getting CatcherIds: ", de);
                StringWriter writer = new StringWriter();
                de.printStackTrace(new PrintWriter(writer));
                // The nack payload holds the exception message under error-message and its full
                // printed stack trace under error-stack.
                payload.putValue("error-message", de.getMessage());
                payload.putValue("error-stack", writer.toString());
                response.setType(WorkflowMessage.MessageType.nack);
            }
            
            return response;
            
        } catch (Exception e) {
            throw new DispatcherException(e);
        }        
    }
    
    /**
     * Fetches every catcher group from the service and scans them in order, and the first whose
     * name equals catcherGroupName ignoring case supplies the catchers. Returns an empty string
     * when no group matches or the group has no catchers, and the caller still sends that as an
     * ack.
     */
    private String getCatcherIds(SchedulerService service, String catcherGroupName) throws MediaPathAPIException {
        
        String catcherIds = "";        
        Catcher[] catchers = null;
        
        try {
            CatcherGroup[] catcherGroups = service.getCatcherGroups();
            
            for (int i = 0; i < catcherGroups.length; i++) {
                if (catcherGroups[i].getName().equalsIgnoreCase(catcherGroupName)) {
                    catchers = catcherGroups[i].getCatchers();
                    break;
                }
            }
            
            // Example: catchers with ids 11, 12 and 15 build "11,12,15," and the final comma is
            // cut, giving "11,12,15"; the length check keeps an empty catcher array from cutting
            // into an empty string.
            if (catchers != null) {
                for (int i = 0; i < catchers.length; i++)
                    catcherIds += catchers[i].getId().toString() + ",";
                
                if (catcherIds.length() > 0)
                    catcherIds = catcherIds.substring(0, catcherIds.length() - 1);
                
                logger.debug("catcherIds=" + catcherIds);
            }
        } catch (SchedulerService_getCatcherGroups_comN2BbManagerWebserviceCommonServiceException_Fault e) {
            // Both the service fault and remote transport errors are wrapped so that
            // generateResponse can report them as a nack.
            throw new MediaPathAPIException(e);
        } catch (RemoteException e) {
            throw new MediaPathAPIException(e);
        }
            
        return catcherIds;
    }
}
