package com.sysavio.watchpoint.communication;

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
 * Base for services that turn an incoming XML message into a WorkflowMessage, run the handler
 * configured for its UID and return the handler's reply as XML; subclasses only supply the
 * configuration resource name.
 */
public abstract class MessageService implements IMessageService {

    private static final Logger logger = Logger.getLogger(MessageService.class);

    private static final String UNKNOWN_UID = "Unknown UID";

    protected String configurationFileName;

    /**
     * The name is resolved as a class-path resource on every receive call, so it must be on the
     * class path of this class's loader.
     */
    protected MessageService(String configurationFileName) {
        this.configurationFileName = configurationFileName;
    }

    @Override
    public void start() {
        /* Nothing to initialize */
    }

    @Override
    public void stop() {
        /* Nothing to cleanup */
    }

    @Override
    public IMessage receive(IMessage message) {

        // Declared outside the try blocks so the NACK path can still use whatever was parsed
        // before the failure; wfMessage stays null if parsing failed.
        WorkflowMessage wfMessage = null;
        WorkflowMessage result = null;
        String messageUID = null;
        IMessage responseMessage = null;

        try {
            try {
                //Step 1: Get the workflow message object
                wfMessage = getWorkflowMessage(message);

                //Step 2: Get the message UID
                messageUID = wfMessage.getMessageUID().getUID();
                // The configuration is read again for each message, so changes to the resource
                // take effect without a restart, at the cost of a parse per message.
                logger.info("Received valid Workflow Message with UID: " + messageUID);

                //Step 3: Create the Factory and let it load the configuration of Message Handlers
                InputStream inStream = this.getClass().getClassLoader()
                    .getResourceAsStream(configurationFileName);

                MessageHandlerFactory factory = new MessageHandlerFactory(inStream);

                //Step 4: Get the Message Handler for the Message UID
                MessageHandler handler = factory.getMessageHandler(messageUID);

                //Step 5: Process the message
                result = handler.handleMessage(wfMessage);
            } catch (MessageHandlerConfigurationException mhce) {
                //Message UID does not have a Message Handler configured
                logger.error("Failed to load the Message Handler for the UID: " + messageUID, mhce);
                // A UID with no handler still gets a NACK reply instead of an exception, so the
                // sender always receives a response when marshalling succeeds.
                result = generateNackMessage(wfMessage, mhce);
            } catch (Exception e) {
                logger.error("Exception while processing the message", e);
                // Any other failure, including a parse error before the UID is known, also becomes
                // a NACK; generateNackMessage then falls back to the unknown UID.
                result = generateNackMessage(wfMessage, e);
            }
            //Step 6: Convert the response object model to XML and then to a Message
            try {
                responseMessage = getIMessage(result);
            } catch (Exception e) {
                // When the reply cannot be marshalled, responseMessage stays null and the caller
                // receives null rather than an exception.
                logger.error("Exception while marshalling the response workflow message", e);
            }
        } catch (Exception e) {
            logger.error("Unexpected error when processing the message.", e);
        }

        // Null only when marshalling failed or something escaped the inner handlers; every handled
        // failure produces a NACK.
        return responseMessage;
    }

    protected WorkflowMessage getWorkflowMessage(IMessage message) throws Exception {

        Document doc = XMLDocumentUtility.loadXml(message.getPayload().getContent());

        //Now, convert the XML document to the WorkflowMessage object model
        //exceptions loading/converting will result in a NACK message
        return Unmarshaller.unmarshal(doc);
    }

    protected IMessage getIMessage(WorkflowMessage message) throws Exception {

        //Throws exceptions if marshalling fails
        Document document = Marshaller.newMarshaller().marshal(message);

        String documentText = XMLDocumentUtility.convertToString(document);

        return new MessageImpl(new StringPayload(documentText));
    }

    /**
     * Builds a NACK that echoes the request's UID and key so the sender can match it; message may
     * be null when parsing failed.
     */
    protected WorkflowMessage generateNackMessage(WorkflowMessage message, Throwable ex) {

        //Do we have UID?
        IMessageUID uid = (message != null) ? message.getMessageUID()
            : new MessageUIDImpl(UNKNOWN_UID);

        //Do we have key?
        IMessageKey key = (message != null) ? message.getKey() : null;

        WorkflowMessage response = new WorkflowMessage(uid, key,
            WorkflowMessage.MessageType.nack);

        //See if we have error code
        String errorCode = "ERR-001";
        // Only MessageHandlerException carries a specific code; every other exception, or a null
        // code, reports the default.
        if (ex instanceof MessageHandlerException) {
            String code = ((MessageHandlerException) ex).getErrorCode();
            if (code != null) {
                errorCode = code;
            }
        }

        //Put other information
        response.putValue("error-code",errorCode);
        // The exception message may be null, in which case the value stored is null.
        response.putValue("error-message",ex.getMessage());

        return response;
    }

}
