/*
 * Sends each message synchronously as a SOAP call to a fixed endpoint and returns the whole reply
 * envelope as text in an HTTP message. The request is built by SoapMessageHelper. A new connection
 * is opened for each call and closed on both the success and failure paths. A SOAP fault is only
 * logged, so callers receive a fault envelope as an ordinary response.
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
    private static final String DESTINATION = "http://app:7070/workflow/services/AdaptorService";

    private static Logger logger = Logger.getLogger(SoapRouter.class);


    @Override
    public IMessage send(IMessage msg) throws CommunicationException {
        IMessage responseMessage = null;
        SOAPConnection connection = null;

        try {
            // Create SOAP Connection
            logger.debug("Making SOAP call to " + DESTINATION);

            SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnectionFactory.createConnection();

            // Send SOAP Message to SOAP Server
            SoapMessageHelper soapMsgHelper = new SoapMessageHelper();
            SOAPMessage request = soapMsgHelper.generateSOAPMessage(msg);
            // Blocks until the endpoint replies or the call fails.
            SOAPMessage reply = connection.call(request, DESTINATION);

            // Process the SOAP Response
            SOAPBody responseBody = reply.getSOAPBody();
            if (responseBody.getFault() != null) {
                SOAPFault soapFault = responseBody.getFault();
                logger.warn(soapFault.getFaultString());
            }

            // Serialises the whole SOAP part, including envelope and header, not just the body
            // content.
            String response = XMLDocumentUtility.convertToString(reply.getSOAPPart());
            HTTPPayload payload = new HTTPPayload(response);
            responseMessage = new HTTPMessage(payload);

            logger.debug("responsemessage: " + responseMessage);

            // The connection is closed here on success; if an exception occurs above, the finally block closes it.
            connection.close();
            // Cleared so that the finally block does not close the connection a second time.
            connection = null;

        } catch (SOAPException soape) {
            // This catch must come before the general one, because SOAPException is a subclass of
            // Exception.
            throw new CommunicationException("Could not send SOAP message.", soape);

        } catch (Exception ex) {
            throw new CommunicationException("Could not send xml from SOAP response message.", ex);

        } finally {
            if (connection != null) {
                try {
                    // Reached only after a failure, so close errors are logged and swallowed to
                    // keep the CommunicationException being thrown.
                    connection.close();
                } catch (SOAPException closeEx) {
                    logger.warn("Could not close SOAP connection.", closeEx);
                }
            }
        }
        return responseMessage;
    }

    /*
     * Not supported by this router.
     */
    public WorkflowMessage send(WorkflowMessage workflowMessage,
            List<IDestination> destinations) throws CommunicationException {

        // Throws an unchecked exception rather than the declared CommunicationException.
        throw new UnsupportedOperationException("This should not be called");
    }

}
