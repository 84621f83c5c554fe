/* Stand-in for the workflow engine's adaptor framework (outside product, not served): called members only. */
package com.sysavio.workflow.adaptor;

import com.sysavio.workflow.adaptor.conf.IAdaptorConfiguration;

/** A device adaptor: the engine initialises it, asks whether it takes a request, then transmits it. */
public interface IAdaptor {
	boolean canDeliver(IAdaptorRequest request);

	IAdaptorResponse transmit(IAdaptorRequest request) throws AdaptorException;

	void init(IAdaptorConfiguration configuration);

	void destroy();
}
