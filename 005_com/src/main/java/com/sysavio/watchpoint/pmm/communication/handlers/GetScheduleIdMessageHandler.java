/*
 * Finds which schedule a title belongs to for a context and returns that schedule's id in an ack
 * message under scheduleId. handleMessage checks the three inputs and builds a single-entity
 * schedule search whose filters and sort order depend on isPlanner. It runs the search through the
 * registry's schedule search service, then scans the sorted results for the first schedule that
 * lists the title. determinePartnerId and the two date helpers only supply search parameters to
 * that flow.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.Util;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.ContainerType;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.watchpoint.pmm.entities.Partner;
import com.sysavio.watchpoint.pmm.entities.PartnerType;
import com.sysavio.watchpoint.pmm.entities.Planner;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.schedule.search.ScheduleSearchKey;
import com.sysavio.watchpoint.search.Entity;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;
import com.sysavio.workflow.driver.search.RangeParameter;
import com.sysavio.workflow.driver.search.SearchParameterBase;
import com.sysavio.workflow.driver.search.SearchType;
import com.sysavio.workflow.driver.search.SortParameter;
import com.sysavio.workflow.driver.search.ValueParameter;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.util.SearchCriteria;
import com.sysavio.workflow.util.SortingOrder;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

import org.apache.log4j.Logger;

public class GetScheduleIdMessageHandler implements MessageHandler {
	
	/**
	 * Keys read from the request payload; SCHEDULE_ID is the only key written to the response.
	 */
	private static final String IS_PLANNER = "isPlanner";
	private static final String TITLE_ID = "titleId";
	private static final String SCHEDULE_ID = "scheduleId";
	private static final String CONTEXT_ID = "contextId";
	
	/**
	 * Registry name used by determinePartnerId to look up the container cache.
	 */
	private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";
	
	private final static Logger logger = Logger.getLogger(GetScheduleIdMessageHandler.class);
	
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage message) throws Exception {
		Util.validateRequired(message, CONTEXT_ID, TITLE_ID, IS_PLANNER);
		
		boolean isPlanner = Util.getBooleanValue(message, IS_PLANNER);
		long titleId = Util.getLongValue(message, TITLE_ID);
		long contextId = Util.getLongValue(message, CONTEXT_ID);
		
		// Ids below 1 are rejected with IllegalArgumentException, not MessageHandlerException, so
		// callers get a different exception type here than for a missing source partner.
		if( titleId < 1 ) throw new IllegalArgumentException("titleId has to be greater than zero");
		if( contextId < 1 ) throw new IllegalArgumentException("contextId has to be greater than zero");
		
		SearchCriteria criteria = new SearchCriteria();
		Entity e;
		// The planner branch maps the context to its source partner and bounds pitch dates by
		// today through getFutureDateRangeCriterion. It sorts ascending, so the nearest pitch is
		// checked first.
		if( isPlanner ) {
			e = new Entity("planner", Planner.class, "p");
			long partnerId = determinePartnerId(contextId);
			e.addParameter(new ValueParameter("sourcePartnerID", SearchType.NUMERIC, partnerId));
			e.addParameter(getFutureDateRangeCriterion());
			e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.ASCENDING));
		}
		else {
			// The pitch branch filters directly by context, caps pitch dates at today and sorts
			// descending, so the most recent schedule is checked first.
			e = new Entity("pitch", DistributionSchedule.class, "d");
			e.addParameter(new ValueParameter(ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId));
			e.addParameter(getPastDateRangeCriterion());
			e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));
		}
		// Both branches restrict the search to active schedules.
		e.addParameter(new ValueParameter(ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1));
		criteria.addParameter(e);
		IScheduleSearchService service = ServiceRegistry.getDefault().lookup(IScheduleSearchService.class);
		Collection<Schedule> schedules = service.search(criteria);
		logger.debug("Found " + schedules.size() + " schedules.");
		// Stays empty when no returned schedule lists the title; the ack is still sent with the
		// empty value.
		String scheduleId = "";
		// The labeled break leaves both loops at the first match, so the search's sort order
		// decides the winner when several schedules list the title. For example, two planner
		// schedules pitched on different dates that both contain title 42 yield the id of the
		// earlier one.
		A:
		for( Schedule schedule : schedules ) {
			Collection<Title> titles = schedule.getTitles();
			for( Title title : titles ) {
				if( title.getId() == titleId ) {
					scheduleId = Long.toString(schedule.getId());
					logger.debug("Found scheduleId=" + scheduleId);
					break A;
				}
			}
			if( !scheduleId.equals("") ) {
				break;
			}
		}
		WorkflowMessage response = new WorkflowMessage(message.getMessageUID(), message.getKey(), WorkflowMessage.MessageType.ack);
		response.putValue(SCHEDULE_ID, scheduleId);
		return response;
	}
	
	
	/**
	 * Uses the context id as the cache key and succeeds only when the cached container is a
	 * PARTNER whose type is SOURCE, returning that partner's id. A missing entry, another
	 * container type or a non-source partner all end in ERR-001.
	 */
	private long determinePartnerId(long contextId) throws MessageHandlerException {
		Partner result = null;
		// Unchecked cast: the cache is found by name, and its element type is not verified.
		ICacheService<IContainer> containerCache = (ICacheService<IContainer>)ServiceRegistry.getDefault().lookup(
				CONTAINER_CACHE_SERVICE_NAME);
		IContainer container = containerCache.get(contextId);
		if( container != null ) {
			if( container.getContainerType() == ContainerType.PARTNER ) {
				Partner partner = (Partner)container;
				if( partner.getType() == PartnerType.SOURCE ) {
					result = partner;
					logger.debug("Found sourcePartnerId=" + result.getId());
					return result.getId();
				}
			}
		}
		throw new MessageHandlerException("ERR-001", "Failed to find a valid source partner for context id: " + contextId);
	}
	
	
	/**
	 * Sets only the upper bound, today's date as yyyy-MM-dd, and leaves the lower bound unset.
	 */
	private SearchParameterBase getPastDateRangeCriterion() {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
		range.setTo(formatter.format(new Date()));
		return range;
	}
	
	
	/**
	 * Passes today's date, in the same yyyy-MM-dd form, as the constructor's third argument. A new
	 * formatter is made on each call, so concurrent messages never share SimpleDateFormat state.
	 */
	private SearchParameterBase getFutureDateRangeCriterion() {
		DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		return new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE,
				formatter.format(new Date()));
	}

}
