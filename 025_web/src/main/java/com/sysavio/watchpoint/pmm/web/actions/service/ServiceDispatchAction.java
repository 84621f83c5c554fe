/*
 * Handles the Struts dispatch requests for the service administration screens: listing and
 * exporting services, creating, viewing, updating and deleting a service, and editing its
 * partners, jobs and schedules. Each public method casts the submitted form bean, reads or writes
 * entities through manager singletons, fills the form from the entities through a private prepare
 * helper, puts the result on request attributes and returns a named forward. Several handlers turn
 * a context id into its Service by looking it up in the container cache registered under
 * CONTAINER_CACHE_SERVICE_NAME. The only instance field is the service manager, obtained once when
 * the action is constructed.
 */
package com.sysavio.watchpoint.pmm.web.actions.service;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Service;
import com.sysavio.watchpoint.pmm.job.IJobManager;
import com.sysavio.watchpoint.pmm.job.JobManager;
import com.sysavio.watchpoint.pmm.partner.IPartnerManagement;
import com.sysavio.watchpoint.pmm.partner.PartnerManager;
import com.sysavio.watchpoint.pmm.service.IServiceManagement;
import com.sysavio.watchpoint.pmm.service.ServiceManager;
import com.sysavio.watchpoint.pmm.util.ContextManager;
import com.sysavio.watchpoint.pmm.util.IContextManager;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobForm;
import com.sysavio.watchpoint.pmm.web.formbeans.job.JobListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServicePartnersListForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleListForm;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.watchpoint.pmm.web.util.GUISearchHelper;
import com.sysavio.watchpoint.pmm.web.util.HTMLOption;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.util.ExportUtility;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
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

/**
 * Service Dispatch Action
 * 
 */
public class ServiceDispatchAction extends DispatchAction {

    /**
     * Forward name shared by the service list view and the delete handler.
     */
    private static final String SERVICES = "services";
    /**
     * Logger
     */
    private static final Logger logger = Logger.getLogger(ServiceDispatchAction.class);
    /**
     * Forward used after both create and update, so the same page shows either result.
     */
    private static final String FORWARD_POST_CREATE_SERVICE = "postCreateService";
    private static final String FORWARD_SERVICE_DETAILS = "serviceDetails";
    private static final String JOBS = "jobs";
    private static final String SCHEDULES = "schedules";
    /**
     * Name under which the container cache is looked up in ServiceRegistry; every handler that
     * resolves a context id to a container uses it.
     */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    /**
     * Message resource keys; the detail text is passed as the message's single argument.
     */
    private static final String DISPLAY_MESSAGE = "service.update.messages";
    private static final String DISPLAY_ERRORS = "service.update.errors";
    /**
     * Resource bundle name handed to the Excel export so column headers can be resolved.
     */
    private static final String PMM_MESSAGE_RESOURCES_FILE_NAME = "WorkFlowMessageResources";


    /**
     * serviceManager
     */
    private IServiceManagement serviceManager = ServiceManager.getInstance();

