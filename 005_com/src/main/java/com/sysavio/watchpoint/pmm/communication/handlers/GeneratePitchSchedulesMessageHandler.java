/*
 * Builds an XML export of the pitch schedules for one context over a date window. The window
 * starts at startDate and ends daysAfter days later. If any schedule in the window is not
 * APPROVED, the request fails with ERR-001 and lists the offending ids, and nothing is written.
 * Otherwise each schedule is marshalled under a distribution-schedules root element, serialized as
 * indented XML, and written through ContentServerUtil to outputFilePath. The reply is an ack that
 * echoes the request's UID and key.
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

public class GeneratePitchSchedulesMessageHandler implements MessageHandler {
	private static final Logger logger = Logger.getLogger(GeneratePitchSchedulesMessageHandler.class);
	
	// Parameters
	private static final String CONTEXT_ID_PARAM = "contextId";
	private static final String START_DATE_PARAM = "startDate";
	private static final String DAYS_AFTER_PARAM = "daysAfter";
	/**
	 * Target path handed unchanged to ContentServerUtil.writeToContentServer.
	 */
	private static final String OUTPUT_FILEPATH_PARAM = "outputFilePath";
	
	/**
	 * Used both to parse startDate and to format the start and end attributes in the output.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";
	
	// Format XML document
	private static final String ROOT_ELEMENT = "distribution-schedules";
	/**
	 * The root element's attributes echo the request's contextId and the computed date range.
	 */
	private static final String CONTEXT_ID_ATTR = "contextId";
	private static final String START_DATE_ATTR = "startDate";
	private static final String END_DATE_ATTR = "endDate";
	
	@Override
	public WorkflowMessage handleMessage(WorkflowMessage request) throws MessageHandlerException {
		long contextId = getLongParameter(request, CONTEXT_ID_PARAM);
		Date startDate = getDateParameter(request, START_DATE_PARAM);
		// The long is narrowed to int, so values beyond the int range wrap. For example,
		// 4294967297 becomes 1.
		int daysAfter = (int) getLongParameter(request, DAYS_AFTER_PARAM);
		String outputFilePath = getStringParameter(request, OUTPUT_FILEPATH_PARAM);
		
		// Zero is allowed and gives a window where endDate equals startDate.
		if (daysAfter < 0) {
			String msg = "The " + DAYS_AFTER_PARAM + " message parameter must have a number value greater than or equal to 0, got value: " + daysAfter;
			throw new MessageHandlerException(msg);
		}
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		
		// Calendar.add adds calendar days and rolls over month ends in the default time zone. For
		// example, 2024-02-27 plus 3 gives 2024-03-01.
		cal.add(Calendar.DATE, daysAfter);
		Date endDate = cal.getTime();
		
		ServiceRegistry sr = ServiceRegistry.getDefault();
		IScheduleSearchService scheduleSearchService = sr.lookup(IScheduleSearchService.class);
		
		// Get schedules within the date range
		Collection<? extends Schedule> schedules = scheduleSearchService.getPitchSchedulesByDateRange(contextId, startDate, endDate);
		
		// Validation runs before the write, so nothing is written when any schedule in range is
		// unapproved.
		validateScheduleStatus(schedules);
		
		// Write schedules to file
		writeSchedulesToFile(schedules, contextId, startDate, endDate, outputFilePath);

		IMessageUID msgId = request.getMessageUID();
		IMessageKey msgKey = request.getKey();
		
		// Return successful response
		return new WorkflowMessage(msgId, msgKey, WorkflowMessage.MessageType.ack);
	}

	/**
	 * A null collection passes. Otherwise the ids of all unapproved schedules are joined with ", "
	 * into one ERR-001 message. For example, ids 4 and 9 produce "...with Ids: 4, 9 are not
	 * approved, ...".
	 */
	private void validateScheduleStatus(Collection<? extends Schedule> schedules) throws MessageHandlerException {
		if (schedules == null) {
			return;
		}

		boolean isValid = true;
		StringBuilder buf = new StringBuilder();
		
		buf.append("The Pitch Schedules in specified date range with Ids: ");
		boolean firstSchedule = true;
		
		for (Schedule schedule : schedules) {
			if (schedule.getStatus() != ScheduleStatus.APPROVED) {
				isValid = false;
				if (!firstSchedule) {
					buf.append(", ");
				} else {
					firstSchedule = false;
				}
				
				buf.append(schedule.getId());
			}
		}
		
		if (!isValid) {
			buf.append(" are not approved, ");
			buf.append("cannot generate file with containing Pitch Schedules.");
			throw new MessageHandlerException("ERR-001", buf.toString());
		}
	}
	
	private void writeSchedulesToFile(Collection<? extends Schedule> schedules, long contextId, Date startDate, Date endDate, String outputFilePath) throws MessageHandlerException {
		// A null result is treated as empty, so the file still gets written with only the root
		// element and its attributes.
		if (schedules == null) {
			schedules = new ArrayList<Schedule>();
		}
		
		// Create XML document
		Document document = null;
		
		try {
			DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
			DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
			document = documentBuilder.newDocument();
		} catch (Exception e) {
			String msg = "Failed to create an XML document for storing the Pitch Schedules, error: " + e.getMessage();
			throw new MessageHandlerException("ERR-001", msg, e);
		}
		
		Element documentElement = document.createElement(ROOT_ELEMENT);
		documentElement.setAttribute(CONTEXT_ID_ATTR, Long.toString(contextId));
		DateFormat df = new SimpleDateFormat(DATE_FORMAT);
		documentElement.setAttribute(START_DATE_ATTR, df.format(startDate));
		documentElement.setAttribute(END_DATE_ATTR, df.format(endDate));
		
		document.appendChild(documentElement);
		
		Marshaller<Schedule> marshaller = new Marshaller<Schedule>();
		
		for (Schedule schedule : schedules) {
			Node scheduleNode = marshaller.marshal(schedule);
			
			// A Document cannot be appended as a child, so when the marshaller returns a whole
			// document its root element is used instead.
			if (scheduleNode instanceof Document) {
				scheduleNode = ((Document) scheduleNode).getDocumentElement();
			}
			
			// adoptNode moves the node into this document first, because appending a node owned by
			// another document throws a DOM WRONG_DOCUMENT_ERR.
			documentElement.appendChild(document.adoptNode(scheduleNode));
		}
		
		try {
			StringWriter sw = new StringWriter();
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer = transformerFactory.newTransformer();

			// Indent XML
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// With INDENT set to yes, this Apache xslt output key sets a four-space indent in the
			// default JDK transformer.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "4");
			
			// The document is serialized fully into memory and then written in one call. A failure
			// in either step becomes ERR-001 naming the path.
			transformer.transform(new DOMSource(document), new StreamResult(sw));
			
			ContentServerUtil.writeToContentServer(outputFilePath, sw.toString());
		} catch (Exception e) {
			String msg = "Failed to write XML document containing the Pitch Schedules to file: " + outputFilePath + ", error: " + e.getMessage();
			throw new MessageHandlerException("ERR-001", msg, e);
		}
	}
	
	/**
	 * Returns the value untrimmed; only a null or whitespace-only value is rejected.
	 */
	private String getStringParameter(WorkflowMessage msg, String paramName) throws MessageHandlerException {
		String str = msg.getPayload() != null ? msg.getValue(paramName) : null;

		if ((str == null) || (str.trim().length() == 0)) {
			throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter is blank / missing.");
		}
		
		return str;
	}
	
	/**
	 * Whitespace is not trimmed before Long.parseLong, so " 7" is rejected as an invalid number.
	 */
	private long getLongParameter(WorkflowMessage msg, String paramName) throws MessageHandlerException {
		long result = 0;
		
		String str = msg.getPayload() != null ? msg.getValue(paramName) : null;

		if ((str == null) || (str.trim().length() == 0)) {
			throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter is blank / missing when a number value was expected.");
		}

		try {
			result = Long.parseLong(str);
		} catch (Exception e) {
			throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter does not have a valid number value, received value: " + str, e);
		}
		
		return result;
	}
	
	/**
	 * The same blank and format rules as the number reader apply, and parsing is lenient in the
	 * same way as in the schedule creator.
	 */
	private Date getDateParameter(WorkflowMessage msg, String paramName) throws MessageHandlerException {
		Date result = null;
		
		String str = msg.getPayload() != null ? msg.getValue(paramName) : null;

		if ((str == null) || (str.trim().length() == 0)) {
			throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter is blank / missing when a date value was expected.");
		}

		try {
			DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
			result = dateFormat.parse(str);
		} catch (Exception e) {
			throw new MessageHandlerException("ERR-002", "The " + paramName + " message parameter does not have a valid date value. Expected format: "
					+ DATE_FORMAT + ", received value: " + str, e);
		}

		return result;
	}
}
