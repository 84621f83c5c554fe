/*
 * Finds the id of an active schedule that contains a given title, and returns it in an ack as
 * scheduleId, or as an empty string when none is found. For a planner request it resolves the
 * context to a source partner and searches planner schedules from today onward, oldest pitch date
 * first. Otherwise it searches the context's distribution schedules up to today, newest first. The
 * first schedule in that sort order that holds the title is chosen, so the sort direction decides
 * which match wins.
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

    private static final String IS_PLANNER = "isPlanner";

    private static final String TITLE_ID = "titleId";

    private static final String SCHEDULE_ID = "scheduleId";

    private static final String CONTEXT_ID = "contextId";
    
    private static String CONTAINER_CACHE_SERVICE_NAME = "Container Cache";

    private static final Logger logger = Logger.getLogger( GetScheduleIdMessageHandler.class );


    @Override
    public WorkflowMessage handleMessage(final WorkflowMessage message) throws Exception {
        // All three parameters must be present before any value is read. The two numbers must also
        // be positive, or an IllegalArgumentException is thrown instead of a
        // MessageHandlerException.
        Util.validateRequired( message, CONTEXT_ID, TITLE_ID, IS_PLANNER );
        
        boolean isPlanner = Util.getBooleanValue( message, IS_PLANNER );
        long titleId = Util.getLongValue( message, TITLE_ID );
        long contextId = Util.getLongValue( message, CONTEXT_ID );
        
        if (titleId < 1)
            throw new IllegalArgumentException("titleId has to be greater than zero");
            
        if (contextId < 1)
            throw new IllegalArgumentException("contextId has to be greater than zero");

        // perform search for schedule id
        SearchCriteria criteria = new SearchCriteria();
        Entity e;
        
        if(isPlanner)
        {
            // get schedules for planner within the date range
            e = new Entity("planner", Planner.class, "p");
            
            // Throws ERR-001 before any search runs when the context is not a source partner.
            long partnerId = determinePartnerId( contextId );
            
            // Planner schedules are filtered by source partner id, not by context, so the partner
            // lookup above must succeed first.
            e.addParameter( new ValueParameter( "sourcePartnerID", SearchType.NUMERIC, partnerId ) );
            e.addParameter( getFutureDateRangeCriterion() );
            e.addParameter( new SortParameter( ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.ASCENDING ) );
        }
        else
        {
            // get schedules for distributor with the pitch schedule in the past and valid
            e = new Entity("pitch", DistributionSchedule.class, "d");
            
            e.addParameter( new ValueParameter( ScheduleSearchKey.CONTEXT.toString(), SearchType.NUMERIC, contextId ) );
            e.addParameter(getPastDateRangeCriterion());
            e.addParameter(new SortParameter(ScheduleSearchKey.PITCH_DATE.toString(), SortingOrder.DESCENDING));
        }
            
            // Applied after either branch, so both planner and pitch searches only return active
            // schedules.
            e.addParameter( new ValueParameter( ScheduleSearchKey.ACTIVE.toString(), SearchType.NUMERIC, 1 ) ); // 1==active
            
        criteria.addParameter( e );

        IScheduleSearchService service =
            ServiceRegistry.getDefault().lookup( IScheduleSearchService.class );

        Collection<Schedule> schedules = service.search( criteria );
        
        logger.debug( "Found " + schedules.size() + " schedules." );
        
        String scheduleId = "";
        
        // find schedule that has the titleId among its titles
        for (Schedule schedule : schedules) {
            Collection<Title> titles = schedule.getTitles();
            for (Title title : titles) {
                // Ids are compared as primitive longs, so == compares values here.
                if (title.getId() == titleId) {
                    scheduleId = Long.toString( schedule.getId() );
                    logger.debug( "Found scheduleId=" + scheduleId );
                    break;
                }
            }
            if (!scheduleId.equals( "" ))
                break;
        }

        WorkflowMessage response = new WorkflowMessage( message.getMessageUID(), message.getKey(),
            WorkflowMessage.MessageType.ack );
        response.putValue( SCHEDULE_ID, scheduleId );
        return response;
    }
    
    /**
     * The context id itself must name a cached container of type PARTNER whose partner type is
     * SOURCE. The returned id is that same container's id, and either failure raises the same
     * ERR-001 message.
     */
    private long determinePartnerId( final long pContextId)
        throws MessageHandlerException {

        Partner result = null;

        ICacheService<IContainer> containerCache =
                (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup( CONTAINER_CACHE_SERVICE_NAME );

        // The long context id is boxed to a Long and used directly as the cache key.
        IContainer container = containerCache.get( pContextId );

        if ( (container == null) || (container.getContainerType() != ContainerType.PARTNER) ) {
            throw new MessageHandlerException("ERR-001", new StringBuilder().append("Failed to find a valid source partner for context id: ")
                            .append( pContextId ).toString());
        }

        Partner partner = (Partner) container;
        if ( partner.getType() == PartnerType.SOURCE ) {
            result = partner;
        }


        if ( result == null ) {
            throw new MessageHandlerException("ERR-001", new StringBuilder().append("Failed to find a valid source partner for context id: ")
                            .append( pContextId ).toString());
        }

        logger.debug( "Found sourcePartnerId=" + result.getId() );
        return result.getId();
    }
    
    /**
     * Provides a pitch date range criterion that ends today.
     *
     * @return criterion defining the search range
     */
    private SearchParameterBase getPastDateRangeCriterion()
    {
        // criterion to retrieve the latest pitch schedule by pitch date
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Only the upper bound is set, to today's date in yyyy-MM-dd in the default time zone, so
        // the range has no lower bound.
        RangeParameter range = new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE);
        range.setTo(formatter.format(new Date()));
        return range;
    }
    
    /**
     * Provides a pitch date range criterion that starts today.
     *
     * @return criterion defining the search range
     */
    private SearchParameterBase getFutureDateRangeCriterion()
    {
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        // Today's date is formatted the same way as in the past criterion, but passed to the
        // constructor instead of setTo.
        return new RangeParameter(ScheduleSearchKey.PITCH_DATE.toString(), SearchType.DATE, formatter.format( new Date() ));
    }
}
