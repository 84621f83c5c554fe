/*
 * Sends a message as a SOAP request to one fixed adaptor service endpoint and wraps the XML reply
 * as an HTTP message. SoapMessageHelper builds the request, and each call opens its own
 * HttpSOAPConnection. A SOAP fault is only logged. Failures become CommunicationException, and the
 * connection is closed on both the normal and the failing path.
 */
package com.sysavio.watchpoint.routing;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.metadatamanager.util.HttpSOAPConnection;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.comm.routing.CommunicationException;
import com.sysavio.workflow.comm.routing.IRoutingService;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.XMLDocumentUtility;

import java.util.List;

import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.Logger;

public class SoapRouter implements IRoutingService {

    /** The workflow adaptor service; the system property cms.workflow.adaptorService.url points it elsewhere. */
    private static final String DESTINATION = System.getProperty("cms.workflow.adaptorService.url",
            "https://app:8443/workflow/services/AdaptorService");

    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(SoapRouter.class));

    @Override
    public IMessage send(IMessage msg) throws CommunicationException {
        SOAPConnection connection = null;
        try {
            SOAPMessage response = null;
            logger.debug("Making SOAP call to " + DESTINATION);
            connection = new HttpSOAPConnection();
            SoapMessageHelper sMsgHelper = new SoapMessageHelper();
            response = connection.call(sMsgHelper.generateSOAPMessage(msg), DESTINATION);
            SOAPBody soapBody = response.getSOAPBody();
            // A fault does not end the call: the faulting envelope is still returned to the caller
            // like a normal reply.
            if (soapBody.getFault() != null) {
                SOAPFault fault = soapBody.getFault();
                logger.error(fault.getFaultString());
            }
            // The whole SOAP part, envelope included, is serialised, not just the body content.
            String xmlResponse = XMLDocumentUtility.convertToString(response.getSOAPPart());
            //create an IMessage
            HTTPMessage responseMessage = new HTTPMessage(new HTTPPayload(xmlResponse));
            logger.debug("responsemessage: " + responseMessage);
            connection.close();
            // Nulling the reference stops the finally block from closing the connection a second
            // time.
            connection = null;
            return (IMessage) responseMessage;
        } catch (SOAPException e) {
            throw new CommunicationException("Could not send SOAP message.", e);
        } catch (Exception e) {
            throw new CommunicationException("Could not send xml from SOAP response message.", e);
        } finally {
            // Reached with a non-null connection only when an exception skipped the normal close;
            // a close failure is just logged, so the first exception still propagates.
            if (connection != null) {
                try {
                    connection.close();
                } catch (SOAPException closeEx) {
                    logger.warn("Could not close SOAP connection.", closeEx);
                }
            }
        }
    }

    public WorkflowMessage send(WorkflowMessage workflowMessage, List<IDestination> destinations) {
        // The multi-destination form always throws.
        throw new UnsupportedOperationException("This should not be called");
    }
}
