package com.sysavio.watchpoint.communication;

import com.mirovio.neptune.common.log.TitleWoContextLogger;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerConfigurationException;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.communication.config.MessageHandlerFactory;
import com.sysavio.watchpoint.pmm.util.XMLDocumentUtility;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;

import java.io.InputStream;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * An abstract implementation of the IMessageService interface.
 *
 */
public abstract class MessageService implements IMessageService {

    /**
     * Private logging instance for this class.
     */
    private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(MessageService.class));
    
    /**
     * Standard value when the Message UID cannot be retrieved from the message.
     */
    private static final String UNKNOWN_UID = "Unknown UID";
    
    /**
     * The path/name of the configuration file to configure the Message Handlers.
     */
    protected String configurationFileName;
    
    /**
     * Protected base constructor that sets the configuration file name.
     * 
     * @param fileName The path/name of the configuration file for the Message Handlers.
     */
    protected MessageService(String fileName) {
        this.configurationFileName = fileName;
    }

    @Override
    public void start() {
        // does nothing
    }

    @Override
    public void stop() {
        // does nothing
    }
    
    /**
     * Never throws. Failures while reading or handling the message become a NACK response. If
     * turning the response into an IMessage fails, null is returned.
     */
    @Override
    public IMessage receive(IMessage message) {
        WorkflowMessage wfMessage = null;
        WorkflowMessage result = null;
        String messageUID = null;
        IMessage responseMessage = null;
        try {
            try {
                // Unmarshal the message to a WorkflowMessage instance.
                wfMessage = getWorkflowMessage(message);
                
                // Get the Message UID and validate the WF Message.
                messageUID = wfMessage.getMessageUID().getUID();
                logger.info("Received valid Workflow Message with UID: " + messageUID);
                
                // Load the configuration for the specific Message Handler
                InputStream inStream = getClass().getClassLoader().getResourceAsStream(configurationFileName);

                // The handler configuration is read from the classpath and parsed again for every
                // message. getResourceAsStream gives null when the file is absent.
                MessageHandlerFactory factory = new MessageHandlerFactory(inStream);
                MessageHandler handler = factory.getMessageHandler(messageUID);
                
                // Now call the Handle Message method
                result = handler.handleMessage(wfMessage);
            } catch(MessageHandlerConfigurationException mhce) {
                logger.error("Failed to load the Message Handler for the UID: " + messageUID, mhce);
                // Reached only after the UID was read, so the NACK can carry the message's own UID
                // and key.
                result = generateNackMessage(wfMessage, mhce);
            } catch(Exception e) {
                logger.error("Exception while processing the message", e);
                // wfMessage is still null if unmarshalling failed, so the NACK then carries the
                // unknown UID and no key.
                result = generateNackMessage(wfMessage, e);
            }
            
            // Runs for both the handler result and the NACK, so the caller gets a response
            // whenever marshalling succeeds.
            try {
                responseMessage = getIMessage(result);
            } catch (Exception e) {
                logger.error("Exception while marshalling the response workflow message", e);
            }
        } catch(Exception e) {
            logger.error("Unexpected error when processing the message.", e);
        }
        return responseMessage;
    }
    
    /**
     * Get a Workflow Message instance from the raw IMessage.
     * 
     * @param message The standard IMessage received by the service.
     * 
     * @return A Workflow Message instance, if possible.
     * 
     * @throws Exception Thrown if there was an error unmarshalling the IMessage to a Workflow Message.
     */
    protected WorkflowMessage getWorkflowMessage(IMessage message) throws Exception {
    	// this content is the actual XML that was sent by the external system
    	Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());
        // The payload content is parsed as XML before being unmarshalled into a WorkflowMessage.
        return Unmarshaller.unmarshal(doc);
    }
    
    /**
     * Get an IMessage instance out the provided Workflow Message instance.
     * 
     * @param message The Workflow Message instance to marshal.
     * 
     * @return An instance of IMessage.
     * 
     * @throws Exception Thrown if there was an error marshalling the Workflow Message.
     */
    protected IMessage getIMessage(WorkflowMessage message) throws Exception {
        // Reverse of getWorkflowMessage: the message is marshalled to DOM, then serialized to XML
        // text and wrapped as a string payload.
        Document document = Marshaller.newMarshaller().marshal(message);
        String documentText = XMLDocumentUtility.convertToString(document);
        return new MessageImpl(new StringPayload(documentText));
    }
    
    /**
     * Generate a NACK Workflow Message based on the provided message and error.
     * 
     * @param message The incoming Workflow Message.
     * @param ex The incoming Error.
     * 
     * @return A Workflow Message instance representing a NACK of the message.
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex) {
        // Without a parsed message there is no UID or key to echo back, so the constant
        // placeholder UID is used.
        IMessageUID muid = (message != null) ? message.getMessageUID() : new MessageUIDImpl(UNKNOWN_UID);
        IMessageKey key = (message != null) ? message.getKey() : null;

        WorkflowMessage response = new WorkflowMessage(muid, key, WorkflowMessage.MessageType.nack);
        
        // Default code. Only a MessageHandlerException with a non-null code replaces it; every
        // other exception type keeps it.
        String errorCode = "ERR-001";
        if(ex instanceof MessageHandlerException) {
            String code = ((MessageHandlerException)ex).getErrorCode();
            if(code != null) {
                errorCode = code;
            }
        }

        response.putValue("error-code", errorCode);
        // ex must not be null, since its message is read here.
        response.putValue("error-message", ex.getMessage());
        
        return response;
    }
}
