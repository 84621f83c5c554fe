package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PitchFrequency;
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
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceListForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleListForm;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
import com.sysavio.watchpoint.pmm.web.util.GUISearchHelper;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.web.util.ExportUtility;

import java.util.ArrayList;
import java.util.Collection;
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
 * The Class PartnerDispatchAction.
 */
public class PartnerDispatchAction extends DispatchAction {

    /**
     * Forward names below must match the forwards in the Struts action mapping.
     */
    private static final String PARTNERS = "partners";
    /** The Constant logger. */
    private static final Logger logger = Logger.getLogger(PartnerDispatchAction.class);
    /** The Constant FORWARD_POST_CREATE_PARTNER. */
    private static final String FORWARD_POST_CREATE_PARTNER = "postCreatePartner";
    /** The Constant FORWARD_PARTNER_DETAILS. */
    private static final String FORWARD_PARTNER_DETAILS = "partnerDetails";
    private static final String JOBS = "jobs";
    private static final String SCHEDULES = "schedules";

    /** The Constant CONTAINER_CACHE_SERVICE_NAME. */
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
    /* Display messages */
    /** The Constant DISPLAY_MESSAGE. */
    private static final String DISPLAY_MESSAGE = "partner.update.messages";

    /** The Constant DISPLAY_ERRORS. */
    private static final String DISPLAY_ERRORS = "partner.update.errors";

    /** The Constant PMM_MESSAGE_RESOURCES_FILE_NAME. */
    private static final String PMM_MESSAGE_RESOURCES_FILE_NAME = "WorkFlowMessageResources";
    /**
     * Booting an instance of the Partner Manager.
     */
    private IPartnerManagement partnerManager = PartnerManager.getInstance();

    /**
     * Displays the partner create UI.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return action forward to create a new partner.
     * @throws Exception
     *             the exception
     */
    public ActionForward createPartnerSetup(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        return actionMapping.findForward("createPartner");
    }

    /**
     * Used to create a new partner from the values specified in the partner form.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return action forward to FORWARD_POST_CREATE_PARTNER.
     * @throws Exception
     *             the exception
     */
    public ActionForward createPartner(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        PartnerForm partnerForm = (PartnerForm) actionForm;

        Partner partner = new Partner();
        // The partner is built from the form before saving, and the saved object returned by the
        // manager is the one used next, because only it carries the new id and context.
        partner = preparePartner(partnerForm, partner);
        partner = partnerManager.createPartner(partner);
        logger.debug("new partner id=" + partner.getId());
        // Store the id and context of the new partner on the form.
        partnerForm.setId(String.valueOf(partner.getId()));
        // The new context id is put back on the form so the page after creation can reach the
        // partner's jobs, schedules and services, which are all keyed by context id.
        partnerForm.setContextId(partner.getContainerContextId());
        request.setAttribute("partnerCreated", "partnerCreated");
        request.setAttribute("OUTPUT", partnerForm);
        return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
    }

    /**
     * Fills the partner object from the partner form.
     *
     * @param partnerForm
     *            the partner form
     * @param partner
     *            the partner
     * @return the partner
     * @throws Exception
     *             the exception
     */
    private Partner preparePartner(final PartnerForm partnerForm, final Partner partner) throws Exception {
        logger.debug(this + "preparePartner()---->Starting");

        partner.setName(partnerForm.getName());
        // The type id must parse as a long; a null or non-numeric value throws
        // NumberFormatException out of this method.
        partner.setType(PartnerType.getById(Long.parseLong(partnerForm.getTypeId())));
        partner.setProviderId(partnerForm.getProviderId());
        PartnerContact contact = createPartnerContact(partnerForm, partner);
        partner.setContact(contact);

        // Only distribution partners get a default pitch frequency, and only when the weeks field
        // holds non-blank text. For other types, or a blank weeks field, the partner's existing
        // default pitch frequency is left as it was.
        if (partner.getType().equals(PartnerType.DISTRIBUTION)) {
            logger.debug("partnerForm.getDefaultPitchFreqWeeks()=" + partnerForm.getDefaultPitchFreqWeeks() + ".");
            if (partnerForm.getDefaultPitchFreqWeeks() != null
                    && !partnerForm.getDefaultPitchFreqWeeks().trim().equals("")) {
                PitchFrequency defaultPitchFreq = createDefaultPitchFrequency(partnerForm, partner);
                partner.setDefaultPitchFrequency(defaultPitchFreq);
            }
        }
        partner.setNotes(partnerForm.getNotes());
        partner.setLookupKey(partnerForm.getLookupKey());
        IContextManager ctxMgr = ContextManager.getInstance();
        // The context is looked up by the id carried on the form, so the partner keeps whatever
        // context the form names; on create that is whatever the form was posted with.
        partner.setContext(ctxMgr.getContext(partnerForm.getContextId()));
        return partner;
    }

