/*
 * Drives the echo Adaptor with workflow messages, each built from a UID, the key k1 and name/value
 * pairs, and converted to WPCL requests. Replies are converted back so their type and values can
 * be checked. The message UID selects the behaviour: 012701 echoes, 012702 throws, 012703 nacks,
 * 012704 fails until an interval is reached, 012705 sets that interval, 012799 comes back
 * unchanged, and CM0109 is not taken at all.
 */
package com.sysavio.watchpoint.device.echo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.workflow.adaptor.AdaptorException;
import com.sysavio.workflow.adaptor.AdaptorRequestImpl;
import com.sysavio.workflow.adaptor.IAdaptorRequest;
import com.sysavio.workflow.message.MessageKeyImpl;
import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;
import com.sysavio.workflow.message.util.WPCLConverter;

import org.junit.Test;

public class AdaptorTest {
	/**
	 * JUnit builds a new test instance for each test method, so each test starts with its own
	 * Adaptor and whatever interval state it sets up itself.
	 */
	private final Adaptor adaptor = new Adaptor();

	private static IAdaptorRequest request(String uid, String... values) throws Exception {
		WorkflowMessage message = new WorkflowMessage(new MessageUIDImpl(uid), new MessageKeyImpl("k1"));
		// The values must come in pairs: index i is a name and i+1 its value, so request("012703",
		// "errorCode", "42") puts errorCode=42.
		for (int i = 0; i < values.length; i += 2) {
			message.putValue(values[i], values[i + 1]);
		}
		return new AdaptorRequestImpl(new WPCLConverter().convert(message));
	}

	private WorkflowMessage reply(IAdaptorRequest request) throws Exception {
		return new WPCLConverter().convert(adaptor.transmit(request).getMessage());
	}

	@Test
	public void takesOnlyTestMessages() throws Exception {
		assertTrue(adaptor.canDeliver(request("012799")));
		assertFalse(adaptor.canDeliver(request("CM0109")));
	}

	@Test
	public void echoesThePhraseInAnAck() throws Exception {
		WorkflowMessage reply = reply(request("012701", "Phrase", "hello"));
		assertEquals(WorkflowMessage.MessageType.ack, reply.getType());
		assertEquals("hello", reply.getValue("echo"));
		assertEquals("k1", reply.getKey().getKey());
	}

	@Test(expected = AdaptorException.class)
	public void throwsForTheExceptionCase() throws Exception {
		adaptor.transmit(request("012702"));
	}

	@Test
	public void nackCarriesOnlyTheErrorsGiven() throws Exception {
		WorkflowMessage reply = reply(request("012703", "errorCode", "42", "errorHint", "retry"));
		assertEquals(WorkflowMessage.MessageType.nack, reply.getType());
		assertEquals("42", reply.getValue("error-code"));
		assertEquals("retry", reply.getValue("error-hint"));
		assertFalse(reply.getParameters().containsKey("error-message"));
	}

	@Test
	public void failsUntilTheConfiguredIntervalThenAcks() throws Exception {
		IAdaptorRequest settings = request("012705", "interval", "3");
		// A settings message is answered with the very same message instance, not with a converted
		// reply.
		assertSame(settings.getMessage(), adaptor.transmit(settings).getMessage());
		for (int call = 1; call < 3; call++) {
			try {
				adaptor.transmit(request("012704", "phrase", "again"));
				fail("call " + call + " should fail");
			} catch (AdaptorException e) {
				// With an interval of 3, call 1 ends in [2] and call 2 in [1]: the bracket holds
				// the failures still left before the ack.
				assertTrue(e.getMessage(), e.getMessage().endsWith("[" + (3 - call) + "]"));
			}
		}
		// The third call reaches the interval and gets the echo.
		assertEquals("again", reply(request("012704", "phrase", "again")).getValue("echo"));
	}

	@Test
	public void zeroIntervalKeepsThePreviousOne() throws Exception {
		adaptor.transmit(request("012705", "interval", "2"));
		// An interval of 0 is not taken, so the interval stays 2: one failure ending in [1], then
		// an ack.
		adaptor.transmit(request("012705", "interval", "0"));
		try {
			adaptor.transmit(request("012704", "phrase", "again"));
			fail("call 1 should fail");
		} catch (AdaptorException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("[1]"));
		}
		assertEquals("again", reply(request("012704", "phrase", "again")).getValue("echo"));
	}

	@Test
	public void otherTestMessagesComeBackUnchanged() throws Exception {
		IAdaptorRequest request = request("012799", "a", "b");
		assertSame(request.getMessage(), adaptor.transmit(request).getMessage());
	}
}
