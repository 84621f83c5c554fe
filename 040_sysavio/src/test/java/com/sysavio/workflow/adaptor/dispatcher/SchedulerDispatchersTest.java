/*
 * Checks the scheduler dispatchers against a LocalSchedulerService set up at the same URL that
 * each dispatcher's HTTPDevice is given. The service holds catchers 4 (east) and 7 (west), group
 * coast of both, and package 11 for ASSET11 version 1.0 of prov.com. Each request goes through
 * WPCLConverter into a dispatcher, and its reply comes back the same way. The tests then assert
 * the reply values, or a nack for input the service cannot handle.
 */
package com.sysavio.workflow.adaptor.dispatcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.systinet.wsdl.com.n2bb.manager.webservice.common.PitchItem;
import com.systinet.wsdl.com.n2bb.manager.webservice.server.LocalSchedulerService;
import com.sysavio.workflow.adaptor.conf.ParameterConfiguration;
import com.sysavio.workflow.comm.HTTPDevice;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

/** Each dispatcher turns a request into its scheduler call and the answer into a reply. */
public class SchedulerDispatchersTest {
	/**
	 * The class name makes the URL specific to this test class.
	 */
	private static final String URL = "http://scheduler.invalid/" + SchedulerDispatchersTest.class.getSimpleName();
	private static final String DATE_FORMAT = "EEE MMM d HH:mm:ss z yyyy";
	/**
	 * JUnit builds a new instance per test method, so each test sets up this service afresh.
	 */
	private final LocalSchedulerService service = LocalSchedulerService.at(url())
			.addCatcher(4, "east").addCatcher(7, "west").addCatcherGroup("coast", 4, 7)
			.addPackage(11, "ASSET11", "prov.com", 1, 0);