    /**
     * Creates the default pitch frequency.
     *
     * @param partnerForm
     *            the partner form
     * @param partner
     *            the partner
     * @return the pitch frequency
     */
    private PitchFrequency createDefaultPitchFrequency(final PartnerForm partnerForm, final Partner partner) {
        PitchFrequency defaultPitchFreq = new PitchFrequency();
        // The form carries the id of the existing pitch frequency, so on update the same record is
        // reused rather than a second one being added.
        defaultPitchFreq.setId(partnerForm.getDefPitchFreqId());
        defaultPitchFreq.setDistributionPartner(partner);
        // Both the day and the weeks must be integer strings. Only weeks is checked for blank by
        // the caller, so a blank day still throws NumberFormatException.
        defaultPitchFreq.setPitchDay(Integer.parseInt(partnerForm.getDefaultPitchFreqDayId()));
        defaultPitchFreq.setWeeksBetweenPitch(Integer.parseInt(partnerForm.getDefaultPitchFreqWeeks().trim()));
        return defaultPitchFreq;
    }

    /**
     *
     * Create a partner contact object based on the partner form.
     *
     * @param partnerForm
     *            the partner form
     * @param partner
     *            the partner
     * @return the partner contact
     */
    private PartnerContact createPartnerContact(final PartnerForm partnerForm, final Partner partner) {
        PartnerContact contact = new PartnerContact();
        // The contact id comes from the form, so an update edits the stored contact instead of
        // making a new one.
        contact.setId(partnerForm.getContactId());
        contact.setEmail((partnerForm.getEmail()));
        contact.setFirstName(partnerForm.getFirstName());
        contact.setLastName(partnerForm.getLastName());
        contact.setPartner(partner);
        return contact;
    }

    /**
     *
     * Used to display the partner listing view.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return action forward to "partners"
     * @throws Exception
     *             the exception
     */
    public ActionForward getPartnersView(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        boolean exportFlag = false;
        exportFlag = request.getParameter("exportData") != null
                && request.getParameter("exportData").toString().equals("export");
        // Retrieve Search Criteria
        PartnerListForm partnerListForm = (PartnerListForm) actionForm;
        SearchCriteria searchCriteria = partnerListForm.getSearchCriteria();
        logger.debug("The Search Criteria--->" + searchCriteria);
        List<PartnerForm> partners = new ArrayList<PartnerForm>();

        // If the outputted data is to be exported, set the maximum number of records for the list.
        if (exportFlag) {
            // Export ignores the page the user is on: starting at record 0 with an
            // Integer.MAX_VALUE count asks for every matching partner in one list, so the
            // spreadsheet holds all rows, not only the visible page. This overwrites the form's
            // search criteria for this request only.
            searchCriteria.setStartingRecordNumber(0);
            searchCriteria.setRecordsCount(Integer.MAX_VALUE);
        }

        List<Partner> lsPartners = partnerManager.getPartnersBySearchCriteria(searchCriteria);
        PartnerForm partnerForm = null;
        for (Partner partner : lsPartners) {
            logger.debug("Partner Name is---->" + partner.getName());
            partnerForm = new PartnerForm();
            partnerForm = preparePartnerForm(partner, partnerForm);
            partners.add(partnerForm);

        }
        // The total counts every partner the filtered search matches, on every page.
        searchCriteria.setStartingRecordNumber(0);
        searchCriteria.setRecordsCount(Integer.MAX_VALUE);
        int iTotalRecords = partnerManager.getPartnersBySearchCriteria(searchCriteria).size();
        logger.debug("Total number of records -->" + iTotalRecords);
        partnerListForm.setTotalRecords(iTotalRecords);
        partnerListForm.setPartnerList(partners);

        if (exportFlag) {
            ExportUtility exportUtility = new ExportUtility();
            exportUtility.exportDataToExcel(request, response, partnerListForm, partners,
                    PMMTableConfigHelper.getTableConfigFile(), PMM_MESSAGE_RESOURCES_FILE_NAME);
            // Returning null tells Struts the response is already written by the export utility,
            // so no view is rendered; forwarding here as well would write to a committed response.
            return null;
        } else {
            // Set the default options as the starting point for the next Top Toolbar callback
            request.setAttribute("Search_Criteria", partnerListForm);
            return actionMapping.findForward(PARTNERS);
        }
    }

