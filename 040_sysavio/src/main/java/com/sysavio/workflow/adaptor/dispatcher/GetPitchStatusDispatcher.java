/*
 * Reports the state of one pitch. It reads the PitchId parameter from the request XML, fetches the
 * SchedulerService's scheduled pitch details for that single id, and maps the first item's numeric
 * status to a name stored as PitchStatus. When that status is not the success code, it looks up by
 * id the catchers whose own scheduled items did not succeed and adds their display names as
 * FailedCatchersNames. Service failures become a nack message with error details, and parse and
 * other failures become a DispatcherException.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.systinet.wsdl.com.n2bb.manager.webservice.common.Catcher;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.PitchItem;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.ScheduledItem;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService_getAllScheduledPitchDetails_comN2BbManagerWebserviceCommonServiceException_Fault;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService_getCatchers_comN2BbManagerWebserviceCommonServiceException_Fault;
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
 * This dispatcher is instantiated when the scheduler requests pitch status for a package to be 
 * returned in the work flow message. 
 *
 */
public class GetPitchStatusDispatcher extends MediaPathDispatcher {

    private static final Logger logger = Logger.getLogger(GetPitchStatusDispatcher.class);
    
    public GetPitchStatusDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);    
    }

    @Override
    protected WorkflowMessage generateResponse(IMessage msg, URL url) throws DispatcherException {
        
        logger.debug("payload=" + msg.getPayload().getContent());
        
        try {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            
            // Remains null without a PitchId parameter; getPitchItems then fails inside
            // Long.valueOf with a NumberFormatException, which reaches the outer catch rather than
            // producing a nack.
            String pitchId = null;
            
            XPath xpath = XPathFactory.newInstance().newXPath();
            Node parameterListNode = (Node)xpath.evaluate(
                  "//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
            
            if (parameterListNode != null) {
                
                Node pitchIdNode = (Node)xpath.evaluate(
                    "Parameter[@Name='PitchId']", parameterListNode, XPathConstants.NODE);
                
                if (pitchIdNode != null)
                    pitchId = (String)xpath.evaluate("Value", pitchIdNode, XPathConstants.STRING);
            }
            
            Node wfsMessageNode = (Node)xpath.evaluate("//WFSMessage", doc, XPathConstants.NODE);
            String messUID = wfsMessageNode.getAttributes().getNamedItem("UID").getTextContent();
            String requestKey = wfsMessageNode.getAttributes().getNamedItem("RequestKey").getTextContent();
            
            logger.debug("messUID=" + messUID + ", requestKey=" + requestKey);            
            
            WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(messUID) , new MessageKeyImpl(requestKey));
            WorkflowPayload payload = response.getPayload();
            
            try {
                SchedulerService service = getService(url);
                // The next lines read pitchItems[0], so the service must return at least one item;
                // an empty array raises ArrayIndexOutOfBoundsException, which ends in the outer
                // catch as a DispatcherException.
                PitchItem[] pitchItems = getPitchItems(service, pitchId);
                
                // Only one pitch id is requested, so the first item is the one
                Long pitchStatusLong = pitchItems[0].getStatus();
                setPitchStatusValue(payload, pitchStatusLong);
                
                // Example: status 6 is stored as FAILED and, since 6 differs from SUCCESS_FLAG
                // (2), the failed catcher names are added; status 2 adds only PitchStatus=SUCCESS.
                if (pitchStatusLong.intValue() != SUCCESS_FLAG ) {
                    String failedCatchersNames = getFailedCatchersNames(service, pitchItems[0]);
                    payload.putValue("FailedCatchersNames", failedCatchersNames);                
                }
                
                response.setType(WorkflowMessage.MessageType.ack);
            }
            catch (MediaPathAPIException e) {
                // The nack keeps the request's UID and RequestKey and adds error-message and
                // error-stack to the payload.
                String excMsg = "Error occurred while getting the pitch status for a package: ";
                logger.error(excMsg, e);
                StringWriter writer = new StringWriter();
                e.printStackTrace(new PrintWriter(writer));
                payload.putValue("error-message", e.getMessage());
                payload.putValue("error-stack", writer.toString());
                response.setType(WorkflowMessage.MessageType.nack);
            }
            
            return response;
            
        } catch (Exception e) {
            throw new DispatcherException(e);
        }        
    }
    
    /**
     * Translates the service's status code into one of the base class's status names and stores it
     * under PitchStatus. Codes 0 through 8 map in order from IN_QUEUE to ENCRYPTING, and any other
     * code, including negative ones, is stored as UNKNOWN.
     */
    private void setPitchStatusValue(WorkflowPayload payload, Long pitchStatusLong) {
        
        String pitchStatus = UNKNOWN;
        
        switch (pitchStatusLong.intValue()) {
            case 0:
                pitchStatus = IN_QUEUE;
                break;                
            case 1:
                pitchStatus = IN_PROGRESS;
                break;
            case 2:
                pitchStatus = SUCCESS;
                break;
            case 3:
                pitchStatus = ATTEMPTED;
                break;
            case 4:
                pitchStatus = STOP_REQUESTED;
                break;
            case 5:
                pitchStatus = STOPPED;
                break;
            case 6:
                pitchStatus = FAILED;
                break;
            case 7:
                pitchStatus = DELETED;
                break;
            case 8:
                pitchStatus = ENCRYPTING;
                break;
            default:
                pitchStatus = UNKNOWN;
                break;
        }
        
        payload.putValue("PitchStatus", pitchStatus);
    }
    
    /**
     * Fetches the full catcher list once, then walks the pitch's scheduled items. Each item whose
     * status is not SUCCESS_FLAG has its catcher id resolved to a display name, and the names are
     * joined with commas. Items whose catcher is not in the list are left out, so the result can
     * be empty even when items failed.
     */
    private String getFailedCatchersNames(SchedulerService service, PitchItem pitchItem) throws MediaPathAPIException {
        
        String failedCatchersNames = "";
        
        ScheduledItem[] schItems = pitchItem.getItems();
       
        Catcher[] catchers = null;
        try {
            
            catchers = service.getCatchers();
            
            for (int i = 0; i < schItems.length; i++) {
                if (schItems[i].getStatus().intValue() != SUCCESS_FLAG ) {
                    String catcherName = getCatcherNameById(catchers, schItems[i].getCatcher());
                    if (!catcherName.equals("") )
                            failedCatchersNames += catcherName + "," ;
                }
            }
            
        } catch (SchedulerService_getCatchers_comN2BbManagerWebserviceCommonServiceException_Fault e) {
            throw new MediaPathAPIException(e);
        } catch (RemoteException e) {
            throw new MediaPathAPIException(e);
        }
        
        // Drops the trailing comma, so "Edge,Core," becomes "Edge,Core"; the check leaves an empty
        // result untouched.
        if (failedCatchersNames.length() > 0) {
            failedCatchersNames = failedCatchersNames.substring(0, failedCatchersNames.length() - 1);
        }
        
        logger.debug("failedCatchersNames=" + failedCatchersNames);
        return failedCatchersNames;
    }
    
    /**
     * Linear search returning the display name of the first catcher whose id equals catcherId, or
     * an empty string when none matches. Comparing longValue compares the numbers rather than the
     * Long references.
     */
    private String getCatcherNameById(Catcher[] catchers,  Long catcherId) throws MediaPathAPIException {
        
        String catcherName = "";
        
        for (int i = 0; i < catchers.length; i++) {
            if (catchers[i].getId().longValue() == catcherId.longValue()) {
                catcherName = catchers[i].getDisplayName();
                break;
            }
        }
        
        return catcherName;
    }
    
    /**
     * Wraps the single pitch id in a one-element array because the service call takes an array of
     * ids; a non-numeric pitchId throws NumberFormatException, which is not converted to
     * MediaPathAPIException.
     */
    private PitchItem[] getPitchItems(SchedulerService service, String pitchId) throws MediaPathAPIException {
        
        long[] pitchIds = new long[1];
        pitchIds[0] = java.lang.Long.valueOf(pitchId);
        
        PitchItem[] pitchItems = null;
        
        try {
            pitchItems = service.getAllScheduledPitchDetails(pitchIds);
        } catch (SchedulerService_getAllScheduledPitchDetails_comN2BbManagerWebserviceCommonServiceException_Fault e) {
            throw new MediaPathAPIException(e);
        } catch (RemoteException e) {
            throw new MediaPathAPIException(e);
        }
            
        return pitchItems;
    }
}
