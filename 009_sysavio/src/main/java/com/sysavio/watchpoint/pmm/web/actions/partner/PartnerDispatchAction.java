/*
 * Struts dispatch action whose public methods are picked per request by the dispatch parameter and
 * serve the partner pages: create, list and export, delete, details, update, and the jobs,
 * schedules and services tabs. Each public method casts the incoming ActionForm to the form bean
 * it expects and returns a named forward, or null after an export. Most of them call the partner,
 * job, schedule or service managers and copy the entities they return into form beans for the
 * page. Create and update share preparePartner to copy form fields onto a Partner, while list,
 * details and post-create share preparePartnerForm for the reverse copy. The tab methods look up
 * the partner container in the container cache by context id to label their lists.
 */
package com.sysavio.watchpoint.pmm.web.actions.partner;

import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Job;
import com.sysavio.watchpoint.pmm.entities.JobParameterConstants;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerContact;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.PitchFrequency;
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
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerForm;
import com.sysavio.watchpoint.pmm.web.formbeans.partner.PartnerListForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceForm;
import com.sysavio.watchpoint.pmm.web.formbeans.service.ServiceListForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleForm;
import com.sysavio.watchpoint.pmm.web.schedule.ScheduleListForm;
import com.sysavio.watchpoint.pmm.web.util.ContainerPropertyUIHelper;
import com.sysavio.watchpoint.pmm.web.util.GUISearchHelper;
import com.sysavio.watchpoint.pmm.web.util.JobFormPopulator;
import com.sysavio.watchpoint.pmm.web.util.PMMTableConfigHelper;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.watchpoint.pmm.web.util.CommonUtils;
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
 * Struts dispatch action class for Partners. Handles adding
 * new Partners, and obtaining lists of Partners to display.
 */
public class PartnerDispatchAction extends DispatchAction {
	/**
	 * Forward name used by the list view and, after deletion, by deletePartners.
	 */
	private static final String PARTNERS = "partners";
	private static final Logger logger = Logger.getLogger(PartnerDispatchAction.class);
	
	// Form forwards
	private static final String FORWARD_POST_CREATE_PARTNER = "postCreatePartner";
	private static final String FORWARD_PARTNER_DETAILS = "partnerDetails";
	/**
	 * Forward names for the jobs and schedules tabs; the services tab uses the literal "services"
	 * instead.
	 */
	private static final String JOBS = "jobs";
	private static final String SCHEDULES = "schedules";

	/**
	 * Registry name of the container cache, looked up by getPartnerDetails and the three tab
	 * methods to turn a context id into its container.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

	// Partner message keys and message resources file
	private static final String DISPLAY_MESSAGE = "partner.update.messages";
	/**
	 * Both message keys take one argument, and the code passes the full message text as that
	 * argument.
	 */
	private static final String DISPLAY_ERRORS = "partner.update.errors";
	/**
	 * Resource bundle name passed to the Excel export together with the table config file.
	 */
	private static final String PMM_MESSAGE_RESOURCES_FILE_NAME = "pmmMessageResources";
	
	// Partner Manager
	private IPartnerManagement partnerManager = ServiceRegistry.getDefault().lookup(IPartnerManagement.class);

