package com.sysavio.watchpoint.pmm.web.actions.service;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.service.IServiceManagement;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.watchpoint.pmm.util.DataOperationException;
import com.sysavio.watchpoint.pmm.util.IContextManager;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServicePartnersListForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleListForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.watchpoint.pmm.web.util.GUISearchHelper;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.watchpoint.pmm.web.util.JobFormPopulator;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.workflow.web.util.ExportUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.actions.DispatchAction;

public class ServiceDispatchAction extends DispatchAction {
	

	private static final String SERVICES = "services";
	private static final Logger logger = Logger.getLogger(ServiceDispatchAction.class);

	//Forwards
	private static final String FORWARD_POST_CREATE_SERVICE = "postCreateService";
	private static final String FORWARD_SERVICE_DETAILS = "serviceDetails";
	private static final String JOBS = "jobs";
	private static final String SCHEDULES = "schedules";
	
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	private static final String DISPLAY_MESSAGE = "service.update.messages";
	private static final String DISPLAY_ERRORS ="service.update.errors";

	private static final String PMM_MESSAGE_RESOURCES_FILE_NAME 	= "pmmMessageResources";
	
	private IServiceManagement serviceManager;
	
	public ServiceDispatchAction()
	{
		serviceManager = ServiceManager.getInstance(); 
	}
	
	/*
	 * Display the service list, or export it when requested
	 */
	public ActionForward getServicesView (ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		boolean exportFlag = false;
		// Export mode is on only when the "exportData" parameter is exactly "export". Any other
		// value, or no value, shows the normal paged view.
		exportFlag = (request.getParameter("exportData") != null && request.getParameter("exportData").toString().equals("export"));
		
		ServiceListForm serviceListForm = (ServiceListForm) actionForm;
		SearchCriteria searchCriteria = serviceListForm.getSearchCriteria();
		logger.debug("The Search Criteria--->" + searchCriteria);
		List<ServiceForm> services = new ArrayList<ServiceForm>();
		if (exportFlag) {
			// When exporting, paging is widened to start at the first record and take up to
			// Integer.MAX_VALUE rows, so the spreadsheet holds every match rather than just the
			// current page.
			searchCriteria.setStartingRecordNumber(0);
			searchCriteria.setRecordsCount(Integer.MAX_VALUE);
		}
		
		List<Service> lsServices = serviceManager.getServicesBySearchCriteria(searchCriteria);
		ServiceForm serviceForm = null;
		String spec = request.getParameter("spec");
		for( Service service : lsServices){
			serviceForm = new ServiceForm();	
			// The "spec" request parameter is copied onto every row form before the service fields
			// are filled in.
			serviceForm.setSpec(spec);
			serviceForm = prepareServiceForm( service, serviceForm );
			services.add(serviceForm);
		}
		
		// get the total record count
		int iTotalRecords = serviceManager.getTotalActiveServiceCount();
		logger.debug("Total number of records -->" + iTotalRecords);
		
		serviceListForm.setTotalRecords(iTotalRecords);
		serviceListForm.setServiceList(services);
		
		if (exportFlag) {
			ExportUtility exportUtility = new ExportUtility();
			exportUtility.exportDataToExcel(request, response, serviceListForm, services, 
					PMMTableConfigHelper.getTableConfigFile(), PMM_MESSAGE_RESOURCES_FILE_NAME);
			
			// A null forward tells Struts not to render a view, because the export utility has
			// already written the spreadsheet to the response.
			return null;
		}
		else {
			// Display the records for a page.
			request.setAttribute("Search_Criteria", serviceListForm);
			return actionMapping.findForward(SERVICES);
		}
	}