	/**
	 * Wraps the checked exception of new URL so the field initializer can call it.
	 */
	private static URL url() {
		try {
			return new URL(URL);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * values are name, value pairs, so an odd count would fail on values[i + 1]. Every reply must
	 * keep the request key rk.
	 */
	private static WorkflowMessage send(MediaPathDispatcher dispatcher, String... values) throws Exception {
		WorkflowMessage request = new WorkflowMessage(new MessageUIDImpl("MP01"), new MessageKeyImpl("rk"));
		for (int i = 0; i < values.length; i += 2) {
			request.putValue(values[i], values[i + 1]);
		}
		WPCLConverter converter = new WPCLConverter();
		WorkflowMessage reply = converter.convert(dispatcher.send(converter.convert(request)));
		assertEquals("rk", reply.getKey().getKey());
		return reply;
	}

	private static ParameterConfiguration conf() {
		return new ParameterConfiguration().set("CONNECTION_TIMEOUT", "5");
	}

	private static HTTPDevice device() {
		return new HTTPDevice(URL);
	}

	@Test
	public void catcherGroupGivesItsCatcherIds() throws Exception {
		// The group is requested as COAST but was added as coast, so the lookup ignores case. The
		// ids come back comma-joined with no space.
		WorkflowMessage reply = send(new CatcherGroupDispatcher(conf(), device()), "CatcherGroupName", "COAST");
		assertEquals(WorkflowMessage.MessageType.ack, reply.getType());
		assertEquals("4,7", reply.getValue("CatcherIds"));
	}

	@Test
	public void packageIngestionFindsThePackageByAssetAndVersion() throws Exception {
		PackageIngestionDispatcher dispatcher = new PackageIngestionDispatcher(conf(), device());
		// Version 1.0 finds package 11. Version 2.0 finds nothing, and PackageId comes back empty
		// rather than as a nack.
		assertEquals("11", send(dispatcher, "ProviderId", "prov.com", "AssetId", "ASSET11", "MajorVersion", "1",
				"MinorVersion", "0").getValue("PackageId"));
		assertEquals("", send(dispatcher, "ProviderId", "prov.com", "AssetId", "ASSET11", "MajorVersion", "2",
				"MinorVersion", "0").getValue("PackageId"));
	}

	@Test
	public void schedulingPitchesThePackageOrNacks() throws Exception {
		PackageSchedulerDispatcher dispatcher = new PackageSchedulerDispatcher(conf(), device());
		String date = new SimpleDateFormat(DATE_FORMAT).format(new Date());
		// CatcherIds with a space after the comma is accepted: catchers 4 and 7 each get an item
		// in the pitch.
		WorkflowMessage reply = send(dispatcher, "ScheduleDate", date, "PackageId", "11", "EncryptPackage", "true",
				"PitcherId", "1", "CatcherIds", "4, 7");
		assertEquals(WorkflowMessage.MessageType.ack, reply.getType());
		PitchItem pitch = service.getPitch(Long.parseLong(reply.getValue("PitchId")));
		assertEquals(2, pitch.getItems().length);

		// Catcher 99 was never added, so the reply is a nack carrying the error text and a stack.
		reply = send(dispatcher, "ScheduleDate", date, "PackageId", "11", "PitcherId", "1", "CatcherIds", "99");
		assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
		assertTrue(reply.getValue("error-message"), reply.getValue("error-message").contains("Unknown catcher: 99"));
		assertNotNull(reply.getValue("error-stack"));
	}

	@Test
	public void pitchStatusNamesTheFailedCatchersOrNacks() throws Exception {
		// Pitch status 6, with item 4 at 2 and item 7 at 6, gives PitchStatus FAILED. Only west is
		// named, the catcher whose item is at 6.
		long pitchId = service.schedule(new Long[] { 11L }, new Long[] { 4L, 7L }, java.util.Calendar.getInstance(), false, 1)[0];
		service.setPitchStatus(pitchId, 6);
		service.setItemStatus(pitchId, 4, 2);
		service.setItemStatus(pitchId, 7, 6);
		GetPitchStatusDispatcher dispatcher = new GetPitchStatusDispatcher(conf(), device());
		WorkflowMessage reply = send(dispatcher, "PitchId", String.valueOf(pitchId));
		assertEquals("FAILED", reply.getValue("PitchStatus"));
		assertEquals("west", reply.getValue("FailedCatchersNames"));

		assertEquals(WorkflowMessage.MessageType.nack, send(dispatcher, "PitchId", "424242").getType());
	}

	@Test
	public void reschedulingGivesTheNewPitchOrNacks() throws Exception {
		long pitchId = service.schedule(new Long[] { 11L }, new Long[] { 4L }, java.util.Calendar.getInstance(), false, 1)[0];
		ReschedulePitchDispatcher dispatcher = new ReschedulePitchDispatcher(conf(), device());
		// One hour ahead, 3600000 ms, in the same format as ScheduleDate.
		String date = new SimpleDateFormat(DATE_FORMAT).format(new Date(System.currentTimeMillis() + 3600000L));
		WorkflowMessage reply = send(dispatcher, "PitchId", String.valueOf(pitchId), "RescheduleDate", date);
		assertEquals("true", reply.getValue("PackageRescheduled"));
		assertNotNull(service.getPitch(Long.parseLong(reply.getValue("RescheduledPitchId"))));

		// A date that does not parse gives a nack that still sets PackageRescheduled to false.
		reply = send(dispatcher, "PitchId", String.valueOf(pitchId), "RescheduleDate", "tomorrow");
		assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
		assertEquals("false", reply.getValue("PackageRescheduled"));
	}

	@Test(expected = DispatcherException.class)
	public void aRequestWithoutUidFailsTheDispatch() throws Exception {
		new CatcherGroupDispatcher(conf(), device()).send(new com.sysavio.workflow.message.HTTPMessage(
				new com.sysavio.workflow.message.HTTPPayload("<WFSMessage RequestKey=\"rk\"/>")));
	}
}
