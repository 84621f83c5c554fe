/*
 * Checks that both initialization strategies take an encoder's acknowledgement as complete only
 * when its isEncoding value reads as false.
 */
package com.sysavio.workflow.resourcemanager.mgmt.initialization;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.workflow.message.MessageUIDImpl;
import com.sysavio.workflow.message.WorkflowMessage;

import org.junit.Test;

/** An encoder is ready when its reply says it is not encoding. */
public class EncoderReadinessTest {
	/**
	 * Builds an acknowledgement with the given isEncoding text; null leaves the key out, to cover
	 * a reply that lacks it.
	 */
	private static WorkflowMessage reply(String isEncoding) {
		WorkflowMessage reply = new WorkflowMessage(new MessageUIDImpl("IS01"), WorkflowMessage.MessageType.ack);
		if (isEncoding != null) {
			reply.putValue("isEncoding", isEncoding);
		}
		return reply;
	}

	@Test
	public void anystreamIsReadyOnlyWhenNotEncoding() {
		AnystreamIS strategy = new AnystreamIS();
		// Padded upper-case text still counts as false, so the check is expected to trim and
		// ignore case; any other word, or no value, means not ready.
		assertTrue(strategy.isInitializationComplete(reply(" FALSE ")));
		assertFalse(strategy.isInitializationComplete(reply("true")));
		assertFalse(strategy.isInitializationComplete(reply(null)));
	}

	@Test
	public void xportProducerIsReadyOnlyWhenNotEncoding() {
		XPortProducerIS strategy = new XPortProducerIS();
		assertTrue(strategy.isInitializationComplete(reply("false")));
		assertFalse(strategy.isInitializationComplete(reply("yes")));
		assertFalse(strategy.isInitializationComplete(reply(null)));
	}
}