    /**
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return ActionForward
     * @throws Exception
     */
    public ActionForward getServicesView(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Export happens only when the exportData parameter equals "export" exactly; any other
        // value, or none, renders the normal page.
        boolean exportFlag = false;
        exportFlag = request.getParameter("exportData") != null
                && request.getParameter("exportData").toString().equals("export");

        ServiceListForm serviceListForm = null;

        serviceListForm = (ServiceListForm) form;
        SearchCriteria searchCriteria = serviceListForm.getSearchCriteria();
        logger.debug("The Search Criteria--->" + searchCriteria);
        List<ServiceForm> services = new ArrayList<ServiceForm>();
        if (exportFlag) {
            // For export the paging is widened to start 0 and Integer.MAX_VALUE rows, so every
            // matching service is written. This changes the form's own criteria object.
            searchCriteria.setStartingRecordNumber(0);
            searchCriteria.setRecordsCount(Integer.MAX_VALUE);
        }

        // Filtering and paging are applied by the manager using the criteria held by the form
        // bean.
        List<Service> lsServices = (List<Service>) this.serviceManager.getServicesBySearchCriteria(searchCriteria);

        ServiceForm serviceForm = null;

        for (Service service : lsServices) {
            serviceForm = new ServiceForm();
            serviceForm = prepareServiceForm(service, serviceForm);
            services.add(serviceForm);
        }

        // The total comes from the count of active services, not from the number of rows this
        // search returned, and it drives the list's record total.
        int iTotalRecords = serviceManager.getTotalActiveServiceCount();
        logger.debug("Total number of records -->" + iTotalRecords);

        serviceListForm.setTotalRecords(iTotalRecords);
        serviceListForm.setServiceList(services);
        if (exportFlag) {
            ExportUtility exportUtility = new ExportUtility();

            // The spreadsheet is written straight to the response; returning null tells Struts the
            // response is complete and no forward is needed.
            exportUtility.exportDataToExcel(request, response, serviceListForm, services,
                    PMMTableConfigHelper.getTableConfigFile(), PMM_MESSAGE_RESOURCES_FILE_NAME);
            return null;
        }

        // The view reads the filled list form from this request attribute.
        request.setAttribute("Search_Criteria", serviceListForm);

        return mapping.findForward(SERVICES);

    }

    /**
     * Copies id, name, description, lookup key and context id into the given form and returns that
     * same form. Partners are split by type: DISTRIBUTION and SOURCE go to their own sets, while
     * the full set keeps partners of any type. The service must have a context, because its id is
     * read without a check.
     */
    private ServiceForm prepareServiceForm(Service service, ServiceForm serviceForm) {
        serviceForm.setId(String.valueOf(service.getId()));
        serviceForm.setName(service.getName());
        serviceForm.setDescription(service.getDescription());
        Set<Partner> partners = service.getPartners();
        Set<Partner> sourcePartners = new HashSet<Partner>();
        Set<Partner> distributionPartners = new HashSet<Partner>();
        for (Partner partner : partners) {
            // Enum constants are compared by identity, so == is enough here.
            if (partner.getType() == PartnerType.DISTRIBUTION)
                distributionPartners.add(partner);
            else if (partner.getType() == PartnerType.SOURCE)
                sourcePartners.add(partner);
        }

        serviceForm.setDistributionPartners(distributionPartners);
        serviceForm.setSourcePartners(sourcePartners);
        serviceForm.setPartners(service.getPartners());
        serviceForm.setContextId(service.getContext().getId());
        serviceForm.setLookupKey(service.getLookupKey());

        return serviceForm;
    }

    /**
     * @param request
     */
    public ActionForward createServiceSetup(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // Only forwards to the empty create page; no data is prepared.
        return mapping.findForward("createService");

    }

    /**
     * createService
     * 
     * @param request
     */
    public ActionForward createService(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        // The form holds the user's input; prepareService copies it onto a new, unsaved entity.
        ServiceForm serviceForm = (ServiceForm) form;
        Service service = new Service();
        service = prepareService(serviceForm, service);
        // The manager returns the saved service, whose generated id and container context id are
        // copied back into the form for the follow-up page.
        service = this.serviceManager.createService(service);
        logger.debug("new service id=" + service.getId());
        serviceForm.setId(String.valueOf(service.getId()));
        serviceForm.setContextId(service.getContainerContextId());
        // Flag attribute telling the shared post-create page that a create, not an update, just
        // happened.
        request.setAttribute("serviceCreated", "serviceCreated");
        request.setAttribute("OUTPUT", serviceForm);

        return mapping.findForward(FORWARD_POST_CREATE_SERVICE);
    }

    /**
     * Copies name, description and lookup key and resolves the context by the form's context id.
     * Partners are left unchanged, so both create and update keep partner editing separate.
     */
    private Service prepareService(ServiceForm serviceForm, Service service) throws Exception {
        service.setName(serviceForm.getName());
        service.setDescription(serviceForm.getDescription());
        service.setLookupKey(serviceForm.getLookupKey());

        IContextManager ctxMgr = ContextManager.getInstance();

        service.setContext(ctxMgr.getContext(serviceForm.getContextId()));
        return service;
    }

