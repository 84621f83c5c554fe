/*
 * Looks up the id of an ingested package. It reads the ProviderId, AssetId, MinorVersion and
 * MajorVersion parameters from the request XML and fetches every package known to the
 * SchedulerService. The first package whose asset info matches all four values supplies the id,
 * returned as PackageId. An ack is sent whether or not a package matched, with an empty PackageId
 * when none did. Service failures become a nack carrying error details, and other failures become
 * a DispatcherException.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.systinet.wsdl.com.n2bb.manager.webservice.common._package;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService_getPackages_comN2BbManagerWebserviceCommonServiceException_Fault;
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
 * This dispatcher looks up a package in the SchedulerService by provider id,
 * asset id and version, and returns the id of the matching package.
 *
 */
public class PackageIngestionDispatcher extends MediaPathDispatcher {

    private static final Logger logger = Logger.getLogger(PackageIngestionDispatcher.class);
    
    public PackageIngestionDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);    
    }

    @Override
    protected WorkflowMessage generateResponse(IMessage msg, URL url) throws DispatcherException {
        
        logger.debug("payload=" + msg.getPayload().getContent());
        
        try {
            Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
            
            // Each criterion stays null when its parameter is absent; a null criterion can never
            // match, since equals(null) is false, so the lookup then returns an empty id.
            String providerId = null;
            String assetId = null;
            String minorVersion = null;
            String majorVersion = null;
            
            XPath xpath = XPathFactory.newInstance().newXPath();
            // Each Parameter is found by its Name attribute under the first ParameterList; a
            // parameter present without a Value child gives an empty string.
            Node parameterListNode = (Node)xpath.evaluate(
                  "//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
            
            if (parameterListNode != null) {
                
                Node providerIdNode = (Node)xpath.evaluate(
                    "Parameter[@Name='ProviderId']", parameterListNode, XPathConstants.NODE);
                
                if (providerIdNode != null)
                    providerId = (String)xpath.evaluate("Value", providerIdNode, XPathConstants.STRING);
                
                Node assetIdNode = (Node)xpath.evaluate(
                    "Parameter[@Name='AssetId']", parameterListNode, XPathConstants.NODE);
                
                if (assetIdNode != null)
                    assetId = (String)xpath.evaluate("Value", assetIdNode, XPathConstants.STRING);
                
                Node minorVersionNode = (Node)xpath.evaluate(
                    "Parameter[@Name='MinorVersion']", parameterListNode, XPathConstants.NODE);
                
                if (minorVersionNode != null)
                    minorVersion = (String)xpath.evaluate("Value", minorVersionNode, XPathConstants.STRING);
                
                Node majorVersionNode = (Node)xpath.evaluate(
                    "Parameter[@Name='MajorVersion']", parameterListNode, XPathConstants.NODE);
                
                if (majorVersionNode != null)
                    majorVersion = (String)xpath.evaluate("Value", majorVersionNode, XPathConstants.STRING);
            }
            
            // A missing WFSMessage, UID or RequestKey raises a NullPointerException, which the
            // outer catch logs and wraps in a DispatcherException.
            Node wfsMessageNode = (Node)xpath.evaluate("//WFSMessage", doc, XPathConstants.NODE);
            String messUID = wfsMessageNode.getAttributes().getNamedItem("UID").getTextContent();
            String requestKey = wfsMessageNode.getAttributes().getNamedItem("RequestKey").getTextContent();
            
            logger.debug("messUID=" + messUID + ", requestKey=" + requestKey);            
            
            WorkflowMessage response = new WorkflowMessage(new MessageUIDImpl(messUID) , new MessageKeyImpl(requestKey));
            WorkflowPayload payload = response.getPayload();
            
            // Only MediaPathAPIException becomes a nack; an IOException from reading the
            // credentials file leaves through the outer catch instead.
            try {
                SchedulerService service = getService(url);
                String packageId = getPackageId(service, providerId, assetId, minorVersion, majorVersion);
                
                payload.putValue("PackageId", packageId);
                response.setType(WorkflowMessage.MessageType.ack);
            }
            catch (MediaPathAPIException de) {
                logger.error("Error occurred whilce getting packages: ", de);
                StringWriter writer = new StringWriter();
                de.printStackTrace(new PrintWriter(writer));
                payload.putValue("error-message", de.getMessage());
                payload.putValue("error-stack", writer.toString());
                response.setType(WorkflowMessage.MessageType.nack);
            }
            
            return response;
            
        } catch (Exception e) {
            // Everything not handled above is logged here before being wrapped, so the caller sees
            // a DispatcherException rather than a reply.
            logger.error("Error while loading XML document", e);
            throw new DispatcherException(e);
        }        
    }
    
    /**
     * Scans all packages in service order and returns the id of the first whose asset id, provider
     * id and major and minor versions equal the given strings; the matching is case-sensitive.
     * Returns an empty string when nothing matches.
     */
    private String getPackageId(SchedulerService service, String providerId, String assetId, 
                                String minorVersion, String majorVersion) throws MediaPathAPIException {
        
        String packageId = "";

        try {
            _package[] packages = service.getPackages();
            
            for (int i=0; i < packages.length; i++) {
                
                // check to see if the current package object meets all the search criteria
                // if it does, then return the id , otherwise, keep scanning the collection.
                boolean assId = packages[i].getAssetInfo().getAssetID().equals(assetId);
                // Asset id is tested first and provider id next, so the version fields are read
                // only for packages that already match both.
                if (assId) {
                    boolean provId = packages[i].getAssetInfo().getProviderID().equals(providerId);
                    if (provId) {
                        // Versions are compared as text: the service's numeric version is
                        // converted with toString, so majorVersion "2" matches version 2 but "02"
                        // does not.
                        boolean majVer = packages[i].getAssetInfo().getVersionMajor().toString().equals(majorVersion);
                        boolean minVer = packages[i].getAssetInfo().getVersionMinor().toString().equals(minorVersion);
                        if (majVer && minVer) {
                            packageId = packages[i].getId().toString();
                            logger.debug("Package ingested, id=" + packageId);
                            // Breaking here keeps the first match even if later packages share the
                            // same asset, provider and versions.
                            break;
                        }
                    }
                }
            }
                
        } catch (SchedulerService_getPackages_comN2BbManagerWebserviceCommonServiceException_Fault e) {
            // Service faults and remote errors are both wrapped so that generateResponse reports
            // them as a nack.
            throw new MediaPathAPIException(e);
        } catch (RemoteException e) {
            throw new MediaPathAPIException(e);
        }
            
        return packageId;
    }
}
