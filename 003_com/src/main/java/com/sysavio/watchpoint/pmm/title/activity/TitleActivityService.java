package com.sysavio.watchpoint.pmm.title.activity;

import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.ITitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivity;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivitySearchCriteria;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivitySortField;
import com.sysavio.watchpoint.pmm.entities.activity.TitleActivityType;
import com.sysavio.watchpoint.pmm.title.ITitleActivityService;
import com.sysavio.workflow.api.API;
import com.sysavio.workflow.api.Processes;
import com.sysavio.workflow.api.model.process.Process;
import com.sysavio.workflow.api.model.process.ProcessListResponse;
import com.sysavio.workflow.api.model.process.ProcessQueryBuilder;
import com.sysavio.workflow.api.model.process.ProcessStatus;
import com.sysavio.workflow.core.WFSearchResult;
import com.sysavio.workflow.core.WFToken;
import com.sysavio.workflow.core.WFVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Serves title activity by querying workflow processes through the workflow API and turning each
 * process into a TitleActivity. Every query builds a new request, and start and stop do nothing.
 */
public class TitleActivityService implements ITitleActivityService {

   private static final Logger logger = Logger.getLogger(TitleActivityService.class);

   /**
    * The name of this service.
    */
   private static final String SERVICE_NAME = "Title Activity Service";

   /**
    * The property name under which providerID is stored.
    */
   private static final String PROVIDER_ID = "providerId";

   @Override
   public List<ITitleActivity> getActivity(long titleId) {
      TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
      criteria.addTitleID(titleId);
      return this.getActivity(criteria);
   }

