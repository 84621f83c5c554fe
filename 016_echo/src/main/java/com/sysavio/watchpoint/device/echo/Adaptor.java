/*
 * Acts as a test adaptor that picks its behaviour from the message UID, read by converting the
 * request with WPCLConverter. canDeliver accepts UIDs starting with "0127", and transmit sends the
 * exact UIDs 012701 to 012705 to their handlers, returning the request message unchanged for any
 * other UID. The 012701, 012703 and 012704 handlers build an ACK or NACK workflow message, marshal
 * it to a DOM and serialize it to an XML string that becomes the response payload. The static
 * counter and interval are shared by every instance and call: 012704 succeeds only on every
 * interval-th call, and 012705 resets the counter and may change the interval.
 */
package com.sysavio.watchpoint.device.echo;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorResponseImpl;
import com.sysavio.workflow.adaptor.AdaptorRuntimeException;
import com.sysavio.workflow.adaptor.IAdaptor;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.adaptor.IAdaptorResponse;
import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.MessageImpl;
import com.sysavio.workflow.message.StringPayload;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowMessageFactory;
import com.sysavio.workflow.message.util.Marshaller;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.io.StringWriter;

import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Echo test adaptor
 * This is a sample adaptor taking text in a paramter and sending and ACK or NOT with the same parameter back.
 * 
 */
public class Adaptor implements IAdaptor {
    private static final String ERROR_CODE="errorCode";
    private static final String ERROR_MESSAGE="errorMessage";
    private static final String ERROR_HINT="errorHint";
	private static final Logger logger = Logger.getLogger(Adaptor.class);
	/**
	 * Number of 012704 calls since start or since the last 012705 call.
	 */
	private static long counter=0;
	/**
	 * Every interval-th 012704 call succeeds; starts at 5 and is changed only by a positive value
	 * sent with 012705.
	 */
	private static long interval=5;	
	/**
	 * Check the message action to determine if that class can process it
	 */
	public boolean canDeliver(IAdaptorRequest request) {
		IMessage message = request.getMessage();
		IMessageUID uid=null;
    	// A conversion failure escapes as a runtime exception instead of making this method return
    	// false.
    	try {
            WorkflowMessage wpMessage = new WPCLConverter().convert( message );
            uid=wpMessage.getMessageUID();
    	} catch(Exception e) {
    		throw new AdaptorRuntimeException("Failed to convert message",e);
    	}
		// A UID such as "012799" passes this prefix check, yet transmit matches no handler for it
		// and returns the message as is.
		return uid.getUID().startsWith("0127");
	}
	public IAdaptorResponse transmit(IAdaptorRequest request)
			throws AdaptorException {
		String uid=null;
		WorkflowMessage wpMessage=null;
    	try {
            wpMessage = new WPCLConverter().convert( request.getMessage() );
            uid=wpMessage.getMessageUID().getUID();
    	} catch(Exception e) {
    		throw new AdaptorRuntimeException("Failed to convert message",e);
    	}
		// UIDs are compared exactly, so only these five values reach a handler.
		if("012701".equals(uid)) {
			return handle012701( request);
		}
		if("012702".equals(uid)) { // Special case, we throw an exception that's expected to be processed
			// handle012702 always throws, so this branch never falls through to the default return
			// below.
			handle012702( request);
		} else if("012703".equals(uid)) { // Special case, we throw an error message
			return handle012703( request);
		} else if("012704".equals(uid)) { // stub for request
			return handle012704( request);
		} else if("012705".equals(uid)) { // stub to alter some settings
			return handle012705( request);
		}
		// Default path for unmatched UIDs: the original request message is passed back unchanged.
		return new AdaptorResponseImpl( request.getMessage());
	}