	/**
	 * Sets up the Partner Form properly for page display
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward createPartnerSetup(ActionMapping actionMapping, ActionForm actionForm,
	        HttpServletRequest request, HttpServletResponse response) throws Exception {
		final PartnerForm partnerForm = (PartnerForm) actionForm;
		// Gives the create page the property names that already exist, so the user can choose
		// among them.
		partnerForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
		return actionMapping.findForward("createPartner");
	}
	
	/**
	 * Creates a Partner
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward createPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
		PartnerForm partnerForm = (PartnerForm) actionForm;
		Partner partner = new Partner();
		// A new Partner has no id, so preparePartner takes its createProperties branch rather than
		// the update branch.
		partner = preparePartner(partnerForm, partner);
		// The manager returns the stored partner, and the reassignment matters because the id
		// logged and copied back below comes from that returned object.
		partner = partnerManager.createPartner(partner);
		logger.debug("new partner id=" + partner.getId());
		// The stored partner (ids of the partner, its context, contact and pitch frequency) is copied
		// back, so the post-create page links to it and its edit form updates it.
		partnerForm = preparePartnerForm(partner, partnerForm);
		// Marker that the post-create page tests to show the creation result; OUTPUT carries the
		// filled form.
		request.setAttribute("partnerCreated", "partnerCreated");
		request.setAttribute("OUTPUT", partnerForm);
		return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
	}

	/**
	 * Updates the Partner domain object using the Partner Form Object
	 * 
	 * @param partnerForm
	 * @param partner
	 * @return
	 * @throws Exception
	 */
	private Partner preparePartner(final PartnerForm partnerForm, Partner partner) throws Exception {
		logger.debug(this + "preparePartner()---->Starting");
		partner.setName(partnerForm.getName());
		// The type id must be a numeric string. A null or blank value makes parseLong throw
		// NumberFormatException, which escapes createPartner but is caught by updatePartner.
		partner.setType(PartnerType.getById(Long.parseLong(partnerForm.getTypeId())));
		partner.setProviderId(partnerForm.getProviderId());
		// A new contact object is built on every call, carrying the form's contactId, which
		// preparePartnerForm filled from the stored contact when the form was shown.
		final PartnerContact contact = createPartnerContact(partnerForm, partner);
		partner.setContact(contact);
		// Only DISTRIBUTION partners with a non-blank weeks field get a new default pitch
		// frequency. For example, weeks "  " skips the block and weeks " 2 " yields 2 weeks
		// between pitches. Otherwise the default pitch frequency is left as loaded on update and
		// unset on create.
		if (partner.getType().equals(PartnerType.DISTRIBUTION)) {
			logger.debug("partnerForm.getDefaultPitchFreqWeeks()=" + partnerForm.getDefaultPitchFreqWeeks() + ".");
			if (partnerForm.getDefaultPitchFreqWeeks() != null && !partnerForm.getDefaultPitchFreqWeeks().trim().equals("")) {
				final PitchFrequency defaultPitchFreq = createDefaultPitchFrequency(partnerForm, partner);
				partner.setDefaultPitchFrequency(defaultPitchFreq);
			}
		}
		partner.setNotes(partnerForm.getNotes());
		partner.setLookupKey(partnerForm.getLookupKey());
		// An id above zero means the partner was loaded from storage (update path), so its context
		// is reattached and existing properties are updated; a new Partner has no id yet (null) and
		// gets its properties created instead.
		if (partner.getId() != null && partner.getId() > 0) {
			IContextManager ctxMgr = ContextManager.getInstance();
			// On update, the context is fetched again from the context manager using the context
			// id the form carried.
			partner.setContext(ctxMgr.getContext(partnerForm.getContextId()));
			ContainerPropertyUIHelper.updateProperties(partnerForm.getPropertyName(), partnerForm.getValue(), partner);
		} else {
			ContainerPropertyUIHelper.createProperties(partnerForm.getPropertyName(), partnerForm.getValue(), partner);
		}
		return partner;
	}

	/**
	 * Builds a pitch frequency that reuses the form's pitch frequency id and links back to the
	 * partner. The weeks value is trimmed before parsing but the day id is parsed as given, so day
	 * "3" and weeks " 2 " give pitch day 3 every 2 weeks. Non-numeric text throws
	 * NumberFormatException.
	 */
	private PitchFrequency createDefaultPitchFrequency(final PartnerForm partnerForm, final Partner partner) {
		final PitchFrequency defaultPitchFreq = new PitchFrequency();
		defaultPitchFreq.setId(partnerForm.getDefPitchFreqId());
		defaultPitchFreq.setDistributionPartner(partner);
		defaultPitchFreq.setPitchDay(Integer.parseInt(partnerForm.getDefaultPitchFreqDayId()));
		defaultPitchFreq.setWeeksBetweenPitch(Integer.parseInt(partnerForm.getDefaultPitchFreqWeeks().trim()));
		return defaultPitchFreq;
	}

