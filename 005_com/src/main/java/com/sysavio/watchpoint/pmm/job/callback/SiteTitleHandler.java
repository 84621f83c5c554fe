/*
 * Runs a scheduled job for a site container and then hands control to the next callback in the
 * chain. For schedule-only jobs it asks the site manager to distribute titles right away. It sends
 * all ready titles, or, when the job is tied to titles, only those whose referenced date field
 * falls on the search date. Jobs that are not schedule-only and are tied to titles go through the
 * inherited doExecute path. That path relies on search to find site titles whose date field equals
 * the search date, and on processItems to publish them under the "titles" key for later handlers.
 */
package com.sysavio.watchpoint.pmm.job.callback;

import com.ericsson.cms.sites.core.ISiteManager;
import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.sysavio.cms.portal.util.transaction.Transactional;
import com.sysavio.cms.title.search.ITitleSearchService;
import com.sysavio.cms.title.search.entities.AssetSearchField;
import com.sysavio.cms.title.search.entities.ParamType;
import com.sysavio.cms.title.search.entities.SearchField;
import com.sysavio.cms.title.search.entities.SiteType;
import com.sysavio.metadatamanager.model.Field;
import com.sysavio.metadatamanager.search.LogicalOperator;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.job.handler.AbstractTitleAssociatedHandler;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ParameterReferencePath;
import com.sysavio.watchpoint.pmm.job.referenceEvaluator.ReferenceEvaluatorChain;
import com.sysavio.watchpoint.pmm.job.util.JobScheduleInfoConstants;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.SearchType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.apache.log4j.Logger;

public class SiteTitleHandler extends AbstractTitleAssociatedHandler {

	private final static Logger logger = Logger.getLogger(SiteTitleHandler.class);
	/**
	 * Service name used to find the cache that getContainer reads with the job's context id.
	 */
	private final static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	/**
	 * Pattern for search values, so the title search compares calendar days as text and ignores
	 * the time of day.
	 */
	private final static String DATE_FORMAT = "yyyy-MM-dd";
	
	public SiteTitleHandler(IJobCallback next) {
		super(next);
	}

	
	/**
	 * The next handler runs even when processRequest returned early for a non-site container. Any
	 * runtime failure, from either step, is logged and rethrown with the job name and container
	 * type and name attached.
	 */
	@Override
	@Transactional
	public void executeJob(Map<String, Object> callbackInfo, Date jobExecutionDate) {

		try{
			processRequest(callbackInfo, jobExecutionDate);
			next.executeJob(callbackInfo, jobExecutionDate);
			
		}catch(RuntimeException e){

			IContainer container = CallbackHelper.getContainer(callbackInfo);
			String errorMsg = "Job execution failed for job: " + callbackInfo.get(JobScheduleInfoConstants.JOB_NAME) + 
							  " [" + container.getContainerType() + ":" + container.getContainerName() + "]";

			logger.error(errorMsg, e);
			throw new RuntimeException(errorMsg, e);
		}
	}
	
	/*  Schedule-only jobs distribute the site's ready titles immediately; when associated with titles, only those whose date field matches the search date*/
	/*  Otherwise, if job is associated with titles then work like the title handler and process the matching titles*/
	private void processRequest(Map<String, Object> callbackInfo, Date jobExecutionDate) {
		
		IContainer container = getContainer(callbackInfo);
		// Containers other than sites get no site-specific work from this handler.
		if(!container.getContainerType().equals(ContainerType.SITE))
			return;
		
		// The container id is a long, but the site manager and search service take int site ids,
		// so it is narrowed here.
		int siteId = new Long(container.getContainerId()).intValue();
		logger.debug("SiteId : " + siteId);
		ISiteManager siteManager = getSiteManager();
		// Both flags are unboxed from the callback map, so a missing entry throws a
		// NullPointerException that executeJob reports as a job failure.
		boolean scheduleOnly = (Boolean)callbackInfo.get("scheduleOnly");
		
		boolean associatedWithTitles = (Boolean)callbackInfo.get(JobScheduleInfoConstants.JOB_IS_ASSOCIATED_WITH_TITLES);
		if(scheduleOnly){
			if(associatedWithTitles){
				
				String ruleName = (String)callbackInfo.get(JobScheduleInfoConstants.JOB_RULE_NAME);
				List<RuleParameter> ruleParameters = (List<RuleParameter>)callbackInfo.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
				int paramReferenceIndex = getParameterReferenceFieldIndex(ruleName);
				// The rule name decides which parameter holds the field reference, and its value
				// is resolved into a section name and a field path.
				RuleParameter ruleParameter = ruleParameters.get(paramReferenceIndex);
				ReferenceEvaluatorChain referenceEvaluatorChain = ReferenceEvaluatorChain.getInstance();
				ParameterReferencePath path = referenceEvaluatorChain.getPath(ruleParameter.getValue());
				
				String sectionName = path.getName();
				String fieldXPath = path.getPropertyField();
				Date date = getSearchDate(ruleName, ruleParameters, jobExecutionDate);
				// The search date is cut to midnight so that matches can compare it with equally
				// truncated field dates.
				setTimeToBeginningOfTheDay(date);
				List<DistributionSiteTitle> titles2Distribute = siteManager.getDistributionSiteTitlesBySiteAndStatus(siteId, DistributionStatus.READY_FOR_DISTRIBUTION);
				
				List<Long> idOfTitles2Distribute = new ArrayList<Long>();
				if(titles2Distribute != null){
					for(DistributionSiteTitle title : titles2Distribute){
						if(matches(title.getTitle(), sectionName, fieldXPath, date)){
							idOfTitles2Distribute.add(title.getTitle().getId());
						}
					}
				}
				
				// Distribution is requested only when at least one ready title matched, so the
				// site manager is not called with an empty list.
				if(idOfTitles2Distribute != null && !idOfTitles2Distribute.isEmpty()){
					siteManager.distributeImmediately(siteId, idOfTitles2Distribute);
				}
			}else{
				// Without title association, every title ready for distribution on the site is
				// sent.
				siteManager.distributeReadyTitlesImmediately(siteId);				
			}
			return;
		}
		
		// When the job is neither schedule-only nor tied to titles, nothing happens here.
		if(associatedWithTitles){
			doExecute(callbackInfo, jobExecutionDate);
		}
	}