    /**
     * Prepare partner form object.
     *
     * @param partner
     *            the partner
     * @param partnerForm
     *            the partner form
     * @return the partner form
     */
    private PartnerForm preparePartnerForm(final Partner partner, final PartnerForm partnerForm) {
        partnerForm.setId(String.valueOf(partner.getId()));
        partnerForm.setName(partner.getName());
        PartnerType partnerType = partner.getType();
        partnerForm.setTypeName(partnerType.name());
        partnerForm.setTypeId(String.valueOf(partnerType.getTypeId()));
        partnerForm.setProviderId(partner.getProviderId());

        // Get the contact info.
        PartnerContact contact = partner.getContact();
        partnerForm.setEmail(contact.getEmail());
        partnerForm.setFirstName(contact.getFirstName());
        partnerForm.setLastName(contact.getLastName());
        partnerForm.setContactId(contact.getId());

        partnerForm.setNotes(partner.getNotes());
        partnerForm.setLookupKey(partner.getLookupKey());
        // Assumes every partner has a context and a contact; a partner missing either would throw
        // NullPointerException here or at the contact fields above.
        partnerForm.setContextId(partner.getContext().getId());

        PitchFrequency defaultPitchFrequency = partner.getDefaultPitchFrequency();
        if (defaultPitchFrequency != null) {
            partnerForm.setDefPitchFreqId(defaultPitchFrequency.getId());

            // Only set these for distribution partners.
            if (partner.getType().equals(PartnerType.DISTRIBUTION)) {
                partnerForm.setDefaultPitchFreqWeeks(Integer.toString(defaultPitchFrequency.getWeeksBetweenPitch()));
                partnerForm.setDefaultPitchFreqDayId(Integer.toString(defaultPitchFrequency.getPitchDay()));
            }
            logger.debug("defaultPitchFrequency.getId()=" + defaultPitchFrequency.getId());
        }
        logger.debug("partner: " + partner.getId() + ", partnerType: " + partnerType.name() + ", "
                + partnerType.getTypeId());
        return partnerForm;
    }