	/**
	 * Copies the service's fields, partners and properties onto the form.
	 */
	private ServiceForm prepareServiceForm (Service service, ServiceForm serviceForm){
		
		serviceForm.setId( String.valueOf(service.getId()) );	
		serviceForm.setName( service.getName() );	
		serviceForm.setDescription( service.getDescription() );
		// set partners
		Set<Partner> partners = service.getPartners();
		Set<Partner> sourcePartners = new HashSet<Partner>();
		Set<Partner> distributionPartners = new HashSet<Partner>();
		// Partners whose type is neither DISTRIBUTION nor SOURCE go into neither split set. They
		// still reach the form through the full set passed to setPartners below.
		for( Partner partner : partners ){
			if( partner.getType() == PartnerType.DISTRIBUTION ){
				distributionPartners.add(partner);
			}else if( partner.getType() == PartnerType.SOURCE ){
				sourcePartners.add(partner);
			}
		}
		serviceForm.setDistributionPartners(distributionPartners);
		serviceForm.setSourcePartners(sourcePartners);
		
		serviceForm.setPartners(service.getPartners());
		
		// The service must have a context. A null context fails here with a NullPointerException.
		serviceForm.setContextId(service.getContext().getId()); 
		serviceForm.setLookupKey(service.getLookupKey());
		
		// Properties
		serviceForm.setProperties(ContainerPropertyUIHelper.getPropertyForms(service.getProperties()));
		// The list of existing property names is set on every form, so the page can offer them
		// whether it is creating or editing.
		serviceForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());

	
		return serviceForm;
	}
	

	/**
	 * Create Service Setup 
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward createServiceSetup(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ServiceForm serviceForm  = (ServiceForm) actionForm;
		
		serviceForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
		
		return actionMapping.findForward("createService");
	}
	
	/**
	 *  Creates a new service from the submitted form, including its properties.
	 */
	public ActionForward createService(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		ServiceForm serviceForm  = (ServiceForm) actionForm;
		
		Service service = new Service();
		
		// The Service here is newly constructed, so prepareService takes its branch for ids that
		// are not positive and creates properties instead of updating them.
		service = prepareService( serviceForm, service );
		service = serviceManager.createService(service);
		//If newly created service then set id in formbean
		logger.debug("new service id=" + service.getId());
		// The id and context id come from the returned service, because they exist only after
		// createService has persisted it.
		serviceForm.setId( String.valueOf(service.getId()) );
		serviceForm.setContextId(service.getContainerContextId());
		request.setAttribute("serviceCreated", "serviceCreated");
		request.setAttribute("OUTPUT", serviceForm);
		
		return actionMapping.findForward(FORWARD_POST_CREATE_SERVICE);
	}
	
	
	private Service prepareService(ServiceForm serviceForm, Service service) 
		throws Exception 
	{
		service.setName( serviceForm.getName() );
		service.setDescription(serviceForm.getDescription());
		service.setLookupKey(serviceForm.getLookupKey());
		
		//Existing service: set its context and update its properties
		if(service.getId()>0)
		{
			IContextManager ctxMgr = ContextManager.getInstance();
			service.setContext(ctxMgr.getContext(serviceForm.getContextId()));
			
			ContainerPropertyUIHelper.updateProperties( serviceForm.getPropertyName(), 
					serviceForm.getValue(), service);
		} else {
			ContainerPropertyUIHelper.createProperties( serviceForm.getPropertyName(), 
					serviceForm.getValue(), service);			
		}		
		return service;
	}

	public ActionForward getServiceDetails(ActionMapping actionMapping,
	        ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception
	    {
		    logger.debug("Starting---->");
	        Long contextId = null;
	        
	        ServiceForm serviceForm = (ServiceForm) actionForm;
	        contextId = serviceForm.getContextId();
            logger.debug("Service contextId------->"+ contextId);
            Long serviceId = null;
            // A non-zero context id takes precedence over the form's id and is resolved through
            // the container cache. If both are absent, serviceId stays null and is passed to
            // getService as is.
            if( contextId != null && contextId != 0 ){	                
                ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
                        .getDefault()
                        .lookup( CONTAINER_CACHE_SERVICE_NAME);
                IContainer container = containerCache.get(contextId);
                // The cached container is cast to Service. A context id that belongs to another
                // container type fails with a ClassCastException.
                serviceId = ((Service)container).getId();
            }else if(serviceForm.getId() != null ){
                serviceId = Long.valueOf(serviceForm.getId());
            }
            logger.debug("Service Id------->"+ serviceId);
            Service service = serviceManager.getService(serviceId);
            
            serviceForm = prepareServiceForm(service, serviceForm);
            request.setAttribute("TabbedPMMServicesModify",
                    "TabbedPMMServicesModify");
            request.setAttribute("OUTPUT", serviceForm);
            logger.debug("Ending---->");
            return actionMapping.findForward(FORWARD_SERVICE_DETAILS);
        }
	
	
	/**
	 * Deletes the selected services and reports the outcome for each one.
	 */
	public ActionForward deleteServices(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
				HttpServletResponse response) throws Exception 
	{
			ServiceForm serviceForm = (ServiceForm) actionForm;
			String[] strServiceIds = serviceForm.getSelectedServices();
			ActionMessages messages = new ActionMessages();
			
			// The selected-services array must be non-null. Each id is deleted on its own, so a
			// failure on one id is recorded as a message and the loop goes on with the rest.
			for (int i = 0; i < strServiceIds.length; i++) {
				try {
					// Each id must parse as a long. A NumberFormatException is caught below and
					// reported like any other failure for that id.
					boolean isDeleted = serviceManager.deleteService(Long.parseLong(strServiceIds[i]));
					if (isDeleted) {
						messages.add("infoMessages", 
								new ActionMessage(DISPLAY_MESSAGE, "Service ["+strServiceIds[i]+"] deleted successfully."));
					}
					else {
						messages.add("errorMessages", 
								new ActionMessage(DISPLAY_ERRORS, "Service ["+strServiceIds[i]+"] cannot be deleted."));
					}
				}
				catch(Exception exception) {
					String message = exception.getMessage();
					// When the cause is a DataOperationException, its message replaces the
					// wrapper's message as the text shown to the user.
					if (exception.getCause() instanceof DataOperationException) {
						message = exception.getCause().getMessage();
					}
					messages.add("errorMessages", 
							new ActionMessage(DISPLAY_ERRORS, message));
				}
				
			}
			// Info and error entries are kept in one collection under different property keys. The
			// same collection is saved both as errors and as messages, so each page area picks out
			// its own key.
			saveErrors(request, messages);
			saveMessages(request, messages);
			return actionMapping.findForward(SERVICES);
		}
		
	public ActionForward updateService(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest request, HttpServletResponse response) throws Exception 
	{
		try
		{
			// retrieve the existing Service
			ServiceForm serviceForm  = (ServiceForm) actionForm;
			
				// The service is loaded first so that prepareService sees a positive id and takes
				// its update branch.
				Service service = serviceManager.getService(Long.parseLong(serviceForm.getId()));
				prepareService( serviceForm, service );
			
				service = serviceManager.updateService(service);
				
				serviceForm.setId( String.valueOf(service.getId()) );
				
				request.setAttribute("serviceUpdated", "serviceUpdated");
				request.setAttribute("OUTPUT", serviceForm);
			
		}catch(Exception validationException){
			logger.error("Service update failed", validationException);
			ActionMessages messages = new ActionMessages();
			messages.add("errorMessages", 
					new ActionMessage(DISPLAY_ERRORS, "Service ["+((ServiceForm) actionForm).getId()+"] cannot be updated: " + validationException.getMessage()));
			saveErrors(request, messages);
		}
		
		return actionMapping.findForward(FORWARD_POST_CREATE_SERVICE);
	}

	
	/**
	 * edit the service partners associations
	 * 		 	Partners tab: list of associated partners, including drop-down for selecting available partners
	 */
	public ActionForward getPartnersForService (ActionMapping actionMapping,
			ActionForm actionForm,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception
		{
			ServicePartnersListForm servicePartnersLF = (ServicePartnersListForm) actionForm;
			
			// Get the contextId from the form
			String contextId = servicePartnersLF.getContextId();
			
			// The partner lists are filled before the cache lookup. A context id that is missing
			// from the cache therefore fails only after this partner work is done.
			populatePartnersMaps(servicePartnersLF);
			
			// Get the name from cache for this entity
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
			.getDefault()
			.lookup(CONTAINER_CACHE_SERVICE_NAME);
			IContainer container = containerCache.get(new Long(contextId));
			ContainerType containerType = container.getContainerType();

			// Set the necessary entity information on the form
			
			if(containerType == ContainerType.SERVICE)
			{
				String serviceName = ((Service)container).getName();
				servicePartnersLF.setName(serviceName);
			}
			// The entity type is always set. The name is set only when the container is a SERVICE.
			servicePartnersLF.setEntityType(container.getContainerType().toString());
			
			request.setAttribute("TabbedPMMServicesModify",
					"TabbedPMMServicesModify");
			
			return actionMapping.findForward("partners");
		}


	private void populatePartnersMaps(ServicePartnersListForm servicePartnersLF)
	{
		/*
		 * Build the list of associated partners
		 */
		List<HTMLOption> associatedDistPartners = new ArrayList<HTMLOption>();
		List<HTMLOption> associatedSourcePartners = new ArrayList<HTMLOption>();
		IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
		
		// Get the associated partners (both Source and Distribution)
		Set<Partner> allPartnersAssociatedWithService = partnerManager.getAllPartnersAssociatedWithService(Long.parseLong(servicePartnersLF.getContextId()));
		
		if (allPartnersAssociatedWithService != null) {

			for (Partner partner : allPartnersAssociatedWithService) {

				// Build the HTMLOption
				String partnerId = String.valueOf(partner.getId());
				String name = partner.getName();

				// Add the partner to the appropriate associated list
				if (partner.getType().equals(PartnerType.SOURCE)) {
					associatedSourcePartners.add(new HTMLOption(name, partnerId));
				} else if (partner.getType() == PartnerType.DISTRIBUTION) {
					associatedDistPartners.add(new HTMLOption(name, partnerId));
				}
			}
		}
		
		logger.debug("associatedDistPartners.size()=" + associatedDistPartners.size());
		logger.debug("associatedSourcePartners.size()=" + associatedSourcePartners.size());
		
		// Sort the lists
		Collections.sort(associatedDistPartners);
		Collections.sort(associatedSourcePartners);

		// Put the lists on the form
		servicePartnersLF.setAssociatedDistPartners(associatedDistPartners);
		servicePartnersLF.setAssociatedSourcePartners(associatedSourcePartners);

		/*
		 * Get the list of unassociated partners
		 */
		List<HTMLOption> unassociatedDistPartners = new ArrayList<HTMLOption>();
		List<HTMLOption> unassociatedSourcePartners = new ArrayList<HTMLOption>();
		// Only active partners are offered as unassociated choices. Associated partners come from
		// a separate query and are shown whatever their status.
		List<Partner> allPartners = partnerManager.getAllActivePartners();
		for (Partner partner : allPartners) {
			// Build the HTMLOption
			String partnerId = String.valueOf(partner.getId());
			String name = partner.getName();
			HTMLOption htmlOption = new HTMLOption(name, partnerId);
			// Store the unassociated partners in the appropriate lists
			if ( partner.getType().equals(PartnerType.SOURCE) ) {
				// Membership is tested with HTMLOption equality against the associated lists built
				// above. An active partner is listed as unassociated only if no equal option is
				// already associated with the service.
				if ( !associatedSourcePartners.contains(htmlOption) ) {
					unassociatedSourcePartners.add(htmlOption);					
				}
			} else if ( partner.getType() == PartnerType.DISTRIBUTION ) {
				if ( !associatedDistPartners.contains(htmlOption) ) {
					unassociatedDistPartners.add(htmlOption);					
				}
			} 
		}
		
		logger.debug("unassociatedDistPartners.size()=" + unassociatedDistPartners.size());
		logger.debug("unassociatedSourcePartners.size()=" + unassociatedSourcePartners.size());
		
		// Sort the lists
		Collections.sort(unassociatedDistPartners);
		Collections.sort(unassociatedSourcePartners);

		// Put the lists on the form
		servicePartnersLF.setUnassociatedDistPartners(unassociatedDistPartners);
		servicePartnersLF.setUnassociatedSourcePartners(unassociatedSourcePartners);
	}
	
	public ActionForward savePartnersForService(ActionMapping actionMapping,
			ActionForm actionForm, HttpServletRequest request,
			HttpServletResponse response) throws Exception
		{
			ServicePartnersListForm servicePartnersLF = (ServicePartnersListForm) actionForm;
	
			// Get the contextId of the entity from the form
			String contextId = servicePartnersLF.getContextId();
			
			logger.debug("servicePartnersLF.getContextId()=" + contextId);
			
			// Get the name from cache for this entity
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
			.getDefault()
			.lookup(CONTAINER_CACHE_SERVICE_NAME);
			IContainer container = containerCache.get(new Long(contextId));
			// The -1 is always overwritten from the cached container before it is used.
			long serviceId = -1;
			// As in the other tabs, the cached container is assumed to be a Service.
			String serviceName = ((Service)container).getName();
			servicePartnersLF.setName(serviceName);
			serviceId = ((Service)container).getId();
			servicePartnersLF.setId(String.valueOf(serviceId));
					
			// Get a reference to the service entity and update it
			Service service = serviceManager.getService(serviceId);
			// This overload replaces the service's partners and does not touch its properties.
			prepareService( servicePartnersLF, service );			
			
			service = serviceManager.updateService(service);
			servicePartnersLF.setId( String.valueOf(service.getId()) );
		
			request.setAttribute("OUTPUT", servicePartnersLF);
			
			return actionMapping.findForward("serviceSaved");
		}
	
	/**
	 * The selected partner set replaces the service's partners outright. Any partner not in either
	 * submitted array is dropped from the service.
	 */
	private void prepareService(ServicePartnersListForm servicePartnersLF,
			Service service)
		{
			// handle partner selections (both dist and source partners 
			//		are in 'associated' list after selecting Save button
			//			move desired partners from unassoc list to assoc list.
			String[] associatedDistPartners = servicePartnersLF.getSelectedAssociatedDistPartners();			
			String[] associatedSourcePartners = servicePartnersLF.getSelectedAssociatedSourcePartners();	
			
			// Both selection arrays must be non-null. Their lengths are read here before any
			// partner lookup.
			logger.debug("There are " + associatedDistPartners.length + " assoc. dist partners");
			logger.debug("There are " + associatedSourcePartners.length + " assoc. source partners");
	
			IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);
			Set<Partner> partnerSet = new HashSet<Partner>();
			for (int i = 0; i < associatedDistPartners.length; i++) {
				logger.debug("associatedDistPartners[i]="
						+ associatedDistPartners[i]);
				Partner partner = partnerManager.getPartner(Long
						.parseLong(associatedDistPartners[i]));

				// add the Partner
				partnerSet.add(partner);
			}

			for (int i = 0; i < associatedSourcePartners.length; i++) {
				logger.debug("associatedSourcePartners[i]="
						+ associatedSourcePartners[i]);
				Partner partner = partnerManager.getPartner(Long
						.parseLong(associatedSourcePartners[i]));

				// add the Partner
				partnerSet.add(partner);
			}

			// update service with partner set
			service.setPartners(partnerSet);
		}
		
/**
 * This method will be associated with the Job tab on the Service Details
 * screen.  It will be used to display the jobs that are associated with the 
 * selected service context id.
 * 
 * @param actionMapping
 * @param actionForm A JobListForm to handle this request.  This form will manage
 * the context id and entity type for the request.
 * @param request Standard Struts object to manage the incoming request
 * @param response Standard Struts object to manage the response
 * @return An ActionForward to route the user based on the struts-config settings 
 * @throws Exception 
 */
public ActionForward getJobsForService (ActionMapping actionMapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception
	{

		JobListForm jobListForm = (JobListForm) actionForm;
		
		// Get the contextId from the form
		String contextId = jobListForm.getContextId();
		
		logger.debug("Service Context id --->" + contextId);
		
		// Get the name from cache for this entity
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
		.getDefault()
		.lookup(CONTAINER_CACHE_SERVICE_NAME);
		IContainer container = containerCache.get(new Long(contextId));
		ContainerType containerType = container.getContainerType();

		// Set the necessary entity information on the form
		if(containerType == ContainerType.SERVICE)
		{
			String serviceName = ((Service)container).getName();
			jobListForm.setName(serviceName);
			jobListForm.setEntityType(container.getContainerType().toString());
		}
		else
		{
			jobListForm.setEntityType(container.getContainerType().toString());
		}
			
		// create a list to hold our Jobs
		List<JobForm> jobForms = new ArrayList<JobForm>();
		
		// get the JobManager to get the list of jobs for this Service
		IJobManager jobManager = JobManager.getInstance();
		
		// The context id string must parse as a long. The same id is used for the cache lookup
		// above and for fetching jobs here.
		List<Job> lsJobs =jobManager.getAllJobs(Long.parseLong(contextId));
		JobForm jobForm = null;
		for( Job job : lsJobs){
			jobForm = new JobForm();
			// The spec and entity type are copied from the list form onto each row before
			// prepareJobForm fills in the job details.
			jobForm.setSpec(jobListForm.getSpec());
			jobForm.setEntityType(jobListForm.getEntityType());
			jobForm = prepareJobForm( job, jobForm );
			jobForms.add(jobForm);
		}
		
		// Set the total number of records
		int iTotalRecords;
		if (lsJobs != null) {
			iTotalRecords = lsJobs.size();
		} else {
			iTotalRecords = 0;
		}
		logger.debug("Total number of records -->" + iTotalRecords);

		jobListForm.setTotalRecords(iTotalRecords);
		
		// Setting list into FormBean
		jobListForm.setJobList(jobForms);
		// display the results
		request.setAttribute("Search_Criteria", jobListForm);
		request.setAttribute("TabbedPMMServicesModify",
				"TabbedPMMServicesModify");
		
		return actionMapping.findForward("jobs");
	}


private JobForm prepareJobForm( Job job, JobForm jobForm  ){

	jobForm.setId( job.getId() );
	jobForm.setName( job.getName() );
	// Having a RULESET_ID parameter means the job runs a ruleset. Without one, the job runs a
	// template and must have a priority, because name() is called on it.
	if(job.getJobParameter(JobParameterConstants.RULESET_ID) != null){
		jobForm.setRunTemplate( false );
		jobForm.setSelectedRuleSetId( job.getJobParameter(JobParameterConstants.RULESET_ID).getValue() );
	}else{
		jobForm.setRunTemplate( true );
		jobForm.setSelectedTemplate( job.getTemplateName() );
		jobForm.setSelectedPriority( job.getPriority().name() );	
	}
	JobFormPopulator.populateRulesets(jobForm);
	JobFormPopulator.setScheduleRuleString(job, jobForm);
	// The title association is shown as the literal strings "YES" or "NO" rather than as a
	// boolean.
	if (job.isTitleAssociated() == true) {
		jobForm.setIsAssociatedWithTitles("YES");
	} else {
		jobForm.setIsAssociatedWithTitles("NO");
	}
	return jobForm;
}

/**
 * This method will be associated with the Schedule tab on the Service Details
 * screen.  It will be used to display the Schedules that are associated with the 
 * selected service context id.
 * 
 * @param actionMapping
 * @param actionForm A ScheduleListForm to handle this request.  This form will manage
 * the context id and entity type for the request.
 * @param request Standard Struts object to manage the incoming request
 * @param response Standard Struts object to manage the response
 * @return An ActionForward to route the user based on the struts-config settings 
 * @throws Exception 
 */
public ActionForward getCurrentSchedulesForService (ActionMapping actionMapping,
		ActionForm actionForm,
		HttpServletRequest request,
		HttpServletResponse response) throws Exception
	{
		
		ScheduleListForm scheduleListForm = (ScheduleListForm) actionForm;

		// Get the contextId from the form
		String contextId = scheduleListForm.getContextId();
		
		logger.debug("Service Context id --->" + contextId);
		
		// create a list to hold our schedules
		List<ScheduleForm> scheduleForms = new ArrayList<ScheduleForm>();

		Collection<Schedule> lsSchedules = null;
		
		// Get the name from cache for this entity
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry
		.getDefault()
		.lookup(CONTAINER_CACHE_SERVICE_NAME);
		IContainer container = containerCache.get(new Long(contextId));

		// The schedules are fetched by context id on their own, without using the container. The
		// container is used only for the name.
		lsSchedules = GUISearchHelper.getCurrentPitchSchedules(new Long(contextId));
		// Set the necessary entity information on the form
		Service service = (Service)container;
		String serviceName = service.getName();
		scheduleListForm.setName(serviceName);
			
		ScheduleForm scheduleForm = null;
		int iTotalRecords;
		// A null schedule collection is treated as empty and gives a total of 0.
		if (lsSchedules != null) {
			for (Schedule schedule : lsSchedules) {
				scheduleForm = new ScheduleForm();
				scheduleForm = prepareScheduleForm(schedule, scheduleForm);
				scheduleForms.add(scheduleForm);
			}
			iTotalRecords = lsSchedules.size();
		} else {
			iTotalRecords = 0;
		}
		logger.debug("Total number of records -->" + iTotalRecords);

		// Set the total number of records
		scheduleListForm.setTotalRecords(iTotalRecords);
		
		// Setting list into FormBean
		scheduleListForm.setScheduleList(scheduleForms);
		// display the results
		request.setAttribute("Search_Criteria", scheduleListForm);
		request.setAttribute("TabbedPMMServicesModify",
				"TabbedPMMServicesModify");
		
		return actionMapping.findForward("schedules");
	}


	private ScheduleForm prepareScheduleForm(Schedule schedule, ScheduleForm scheduleForm) {
		
		scheduleForm.setScheduleId(Long.toString(schedule.getId()));
		scheduleForm.setStatus(schedule.getStatus().name());
		// The date is formatted for display here, so the form carries a string rather than a date
		// object.
		scheduleForm.setDate( CommonUtils.formatDate( schedule.getDate() ));

		return scheduleForm;
	}

}