	/**
	 * Builds a contact from the form's contact fields and links it back to its partner, so both
	 * sides of the relation are set before saving.
	 */
	private PartnerContact createPartnerContact(final PartnerForm partnerForm, final Partner partner) {
		final PartnerContact contact = new PartnerContact();
		contact.setId(partnerForm.getContactId());
		contact.setEmail(partnerForm.getEmail());
		contact.setFirstName(partnerForm.getFirstName());
		contact.setLastName(partnerForm.getLastName());
		contact.setPartner(partner);
		return contact;
	}
	
	/**
	 * Handles Paging and Sorting and Filtering
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getPartnersView(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
		
		boolean exportFlag = false;
		// Export mode is on only when the exportData parameter is present and equals "export"
		// exactly.
		exportFlag = (request.getParameter("exportData") != null)
		        && (request.getParameter("exportData").toString().equals("export"));
		
		PartnerListForm partnerListForm = (PartnerListForm) actionForm;
		SearchCriteria searchCriteria = partnerListForm.getSearchCriteria();
		logger.debug("The Search Criteria--->" + searchCriteria);
		
		List<PartnerForm> partners = new ArrayList<PartnerForm>();
		
		// For an export the criteria are widened to every record from the first, so the
		// spreadsheet holds all matching partners rather than just the current page.
		if (exportFlag) {
			searchCriteria.setStartingRecordNumber(0);
			searchCriteria.setRecordsCount(Integer.MAX_VALUE);
		}

		// Fetches the partners the criteria select, a single page unless export widened the range.
		List<Partner> lsPartners = partnerManager.getPartnersBySearchCriteriaForCurrentUser(searchCriteria);
		PartnerForm partnerForm = null;
		// The spec request parameter is copied into every row form.
		final String spec = request.getParameter("spec");
		for (final Partner partner : lsPartners) {
			logger.debug("Partner Name is---->" + partner.getName());
			partnerForm = new PartnerForm();
			partnerForm.setSpec(spec);
			partnerForm = preparePartnerForm(partner, partnerForm);
			partners.add(partnerForm);
		}

		// The total counts every partner the filtered search matches, on every page.
		searchCriteria.setStartingRecordNumber(0);
		searchCriteria.setRecordsCount(Integer.MAX_VALUE);
		// The count is the size of the full unpaged result list, so a search matching 250 partners
		// shown 25 per page sets a total of 250.
		int iTotalRecords = partnerManager.getPartnersBySearchCriteriaForCurrentUser(searchCriteria).size();
		logger.debug("Total number of records -->" + iTotalRecords);

		partnerListForm.setTotalRecords(iTotalRecords);

		partnerListForm.setPartnerList(partners);
		
		if (exportFlag) {
			ExportUtility exportUtility = new ExportUtility();
			// The export writes the spreadsheet straight to the response. Returning null tells
			// Struts the response is complete, so no forward is processed.
			exportUtility.exportDataToExcel(request, response, partnerListForm, 
					partners, PMMTableConfigHelper.getTableConfigFile(), PMM_MESSAGE_RESOURCES_FILE_NAME);
			return null;
		}
		
		// The list form, with its rows and total, is exposed to the page under Search_Criteria.
		request.setAttribute("Search_Criteria", partnerListForm);
		return actionMapping.findForward(PARTNERS);
	}

	/**
	 * Copies a stored partner onto a form for display. The type, contact and context are
	 * dereferenced and so must be non-null, while the default pitch frequency is optional. Its id
	 * is copied for any type, but weeks and day only for DISTRIBUTION.
	 */
	private PartnerForm preparePartnerForm(Partner partner, PartnerForm partnerForm) {
		partnerForm.setId(String.valueOf(partner.getId()));
		partnerForm.setName(partner.getName());
		final PartnerType partnerType = partner.getType();
		// The type name is the enum constant name, and the type id goes in as a string that
		// preparePartner parses back.
		partnerForm.setTypeName(partnerType.name());
		partnerForm.setTypeId(String.valueOf(partnerType.getTypeId()));
		partnerForm.setProviderId(partner.getProviderId());
		final PartnerContact contact = partner.getContact();
		partnerForm.setEmail(contact.getEmail());
		partnerForm.setFirstName(contact.getFirstName());
		partnerForm.setLastName(contact.getLastName());
		// The contact and context ids go back into the form so a later update addresses the same
		// stored rows.
		partnerForm.setContactId(contact.getId());
		partnerForm.setNotes(partner.getNotes());
		partnerForm.setLookupKey(partner.getLookupKey());
		partnerForm.setContextId(partner.getContext().getId());
		final PitchFrequency defaultPitchFrequency = partner.getDefaultPitchFrequency();
		if (defaultPitchFrequency != null) {
			partnerForm.setDefPitchFreqId(defaultPitchFrequency.getId());
			if (partner.getType().equals(PartnerType.DISTRIBUTION)) {
				partnerForm.setDefaultPitchFreqWeeks(Integer.toString(defaultPitchFrequency.getWeeksBetweenPitch()));
				partnerForm.setDefaultPitchFreqDayId(Integer.toString(defaultPitchFrequency.getPitchDay()));
			}
			logger.debug("defaultPitchFrequency.getId()=" + defaultPitchFrequency.getId());
		}
		// Properties are converted to property forms for display, alongside the list of existing
		// names used by the property picker.
		partnerForm.setProperties(ContainerPropertyUIHelper.getPropertyForms(partner.getProperties()));
		partnerForm.setExistingPropertyNames(ContainerPropertyUIHelper.getExistingPropertyNames());
		logger.debug("partner: " + partner.getId() 
				+ ", partnerType: " + partnerType.name() 
				+ ", " + partnerType.getTypeId());
		return partnerForm;
	}
	