	private IAdaptorResponse handle012701( 
			IAdaptorRequest request) throws AdaptorException{
		WorkflowMessage message=null;
		try {
    		message = new WPCLConverter().convert( request.getMessage() );
		} catch(Exception e) {
			throw new AdaptorRuntimeException("Failed to convert message",e);
		}
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage( message);
        
        // The echo value comes from the "Phrase" parameter, while handle012704 reads "phrase", so
        // the two paths need different parameter names.
        response.putValue("echo", 
        		message.getParameterValue("Phrase"));
        try {
            Document document=Marshaller.newMarshaller().marshal( response);
            StringWriter sw = new StringWriter();
            // A transformer with no stylesheet copies the document element into the writer, giving
            // the XML text used as the payload.
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document.getDocumentElement()), new StreamResult(sw));
            return new AdaptorResponseImpl( 
            		new MessageImpl( 
            				new StringPayload(sw.getBuffer().toString())));
        } catch( Exception e) {
            // Marshalling and serialization failures become the checked AdaptorException, unlike
            // conversion failures, which are runtime exceptions.
            throw new AdaptorException( e);
        }
	}
	
	private void handle012702( 
			IAdaptorRequest request) throws AdaptorException {
		throw new AdaptorException("This is an Echo adaptor exception");
	}

	private IAdaptorResponse handle012703( 
			IAdaptorRequest request) throws AdaptorException{
		WorkflowMessage message=null;
		try {
    		message = new WPCLConverter().convert( request.getMessage() );
		} catch(Exception e) {
			throw new AdaptorRuntimeException("Failed to convert message",e);
		}
        WorkflowMessage response = WorkflowMessageFactory.createNackMessage( message);

        // Each error field is copied only when its parameter is present, so the NACK may carry
        // none, some or all three.
        if( message.getParameters().containsKey(ERROR_CODE)) {
        	response.putValue("error-code",
        		message.getParameterValue(ERROR_CODE));
        } 
        if( message.getParameters().containsKey(ERROR_MESSAGE)) {
        	response.putValue("error-message",
        		message.getParameterValue(ERROR_MESSAGE));
        } 
        if( message.getParameters().containsKey(ERROR_HINT)) {
        	response.putValue("error-hint",
        		message.getParameterValue(ERROR_HINT));
        } 
        try {
            Document document=Marshaller.newMarshaller().marshal( response);
            StringWriter sw = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document.getDocumentElement()), new StreamResult(sw));
            return new AdaptorResponseImpl( 
            		new MessageImpl( 
            				new StringPayload(sw.getBuffer().toString())));
        } catch( Exception e) {
            throw new AdaptorException( e);
        }
	}

	private IAdaptorResponse handle012704( 
			IAdaptorRequest request) throws AdaptorException {
		// The counter rises before conversion, so a call whose conversion fails still counts
		// toward the interval.
		counter++;
		// With interval 5, calls 1 to 4 throw and report 4, 3, 2 and 1 retries left; call 5 has
		// remainder 0 and returns an ACK.
		if(counter % interval != 0){
			throw new AdaptorException("Exception happen! Retry times till succeed ["+ (interval - counter % interval)+"]");
		}
		WorkflowMessage message=null;
		try {
    		message = new WPCLConverter().convert( request.getMessage() );
		} catch(Exception e) {
			throw new AdaptorRuntimeException("Failed to convert message",e);
		}
        WorkflowMessage response = WorkflowMessageFactory.createAckMessage( message);
        
        response.putValue("echo", 
        		message.getParameterValue("phrase"));
        try {
            Document document=Marshaller.newMarshaller().marshal( response);
            StringWriter sw = new StringWriter();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document.getDocumentElement()), new StreamResult(sw));
            return new AdaptorResponseImpl( 
            		new MessageImpl( 
            				new StringPayload(sw.getBuffer().toString())));
        } catch( Exception e) {
            throw new AdaptorException( e);
        }
	}
	
	private IAdaptorResponse handle012705( 
			IAdaptorRequest request) throws AdaptorException {
		WorkflowMessage message=null;
		try {
    		message = new WPCLConverter().convert( request.getMessage() );
		} catch(Exception e) {
			throw new AdaptorRuntimeException("Failed to convert message",e);
		}
		// The reset happens before parsing, so a missing or non-numeric "interval" makes
		// Long.parseLong throw a NumberFormatException after the counter is already zero.
		counter = 0;
		long val = Long.parseLong((String) message.getParameterValue("interval"));
		// A value below one keeps the previous interval, although the counter has already been
		// reset.
		if(val > 0){
			interval = val;
		}
		// Returns the request message unchanged, with no ACK or NACK.
		return new AdaptorResponseImpl( request.getMessage());
	}
	
	public void init(IAdaptorConfiguration configuration) {
		// The sleepdelay setting is only logged; nothing from the configuration is kept.
		logger.debug("Initializing, delay = "+configuration.getParameterValue("sleepdelay"));
	}

	public void destroy() {
		logger.info("Destroyed");
	}

}