   @Override
   public List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType) {
      // With no explicit limit, at most 100 records are requested.
      return this.getActivity(titleId, activityType, 100);
   }

   @Override
   public List<ITitleActivity> getActivity(long titleId, TitleActivityType activityType, int maxWorkOrderCount) {
      if (activityType == null) {
         throw new IllegalArgumentException("The activityType cannot be null.");
      }

      TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
      criteria.addTitleID(titleId);
      criteria.addActivityType(activityType);
      criteria.setRecordCount(maxWorkOrderCount);

      return this.getActivity(criteria);
   }

   @Override
   public List<ITitleActivity> getActivity(ITitleActivitySearchCriteria criteria) {
      // A request is used for one query only, so each call builds a new one.
      Processes request = createRequest();
      buildQuery(criteria, request.query());
      try {
         ProcessListResponse response = request.execute();
         return convertToTitleActivity(response);
      } catch (Exception e) {
         logger.warn("Failed to get title activity", e);
         return Collections.emptyList();
      }
   }

   @Override
   public Long countActivity(long titleId) {
      TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
      criteria.addTitleID(titleId);
      return countActivity(criteria);
   }

   @Override
   public Long countActivity(long titleId, TitleActivityType activityType) {
      if (activityType == null) {
         throw new IllegalArgumentException("The activityType cannot be null.");
      }

      TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
      criteria.addTitleID(titleId);
      criteria.addActivityType(activityType);

      return countActivity(criteria);
   }

   @Override
   public Long countActivity(ITitleActivitySearchCriteria criteria) {
      Processes request = createRequest();
      buildQuery(criteria, request.query());
      try {
         ProcessListResponse response = request.execute();
         // The total comes from the response rather than from the items returned, so start and
         // count do not shrink it.
         return new Long(response.getTotal());
      } catch (Exception e) {
         logger.warn("Failed to get title activity", e);
         return 0L;
      }
   }

   private ProcessQueryBuilder buildQuery(ITitleActivitySearchCriteria criteria, ProcessQueryBuilder query) {

      // Error if no criteria specified.
      if (criteria == null) {
         throw new IllegalArgumentException("The criteria cannot be null.");
      }

      // Provider ids are joined with a trailing comma, so {"a","b"} becomes "a,b,". Set order
      // decides the order in the string.
      if (!criteria.getProviderIds().isEmpty()) {
         // Create comma separated string from provider Ids set.
         StringBuilder sb = new StringBuilder();
         for(String providerId : criteria.getProviderIds()) {
            sb = sb.append(providerId).append(",");
         }
         query.providerId(sb.toString());
      }

      // Only the first id from the set is sent, so a criteria with several titles is narrowed to
      // whichever one iteration yields first.
      if(criteria.getTitleIDs() != null && !criteria.getTitleIDs().isEmpty()){
         // only the first title id is used in the query
         query.titleId(criteria.getTitleIDs().iterator().next().toString());
      }

      // update status: active, historical
      query.status(getProcessStatus(criteria.getActivityTypes()));

      // update sort parameter
      query.sortBy(getSortParameter(criteria));

      // handle start and count values
      if (criteria.getStartRecord() != null) {
         // Start and count are only set when given, so otherwise the API's own paging defaults
         // apply.
         query.start(criteria.getStartRecord());
      }

      if (criteria.getRecordCount() != null) {
         query.count(criteria.getRecordCount());
      }

      // request summary detail
      query.detail("summary");

      return query;


   }

   @Override
   public String getServiceName() {
      return SERVICE_NAME;
   }

   @Override
   public void start() {
   }

   @Override
   public void stop() {
   }


   /**
    * Converts method values into process status
    *
    * @param activityTypes
    * @return
    */
   private ProcessStatus[] getProcessStatus(Set<TitleActivityType> activityTypes)
   {
      // A set is used because activity types can cover the same process status, and each status
      // should be sent once.
      Set<ProcessStatus> values = new HashSet<ProcessStatus>();

      // if there are no activity types present, use active and historical
      if (activityTypes == null || activityTypes.isEmpty())
      {
         // A new set replaces the caller's null or empty set, so the criteria object is never
         // changed.
         activityTypes = new HashSet<TitleActivityType>();
         activityTypes.add(TitleActivityType.ACTIVE);
         activityTypes.add(TitleActivityType.HISTORICAL);
      }


      for (TitleActivityType activityType : activityTypes)
      {
         // add all process status values to updated values property
         // union behavior of set will dedupe the items
         values.addAll(activityType.getAllCoveredProcessStatus());
      }

      return values.toArray(new ProcessStatus[] {});
   }

   /**
    * Gets the search parameter based on the criteria sort field.
    *
    * @param criteria
    * @return
    */
   private String getSortParameter(ITitleActivitySearchCriteria criteria)
   {
      TitleActivitySortField sortField = criteria.getSortField();
      if (sortField == null)
      {
         // default sort field is activity start time
         sortField = TitleActivitySortField.ACTIVITY_START_TIME;
      }

      // Any sort field other than the two time fields sorts by "id".
      switch(sortField)
      {
         case ACTIVITY_START_TIME:
            return "start";
         case ACTIVITY_END_TIME:
            return "end";
         default:
            return "id";
      }
   }

   /**
    * Convert process list response to search result.
    *
    * @param response
    * @return
    */
   private List<ITitleActivity> convertToTitleActivity(ProcessListResponse response){

      List<ITitleActivity> activity = new ArrayList<ITitleActivity>();
      List<Process> list = response.getItems();
      for(Process process : list){
         Long titleKey = null;
         if(process.getTitleId() != null && !process.getTitleId().isEmpty()){
            // A non-numeric title id leaves the title key unset for this record only.
            try {
               titleKey = Long.valueOf(process.getTitleId());
            } catch (NumberFormatException e) {
               logger.warn("Non-numeric title ID on process " + process.getId(), e);
            }
         }
         TitleActivityType activityType = getActivityType(process);
         WFSearchResult result = getSearchResult(process);
         activity.add(new TitleActivity(titleKey, result, activityType));
      }

      return activity;
   }


   /**
    * Convert process to a workfront search result
    *
    * @param process
    * @return
    */
   private WFSearchResult getSearchResult(Process process){
      WFSearchResult result = new WFSearchResult();

      // set result process id
      result.setProcessId(Integer.valueOf(process.getId()));
      result.setProcessDefinitionName(process.getTemplate());

      // create a token with start,end and current
      WFToken token = new WFToken();
      token.setNodeName(process.getCurrent());
      token.setStartTime(process.getStartDate());
      token.setEndTime(process.getEndDate());
      token.setErrorTime(process.getErrorDate());
      token.setErrorComment(process.getErrorMessage());
      // operational status is the process status enumeration ordinal
      token.setOperationalStatus(ProcessStatus.valueOf(process.getStatus()).ordinal());

      // A variable is only added when the value is non-empty, so results may carry no titleId or
      // providerId variable at all.
      if(process.getTitleId() != null && !process.getTitleId().isEmpty()){
         WFVariable variable = new WFVariable();
         variable.setName("titleId");
         variable.addValue(process.getTitleId());
         result.addVariable(variable);
      }

      if(process.getProviderId() != null && !process.getProviderId().isEmpty()) {
         WFVariable variable = new WFVariable();
         variable.setName(PROVIDER_ID);
         variable.addValue(process.getProviderId());
         result.addVariable(variable);
      }


      result.setToken(token);

      return result;
   }

   /**
    * Create the processes request object
    *
    * @return
    */
   private Processes createRequest() {
      return new API.Builder().build().processes();
   }

   /**
    * Extract activity type from process status.
    *
    * @param process the process from which to extract the status
    * @return
    */
   private TitleActivityType getActivityType(Process process)
   {
      ProcessStatus status = ProcessStatus.valueOf(process.getStatus());
      return TitleActivityType.mapStatusToActivityType(status);
   }
}
