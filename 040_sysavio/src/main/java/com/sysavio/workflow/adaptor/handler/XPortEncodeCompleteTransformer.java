package com.sysavio.workflow.adaptor.handler;

import com.sysavio.workflow.adaptor.conf.IHandlerConfiguration;
import com.sysavio.workflow.message.HTTPMessage;
import com.sysavio.workflow.message.HTTPPayload;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.WPCLCommand;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.Unmarshaller;
import com.sysavio.workflow.util.XMLDocumentUtility;

import org.w3c.dom.Document;

/**
 * Converts xPort encode-complete notifications into the task-complete form the workflow manager
 * understands.
 */
public class XPortEncodeCompleteTransformer extends AbstractHandler {
    // xport success/failure flag
    private static final String XPORT_SUCCESS_FLAG = "Success";

    // workflow manager expects the error message in "error-message"
    // xport sends the error message in "ErrorMessage"
    private static final String ERROR_MESSAGE_KEY_SENT_BY_XPORT = "ErrorMessage";

    /**
     * Default contructor
     */
    public XPortEncodeCompleteTransformer() {
    }

    /**
     * Custom contructor.
     * 
     * @param conf
     */
    public XPortEncodeCompleteTransformer(IHandlerConfiguration conf) {
        super(conf);
    }

    /**
     * Translates an xPort encode-complete message into a task-complete WPCL
     * message, sent back as an HTTPMessage. A failed encode becomes a nack, and
     * the xPort error message key is renamed to "error-message".
     * 
     * @param msg
     * @return the translated message
     * @throws HandlerException
     */
    public IMessage process(IMessage msg) throws HandlerException {
        // return value
        HTTPMessage result = null;

        try {
            // HTTPMessage ---> WorkflowMessage
            Document document = XMLDocumentUtility.loadXml(msg.getPayload()
                    .getContent());
            // The incoming payload must be well-formed WPCL XML; a parse or unmarshal failure
            // surfaces as a HandlerException from the catch below.
            WorkflowMessage message = Unmarshaller.unmarshal(document);

            // construct the result message
            
            // whatever the message command is, it is changed to task-complete
            message.setCommand(new WPCLCommand("task-complete"));
            // Boolean.valueOf is false for null or anything but a case-insensitive "true", so a
            // missing or unreadable Success flag turns the reply into a nack.
            boolean isXportSuccessful = Boolean.valueOf(message.getValue(XPORT_SUCCESS_FLAG));
            if (!isXportSuccessful) {
                message.setType(WorkflowMessage.MessageType.nack);
            }

            // translate the payload
            WorkflowPayload wpclPayload = message.getPayload();

            // The key is renamed only when xPort sent it; a failed encode with no ErrorMessage
            // goes back as a nack without an error-message entry.
            if (wpclPayload.containsKey(ERROR_MESSAGE_KEY_SENT_BY_XPORT)) {
                String errorMessage = wpclPayload
                        .getValue(ERROR_MESSAGE_KEY_SENT_BY_XPORT);

                // error key sent by xport is different from error message key
                // from workflow manager.
                wpclPayload.putValue("error-message", errorMessage);
                
                // drop the xport-specific key
                wpclPayload.remove(ERROR_MESSAGE_KEY_SENT_BY_XPORT);
            }

            // WorkflowMessage dom object ---> string document
            document = Marshaller.newMarshaller().marshal(message);

            // string document ---> HTTPMessage
            HTTPPayload payload = new HTTPPayload(XMLDocumentUtility
                    .convertToString(document));
            result = new HTTPMessage(payload);

        } catch (Exception e) {
            // wrap all exceptions as HandlerException
            throw new HandlerException(e);
        }

        // Only reached after a complete translation, so the returned message is never null.
        return result;
    }

    /**
     * @param msg
     * @return the message unchanged
     * @throws HandlerException
     */
    public IMessage postProcess(IMessage msg) throws HandlerException {
        // No post-processing is needed; the reply built by process is passed through as is.
        return msg;
    }
}
