/*
 * Sends a workflow message as a SOAP request to a fixed adaptor service endpoint and returns the
 * serialized SOAP reply wrapped in an HTTP message. The single-message send builds the request
 * through SoapMessageHelper, calls the endpoint synchronously, logs any SOAP fault without
 * failing, and converts the whole SOAP part to a string. The multi-destination send is not
 * supported.
 */
package com.sysavio.watchpoint.routing;

import com.sysavio.workflow.adaptor.util.XMLDocumentUtility;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;

import java.util.List;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

public class SoapRouter implements IRoutingService {

    /**
     * Every call goes to this one endpoint; no routing by message or destination happens here.
     */
    private final static String DESTINATION = "https://app:8443/workflow/services/AdaptorService";

    private static Logger logger = Logger.getLogger(SoapRouter.class);

    public IMessage send(IMessage msg) throws CommunicationException {
        IMessage responseMessage = null;
        SOAPConnection connection = null;
        try {
            logger.debug("Making SOAP call to " + DESTINATION);
            connection = SOAPConnectionFactory.newInstance().createConnection();

            SOAPMessage request = new SoapMessageHelper().generateSOAPMessage(msg);

            SOAPMessage reply = connection.call(request, DESTINATION);
            SOAPBody body = reply.getSOAPBody();
            // A fault reply is not treated as an error: only its fault string is logged, and the
            // reply is still converted and returned like a normal response.
            if ( body.getFault() != null ) {
                SOAPFault fault = body.getFault();
                logger.warn(fault.getFaultString());
            }

            String response = XMLDocumentUtility.convertToString(reply.getSOAPPart());
            responseMessage = (IMessage) new HTTPMessage(new HTTPPayload(response));
            logger.debug("responsemessage: " + responseMessage);

            connection.close();
            // Clearing the reference after a successful close keeps the finally block from closing
            // the connection a second time.
            connection = null;
            return responseMessage;
        } catch (SOAPException ex) {
            throw new CommunicationException("Could not send SOAP message.",ex);
        }
        catch (Exception ex) {
            throw new CommunicationException("Could not send xml from SOAP response message.", ex);
        } finally {
            if (connection != null) {
                try {
                    connection.close();
                } catch (SOAPException closeEx) {
                    logger.warn("Could not close SOAP connection.", closeEx);
                }
            }
        }
    }

    public WorkflowMessage send(WorkflowMessage workflowMessage, List<IDestination> destinations) throws CommunicationException {
        // This throws an unchecked exception rather than the declared CommunicationException, so
        // callers catching only CommunicationException will not handle it.
        throw new UnsupportedOperationException("This should not be called");
    }
}
