/*
 * Shared base for dispatchers that answer workflow messages by calling the MediaPath
 * SchedulerService. send builds a URL from the HTTP destination, applies an optional connect
 * timeout and hands off to the subclass's generateResponse. It then marshals the returned
 * WorkflowMessage to XML and wraps it in an HTTPMessage as the reply. Subclasses call getService
 * with the same URL to get a SchedulerService stub carrying credentials from a classpath
 * properties file, and use the status names and SUCCESS_FLAG to interpret pitch states.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import com.systinet.wsdl.com.n2bb.manager.webservice.server.JavaServiceLocator;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService;
import com.sysavio.workflow.adaptor.conf.DispatcherParameter;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.MarshalException;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.util.XMLDocumentUtility;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Properties;

import javax.xml.rpc.ServiceException;
import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Base dispatcher that communicates with the MediaPath SchedulerService
 * and wraps the generated response in an HTTP message.
 *
 */
public abstract class MediaPathDispatcher extends AbstractDispatcher {

    private static final Logger logger = Logger.getLogger(MediaPathDispatcher.class);
    
    /**
     * Classpath path of the properties file whose username and password keys getService reads.
     */
    public static String LOGIN_PROPERTIES = "/adaptor/mediaPath.properties" ;
    /**
     * Status names that setPitchStatusValue in GetPitchStatusDispatcher assigns to service status
     * codes 0 to 8, with UNKNOWN for any other code.
     */
    public static final String UNKNOWN = "UNKNOWN";
    public static final String IN_QUEUE = "IN_QUEUE";
    public static final String IN_PROGRESS = "IN_PROGRESS";
    public static final String SUCCESS = "SUCCESS";
    public static final String ATTEMPTED = "ATTEMPTED";
    public static final String STOP_REQUESTED = "STOP_REQUESTED";
    public static final String STOPPED = "STOPPED";
    public static final String FAILED = "FAILED";
    public static final String DELETED = "DELETED";
    public static final String ENCRYPTING = "ENCRYPTING";
    
    /**
     * Numeric service status code that counts as success; it is the code mapped to SUCCESS.
     */
    public static final int SUCCESS_FLAG = 2;
    
    public MediaPathDispatcher(IDispatcherConfiguration conf, IDestination destination) {
        super(conf, destination);    
    }

    @Override
    public IMessage send(IMessage msg) throws DispatcherException {
        
        URL url = null;
        
        logger.debug("Sending message to: " + getDestination());
        
        try {
            // The destination is cast to HTTPDevice, so a destination of any other type fails here
            // with a ClassCastException, which is reported through the final catch.
            url = new URL(((HTTPDevice)getDestination()).getUrl());
            
            URLConnection conn = url.openConnection();
            
            logger.debug("URL=" + url.toString());
            
            // The timeout is configured in seconds and converted to milliseconds, so 30 becomes
            // 30000; a missing value keeps the connection's default, and a non-integer value is
            // only logged.
            String timeout = getConfiguration().getParameterValue(DispatcherParameter.CONNECTION_TIMEOUT);
            
            if (timeout != null) {
                try {
                    logger.debug("Timeout read from the config : " + timeout);
                    int connectTimeout = Integer.parseInt(timeout);
                    conn.setConnectTimeout(connectTimeout * 1000);
                }
                catch(Exception ex) {
                    logger.error("Timeout specified " + timeout + " is not an integer." + " It should be an integer value in seconds."); 
                }
            }
            
            // Subclass failures arrive as DispatcherException, which the last catch wraps again
            // with the "Could not parse the response" message.
            WorkflowMessage response = generateResponse(msg, url);
           
            Document docResponse = Marshaller.newMarshaller().marshal(response);
            
            HTTPPayload httpPayload = new HTTPPayload(XMLDocumentUtility.convertToString(docResponse));
            HTTPMessage responseMsg = new HTTPMessage(httpPayload); 
            
            logger.debug("Generated message: " + responseMsg);
                
            return responseMsg;
        }
        catch (MalformedURLException ex) {
            String errMsg = "Invalid url: " + url;              
            throw new DispatcherException(errMsg, ex);
        }
        catch (IOException ex) {
            String errMsg = "Could not open a connection to destination URL:" + url;              
            throw new DispatcherException(errMsg, ex);
        }
        catch (MarshalException e) {
            String errMsg = "Could not marshal the document from: " + url;              
            throw new DispatcherException(errMsg, e);
        }
        catch (Exception e) {
            String errMsg = "Could not parse the response from: " + url;              
            throw new DispatcherException(errMsg, e);
        }
    }
    
    protected abstract WorkflowMessage generateResponse(IMessage msg, URL url) throws DispatcherException ;
    
    /**
     * Each call reloads the credentials file and creates a new locator and stub, so no service
     * state is shared between requests. The URL passed in is the destination URL built by send.
     */
    protected SchedulerService getService(URL url) 
                                         throws MediaPathAPIException, IOException {
        
        
        InputStream stream = this.getClass().getResourceAsStream(LOGIN_PROPERTIES);   
        Properties config =  new Properties();
        try {
            config.load(stream);
        }
        finally {
            if (stream != null) {
                stream.close();
            }
        }
        logger.debug("successfully loaded the stream");
        String username = config.getProperty("username");
        String password = config.getProperty("password");
        
        SchedulerService service = null;
        JavaServiceLocator locator =  new JavaServiceLocator();
        try {
            // Credentials are attached to the returned stub as its JAX-RPC username and password
            // properties.
            service = locator.getSchedulerService(url);
            ((Stub)service)._setProperty(Stub.USERNAME_PROPERTY, username);
            ((Stub)service)._setProperty(Stub.PASSWORD_PROPERTY, password);
        }
        catch (ServiceException  e) {
            throw new MediaPathAPIException(e);
        } 
        
        return service;

    }
}
