/*
 * Creates one distribution schedule for a context and pitch date from a workflow message, and
 * replies with an ack that carries the new schedule's id. handleMessage reads and checks the
 * contextId, pitchDate and optional sourcePartnerId parameters, then uses the search service to
 * refuse a date that already has a pitch schedule, and then saves through the persistence service.
 * Any parse failure, duplicate date or validation failure ends the request with a
 * MessageHandlerException and no response message.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.DistributionSchedule;
import com.sysavio.watchpoint.pmm.schedule.IDistSchedulePersistenceService;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.watchpoint.pmm.util.validation.ValidationMessage;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;

public class CreateScheduleMessageHandler implements MessageHandler {

    private static final String CONTEXT_ID_PARAM = "contextId";

    private static final String PITCH_DATE_PARAM = "pitchDate";

    private static final String SOURCE_PARTNER_ID_PARAM = "sourcePartnerId";

    private static final String SCHEDULE_ID_PARAM = "scheduleId";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    @Override
    public WorkflowMessage handleMessage(final WorkflowMessage message)
            throws Exception {

        // The non-optional call throws on a blank or missing value, so the Long it returns is
        // never null and unboxes to long without a NullPointerException.
        long contextId = getLongParameter( message, CONTEXT_ID_PARAM, false );
        Date pitchDate = getDateParameter( message, PITCH_DATE_PARAM );
        Long sourcePartnerId = getLongParameter( message, SOURCE_PARTNER_ID_PARAM, true );
        // A zero or negative partner id counts as no partner, so "0" and "-1" both reach the
        // DistributionSchedule constructor as null, the same as an absent parameter.
        if ( (sourcePartnerId != null) && (sourcePartnerId <= 0) ) {
            sourcePartnerId = null;
        }

        ServiceRegistry registry = ServiceRegistry.getDefault();

        // First check to see if pitch schedule already exists for pitch date
        IScheduleSearchService search =
                registry.lookup( IScheduleSearchService.class );
        // Any result at all, even one, blocks creation, so each context can hold at most one pitch
        // schedule per date through this handler. The check and the save below are separate
        // service calls.
        Collection<?> results =
                search.getPitchSchedulesByPitchDate( contextId, pitchDate );
        if ( results.size() > 0 ) {
            throw new MessageHandlerException( "ERR-001", "Pitch schedule already "
                    + "exists for the specified date" );
        }

        // The order is partner id, then context id, then pitch date, and the partner id may be
        // null here.
        DistributionSchedule schedule =
                new DistributionSchedule( sourcePartnerId, contextId, pitchDate );

        IDistSchedulePersistenceService service =
                registry.lookup( IDistSchedulePersistenceService.class );
        try {
            // A ValidationException from save becomes ERR-002, while any other exception passes
            // straight out of handleMessage, which declares throws Exception.
            service.save( schedule );
        } catch ( ValidationException exc ) {
            StringBuilder sb = new StringBuilder();
            sb.append( "Validation failed." );
            // When the exception carries no message list, the text is just "Validation failed.";
            // otherwise each message is added on its own line after " Reason(s): ".
            if ( (exc.getValidationMessages() != null) ) {
                sb.append( " Reason(s): " );
                for ( ValidationMessage vm : exc.getValidationMessages() ) {
                    sb.append( "\n" );
                    sb.append( vm.getMessage() );
                }
            }
            throw new MessageHandlerException( "ERR-002", sb.toString() );
        }
        
        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        // The ack reuses the request's UID and key, so the reply carries the same identifiers as
        // the request.
        WorkflowMessage response = new WorkflowMessage( uid, key, WorkflowMessage.MessageType.ack );

        // Add created schedule id to response
        response.putValue( SCHEDULE_ID_PARAM, Long.toString(schedule.getId()) );

        return response;

    }

    /**
     * Returns null only when optional is true and the value is missing or blank; a null payload
     * counts as missing. If optional is false the same case throws ERR-002. Whitespace is only
     * used for the blank test: the untrimmed value goes to new Long, so " 5" fails with ERR-002 as
     * not a valid number.
     */
    private Long getLongParameter(final WorkflowMessage message, final String name,
            final boolean optional)
            throws MessageHandlerException {

        Long result = null;
        String value = null;

        if ( message.getPayload() != null ) {
            value = message.getValue( name );
        }

        if ( (value == null) || (value.trim().length() == 0) ) {
            if ( optional ) {
                return result;
            } else {
                throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( name )
                        .append( " message parameter is blank / missing when a number value was expected." ).toString() );
            }
        }

        try {
            // Any parse failure, including a value outside the long range, is wrapped with the raw
            // value in the message and the cause kept.
            result = new Long( value );
        } catch ( Exception exc ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( name )
                    .append( " message parameter does not have a valid number value, received value: " )
                    .append( value ).toString(), exc );
        }

        return result;

    }

    /**
     * Every date parameter is required here, with no optional form. A blank or missing value, or
     * one that does not parse as yyyy-MM-dd, raises ERR-002.
     */
    private Date getDateParameter(final WorkflowMessage message, final String name)
            throws MessageHandlerException {

        Date result = null;
        String value = null;

        if ( message.getPayload() != null ) {
            value = message.getValue( name );
        }
        if ( (value == null) || (value.trim().length() == 0) ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( name )
                    .append( " message parameter is blank / missing when a date value was expected." ).toString() );
        }

        try {
            // A new SimpleDateFormat is built on each call. It parses in the default time zone to
            // midnight, is lenient by default so out-of-range fields roll over, and accepts a
            // valid leading date even when other text follows it.
            DateFormat format = new SimpleDateFormat( DATE_FORMAT );
            result = format.parse( value );
        } catch ( Exception exc ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( name )
                    .append( " message parameter does not have a valid date value. Expected format: " )
                    .append( DATE_FORMAT ).append( ", received value: " ).append( value ).toString(), exc );
        }

        return result;

    }

}
