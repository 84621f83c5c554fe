/*
 * Answers title activity queries by asking a workflow process API for processes and turning each
 * one into a title activity record. Every list and count overload builds a search criteria object
 * and passes it to the criteria-based getActivity or countActivity. Those create a fresh request,
 * fill its query through buildQuery and execute it. buildQuery maps provider IDs, the first title
 * ID, activity types as process statuses, the sort field, paging and a summary detail level onto
 * the query. Exceptions thrown while executing or converting are logged and give an empty list or
 * zero, but a null criteria still throws.
 */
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

public class TitleActivityService implements ITitleActivityService
{
	private static final String PROVIDER_ID = "providerId";
	
	private static final String SERVICE_NAME = "Title Activity Service";

    private static final Logger logger = Logger.getLogger(TitleActivityService.class);

	@Override
	public List<ITitleActivity> getActivity(long titleId)
	{
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
        criteria.addTitleID(titleId);
        return getActivity(criteria);
	}
	
	@Override
	public List<ITitleActivity> getActivity(long titleId,
			                                TitleActivityType activityType)
	{
		// With no limit given, the result is capped at 100 records, passed on as the criteria's
		// record count.
		return getActivity(titleId, activityType, 100);
	}
	
	@Override
	public List<ITitleActivity> getActivity(long titleId,
			                                TitleActivityType activityType,
			                                int maxWorkOrderCount)
	{
		// A null type is rejected here. To cover every type, callers use the titleId-only
		// overload, whose criteria gets no type, so getProcessStatus widens it to ACTIVE plus
		// HISTORICAL.
		if (activityType == null)
		{
			throw new IllegalArgumentException("The activityType cannot be null.");
		}
		
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
		criteria.addTitleID(titleId);
		criteria.addActivityType(activityType);
		criteria.setRecordCount(maxWorkOrderCount);
		return getActivity(criteria);
	}

	@Override
	public List<ITitleActivity> getActivity(ITitleActivitySearchCriteria criteria)
	{
		Processes request = createRequest();
		// The query is built outside the try, so the IllegalArgumentException for null criteria
		// reaches the caller instead of being logged.
		buildQuery(criteria, request.query());
		
		try
		{
			ProcessListResponse response = request.execute();
			return convertToTitleActivity(response);
		}
		catch (Exception e)
		{
			// Any exception from the call or the conversion lands here, including an unknown
			// status name or a non-numeric process ID on a single process. The caller then sees
			// the same empty list as for a title with no activity.
			logger.warn("Failed to get title activity", e);
			return Collections.emptyList();
		}
	}

	@Override
	public Long countActivity(long titleId)
	{
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
        criteria.addTitleID(titleId);
        return countActivity(criteria);
	}

	@Override
	public Long countActivity(long titleId, TitleActivityType activityType)
	{
		if (activityType == null)
		{
			throw new IllegalArgumentException("The activityType cannot be null.");
		}
		
		TitleActivitySearchCriteria criteria = new TitleActivitySearchCriteria();
		criteria.addTitleID(titleId);
		criteria.addActivityType(activityType);
		return countActivity(criteria);
	}

	@Override
	public Long countActivity(ITitleActivitySearchCriteria criteria)
	{
		Processes request = createRequest();
		buildQuery(criteria, request.query());
		
		try
		{
			ProcessListResponse response = request.execute();
			// The count is the response's total, not the size of its item list, and no items are
			// converted.
			return new Long(response.getTotal());
		}
		catch (Exception e)
		{
			logger.warn("Failed to get title activity", e);
			// On failure a count of zero is returned, which is indistinguishable from no matches.
			return 0L;
		}
	}
	
	private ProcessQueryBuilder buildQuery(ITitleActivitySearchCriteria criteria,
			                               ProcessQueryBuilder query)
	{
		if (criteria == null)
		{
			throw new IllegalArgumentException("The criteria cannot be null.");
		}
		
		// getProviderIds must not return null, since isEmpty is called on it directly. Each ID is
		// followed by a comma, so IDs A and B become "A,B," with a trailing comma.
		if (!criteria.getProviderIds().isEmpty())
		{
			StringBuilder sb = new StringBuilder();
			for (String ProviderId : criteria.getProviderIds())
			{
				sb = sb.append(ProviderId).append(",");
			}
			query.providerId(sb.toString());
		}
		
		if ( ((criteria.getTitleIDs() != null) && (!criteria.getTitleIDs().isEmpty())) )
		{
			// Only one title ID is sent: the first one the collection's iterator yields. Any other
			// IDs in the criteria are ignored.
			query.titleId(criteria.getTitleIDs().iterator().next().toString());
		}
		
		query.status(getProcessStatus(criteria.getActivityTypes()));
		query.sortBy(getSortParameter(criteria));
		
		if (criteria.getStartRecord() != null)
		{
			query.start(criteria.getStartRecord());
		}
		
		if (criteria.getRecordCount() != null)
		{
			query.count(criteria.getRecordCount());
		}
		
		query.detail("summary");
		
		return query;
	}

