/*
 * Exports the pitch schedules of one context for a date window as an indented XML document,
 * written to a path named in the message. handleMessage parses contextId, startDate, daysAfter and
 * outputFilePath, works out the end date, and asks the search service for the schedules in that
 * range. validateScheduleStatus then stops the export if any schedule is not APPROVED, so
 * writeSchedulesToFile only runs on an all-approved set, including an empty one. Every failure
 * leaves as a MessageHandlerException and no file is written; on success a bare ack is returned.
 */
package com.sysavio.watchpoint.pmm.communication.handlers;

import com.ericsson.cms.content.util.ContentServerUtil;
import com.sysavio.watchpoint.communication.config.MessageHandler;
import com.sysavio.watchpoint.communication.config.MessageHandlerException;
import com.sysavio.watchpoint.pmm.entities.Schedule;
import com.sysavio.watchpoint.pmm.entities.ScheduleStatus;
import com.sysavio.watchpoint.pmm.entities.bind.Marshaller;
import com.sysavio.watchpoint.pmm.schedule.search.IScheduleSearchService;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.message.IMessageKey;
import com.sysavio.workflow.message.IMessageUID;
import com.sysavio.workflow.message.WorkflowMessage;

import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@SuppressWarnings({ "unused", "rawtypes", "unchecked" })
public class GeneratePitchSchedulesMessageHandler implements MessageHandler {

    private static final Logger logger =
            Logger.getLogger( GeneratePitchSchedulesMessageHandler.class );

    private static final String CONTEXT_ID_PARAM = "contextId";

    private static final String START_DATE_PARAM = "startDate";

    private static final String DAYS_AFTER_PARAM = "daysAfter";

    private static final String OUTPUT_FILEPATH_PARAM = "outputFilePath";

    private static final String DATE_FORMAT = "yyyy-MM-dd";

    private static final String ROOT_ELEMENT = "distribution-schedules";

    private static final String CONTEXT_ID_ATTR = "contextId";

    private static final String START_DATE_ATTR = "startDate";

    private static final String END_DATE_ATTR = "endDate";

    @Override
    public WorkflowMessage handleMessage(final WorkflowMessage message)
            throws MessageHandlerException {

        long contextId = getLongParameter( message, CONTEXT_ID_PARAM );
        Date startDate = getDateParameter( message, START_DATE_PARAM );
        // The parsed long is narrowed to int before the negative check below, so only the low 32
        // bits of the value take part in that check and in the day arithmetic.
        int daysAfter = (int) getLongParameter( message, DAYS_AFTER_PARAM );
        String outputFilePath = getStringParameter( message, OUTPUT_FILEPATH_PARAM );

        // Zero is allowed and makes a one-day window, since the end date then equals the start
        // date.
        if ( daysAfter < 0 ) {
            throw new MessageHandlerException( new StringBuilder().append( "The " ).append( DAYS_AFTER_PARAM )
                    .append( " message parameter must have a number value greater than or equal to 0, got value: " )
                    .append( daysAfter ).toString() );
        }

        // Calculate end date
        Calendar calendar = Calendar.getInstance();
        // Calendar adds days across month and year boundaries, so adding 3 days to the 30th of a
        // 30-day month gives the 3rd of the next month. The time of day stays midnight, as parsed.
        calendar.setTime( startDate );
        calendar.add( Calendar.DAY_OF_MONTH, daysAfter );
        Date endDate = calendar.getTime();

        ServiceRegistry registry = ServiceRegistry.getDefault();
        IScheduleSearchService service =
                registry.lookup( IScheduleSearchService.class );

        // Search for schedules within date range
        Collection<? extends Schedule> schedules =
                service.getPitchSchedulesByDateRange( contextId, startDate, endDate );

        // Validate that the pitch schedule status for each pitch scheduled found is APPROVED
        validateScheduleStatus( schedules );

        // Write retrieved pitch schedules to file
        writeSchedulesToFile( schedules, contextId, startDate, endDate, outputFilePath );

        IMessageUID uid = message.getMessageUID();
        IMessageKey key = message.getKey();
        return new WorkflowMessage( uid, key, WorkflowMessage.MessageType.ack );

    }

    // Collects the id of every schedule whose status is not APPROVED and throws once at the end,
    // so one error lists all of them. A null collection is taken as nothing to check.
    private void validateScheduleStatus(final Collection<? extends Schedule> pSchedules)
            throws MessageHandlerException {

        if ( pSchedules == null ) {
            return;
        }

        boolean isValid = true;
        StringBuilder buf = new StringBuilder();
        buf.append( "The Pitch Schedules in specified date range with Ids: " );
        // Only the first offending id skips the separator, so unapproved ids 5 and 9 build
        // "...with Ids: 5, 9 are not approved, ...".
        boolean firstSchedule = true;

        for ( Schedule schedule : pSchedules ) {
            if ( schedule.getStatus() != ScheduleStatus.APPROVED ) {
                isValid = false;
                if ( !firstSchedule ) {
                    buf.append( ", " );
                } else {
                    firstSchedule = false;
                }
                buf.append( schedule.getId() );
            }
        }

        if ( !isValid ) {
            buf.append( " are not approved, " );
            buf.append( "cannot generate file with containing Pitch Schedules." );
            throw new MessageHandlerException( "ERR-001", buf.toString() );
        }

    }