	/**
	 * Deletes one or more Partners
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward deletePartners(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                        HttpServletResponse response) throws Exception{
        PartnerForm partnerForm = (PartnerForm) actionForm;
        // Holds the ids of the partners selected on the list page, each parsed as a long below.
        final String[] strPartnerIds = partnerForm.getSelectedPartners();
        final ActionMessages messages = new ActionMessages();
        boolean isDeleted = false;
        // Each id is handled on its own, so one failure does not stop the rest. For example, ids
        // "5" and "x" give a success or refusal message for 5, and the NumberFormatException for
        // "x" is caught and reported as an error.
        for (int i = 0; i < strPartnerIds.length; i++) {
			try {
				isDeleted = partnerManager.deletePartner(Long.parseLong(strPartnerIds[i]));
				if (isDeleted) {
					messages.add("infoMessages", 
							new ActionMessage(DISPLAY_MESSAGE, "Partner [" + strPartnerIds[i] + "] deleted successfully."));
				} else {
					messages.add("errorMessages", 
							new ActionMessage(DISPLAY_ERRORS, "Partner [" + strPartnerIds[i] + "] cannot be deleted."));
				}
			} catch (Exception exception) {
					String message = exception.getMessage();
					// When the cause is a DataOperationException, its message is preferred over
					// the wrapper's.
					if (exception.getCause() instanceof DataOperationException) {
						message = exception.getCause().getMessage();
					}
					messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, message));
			}
        }
        
		// The same ActionMessages object is saved as both errors and messages. The page tells them
		// apart by the property names infoMessages and errorMessages.
		this.saveErrors(request, messages);
		this.saveMessages(request, messages);
		// Forwards to the list page; this method itself builds no list.
		return actionMapping.findForward(PARTNERS);
    }

	/**
	 * Gets the details to return of a Partner
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getPartnerDetails(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
		logger.debug("Starting---->");
		Long contextId = null;
		PartnerForm partnerForm = (PartnerForm) actionForm;
		contextId = partnerForm.getContextId();
		logger.debug("Partner contextId------->" + contextId);
		Long partnerId = null;
		// With no context id (null or 0) the partner id comes from the form's id field, and if
		// that is also null, partnerId stays null. Otherwise the cached container for the context
		// is cast to Partner for its id.
		if ((contextId == null) || (contextId == 0)) {
			if (partnerForm.getId() != null) {
				partnerId = Long.valueOf(partnerForm.getId());
			}
		} else {
			final ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
			        .lookup(CONTAINER_CACHE_SERVICE_NAME);
			final IContainer container = containerCache.get(contextId);
			partnerId = ((Partner) container).getId();
		}
		
		logger.debug("Partner Id------->" + partnerId);
		
		Partner partner = partnerManager.getPartner(partnerId);
		// The stored partner fills the submitted form, which is then shown as OUTPUT on the
		// details tab.
		partnerForm = preparePartnerForm(partner, partnerForm);
		
		// Marker attribute the tabbed partner pages use to show the modify tabs.
		request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		request.setAttribute("OUTPUT", partnerForm);
		logger.debug("Ending---->");
		
		return actionMapping.findForward(FORWARD_PARTNER_DETAILS);
	}

	/**
	 * Updates a Partner
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward updatePartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
		// Any exception during load, parse or update is logged and saved as an error message; the
		// request still forwards to the post-create page, without the partnerUpdated attribute set.
		try {
			PartnerForm partnerForm = (PartnerForm) actionForm;
			// The stored partner is loaded first so it has an id above zero, which makes
			// preparePartner take the update branch and reattach the context.
			Partner partner = partnerManager.getPartner(Long.parseLong(partnerForm.getId()));
			partner = preparePartner(partnerForm, partner);
			partner = partnerManager.updatePartner(partner);
			// The id from the saved partner is written back into the form that the page receives
			// as OUTPUT.
			partnerForm.setId(String.valueOf(partner.getId()));
			request.setAttribute("partnerUpdated", "partnerUpdated");
			request.setAttribute("OUTPUT", partnerForm);
		} catch (Exception validationException) {
			logger.error("Partner update failed", validationException);
			String message = validationException.getMessage();
			if (validationException.getCause() instanceof DataOperationException) {
				message = validationException.getCause().getMessage();
			}
			final ActionMessages messages = new ActionMessages();
			messages.add("errorMessages", new ActionMessage(DISPLAY_ERRORS, message));
			this.saveErrors(request, messages);
			// On failure the submitted form is returned as OUTPUT, so the page shows what the user
			// entered.
			request.setAttribute("OUTPUT", actionForm);
		}

		return actionMapping.findForward(FORWARD_POST_CREATE_PARTNER);
	}

	/**
	 * Gets the Jobs defined for a Partner
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getJobsForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception {
		JobListForm jobListForm = (JobListForm) actionForm;
		// The context id arrives as a string, and Long.valueOf or parseLong throws on null or
		// non-numeric text.
		String contextId = jobListForm.getContextId();
		logger.debug("Partner Context id --->" + contextId);
	
		// determine entity type (SOURCE, SELF, DISTRIBUTION) (if any)
		final ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
				.lookup(CONTAINER_CACHE_SERVICE_NAME);
		final IContainer container = containerCache.get(Long.valueOf(contextId));
		ContainerType containerType = container.getContainerType();
	
		// SELF partners are labelled with their partner type, while other partners and non-partner
		// containers get the container type's string. So a SOURCE partner shows its container
		// type, not SOURCE.
		if (containerType == ContainerType.PARTNER) {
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
		
		List<JobForm> jobForms = new java.util.ArrayList<JobForm>();
	
		final IJobManager jobManager = JobManager.getInstance();
		// All jobs of the context are fetched without paging, and the total below is simply their
		// count.
		List<Job> lsJobs = jobManager.getAllJobs(Long.parseLong(contextId));
		JobForm jobForm = null;
		for (final Job job : lsJobs) {
			logger.debug("Job Name is---->" + job.getName());
			jobForm = new JobForm();
			// Spec and entity type from the list form are copied onto each row so every row
			// renders the same way.
			jobForm.setSpec(jobListForm.getSpec());
			jobForm.setEntityType(jobListForm.getEntityType());
			jobForm = prepareJobForm(job, jobForm);
			jobForms.add(jobForm);
		}
	
		int iTotalRecords;
		if (lsJobs != null) {
			iTotalRecords = lsJobs.size();
		} else {
			iTotalRecords = 0;
		}
		logger.debug("Total number of records -->" + iTotalRecords);
	
		jobListForm.setTotalRecords(iTotalRecords);
	
		jobListForm.setJobList(jobForms);
		request.setAttribute("Search_Criteria", jobListForm);
		request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		return actionMapping.findForward(JOBS);
	}

	/**
	 * A job carrying a ruleset parameter is shown as a ruleset run with that ruleset selected. Any
	 * other job is shown as a template run with its template name and priority name, so its
	 * priority must be non-null.
	 */
	private JobForm prepareJobForm(Job job, JobForm jobForm) {
		jobForm.setId(job.getId());
		jobForm.setName(job.getName());
		if(null != job.getJobParameter(JobParameterConstants.RULESET_ID)){
			jobForm.setRunTemplate(false);
			// Set Existing RuleSet
			jobForm.setSelectedRuleSetId(job.getJobParameter(JobParameterConstants.RULESET_ID).getValue());
		}else{
			jobForm.setRunTemplate(true);
			jobForm.setSelectedTemplate(job.getTemplateName());
			jobForm.setSelectedPriority(job.getPriority().name());
		}
		// Fills the ruleset choices and the schedule rule text from helpers outside this class.
		JobFormPopulator.populateRulesets(jobForm);
		JobFormPopulator.setScheduleRuleString(job,jobForm);
		// Title association is shown as the strings YES or NO.
		if (job.isTitleAssociated()) {
			jobForm.setIsAssociatedWithTitles("YES");
		} else {
			jobForm.setIsAssociatedWithTitles("NO");
		}
		return jobForm;
	}
	
