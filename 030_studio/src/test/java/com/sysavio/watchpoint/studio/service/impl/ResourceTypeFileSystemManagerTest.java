/*
 * Round-trips a resource type through its descriptor document. The test fills in a ResourceType
 * with its connection types, heartbeat settings and two messages. ResourceTypePluginFileGenerator
 * then turns it into a document, which ResourceTypeFileSystemManager.read parses straight back,
 * with no file on disk in between. The assertions compare the fields that were read back with
 * those that were written.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.ConnectionType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.util.ResourceTypePluginFileGenerator;

import java.util.Collections;
import java.util.Date;

import org.junit.Test;

/**
 * A resource type written into its project's descriptor reads back as the same resource type.
 */
public class ResourceTypeFileSystemManagerTest {

	@Test
	public void readsBackWhatTheDescriptorGeneratorWrote() throws Exception {
		ResourceType written = new ResourceType();
		written.setName("Encoder");
		written.setSystemId("EN");
		written.setDescription("Encodes video");
		written.setCreateDate(new Date());
		// The connection type is built from an id of 0 and the name URL, and both are checked
		// after reading.
		written.setConnectionType(new ConnectionType(0L, "URL"));
		written.setAdaptorType(AdaptorType.DEFAULT);
		written.setMessageIdentificationClassName("com.example.Identifier");
		written.setDefaultProtocol("http");
		written.setHeartbeatRequired(true);
		written.setHeartbeatConnectionType(new ConnectionType(1L, "IP/Port"));
		written.setHeartbeatStrategyClass("com.example.Heartbeat");
		// A single heartbeat parameter, interval=30, is expected back as the string 30.
		written.setHeartbeatParameters(Collections.singletonMap("interval", "30"));
		Message encode = new Message();
		encode.setName("encode");
		encode.setUid("01EN01.k1");
		encode.setProtocol("ftp");
		// The two messages use different protocols, ftp and http, so a swap between them on
		// reading would fail the checks.
		written.addMessage(encode);
		Message status = new Message();
		status.setName("status");
		status.setUid("01EN02.k1");
		status.setProtocol("http");
		written.addMessage(status);

		ResourceType read = new ResourceTypeFileSystemManager().read(
				ResourceTypePluginFileGenerator.generatePluginDocument(written));

		assertEquals("Encoder", read.getName());
		assertEquals("EN", read.getSystemId());
		assertEquals("Encodes video", read.getDescription());
		assertEquals(AdaptorType.DEFAULT, read.getAdaptorType());
		assertEquals("com.example.Identifier", read.getMessageIdentificationClassName());
		assertEquals("URL", read.getConnectionType().getName());
		assertEquals(0L, read.getConnectionType().getId());
		assertTrue(read.isHeartbeatRequired());
		assertEquals("IP/Port", read.getHeartbeatConnectionType().getName());
		assertEquals("30", read.getHeartbeatParameters().get("interval"));
		// Initialization was never set on the written type, so it must read back false.
		assertFalse(read.isInitializationRequired());
		assertEquals(2, read.getMessages().size());
		// Messages are looked up by their UID, which is how each one's protocol is tied back to
		// the message that was written.
		assertEquals("ftp", read.getMessage("01EN01.k1").getProtocol());
		assertEquals("http", read.getMessage("01EN02.k1").getProtocol());
	}
}