    /**
     *
     * Used to delete Partners.<br>
     * Deletes the selected partner. Redirects back to the "partners" view.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return action forward to "partners". If there was an error, the message will be composed to
     *         display an error using DISPLAY_ERRORS, otherwise, a success
     *         message is used to display a success using DISPLAY_MESSAGE.
     *         After either of these cases occurs, the action forward to "partners" is sent.
     * @throws Exception
     *             the exception
     */
    public ActionForward deletePartners(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        PartnerForm partnerForm = (PartnerForm) actionForm;

        String[] strPartnerIds = partnerForm.getSelectedPartners();

        ActionMessages messages = new ActionMessages();
        // Each id is deleted on its own; a failure or a non-numeric id adds an error entry and the
        // loop moves on, so one bad id never stops the others. For ids {"4", "x"}, 4 may succeed
        // while "x" gives the NumberFormatException message as its error.
        for (int i = 0; i < strPartnerIds.length; i++) {
            try {

                boolean isDeleted = partnerManager.deletePartner(Long.parseLong(strPartnerIds[i]));

                // Prepare a message to notify the user of the deletion.
                if (isDeleted) {
                    messages.add("infoMessages", new ActionMessage(DISPLAY_MESSAGE,
                            "Partner [" + strPartnerIds[i] + "] deleted successfully."));
                } else {
                    messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS,
                            "Partner [" + strPartnerIds[i] + "] cannot be deleted."));
                }
            } catch (Exception exception) {
                messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, exception.getMessage()));
            }
        }

        // The same ActionMessages object is saved as both errors and messages, so the view sees
        // info and error entries under either key and tells them apart only by the "infoMessages"
        // and "errorMessages" properties.
        saveErrors(request, messages);
        saveMessages(request, messages);
        return actionMapping.findForward(PARTNERS);
    }

    /**
     * Used to display the modify partner view.<br>
     * Sends the user to the modify partner view.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return FORWARD_PARTNER_DETAILS
     * @throws Exception
     *             the exception
     */
    public ActionForward getPartnerDetails(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        logger.debug("Starting---->");
        Long contextId = null;
        PartnerForm partnerForm = (PartnerForm) actionForm;
        contextId = partnerForm.getContextId();
        logger.debug("Partner contextId------->" + contextId);

        Long partnerId = null;

        // A non-null, non-zero context id wins over the form's partner id: the partner is resolved
        // through the container cache and the id field is ignored. A context id of zero is treated
        // like a missing one. The cast assumes the cached container for this context is a Partner;
        // any other container type raises ClassCastException.
        if (contextId != null && contextId != 0) {
            ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
                    .lookup(CONTAINER_CACHE_SERVICE_NAME);
            IContainer container = containerCache.get(contextId);
            partnerId = ((Partner) container).getId();
        } else if (partnerForm.getId() != null) {
            partnerId = Long.valueOf(partnerForm.getId());
        }
        logger.debug("Partner Id------->" + partnerId);
        Partner partner = partnerManager.getPartner(partnerId);
        partnerForm = preparePartnerForm(partner, partnerForm);
        request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        request.setAttribute("OUTPUT", partnerForm);
        logger.debug("Ending---->");
        return actionMapping.findForward(FORWARD_PARTNER_DETAILS);
    }

    /**
     * Used to update an existing partner.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return action forward to update a partner. After call to this method the action forward is sent to
     *         FORWARD_POST_CREATE_PARTNER. No messages are generated.
     * @throws Exception
     *             the exception
     */
    public ActionForward updatePartner(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
        // Any exception from loading, filling or saving the partner is logged and shown as an
        // error, and the user is forwarded without the "partnerUpdated" attribute or OUTPUT form
        // set.
        try {
            PartnerForm partnerForm = (PartnerForm) actionForm;
            // The existing partner is loaded first and then overwritten field by field, so fields
            // that preparePartner never sets keep their stored values.
            Partner partner = partnerManager.getPartner(Long.parseLong(partnerForm.getId()));
            partner = preparePartner(partnerForm, partner);
            partner = partnerManager.updatePartner(partner);
            partnerForm.setId(String.valueOf(partner.getId()));
            request.setAttribute("partnerUpdated", "partnerUpdated");
            request.setAttribute("OUTPUT", partnerForm);
        } catch (Exception validationException) {
            logger.error("Partner update failed", validationException);
            ActionMessages messages = new ActionMessages();
            messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, validationException.getMessage()));
            saveErrors(request, messages);
        }

        return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
    }

    /**
     * getJobsForPartner returns all the jobs in the system that were created for a particular {@link com.sysavio.watchpoint.pmm.entities.Partner Partner}
     *
     * @throws Exception
     *             the exception
     */
    public ActionForward getJobsForPartner(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    	
    	// Get JobListForm
        JobListForm jobListForm = (JobListForm) actionForm;
        
        // Get Partner context id
        String contextId = jobListForm.getContextId();
        logger.debug("Partner Context id --->" + contextId);
        
        List<JobForm> jobForms = new ArrayList<JobForm>();
        IJobManager jobManager = JobManager.getInstance();

        // Get all jobs for partner context id
        List<Job> lsJobs = jobManager.getAllJobs(Long.parseLong(contextId));
        
        JobForm jobForm = null;
        for (Job job : lsJobs) {
            logger.debug("Job Name is---->" + job.getName());
            jobForm = new JobForm();
            jobForm = prepareJobForm(job, jobForm);
            jobForms.add(jobForm);

        }
        
        int iTotalRecords = 0;
        if (lsJobs != null) {
        	iTotalRecords = lsJobs.size();
        } else {
        	iTotalRecords = 0;
        }
        logger.debug("Total number of records -->" + iTotalRecords);
        jobListForm.setTotalRecords(iTotalRecords);
        
        // Get entity type and name associated with job list
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
                .lookup(CONTAINER_CACHE_SERVICE_NAME);
        // Assumes the cache holds a container for this context; a cache miss gives a
        // NullPointerException on the next line.
        IContainer container = containerCache.get(new Long(contextId));
        ContainerType containerType = container.getContainerType();
        
        // The entity type shown is the partner type only for SELF partners; source and
        // distribution partners, and non-partner containers, show the container type instead.
        if (containerType == ContainerType.PARTNER) {
        	// Set entity name
        	String partnerName = ((Partner) container).getName();
        	jobListForm.setName(partnerName);
        	
        	PartnerType partnerType = ((Partner) container).getType();
        	
        	if (partnerType == PartnerType.SELF) {
        		jobListForm.setEntityType(partnerType.toString());
        	} else {
        		jobListForm.setEntityType(container.getContainerType().toString());
        	}
        } else {
        	jobListForm.setEntityType(container.getContainerType().toString());
        }
        
        // Set job forms
        jobListForm.setJobList(jobForms);

        request.setAttribute("Search_Criteria", jobListForm);
        request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        return actionMapping.findForward(JOBS);
    }
    
    /**
     * Copies the job fields the job list shows into the given form and returns that same form.
     */
    private JobForm prepareJobForm(final Job job,
            final JobForm jobForm) {
    	jobForm.setId(job.getId());
    	jobForm.setName(job.getName());
    	jobForm.setSelectedTemplate(job.getTemplateName());
    	// Assumes every job has a priority; a null one throws NullPointerException.
    	jobForm.setSelectedPriority(job.getPriority().name());
    	jobForm.setScheduleRule(job.getScheduleRuleString());
    	
    	// Titles association is shown as the literal strings "YES" and "NO".
    	if (job.isTitleAssociated()) {
    		jobForm.setIsAssociatedWithTitles("YES");
    	} else {
    		jobForm.setIsAssociatedWithTitles("NO");
    	}
    	
    	return jobForm;
    }
    
    /**
     * GetCurrentSchedulesForPartner returns all the schedules that are currently associated with the given partner.
     *
     * @throws Exception
     *             the exception
     */
    public ActionForward getCurrentSchedulesForPartner(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {
    	
    	// Get ScheduleListForm
        ScheduleListForm scheduleListForm = (ScheduleListForm) actionForm;

        // Get Partner context id
        String contextId = scheduleListForm.getContextId();
        logger.debug("Partner Context id --->" + contextId);
        
        List<ScheduleForm> scheduleForms = new ArrayList<ScheduleForm>();
        Collection<Schedule> lsSchedules = null;        
    	ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
    	        .lookup(CONTAINER_CACHE_SERVICE_NAME);

    	IContainer container = containerCache.get(new Long(contextId));
        // A missing container is only logged; the next call on it still throws
        // NullPointerException.
        if (container == null) {
        	logger.debug("container is null for contextId=" + contextId);
        }
        // Get entity type and name associated with schedule list
        ContainerType containerType = container.getContainerType();
        // We have a partner and must conditionally churn out the source and 
        // distribution partners and their schedules differently altogether.
        if (containerType == ContainerType.PARTNER) {
        	// Set entity name
            Partner partner = (Partner) container;
        	String partnerName = partner.getName();
        	scheduleListForm.setName(partnerName);
        	
        	Long partnerId = partner.getId();
        	scheduleListForm.setId(partnerId.toString());
        	PartnerType partnerType = ((Partner) container).getType();
        	// Source partners list their current planners by partner id, while distribution
        	// partners list pitch schedules by context id. SELF partners and non-partner
        	// containers load nothing, so the list is empty with a total of 0.
        	if (partnerType == PartnerType.SOURCE) {
        		lsSchedules = GUISearchHelper.getCurrentPlanners(partnerId);
        		scheduleListForm.setTypeName("SOURCE");
        	}
        	else if (partnerType == PartnerType.DISTRIBUTION) {
        		lsSchedules = GUISearchHelper.getCurrentPitchSchedules(new Long(contextId));
        		scheduleListForm.setTypeName("DISTRIBUTION");
        	}
        	else {
        		
        		// change the "type" to something that we can handle in the gui ...
        		scheduleListForm.setTypeName("SELF");
        	}
        }
        
        ScheduleForm scheduleForm = null;
        int iTotalRecords=0;
        if (lsSchedules != null) {
            for (Schedule schedule : lsSchedules) {
                logger.debug("Schedule id is---->" + schedule.getId());
                scheduleForm = new ScheduleForm();
                scheduleForm = prepareScheduleForm(schedule, scheduleForm);
                scheduleForms.add(scheduleForm);
                
            }
        	iTotalRecords = lsSchedules.size();
        }  else {
        	iTotalRecords = 0;
        }
        
        logger.debug("Total number of records -->" + iTotalRecords);
        scheduleListForm.setTotalRecords(iTotalRecords);
        scheduleListForm.setScheduleList(scheduleForms);
        
        request.setAttribute("Search_Criteria", scheduleListForm);
        request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        
        return actionMapping.findForward(SCHEDULES);
    }
    
    /**
     * Prepare schedule form.
     */
    private ScheduleForm prepareScheduleForm(final Schedule schedule,
            final ScheduleForm scheduleForm) {
    	scheduleForm.setScheduleId(Long.toString(schedule.getId()));
    	// Assumes every schedule has a status; the date is formatted by CommonUtils.
    	scheduleForm.setStatus(schedule.getStatus().name());
    	scheduleForm.setDate(CommonUtils.formatDate(schedule.getDate()));
    	
    	return scheduleForm;
    }

    /**
     * Gets all of the services assigned to a partner.
     *
     * @param actionMapping
     *            the action mapping
     * @param actionForm
     *            the action form
     * @param request
     *            the request
     * @param response
     *            the response
     * @return the services for partner
     * @throws Exception
     *             the exception
     */
    public ActionForward getServicesForPartner(final ActionMapping actionMapping, final ActionForm actionForm,
            final HttpServletRequest request, final HttpServletResponse response) throws Exception {

        // Get ServiceListForm
        ServiceListForm serviceListForm = (ServiceListForm) actionForm;

        // Get Partner context id
        String contextId = serviceListForm.getContextId();
        List<ServiceForm> serviceForms = new ArrayList<ServiceForm>();
        IServiceManagement serviceManager = ServiceManager.getInstance();

        // The loop assumes a non-null set is returned; the null check below runs only after the
        // loop has already used it.
        Set<Service> lsServices = serviceManager.getAllServicesAssociatedWithPartner(Long.parseLong(contextId));

        ServiceForm serviceForm = null;
        for (Service service : lsServices) {
            serviceForm = new ServiceForm();
            serviceForm = prepareServiceForm(service, serviceForm);
            serviceForms.add(serviceForm);

        }

        int iTotalRecords = 0;
        if (lsServices != null) {
            iTotalRecords = lsServices.size();
        } else {
            iTotalRecords = 0;
        }
        logger.debug("Total number of records -->" + iTotalRecords);
        serviceListForm.setTotalRecords(iTotalRecords);

        // Get entity type and name associated with service list
        ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
                .lookup(CONTAINER_CACHE_SERVICE_NAME);
        IContainer container = containerCache.get(new Long(contextId));
        ContainerType containerType = container.getContainerType();

        if (containerType == ContainerType.PARTNER) {
            // Set entity name
            String partnerName = ((Partner) container).getName();
            serviceListForm.setName(partnerName);

            PartnerType partnerType = ((Partner) container).getType();
            // Any partner type other than SOURCE or DISTRIBUTION is shown as "SELF".
            if (partnerType == PartnerType.SOURCE) {
                serviceListForm.setTypeName("SOURCE");
            } else if (partnerType == PartnerType.DISTRIBUTION) {
                serviceListForm.setTypeName("DISTRIBUTION");
            } else {
                // change the "type" to something that we can handle in the gui ...
                serviceListForm.setTypeName("SELF");
            }
        }
        // Set service forms
        serviceListForm.setServiceList(serviceForms);

        request.setAttribute("Search_Criteria", serviceListForm);
        request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
        return actionMapping.findForward("services");
    }

    /**
     * Prepare service form.
     *
     * @param service
     *            the service
     * @param serviceForm
     *            the service form
     * @return the service form
     */
    private ServiceForm prepareServiceForm(final Service service, final ServiceForm serviceForm) {
        serviceForm.setId(Long.toString(service.getId()));
        serviceForm.setName(service.getName());
        serviceForm.setDescription(service.getDescription());
        return serviceForm;
    }

}
