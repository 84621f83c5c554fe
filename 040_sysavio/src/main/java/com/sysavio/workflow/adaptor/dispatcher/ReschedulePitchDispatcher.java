package com.sysavio.workflow.adaptor.dispatcher;

import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.SchedulerService_reschedule_comN2BbManagerWebserviceCommonServiceException_Fault;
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

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * This dispatcher is for rescheduling the pitch for packages.
 */
public class ReschedulePitchDispatcher extends MediaPathDispatcher
{
	private static final Logger logger = Logger.getLogger(ReschedulePitchDispatcher.class);

	/**
	 * Same layout and locale rule as for scheduling; RescheduleDate must look like "Tue Mar 4
	 * 14:05:00 GMT 2025".
	 */
	private static final String DATE_FORMAT = "EEE MMM d HH:mm:ss z yyyy";

	/**
	 * @param conf
	 * @param destination
	 */
	public ReschedulePitchDispatcher(IDispatcherConfiguration conf, IDestination destination)
	{
		super(conf, destination);
	}

	/**
	 * Builds the reply for a reschedule request: ack with RescheduledPitchId and
	 * PackageRescheduled "true", otherwise nack with PackageRescheduled "false".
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
			 * Parse the xml to get the required parameters values of reschedule method
			 ******************************************************************************************/
			// declare variables
			String pitchId = null;
			String rescheduleDate = null;

			XPath xpath = XPathFactory.newInstance().newXPath();
			// read xml values
			Node parameterListNode = (Node) xpath.evaluate("//WFSMessage/MessageBody/ParameterList", doc, XPathConstants.NODE);
			// Without a ParameterList both values stay null and the parse or number conversion
			// below fails, producing a nack.
			if (parameterListNode != null)
			{
				// read pitch id
				Node pitchIdNode = (Node) xpath.evaluate("Parameter[@Name='PitchId']", parameterListNode, XPathConstants.NODE);
				if (pitchIdNode != null)
				{
					pitchId = (String) xpath.evaluate("Value", pitchIdNode, XPathConstants.STRING);
				}
				// read reschedule date
				Node rescheduleDateNode = (Node) xpath.evaluate("Parameter[@Name='RescheduleDate']", parameterListNode, XPathConstants.NODE);
				if (rescheduleDateNode != null)
				{
					rescheduleDate = (String) xpath.evaluate("Value", rescheduleDateNode, XPathConstants.STRING);
				}
			}

			// build response message
			Node wfsMessageNode = (Node) xpath.evaluate("//WFSMessage", doc, XPathConstants.NODE);
			// A missing UID or RequestKey attribute causes a NullPointerException, reported as a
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
				// reschedule the pitch for a package
				String rescheduledPitchId = getRescheduledPitchId(service, pitchId, rescheduleDate);
				// An empty id is treated as a failed reschedule even though the call itself
				// succeeded.
				if (rescheduledPitchId == null || rescheduledPitchId.equals(""))
				{
					payload.putValue("PackageRescheduled", "false");
					response.setType(WorkflowMessage.MessageType.nack);
				}
				else
				{
					payload.putValue("RescheduledPitchId", rescheduledPitchId);
					payload.putValue("PackageRescheduled", "true");
					response.setType(WorkflowMessage.MessageType.ack);
				}
			}
			catch (MediaPathAPIException de)
			{
				logger.error("Error occurred while getting the rescheduled pitch status for a package: ", de);
				// create error payload
				StringWriter writer = new StringWriter();
				de.printStackTrace(new PrintWriter(writer));

				payload.putValue("error-message", de.getMessage());
				// Unlike the schedule dispatcher, no error-stack value is put into the payload, so
				// the writer contents are not sent.
				payload.putValue("PackageRescheduled", "false");

				// send nack as reply
				response.setType(WorkflowMessage.MessageType.nack);
			}
		}
		catch (Exception e)
		{
			// Logged for any failure in this block, not only XML loading.
			logger.error("Error while loading XML document", e);
			throw new DispatcherException(e);
		}

		return response;
	}

	/**
	 * Reschedule the pitch of a package.
	 * 
	 * @param service
	 * @param pitchId
	 * @param rescheduleDate
	 * @return String
	 */
	private String getRescheduledPitchId(SchedulerService service, String pitchId, String rescheduleDate) throws MediaPathAPIException
	{
		// It will contain the reschedule pitch ids of the package
		Long[] rescheduledPitchIds = null;
		String rescheduledPitchId = null;

		try
		{
			// SimpleDateFormat for the date format
			DateFormat format = new SimpleDateFormat(DATE_FORMAT);
			Calendar pitchDate = Calendar.getInstance();
			// Converting scheduler date into date format type
			pitchDate.setTime(format.parse(rescheduleDate));
			// call the reschedule method for rescheduling the pitch of the package
			rescheduledPitchIds = service.reschedule(Long.valueOf(pitchId), pitchDate);
		}
		catch (SchedulerService_reschedule_comN2BbManagerWebserviceCommonServiceException_Fault e)
		{
			throw new MediaPathAPIException(e);
		}
		catch (NumberFormatException e)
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
		 * Since the reschedule of a pitch returns array of the pitch ids, but we are going to send only the single ID
		 * back to the workflow manager
		 */
		rescheduledPitchId = rescheduledPitchIds[0].toString();
		// An empty array from the service throws ArrayIndexOutOfBoundsException, which escapes as
		// a DispatcherException; only the first returned id is reported.
		return rescheduledPitchId;
	}
}