	/**
	 * A title matches when any of its date fields at the path falls on the same day as the already
	 * truncated search date. For example, field values at 14:30 and at 09:05 on the search day
	 * both become 00:00:00.000 and compare equal.
	 */
	private boolean matches(Title title, String sectionName, String fieldXPath, Date date) {
		
		Collection<Field> fields = title.getAsset().getAllFieldsForXpath(sectionName, fieldXPath);
		if(fields != null){
			
			for(Field f : fields){
				
				Date dateFromField = (Date) f.getTypedValue();
				// This truncates the field's own Date object in place, not a copy.
				setTimeToBeginningOfTheDay(dateFromField);
				
				if(date.equals(dateFromField))
					return true;
			}
		}
		
		return false;
	}


	/**
	 * Mutates the given Date rather than returning a new one. The time is cleared in the JVM
	 * default time zone, so "beginning of the day" follows that zone.
	 */
	private void setTimeToBeginningOfTheDay(Date date) {

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		date.setTime(calendar.getTimeInMillis());		
	}


	private IContainer getContainer(Map<String, Object> callbackInfo) {

		ServiceRegistry registry = ServiceRegistry.getDefault();
		ICacheService cache = (ICacheService)registry.lookup(CONTAINER_CACHE_SERVICE_NAME);
		// The context id stored with the job is the cache key for its container.
		long contextId = (Long)callbackInfo.get(JobScheduleInfoConstants.CONTEXTID);
		return (IContainer) cache.get(contextId);
	}
	
	private ISiteManager getSiteManager(){
		
		try {
			InitialContext ctx = new InitialContext();
			return (ISiteManager) ctx.lookup("cms/SiteManager/local");
			
		} catch (NamingException e) {
			// Lookup failures become unchecked so that executeJob catches them and reports the
			// failing job.
			throw new RuntimeException("Exception while finding SiteManager: ", e);
		}
	}
	
	private ITitleSearchService getSearchService(){
		
		ServiceRegistry registry = ServiceRegistry.getDefault();
		return registry.lookup(ITitleSearchService.class);
	}
	

	@Override
	protected void processItems(Collection<?> items, Map<String, Object> callbackInfo) {

		// Publishes the search result for later handlers in the chain.
		callbackInfo.put("titles", items);	
	}

	/**
	 * Unlike the schedule-only path, this search does not truncate the date; formatting to
	 * yyyy-MM-dd drops the time anyway.
	 */
	@Override
	protected Collection<?> search(ParameterReferencePath path, Map<String, Object> callbackInfo, Date jobExecutionDate) {

		String ruleName = (String)callbackInfo.get(JobScheduleInfoConstants.JOB_RULE_NAME);
		List<RuleParameter> ruleParameters = (List<RuleParameter>)callbackInfo.get(JobScheduleInfoConstants.JOB_RULE_PARAMETERS);
		Date date = getSearchDate(ruleName, ruleParameters, jobExecutionDate);
		
		List<SearchField> fields = new ArrayList<SearchField>();
		fields.add(getSearchFields(path, date));
		
		IContainer container = getContainer(callbackInfo);
		List<Integer> siteIds = new ArrayList<Integer>();
		// The search is limited to this one site, treated as a distribution site.
		siteIds.add(new Long(container.getContainerId()).intValue());
		
		ITitleSearchService searchService = getSearchService();
		return searchService.getSiteTitle(fields, siteIds, SiteType.DISTRIBUTION_SITE);
	}
	
	private SearchField getSearchFields(ParameterReferencePath path, Date date){
		
		final AssetSearchField field = new AssetSearchField();
		field.setName(path.getPropertyField());
		field.setParamType(ParamType.VALUE);
		field.setOperator(LogicalOperator.EQUAL);
		field.setSearchType(SearchType.STRING);
		field.setSectionName(path.getName());
		// A list with exactly one value, the formatted search date, matched with EQUAL as a
		// string.
		field.setValues(new ArrayList<String>(){
			{
				add(formatSearchDate(date));
			}
		});
		
		return field;
	}
	
	private String formatSearchDate(Date searchDate){
		
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe.
		SimpleDateFormat df = new SimpleDateFormat(DATE_FORMAT);
		df.setLenient(false);
		return df.format(searchDate);		
	}
}
