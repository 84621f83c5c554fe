/* Stand-in for the generated SOAP client of the outside scheduler service (its WSDL is missing): called members only. */
package com.systinet.wsdl.com.n2bb.manager.webservice.server;

import com.systinet.wsdl.com.n2bb.manager.webservice.common.Catcher;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.CatcherGroup;
import com.systinet.wsdl.com.n2bb.manager.webservice.common.PitchItem;
import com.systinet.wsdl.com.n2bb.manager.webservice.common._package;

import java.rmi.RemoteException;
import java.util.Calendar;

/** The scheduler service's SOAP port: catchers, packages and pitches of packages to catchers. */
public interface SchedulerService extends java.rmi.Remote {
	CatcherGroup[] getCatcherGroups() throws RemoteException, SchedulerService_getCatcherGroups_comN2BbManagerWebserviceCommonServiceException_Fault;

	Catcher[] getCatchers() throws RemoteException, SchedulerService_getCatchers_comN2BbManagerWebserviceCommonServiceException_Fault;

	_package[] getPackages() throws RemoteException, SchedulerService_getPackages_comN2BbManagerWebserviceCommonServiceException_Fault;

	PitchItem[] getAllScheduledPitchDetails(long[] pitchIds) throws RemoteException, SchedulerService_getAllScheduledPitchDetails_comN2BbManagerWebserviceCommonServiceException_Fault;

	/** Pitches each package to the catchers at the date; returns one pitch id per package. */
	Long[] schedule(Long[] packageIds, Long[] catcherIds, Calendar date, boolean videoSecure, long pitcherId)
			throws RemoteException, SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault;

	/** Moves a pitch to a new date; returns the ids of the new pitches. */
	Long[] reschedule(Long pitchId, Calendar date) throws RemoteException, SchedulerService_reschedule_comN2BbManagerWebserviceCommonServiceException_Fault;
}