	@Override
	public String getServiceName()
	{
		return SERVICE_NAME;
	}

	@Override
	public void start()
	{
		// nothing needed here
	}

	@Override
	public void stop()
	{
		// nothing needed here
	}
	
	/**
	 * Builds the union of the process statuses that each requested activity type covers. A null
	 * set is replaced by a new set holding both types. An empty set passed in is filled in place.
	 */
	private ProcessStatus[] getProcessStatus(Set<TitleActivityType> activityTypes)
	{
		Set<ProcessStatus> values = new HashSet<ProcessStatus>();
		
		if ( (activityTypes == null) ||
			 (activityTypes.isEmpty()) )
		{
			if (activityTypes == null)
			{
				activityTypes = new HashSet<TitleActivityType>();
			}
			activityTypes.add(TitleActivityType.ACTIVE);
			activityTypes.add(TitleActivityType.HISTORICAL);
		}
		
		for (TitleActivityType activityType: activityTypes)
		{
			values.addAll(activityType.getAllCoveredProcessStatus());
		}
		
		// The HashSet collapses statuses that are covered by more than one type, and the resulting
		// array has no defined order.
		return values.toArray(new ProcessStatus[0]);
	}
	
	/**
	 * Sorting defaults to the start time when no field is set. Any field other than start or end
	 * time sorts by "id".
	 */
	private String getSortParameter(ITitleActivitySearchCriteria criteria)
	{
		TitleActivitySortField sortField = criteria.getSortField();
		if (sortField == null)
		{
			sortField = TitleActivitySortField.ACTIVITY_START_TIME;
		}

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
	
	private List<ITitleActivity> convertToTitleActivity(ProcessListResponse response)
	{
		List<ITitleActivity> activity = new ArrayList<ITitleActivity>();
		List<Process> list = response.getItems();
		for (Process process: list)
		{
			// The key stays null when the process has no title ID or an empty one.
			Long titleKey = null;
			if ( (process.getTitleId() != null) && (!process.getTitleId().isEmpty()) )
			{
				// A non-numeric title ID leaves the title key unset for this record only.
				try
				{
					titleKey = Long.valueOf(process.getTitleId());
				}
				catch (NumberFormatException e)
				{
					logger.warn("Non-numeric title ID on process " + process.getId(), e);
				}
			}
			
			// Both this call and getSearchResult run ProcessStatus.valueOf on the status string.
			// An unknown name throws IllegalArgumentException, which stops the whole loop, so
			// getActivity returns an empty list.
			TitleActivityType activityType = getActivityType(process);
			WFSearchResult result = getSearchResult(process);
			activity.add(new TitleActivity(titleKey, result, activityType));
		}
		
		return activity;
	}
	
	private WFSearchResult getSearchResult(Process process)
	{
		WFSearchResult result = new WFSearchResult();
		// The process ID must parse as an int. Otherwise the NumberFormatException is not caught
		// here and ends the whole conversion.
		result.setProcessId(Integer.valueOf(process.getId()));
		result.setProcessDefinitionName(process.getTemplate());
		WFToken token = new WFToken();
		token.setNodeName(process.getCurrent());
		token.setStartTime(process.getStartDate());
		token.setEndTime(process.getEndDate());
		token.setErrorTime(process.getErrorDate());
		token.setErrorComment(process.getErrorMessage());
		// The token stores the status as its enum ordinal, so the stored number depends on the
		// declaration order of ProcessStatus.
		token.setOperationalStatus(ProcessStatus.valueOf(process.getStatus()).ordinal());
		
		// The titleId and providerId variables are attached only when the process carries a
		// non-empty value for them.
		if ( (process.getTitleId() != null) && (!process.getTitleId().isEmpty()) )
		{
			WFVariable variable = new WFVariable();
			variable.setName("titleId");
			variable.addValue(process.getTitleId());
			result.addVariable(variable);
		}
		
		if ( (process.getProviderId() != null) && (!process.getProviderId().isEmpty()) )
		{
			WFVariable variable = new WFVariable();
			variable.setName("providerId");
			variable.addValue(process.getProviderId());
			result.addVariable(variable);
		}
		
		result.setToken(token);
		
		return result;
	}
	
	private Processes createRequest()
	{
		// Each request builds a new API client with the builder's default settings, so no
		// connection state is shared between calls.
		return new API.Builder().build().processes();
	}
	
	private TitleActivityType getActivityType(Process process)
	{
		ProcessStatus status = ProcessStatus.valueOf(process.getStatus());
		return TitleActivityType.mapStatusToActivityType(status);
	}
}
