/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.server;

import java.net.URL;

import javax.xml.rpc.ServiceException;

/** Gives the scheduler service port at a URL; here the local replacement kept for that URL. */
public class JavaServiceLocator {
	public JavaServiceLocator() {
	}

	public SchedulerService getSchedulerService(URL url) throws ServiceException {
		if (url == null) {
			throw new ServiceException("No scheduler service URL");
		}
		return LocalSchedulerService.at(url);
	}
}
