package com.sysavio.workflow.adaptor.dispatcher;

import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault;
import com.sysavio.workflow.adaptor.conf.IDispatcherConfiguration;
import com.sysavio.workflow.comm.IDestination;
import com.sysavio.workflow.message.IMessage;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.WorkflowPayload;
import com.sysavio.workflow.util.XMLDocumentUtility;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URL;
import java.rmi.RemoteException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This dispatcher is for scheduling a pitch for packages.
 */
public class PackageSchedulerDispatcher extends MediaPathDispatcher
{
	private static final Logger logger = Logger.getLogger(PackageSchedulerDispatcher.class);

	/**
	 * Parsed with the default locale and time zone, so the day and month names in ScheduleDate
	 * must match that locale; the layout is the one Date.toString() produces, for example "Tue Mar
	 * 4 14:05:00 GMT 2025".
	 */
	private static final String DATE_FORMAT = "EEE MMM d HH:mm:ss z yyyy";

	/**
	 * Constructor
	 * 
	 * @param conf
	 * @param destination
	 */
	public PackageSchedulerDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	/**
	 * Builds the reply for a schedule request: ack with PitchId on success, nack with
	 * error-message and error-stack when the scheduler call fails; any other failure, including
	 * malformed XML, becomes a DispatcherException.
	 */
	@Override
	protected WorkflowMessage generateResponse(IMessage msg, URL url) throws DispatcherException
	{
		WorkflowMessage response = null;
		logger.debug("payload=" + msg.getPayload().getContent());

		try
		{
			Document doc = XMLDocumentUtility.loadXml(msg.getPayload().getContent());
			/*******************************************************************************************
			 * Parse the xml to get the required parameters values of schedule method
			 ******************************************************************************************/

			// declare variables
			String scheduleDate = null;
			String packageToPitchId = null;
			String encryptPackage = null;
			String pitcherId = null;
			String catcherIdsValues = null;
			XPath xpath = XPathFactory.newInstance().newXPath();

			// read xml values
			Node parameterListNode = (Node) xpath.evaluate("//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
			// Without a ParameterList every value stays null, so the request still reaches
			// getPitchId and fails there on the first conversion.
			if (parameterListNode != null)
			{
				// read schedule date
				Node scheduleDateNode = (Node) xpath.evaluate("Parameter[@Name='ScheduleDate']", parameterListNode, XPathConstants.NODE);
				if (scheduleDateNode != null)
				{
					scheduleDate = (String) xpath.evaluate("Value", scheduleDateNode, XPathConstants.STRING);
				}

				// read packageToPitchId value
				Node packageIdNode = (Node) xpath.evaluate("Parameter[@Name='PackageId']", parameterListNode, XPathConstants.NODE);
				if (packageIdNode != null)
				{
					packageToPitchId = (String) xpath.evaluate("Value", packageIdNode, XPathConstants.STRING);
				}

				// read encryptPackage value
				Node encryptPackageNode = (Node) xpath.evaluate("Parameter[@Name='EncryptPackage']", parameterListNode, XPathConstants.NODE);
				if (encryptPackageNode != null)
				{
					encryptPackage = (String) xpath.evaluate("Value", encryptPackageNode, XPathConstants.STRING);
				}
				// read pitcher id
				Node pitcheIdNode = (Node) xpath.evaluate("Parameter[@Name='PitcherId']", parameterListNode, XPathConstants.NODE);
				if (pitcheIdNode != null)
				{
					pitcherId = (String) xpath.evaluate("Value", pitcheIdNode, XPathConstants.STRING);
				}

				// read catcher id
				Node catcherIdsNode = (Node) xpath.evaluate("Parameter[@Name='CatcherIds']", parameterListNode, XPathConstants.NODE);
				if (catcherIdsNode != null)
				{
					catcherIdsValues = (String) xpath.evaluate("Value", catcherIdsNode, XPathConstants.STRING);
				}
			}

			// build response message
			Node wfsMessageNode = (Node) xpath.evaluate("//WFSMessage", doc, XPathConstants.NODE);
			// UID and RequestKey must both be present on WFSMessage; a missing one makes
			// getNamedItem return null and the NullPointerException ends up as a
			// DispatcherException, not a nack.
			String messUID = wfsMessageNode.getAttributes().getNamedItem("UID").getTextContent();
			String requestKey = wfsMessageNode.getAttributes().getNamedItem("RequestKey").getTextContent();

			logger.debug("messUID=" + messUID + ", requestKey=" + requestKey);

			response = new WorkflowMessage(new MessageUIDImpl(messUID), new MessageKeyImpl(requestKey));

			WorkflowPayload payload = response.getPayload();

			try
			{
				// get scheduler service
				SchedulerService service = getService(url);
				// schedule the pitch for a package
				String pitchId = getPitchId(service, packageToPitchId, pitcherId, encryptPackage, catcherIdsValues, scheduleDate);
				payload.putValue("PitchId", pitchId);
				// Only reached when the service call returned without error.
				response.setType(WorkflowMessage.MessageType.ack);
			}
			catch (MediaPathAPIException de)
			{
				logger.error("Error occurred while scheduling pitch of a package: ", de);
				// create error payload
				StringWriter writer = new StringWriter();
				de.printStackTrace(new PrintWriter(writer));

				payload.putValue("error-message", de.getMessage());
				payload.putValue("error-stack", writer.toString());
				// send nack as reply
				response.setType(WorkflowMessage.MessageType.nack);
			}
		}
		catch (Exception e)
		{
			// Also wraps NumberFormatException from getPitchId, which is not a
			// MediaPathAPIException, so a non-numeric or missing PackageId or PitcherId fails the
			// dispatch instead of producing a nack.
			throw new DispatcherException(e);
		}

		return response;
	}

	/**
	 * @param service
	 * @param packageToPitchId
	 * @param pitcherId
	 * @param encryptPackage
	 * @param catcherIdsValues
	 * @param scheduleDate
	 * @return -
	 * @throws MediaPathAPIException
	 */
	private String getPitchId(SchedulerService service, String packageToPitchId, String pitcherId, String encryptPackage, String catcherIdsValues, String scheduleDate) throws MediaPathAPIException
	{
		String pitchId = "";
		// convert packageToPitchId to packageToPitch parameters
		Long[] packageToPitch = new Long[1];
		// A null or non-numeric id throws NumberFormatException here, before the service is
		// called.
		packageToPitch[0] = Long.valueOf(packageToPitchId);
		// convert pitcherId into pitcher parameter
		long pitcherIdLong = Long.valueOf(pitcherId);
		// convert encryptPackage into videoSecure parameter
		boolean videoSecure = Boolean.valueOf(encryptPackage);
		// convert catcherIdsValues into catcher Long[]
		Long[] catcherIds = convertCommaSepListToArray(catcherIdsValues);
		// It will contain the pitch ids of the package
		Long[] pitchIds;

		// Each parse failure and service fault is turned into MediaPathAPIException so the caller
		// answers with a nack.
		try
		{
			// SimpleDateFormat for the date format
			DateFormat format = new SimpleDateFormat(DATE_FORMAT);
			// Fields the parsed date does not set are replaced by setTime, so the current time
			// from getInstance does not leak into the schedule.
			Calendar pitchDate = Calendar.getInstance();
			// Converting scheduler date into date format type
			pitchDate.setTime(format.parse(scheduleDate));
			// call the schedule method for scheduling a pitch of the package
			pitchIds = service.schedule(packageToPitch, catcherIds, pitchDate, videoSecure, pitcherIdLong);
		}
		catch (SchedulerService_schedule_comN2BbManagerWebserviceCommonServiceException_Fault e)
		{
			throw new MediaPathAPIException(e);
		}
		catch (RemoteException e)
		{
			throw new MediaPathAPIException(e);
		}
		catch (ParseException e)
		{
			throw new MediaPathAPIException(e);
		}
		/*
		 * Since only one package is scheduled, and it will contain only one pitch ID
		 */
		pitchId = pitchIds[0].toString();
		// Assumes the service returned at least one id; an empty array throws
		// ArrayIndexOutOfBoundsException, which is not caught here.
		return pitchId;
	}

	/**
	 * Converts comma separated string to Long[]
	 * 
	 * @param str -
	 * @return -
	 */
	private Long[] convertCommaSepListToArray(String str)
	{
		// Null input gives a null array, which is passed to the service unchanged.
		Long[] catcherIds = null;

		// to parse comma separated catcher Ids values
		if (str != null)
		{
			StringTokenizer st = new StringTokenizer(str, ",");
			// Empty tokens are skipped, so "3,,7" and "3,7" both give two ids; spaces around each
			// id are trimmed, for example " 3, 7" gives {3, 7}.
			catcherIds = new Long[st.countTokens()];
			int i = -1;
			while (st.hasMoreTokens())
			{
				catcherIds[++i] = Long.valueOf(st.nextToken().trim());
			}
		}
		return catcherIds;
	}
}