    /**
     * @param request
     */
    public ActionForward getServiceDetails(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        logger.debug("Starting---->");
        // The service is found either from the form's id or from the context id; a non-zero
        // context id wins.
        Long contextId = null;
        ServiceForm serviceForm = (ServiceForm) form;

        contextId = serviceForm.getContextId();
        logger.debug("Service contextId------->" + contextId);

        Long serviceId = null;

        // Example: context id null or 0 with id "42" gives serviceId 42; context id 7 takes the id
        // of the cached container for 7. If both are absent, serviceId stays null when passed to
        // getService.
        if (contextId == null || contextId.longValue() == 0L) {
            if (serviceForm.getId() != null)
                serviceId = Long.valueOf(serviceForm.getId());
        } else {
            	@SuppressWarnings("unchecked")
			ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
                                    CONTAINER_CACHE_SERVICE_NAME);
                            
            IContainer container = containerCache.get(contextId);
            // The cached container for this context is assumed to be a Service; another container
            // type would fail the cast.
            serviceId = ((Service) container).getId();

        }
        logger.debug("Service Id------->" + serviceId);
        Service service = this.serviceManager.getService(serviceId);
        // The submitted form bean is refilled in place and reused as the page output.
        serviceForm = prepareServiceForm(service, serviceForm);
        // Marker attribute that the tabbed service page checks for.
        request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");
        request.setAttribute("OUTPUT", serviceForm);
        logger.debug("Ending---->");
        return mapping.findForward(FORWARD_SERVICE_DETAILS);
    }

    /**
     * deleteServices
     * 
     * @param request
     */
    public ActionForward deleteServices(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        
    	ServiceForm serviceForm = (ServiceForm) form;

        // Each selected id is deleted on its own. Example: for ["5", "x"], 5 is deleted or
        // reported as not deletable, and "x" throws NumberFormatException, whose message becomes
        // an error while the loop continues.
        String[] strServiceIds = serviceForm.getSelectedServices();
        ActionMessages messages = new ActionMessages();
        for (int i = 0; i < strServiceIds.length; i++) {
            try {
                boolean isDeleted = this.serviceManager.deleteService(Long.parseLong(strServiceIds[i]));
                // A false result from the manager means the service was not removed, and it is
                // reported as an error rather than raised.
                if (isDeleted) {
                    messages.add("infoMessages",
                            new ActionMessage(DISPLAY_MESSAGE, "Service [" + strServiceIds[i]
                                    + "] deleted successfully."));
                } else
                    messages.add("errorMessages",
                            new ActionMessage(DISPLAY_ERRORS, "Service [" + strServiceIds[i]
                                    + "] cannot be deleted."));
            } catch (Exception exception) {
                messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, exception.getMessage()));
            }
        }
        // Place messages in appropriate scope and forward.
        saveErrors(request, messages);
        // The same collection is saved under both scopes; the infoMessages and errorMessages
        // properties keep the two kinds apart in the view.
        saveMessages(request, messages);

        return mapping.findForward(SERVICES);
    }

    /**
     * @param request
     */
    public ActionForward updateService(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // Loads the current service, overwrites its editable fields from the form and saves it.
        // Any exception, including a non-numeric id, is logged and shown as an error, and the same
        // forward is returned either way.
        try {

            ServiceForm serviceForm = (ServiceForm) form;
            Service service = this.serviceManager.getService(Long.parseLong(serviceForm.getId()));
            prepareService(serviceForm, service);
            service = this.serviceManager.updateService(service);
            // The output attributes are set only when the update succeeds.
            serviceForm.setId(String.valueOf(service.getId()));
            request.setAttribute("serviceUpdated", "serviceUpdated");
            request.setAttribute("OUTPUT", serviceForm);
        } catch (Exception validationException) {
            logger.error("Service update failed", validationException);
            ActionMessages messages = new ActionMessages();
            messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, validationException.getMessage()));
            saveErrors(request, messages);
        }
        return mapping.findForward(FORWARD_POST_CREATE_SERVICE);
    }

    /**
     * getPartnersForService
     * 
     * @param request
     */
    public ActionForward getPartnersForService(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ServicePartnersListForm servicePartnersLF = (ServicePartnersListForm) form;
        String contextId = servicePartnersLF.getContextId();

        // Fills the four partner option lists before the container is resolved, so they are ready
        // even for non-service containers.
        populatePartnersMaps(servicePartnersLF);

        @SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
                CONTAINER_CACHE_SERVICE_NAME);
        // The name is set only when the container is a service, while the entity type is set for
        // any container.
        IContainer container = containerCache.get(new Long(contextId));
        ContainerType containerType = container.getContainerType();
        if (containerType == ContainerType.SERVICE) {
            String serviceName = ((Service) container).getName();
            servicePartnersLF.setName(serviceName);
        }

        servicePartnersLF.setEntityType(container.getContainerType().toString());
        request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");

        return mapping.findForward("partners");
    }

    /**
     * @param servicePartnersLF
     *            The ServicePartnersListForm to be popuated with partner data lists
     */
    private void populatePartnersMaps(ServicePartnersListForm servicePartnersLF) {

        // Builds sorted option lists of source and distribution partners that are already
        // associated with the service, then the active partners that are not. The associated lists
        // must be built first, because the unassociated pass filters against them.
        List<HTMLOption> associatedDistPartners = new ArrayList<HTMLOption>();
        List<HTMLOption> associatedSourcePartners = new ArrayList<HTMLOption>();
        // Get reference to the partner manager bean
        IPartnerManagement partnerManager = PartnerManager.getInstance();
        // Get the partners associated with the service
        Set<Partner> allPartnersAssociatedWithService = (Set<Partner>) partnerManager
                .getAllPartnersAssociatedWithService(Long.parseLong((servicePartnersLF.getContextId())));

        // A null result from the partner manager leaves both associated lists empty.
        if (allPartnersAssociatedWithService != null) {
            Iterator<Partner> position = allPartnersAssociatedWithService.iterator();
            while (position.hasNext()) {
                Partner partner = (Partner) position.next();
                String partnerId = String.valueOf(partner.getId());
                String name = partner.getName();
                // Only SOURCE and DISTRIBUTION partners produce options; partners of any other
                // type are dropped.
                if (partner.getType().equals(PartnerType.SOURCE)) {
                    associatedSourcePartners.add(new HTMLOption(name, partnerId));
                } else if (partner.getType() == PartnerType.DISTRIBUTION) {
                    associatedDistPartners.add(new HTMLOption(name, partnerId));
                }

            }
        }
        logger.debug("associatedDistPartners.size()=" + associatedDistPartners.size());
        logger.debug("associatedSourcePartners.size()=" + associatedSourcePartners.size());

        // Collections.sort relies on HTMLOption's natural ordering.
        java.util.Collections.sort(associatedDistPartners);
        java.util.Collections.sort(associatedSourcePartners);

        servicePartnersLF.setAssociatedDistPartners(associatedDistPartners);
        servicePartnersLF.setAssociatedSourcePartners(associatedSourcePartners);

        // Now take care of unassociated partners
        List<HTMLOption> unassociatedDistPartners = new ArrayList<HTMLOption>();
        List<HTMLOption> unassociatedSourcePartners = new ArrayList<HTMLOption>();
        // Every active partner is checked against the associated options of its type. Example: if
        // partner 9 "Acme" is already in the associated source list, the equal option is found by
        // contains and is not listed as unassociated.
        List<Partner> allPartners = (List<Partner>) partnerManager.getAllActivePartners();

        for (Partner partner : allPartners) {
            String partnerId = String.valueOf(partner.getId());
            String name = partner.getName();
            HTMLOption htmlOption = new HTMLOption(name, partnerId);
            if (partner.getType().equals(PartnerType.SOURCE)) {
                // contains relies on HTMLOption.equals, so the label and value must both match for
                // a partner to count as associated.
                if (!associatedSourcePartners.contains(htmlOption)) {
                    unassociatedSourcePartners.add(htmlOption);
                }
            } else if (partner.getType() == PartnerType.DISTRIBUTION) {
                if (!associatedDistPartners.contains(htmlOption)) {
                    unassociatedDistPartners.add(htmlOption);
                }
            }

        }
        logger.debug("unassociatedDistPartners.size()=" + unassociatedDistPartners.size());
        logger.debug("unassociatedSourcePartners.size()=" + unassociatedSourcePartners.size());

        java.util.Collections.sort(unassociatedDistPartners);
        java.util.Collections.sort(unassociatedSourcePartners);

        servicePartnersLF.setUnassociatedDistPartners(unassociatedDistPartners);
        servicePartnersLF.setUnassociatedSourcePartners(unassociatedSourcePartners);
    }

    /**
     * @param request
     */
    public ActionForward savePartnersForService(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        ServicePartnersListForm servicePartnersLF = (ServicePartnersListForm) form;
        String contextId = servicePartnersLF.getContextId();
        logger.debug("servicePartnersLF.getContextId()=" + contextId);

        @SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
                CONTAINER_CACHE_SERVICE_NAME);
        // The container for the context is cast to Service without a type check, so this handler
        // only works for service contexts.
        IContainer container = containerCache.get(new Long(contextId));
        long serviceId = -1;
        String serviceName = ((Service) container).getName();
        servicePartnersLF.setName(serviceName);
        serviceId = ((Service) container).getId();
        servicePartnersLF.setId(String.valueOf(serviceId));

        // A fresh copy is loaded so that only the partner set changes before the update is saved.
        Service service = this.serviceManager.getService(serviceId);
        prepareService(servicePartnersLF, service);
        service = this.serviceManager.updateService(service);
        servicePartnersLF.setId(String.valueOf(service.getId()));
        request.setAttribute("OUTPUT", servicePartnersLF);

        return mapping.findForward("serviceSaved");

    }

    /**
     * Replaces the service's whole partner set with the partners selected in both lists. A partner
     * left out of the selection is therefore removed, and two empty selections clear all partners.
     * Both arrays must be non-null, because their lengths are read for logging.
     */
    private void prepareService(ServicePartnersListForm servicePartnersLF, Service service) {
        String[] associatedDistPartners = servicePartnersLF.getSelectedAssociatedDistPartners();
        String[] associatedSourcePartners = servicePartnersLF.getSelectedAssociatedSourcePartners();
        logger.debug("There are " + associatedDistPartners.length + " assoc. dist partners");
        logger.debug("There are " + associatedSourcePartners.length + " assoc. source partners");

        IPartnerManagement partnerManager = PartnerManager.getInstance();
        Set<Partner> partnerSet = new HashSet<Partner>();
        for (int i = 0; i < associatedDistPartners.length; i++) {
            logger.debug("associatedDistPartners[i]=" + associatedDistPartners[i]);
            // Each selected id is parsed and looked up one at a time; a non-numeric id throws and
            // stops the save.
            Partner partner = partnerManager.getPartner(Long.parseLong(associatedDistPartners[i]));
            partnerSet.add(partner);
        }
        for (int i = 0; i < associatedSourcePartners.length; i++) {
            logger.debug("associatedSourcePartners[i]=" + associatedSourcePartners[i]);
            Partner partner = partnerManager.getPartner(Long.parseLong(associatedSourcePartners[i]));
            partnerSet.add(partner);
        }
        // Source and distribution partners end up together in one set, and the entity separates
        // them later by type.
        service.setPartners(partnerSet);
    }

    /**
     * getJobsForService
     * 
     * @param request
     */
    public ActionForward getJobsForService(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

        JobListForm jobListForm = (JobListForm) form;
        String contextId = jobListForm.getContextId();
        logger.debug("Service Context id --->" + contextId);

        List<JobForm> jobForms = new ArrayList<JobForm>();
        IJobManager jobManager = JobManager.getInstance();

        // Fetches all jobs for the context at once with no paging, so the total below is simply
        // the list size.
        List<Job> lsJobs = (List<Job>) jobManager.getAllJobs(Long.parseLong(contextId));

        JobForm jobForm = null;

        for (Job job : lsJobs) {
            jobForm = new JobForm();
            jobForm = prepareJobForm(job, jobForm);
            jobForms.add(jobForm);

        }

        // The total is taken from the size of the list that was just iterated.
        int iTotalRecords;
        if (lsJobs != null)
            iTotalRecords = lsJobs.size();
        else
            iTotalRecords = 0;
        logger.debug("Total number of records -->" + iTotalRecords);

        jobListForm.setTotalRecords(iTotalRecords);

        // Get the parent entity's name
        @SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
                CONTAINER_CACHE_SERVICE_NAME);
        IContainer container = containerCache.get(new Long(contextId));
        ContainerType containerType = container.getContainerType();
        // The parent's name is shown only for a service container; the entity type is set for any
        // container.
        if (containerType == ContainerType.SERVICE) {
            String serviceName = ((Service) container).getName();
            jobListForm.setName(serviceName);
            jobListForm.setEntityType(container.getContainerType().toString());
        } else {
            jobListForm.setEntityType(container.getContainerType().toString());
        }

        jobListForm.setJobList(jobForms);
        request.setAttribute("Search_Criteria", jobListForm);
        request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");
        return mapping.findForward(JOBS);

    }

    /**
     * Fills the given job form and returns it. Priority is stored as its enum constant name, and
     * title association is shown as "YES" or "NO".
     */
    private JobForm prepareJobForm(Job job, JobForm jobForm) {
        jobForm.setId(job.getId());
        jobForm.setName(job.getName());
        jobForm.setSelectedTemplate(job.getTemplateName());
        jobForm.setSelectedPriority(job.getPriority().name());
        jobForm.setScheduleRule(job.getScheduleRuleString());
        if (job.isTitleAssociated()) {
            jobForm.setIsAssociatedWithTitles("YES");
        } else {
            jobForm.setIsAssociatedWithTitles("NO");
        }

        return jobForm;
    }

    /**
     * getCurrentSchedulesForService
     * 
     * @param request
     */
    public ActionForward getCurrentSchedulesForService(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        ScheduleListForm scheduleListForm = (ScheduleListForm) form;
        String contextId = scheduleListForm.getContextId();
        logger.debug("Service Context id --->" + contextId);

        // Lists the current schedules for a service context, with no paging.
        List<ScheduleForm> scheduleForms = new ArrayList<ScheduleForm>();
        Collection<Schedule> lsSchedules;

        @SuppressWarnings("unchecked")
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
                CONTAINER_CACHE_SERVICE_NAME);
        IContainer container = containerCache.get(new Long(contextId));

        // The schedules come from the search helper, keyed by the same context id.
        lsSchedules = GUISearchHelper.getCurrentPitchSchedules((new Long(contextId)));
        // The container is cast to Service unconditionally, so a context of another type fails
        // here.
        Service service = (Service) container;
        String serviceName = service.getName();
        scheduleListForm.setName(serviceName);

        ScheduleForm scheduleForm = null;
        int iTotalRecords;
        // A null result gives an empty list and a total of zero.
        if (lsSchedules != null) {            
        	for (Schedule schedule : lsSchedules) {
                scheduleForm = new ScheduleForm();
                scheduleForm = prepareScheduleForm(schedule, scheduleForm);
                scheduleForms.add(scheduleForm);
            }
        	iTotalRecords = lsSchedules.size();
        }
        else
        	iTotalRecords = 0;

        logger.debug("Total number of records -->" + iTotalRecords);

        scheduleListForm.setTotalRecords(iTotalRecords);
        scheduleListForm.setScheduleList(scheduleForms);
        request.setAttribute("Search_Criteria", scheduleListForm);
        request.setAttribute("TabbedPMMServicesModify", "TabbedPMMServicesModify");

        return mapping.findForward(SCHEDULES);

    }

    /**
     * Converts the schedule id to text, stores the status as its enum name and formats the date
     * with CommonUtils. The id must be non-null, because it is unboxed.
     */
    private ScheduleForm prepareScheduleForm(Schedule schedule, ScheduleForm scheduleForm) {

        scheduleForm.setScheduleId(Long.toString(schedule.getId().longValue()));
        scheduleForm.setStatus(schedule.getStatus().name());
        scheduleForm.setDate(CommonUtils.formatDate(schedule.getDate()));
        return scheduleForm;

    }

}
