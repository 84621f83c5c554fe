/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.server;

/** The scheduler service refused the schedule call. */
public class SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault extends Exception {
	private static final long serialVersionUID = 1L;

	public SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault(String message) {
		super(message);
	}
}
