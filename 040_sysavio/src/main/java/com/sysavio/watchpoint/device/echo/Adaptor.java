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
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.apache.log4j.Logger;

/**
 * Echo's messages onto the response queue.   Simple demo to show basic functionality of a WatchPoint device adaptor.
 * You need to swap in your own device specific functionality.
 *
 */
public class Adaptor implements IAdaptor {
	
	private static final Logger logger = Logger.getLogger(Adaptor.class);
	
	
	public Adaptor() {
		
	}

	/**
	 * Determine whether or not a message can be transmitted by this adaptor
	 * @param request An {@link IAdaptorRequest}
	 * @return true if acceptable, false otherwise
	 */
	public boolean canDeliver(IAdaptorRequest request) {
		// Acceptance depends only on the converted message UID having the prefix 0127.
		IMessage message = request.getMessage();
		IMessageUID uid = null;
		try {
			WorkflowMessage m = new WPCLConverter().convert(message);
			uid = m.getMessageUID();
		}catch (Exception e) {
			// Any conversion failure, checked or unchecked, is rethrown unchecked, so callers see
			// AdaptorRuntimeException rather than a false result; uid is never read as null after
			// this block.
			throw new AdaptorRuntimeException("Failed to convert message", e);
		}
		// Determine whether we can deliver based on the incoming message.
		return uid.getUID().startsWith("0127");
	}

	/**
	 * Deliver a single message and create an {@link IAdaptorResponse} as necessary
	 * @param request the incoming delivery request
	 * @return An {@link IAdaptorResponse}
	 * @throws AdaptorException
	 */
	public IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException {
		// The response carries the same message back unchanged, which is what makes this adaptor
		// an echo; no device is contacted and nothing here throws AdaptorException.
		return new AdaptorResponseImpl(request.getMessage());
	}

	/**
	 * Perform initialization of the adaptor
	 * @param configuration The {@link IAdaptorConfiguration} for this adaptor
	 */
	public void init(IAdaptorConfiguration configuration) {
		
		// The sleepdelay value is only logged, not stored or applied, so changing it has no effect
		// on delivery; a missing parameter is simply concatenated into the text.
		logger.debug("Initializing, delay = " + configuration.getParameterValue("sleepdelay"));

	}

	/**
	 * Performs any processing necessary as the adaptor is destroyed
	 */
	public void destroy() {
		logger.info("Destroyed");
	}

}
