/*
 * Creates, reads, updates and logically deletes Service records through a ServiceHDAO built on the
 * current Hibernate session, and keeps a shared container cache, keyed by container context id, in
 * step with successful writes. Most operations catch exceptions, log them and return null, false
 * or an empty list instead of throwing. Deletion is refused with a DataOperationException while
 * jobs, active schedules or partners still refer to the service. Searches are scoped to the
 * current user unless that user is a self-partner user, in which case a null user name is passed
 * to the DAO.
 */
package com.sysavio.watchpoint.pmm.service;

import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.neptune.authorization.service.IAuthorizationService;
import com.sysavio.neptune.util.InjectionUtil;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.Context;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.IPartnerUserManager;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.pmm.service.dao.ServiceHDAO;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.util.SearchCriteria;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class ServiceManager implements IServiceManagement
{
	/**
	 * Single shared instance returned by getInstance, created when the class is loaded.
	 */
	private static ServiceManager uniqueInstance = new ServiceManager();	
	
	private final static Logger logger = Logger.getLogger( ServiceManager.class );
	/**
	 * Registry name used by getContainerCacheService to find the container cache.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	public static IServiceManagement getInstance()
	{
		return uniqueInstance;
	}

	/**
	 * Both collaborators are injected on each call; returns the logged-in user name, or null when
	 * isSelfPartnerUser reports that user as a self-partner user.
	 */
	private String getUserForPartnersDataSegmentagion() {
		IPartnerUserManager partnerUserManager = (IPartnerUserManager)InjectionUtil.injectInstance( "PartnerServices/PartnerUserManager" , IPartnerUserManager.class);	
		IAuthorizationService authorizationService = (IAuthorizationService)InjectionUtil.injectInstance( "cms/AuthorizationService/local" , IAuthorizationService.class );
			
		String userName = authorizationService.getUserName();
		if(partnerUserManager.isSelfPartnerUser(userName)) {
			userName = null;
		}		
		return userName;
	}
	
	@Transactional
	public synchronized List<Service> getServicesBySearchCriteria(SearchCriteria searchCriteria) {
		// Starts as an empty list so a failed lookup still returns a list, which lets
		// getTotalActiveServiceCount call size() after an error.
		List serviceList = new ArrayList();
		try
		{
			String userName = getUserForPartnersDataSegmentagion();
			Session session = HibernateContext.getContext().getCurrentSession();
			final ServiceHDAO serviceDAO = new ServiceHDAO( session );
			serviceList = serviceDAO.findActiveBySearchCriteria( userName, searchCriteria );
		}
		catch ( Exception e )
		{
			logger.error( "Error while retrieving services: " + e.getMessage(), e );
		}

		return serviceList;
	}
	
	@Override
	@Transactional
	public synchronized List<Service> getAllActiveServices() {
		// Unlike getServicesBySearchCriteria, this stays null when the lookup throws, so callers
		// must check for null.
		List services = null;
		try
		{
			Session session = HibernateContext.getContext().getCurrentSession();
			final ServiceHDAO serviceDAO = new ServiceHDAO( session );
			services = serviceDAO.findByActive(true);
		}
		catch ( Exception e )
		{
			logger.error( "Error while retrieving services: " + e.getMessage(), e );
		}
		return services;
	}
	
	
	@Transactional
	public Service createService( Service svc ) {
		// Sanity check
		svc.setIsActive( true );
		// A new service gets its context, stored with it
		if ( svc.getContext() == null )
		{
			svc.setContext( new Context( ContainerType.SERVICE ) );
		}
		try
		{
			Session session = HibernateContext.getContext().getCurrentSession();
			final ServiceHDAO serviceDAO = new ServiceHDAO( session );
			// On failure the method returns null before touching the cache, so the cache only ever
			// receives services the DAO accepted.
			serviceDAO.create( svc );
		}
		catch ( Exception e )
		{
			logger.error( "Error while creating a service: " + e.getMessage(), e );
			return null;
		}		
		ICacheService svcCacheService = getContainerCacheService();
		// Keyed by the service's container context id, the same key deleteService later removes.
		svcCacheService.add( svc.getContainerContextId(), svc);
		
		return svc;
	}

	@Transactional
	public synchronized Service getService( long id )
	{
		Service svc = null;
		try
		{
			Session session = HibernateContext.getContext().getCurrentSession();
			final ServiceHDAO serviceDAO = new ServiceHDAO( session );
			// Both a missing row and a failed lookup leave svc null, so callers cannot tell them
			// apart.
			svc = serviceDAO.findByKey( id );
		}
		catch ( Exception e )
		{
			logger.error( "Error while getting a service: " + e.getMessage(), e );
		}
		return svc;
	}

	@Transactional
	public synchronized boolean deleteService( long serviceId ) throws DataOperationException {
		// A null result here, whether from a missing id or an error, is reported as false rather
		// than thrown.
		Service svc = getService( serviceId );
		if ( svc == null )
		{
			return false;
		}
		// The context id, not the service id, is the key for jobs, schedules and the cache entry.
		long serviceContextId = svc.getContainerContextId();

		IJobManager jobManager = JobManager.getInstance();
		List lsJobs = new ArrayList();
		// The checks run in order: jobs, then active schedules, then partners; the first one that
		// blocks throws before anything is changed, while an error fetching jobs returns false
		// instead.
		try
		{
			lsJobs = jobManager.getAllJobs( serviceContextId );
		}
		catch ( Exception e )
		{
			logger.error( "Error while getting all jobs: ", e );
			return false;
		}
		if ( lsJobs != null  &&  lsJobs.size() > 0 )
		{
			logger.error( "Cannot delete the service with serviceId="+serviceId+ " since there are "+lsJobs.size()+" jobs associated with the service" );
			throw new DataOperationException("Service ["+serviceId+"] cannot be deleted since there are jobs associated with it.");
		}

		// Exceptions from the schedule search are not caught here and reach the caller.
		int iSchedulesCount = countPitchSchedules( new Long(serviceContextId) );
		if (iSchedulesCount > 0) {
			logger.error( "Cannot delete the service with serviceId="+serviceId+ " since there are "+iSchedulesCount+" schedules associated with the service" );
			throw new DataOperationException("Service ["+serviceId+"] cannot be deleted since there are schedules associated with it.");
		}
		int partnerCount = svc.getPartnerCount();
		if (partnerCount > 0) {
			logger.error( "Cannot delete the service with serviceId="+serviceId+ " since there are "+partnerCount+" partners associated with the service" );
			throw new DataOperationException("Service ["+serviceId+"] cannot be deleted since there are partners associated with it.");
		}
		
		// Deletion is logical: the row is kept and updated with isActive set to false.
		try
		{
			final Session session = HibernateContext.getContext().getCurrentSession();
			ServiceHDAO serviceDAO = new ServiceHDAO( session );
			svc.setIsActive( false );
			serviceDAO.update ( svc );
		}
		catch ( Exception e )
		{
			logger.error( "Error while deleting service (id: "+serviceId+"): ", e );
			return false;
		}
		ICacheService svcCacheService = getContainerCacheService();
		
		// The cache entry is removed only after the update succeeded; if the update failed, false
		// is returned and the cached service stays.
		svcCacheService.remove( serviceContextId );
		return true;
		
	}
	
	// Counts the active schedules belonging to the given container context
	private int countPitchSchedules(Long contextId) {
		int iCount = 0;
		SearchCriteria criteria = new SearchCriteria();
		// Builds one DistributionSchedule entity with two numeric parameters, ACTIVE with value 1
		// and CONTEXT with the given id; for context 42 this counts schedules tagged active 1 and
		// context 42.
		Entity entity = new Entity( "pitch", DistributionSchedule.class, "d" );
		entity.addParameter( new ValueParameter( ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, Integer.valueOf(1) ) );
		entity.addParameter( new ValueParameter( ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId ) );
		criteria.addParameter( entity );
		IScheduleSearchService searchService = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		iCount = searchService.count( criteria );

		return iCount;
	}
	
	@Transactional
	public Service updateService( Service svc  ) {
		try
		{
			Session session = HibernateContext.getContext().getCurrentSession();
			final ServiceHDAO serviceDAO = new ServiceHDAO( session );
			serviceDAO.update( svc );
		}
		catch ( Exception e )
		{
			logger.error( "Error while updating a service: " + e.getMessage(), e );
			return null;
		}
		ICacheService svcCacheService = getContainerCacheService();
		svcCacheService.add( svc.getContainerContextId(), svc);		
		return svc;
	}
	
	/**
	 * Reads the container for the context id from the cache, so that id must already be cached;
	 * only a partner container yields services, reloaded through IPartnerManagement by partner id,
	 * and any other container type gives an empty set.
	 */
	public Set<Service> getAllServicesAssociatedWithPartner(long contextId) {
		Set<Service> services = new HashSet<Service>();
		ICacheService containerCache = getContainerCacheService();
		IContainer container = (IContainer)containerCache.get(contextId);
		if(container.getContainerType() == ContainerType.PARTNER) {
			Partner partner = (Partner) container;
			IPartnerManagement pm = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
			services = pm.getPartner(partner.getId()).getServices();
		}		
		return services;
	}
	
	public int getTotalActiveServiceCount() {
		// Fetches the full list with null criteria and counts it, so the count follows the current
		// user's partner scoping, unlike getAllActiveServices.
		return getServicesBySearchCriteria(null).size();
	}
	
	private  ICacheService<IContainer> getContainerCacheService  ()
	{
		ServiceRegistry registry = ServiceRegistry.getDefault();
		// The registry lookup is by name and cast unchecked to a cache of containers.
		return (ICacheService<IContainer>) registry.lookup( CONTAINER_CACHE_SERVICE_NAME );
	}

	public  List<Service> getAllActiveServicesForCurrentUser()
	{
		// Same call as getTotalActiveServiceCount, returning the list itself instead of its size.
		return this.getServicesBySearchCriteria(null);
	}

}