	/**
	 * Gets the current Schedules defined for a Partner
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getCurrentSchedulesForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception{
		ScheduleListForm scheduleListForm = (ScheduleListForm) actionForm;
		String contextId = scheduleListForm.getContextId();
		logger.debug("Partner Context id --->" + contextId);
		List<ScheduleForm> scheduleForms = new java.util.ArrayList<ScheduleForm>();
		
		// This stays null for SELF partners and for containers that are not partners, which gives
		// an empty list and a total of 0.
		Collection<Schedule> lsSchedules = null;
		
		// determine entity type (SOURCE, SELF, DISTRIBUTION) (if any)
		final ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault()
		.lookup(CONTAINER_CACHE_SERVICE_NAME);
		final IContainer container = containerCache.get(Long.valueOf(contextId));
		if (container == null) {
			logger.debug("container is null for contextId=" + contextId);
		}
		ContainerType containerType = container.getContainerType();
		
		if (containerType == ContainerType.PARTNER) {
			final Partner partner = (Partner) container;
			String partnerName = partner.getName();
			scheduleListForm.setName(partnerName);
			Long partnerId = partner.getId();
			// The partner id goes into the list form along with the name so the schedules page can
			// refer back to the partner.
			scheduleListForm.setId(partnerId.toString());
			PartnerType partnerType = ((Partner) container).getType();
			if (partnerType == PartnerType.SOURCE) {
				// SOURCE partners list current planners looked up by partner id, while
				// DISTRIBUTION partners list current pitch schedules looked up by context id.
				lsSchedules = GUISearchHelper.getCurrentPlanners(partnerId);
				scheduleListForm.setTypeName("SOURCE");
			} else if (partnerType == PartnerType.DISTRIBUTION) {
				lsSchedules = GUISearchHelper.getCurrentPitchSchedules(Long.valueOf(contextId));
				scheduleListForm.setTypeName("DISTRIBUTION");
			} else {
				scheduleListForm.setTypeName("SELF");
			}
		}
		
		ScheduleForm scheduleForm = null;
		int iTotalRecords;
		if (lsSchedules != null) {
			// Each schedule becomes a row holding its id, status name and formatted date.
			for (final Schedule schedule : lsSchedules) {
				logger.debug("Schedule id is---->" + schedule.getId());
				scheduleForm = new ScheduleForm();
				scheduleForm = prepareScheduleForm(schedule, scheduleForm);
				scheduleForms.add(scheduleForm);
			}
			iTotalRecords = lsSchedules.size();
		} else {
			iTotalRecords = 0;
		}
		logger.debug("Total number of records -->" + iTotalRecords);
	
		scheduleListForm.setTotalRecords(iTotalRecords);
		scheduleListForm.setScheduleList(scheduleForms);
		request.setAttribute("Search_Criteria", scheduleListForm);
		request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		return actionMapping.findForward(SCHEDULES);
	}

	private ScheduleForm prepareScheduleForm(Schedule schedule, ScheduleForm scheduleForm) {
		scheduleForm.setScheduleId(Long.toString(schedule.getId().longValue()));
		scheduleForm.setStatus(schedule.getStatus().name());
		// The date is formatted by CommonUtils for display.
		scheduleForm.setDate(CommonUtils.formatDate(schedule.getDate()));
		return scheduleForm;
	}
	
	/**
	 * Gets the Services defined for a Partner
	 * 
	 * @param actionMapping
	 * @param actionForm
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getServicesForPartner(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
	        HttpServletResponse response) throws Exception{
		ServiceListForm serviceListForm = (ServiceListForm) actionForm;
		String contextId = serviceListForm.getContextId();
		List<ServiceForm> serviceForms = new java.util.ArrayList<ServiceForm>();
		
		final IServiceManagement serviceManager = ServiceManager.getInstance();
		// Services are fetched as a Set by parsing the context id as a long, and every one of them
		// becomes a row.
		Set<Service> lsServices = serviceManager.getAllServicesAssociatedWithPartner(Long.parseLong(contextId));
		ServiceForm serviceForm = null;
		for (final Service service : lsServices) {
			serviceForm = new ServiceForm();
			serviceForm = prepareServiceForm(service, serviceForm);
			serviceForms.add(serviceForm);
		}
		
		int iTotalRecords;
		if (lsServices != null) {
			// The total is the number of services, with no paging.
			iTotalRecords = lsServices.size();
		} else {
			iTotalRecords = 0;
		}
		logger.debug("Total number of records -->" + iTotalRecords);
		
		serviceListForm.setTotalRecords(iTotalRecords);
		
		final ICacheService<IContainer> containerCache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup(
		        CONTAINER_CACHE_SERVICE_NAME);
		// The container cache lookup is used only to fill the partner name and type label on the
		// list form.
		final IContainer container = containerCache.get(Long.valueOf(contextId));
		ContainerType containerType = container.getContainerType();
		
		if (containerType == ContainerType.PARTNER) {
			String partnerName = ((Partner) container).getName();
			serviceListForm.setName(partnerName);
			PartnerType partnerType = ((Partner) container).getType();
			// The type label is SOURCE, DISTRIBUTION, or SELF for any other partner type; a
			// container that is not a partner leaves both name and label unset.
			if (partnerType == PartnerType.SOURCE) {
				serviceListForm.setTypeName("SOURCE");
			} else if (partnerType == PartnerType.DISTRIBUTION) {
				serviceListForm.setTypeName("DISTRIBUTION");
			} else {
				serviceListForm.setTypeName("SELF");
			}
		}
		
		serviceListForm.setServiceList(serviceForms);
		request.setAttribute("Search_Criteria", serviceListForm);
		request.setAttribute("TabbedPMMPartnersModify", "TabbedPMMPartnersModify");
		// The services tab uses a literal forward name rather than a constant.
		return actionMapping.findForward("services");
	}
	
	/**
	 * Copies only the id, name and description of a service into its row form.
	 */
	private ServiceForm prepareServiceForm(Service service, ServiceForm serviceForm) {
		serviceForm.setId(Long.toString(service.getId()));
		serviceForm.setName(service.getName());
		serviceForm.setDescription(service.getDescription());
		return serviceForm;
	}
}