    // Builds a DOM document with a single distribution-schedules root and marshals each schedule
    // beneath it. The document is serialised to a string and handed to the content server at the
    // given path. Failures while building the document and failures while serialising or writing
    // are each wrapped as ERR-001.
    private void writeSchedulesToFile(Collection<? extends Schedule> pSchedules,
            final long pContextId, final Date pStartDate, final Date pEndDate,
            final String pOutputFilePath)
            throws MessageHandlerException {

        // A null collection becomes an empty list, so the file is still written and holds a root
        // element with only its three attributes.
        if ( pSchedules == null ) {
            pSchedules = new ArrayList();
        }

        Document document = null;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.newDocument();
        } catch ( Exception exc ) {
            throw new MessageHandlerException( "ERR-001", new StringBuilder().append( "Failed to create an " )
                    .append( "XML document for storing the Pitch Schedules, error: " ).append( exc.getMessage() )
                    .toString(), exc );
        }

        Element documentElement = document.createElement( ROOT_ELEMENT );

        // Add root element attributes
        documentElement.setAttribute( CONTEXT_ID_ATTR, Long.toString( pContextId ) );
        // The start and end dates are written in the same yyyy-MM-dd form the parameters arrive
        // in, using the default time zone.
        DateFormat format = new SimpleDateFormat( DATE_FORMAT );
        documentElement.setAttribute( START_DATE_ATTR, format.format( pStartDate ) );
        documentElement.setAttribute( END_DATE_ATTR, format.format( pEndDate ) );

        document.appendChild( documentElement );

        // Now marshal pitch schedules
        Marshaller<Schedule> marshaller = new Marshaller<Schedule>();
        Node scheduleNode;
        for ( Schedule schedule : pSchedules ) {
            scheduleNode = marshaller.marshal( schedule );
            // If for any reason the marshaller returns the actual document
            // instead of just the root node, extract the root node
            if ( scheduleNode instanceof Document ) {
                scheduleNode = ((Document) scheduleNode).getDocumentElement();
            }
            // The marshalled node belongs to another document. adoptNode moves it into this one,
            // which DOM requires before appendChild; without it appendChild throws a
            // WRONG_DOCUMENT_ERR DOMException.
            documentElement.appendChild( document.adoptNode( scheduleNode ) );
        }

        // Write document to an output file
        try {
            // The whole document is rendered into memory first, so the content server receives it
            // as one complete string.
            StringWriter sw = new StringWriter();

            DOMSource domSource = new DOMSource( document );
            TransformerFactory factory = TransformerFactory.newInstance();
            Transformer transformer = factory.newTransformer();
            // The standard INDENT property only turns line breaks on. The width comes from the
            // Apache-specific indent-amount property below, which transformers that do not know it
            // may ignore.
            transformer.setOutputProperty( OutputKeys.INDENT, "yes" );
            // This tells transformer's indenter to indent by 4
            transformer.setOutputProperty( "{http://xml.apache.org/xslt}indent-amount", "4" );

            transformer.transform( domSource, new StreamResult( sw ) );

            ContentServerUtil.writeToContentServer( pOutputFilePath, sw.toString() );

        } catch ( Exception exc ) {
            throw new MessageHandlerException( "ERR-001", new StringBuilder().append( "Failed to write XML " )
                    .append( "document containing the Pitch Schedules to file: " ).append( pOutputFilePath )
                    .append( ", error: " ).append( exc.getMessage() ).toString(), exc );
        }

    }

    // Returns the value untrimmed; whitespace only decides whether it counts as blank. A null
    // payload is treated as missing.
    private String getStringParameter(final WorkflowMessage pMessage, final String pName)
            throws MessageHandlerException {

        String value = null;

        if ( pMessage.getPayload() != null ) {
            value = pMessage.getValue( pName );
        }

        if ( (value == null) || (value.trim().length() == 0) ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( pName )
                    .append( " message parameter is blank / missing." ).toString() );
        }

        return value;

    }

    // Unlike the optional variant elsewhere, every number here is required. Long.parseLong gets
    // the untrimmed value, so surrounding spaces cause ERR-002.
    private long getLongParameter(final WorkflowMessage pMessage, final String pName)
            throws MessageHandlerException {

        long result = 0;
        String value = null;

        if ( pMessage.getPayload() != null ) {
            value = pMessage.getValue( pName );
        }

        if ( (value == null) || (value.trim().length() == 0) ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( pName )
                    .append( " message parameter is blank / missing when a number value was expected." ).toString() );
        }

        try {
            result = Long.parseLong( value );
        } catch ( Exception exc ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( pName )
                    .append( " message parameter does not have a valid number value, received value: " )
                    .append( value ).toString(), exc );
        }

        return result;

    }

    // A missing, blank or unparseable date gives ERR-002. Parsing is the same lenient,
    // prefix-tolerant SimpleDateFormat behaviour, in the default time zone.
    private Date getDateParameter(final WorkflowMessage pMessage, final String pName)
            throws MessageHandlerException {

        Date result = null;
        String value = null;

        if ( pMessage.getPayload() != null ) {
            value = pMessage.getValue( pName );
        }
        if ( (value == null) || (value.trim().length() == 0) ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( pName )
                    .append( " message parameter is blank / missing when a date value was expected." ).toString() );
        }

        try {
            DateFormat format = new SimpleDateFormat( DATE_FORMAT );
            result = format.parse( value );
        } catch ( Exception exc ) {
            throw new MessageHandlerException( "ERR-002", new StringBuilder().append( "The " ).append( pName )
                    .append( " message parameter does not have a valid date value. Expected format: " )
                    .append( DATE_FORMAT ).append( ", received value: " ).append( value ).toString(), exc );
        }

        return result;

    }

}
