package com.sysavio.watchpoint.studio.external.fs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.sysavio.watchpoint.studio.dto.AdaptorScope;
import com.sysavio.watchpoint.studio.dto.AdaptorType;
import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.external.jpf.model.AdaptorDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ManagementDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.MessageDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceConnectionType;
import com.sysavio.watchpoint.studio.external.jpf.model.ResourceTypeDescriptor;
import com.sysavio.watchpoint.studio.external.jpf.model.ScopeDescriptor;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

/**
 * A resource type read from the descriptor of a JPF plug-in at an import location.
 */
public class ResourceTypeDAOTest {

	private static MessageDescriptor message(String uid, String name, String protocol) {
		MessageDescriptor message = new MessageDescriptor();
		message.setUID(uid);
		message.setName(name);
		message.setProtocol(protocol);
		return message;
	}

	@Test
	public void readsIdentityAdaptorManagementAndMessages() {
		ResourceTypeDescriptor descriptor = new ResourceTypeDescriptor();
		descriptor.setName("Encoder");
		descriptor.setSystemId("EN");
		descriptor.setVersion(4);
		descriptor.setDefaultProtocol("http");
		AdaptorDescriptor adaptor = new AdaptorDescriptor();
		adaptor.setAdaptorClass("com.example.EncoderAdaptor");
		adaptor.setScope(ScopeDescriptor.MESSAGE);
		adaptor.setProperties(Collections.singletonMap("host", "encoder1"));
		descriptor.setAdaptor(adaptor);
		ManagementDescriptor management = new ManagementDescriptor();
		management.setConnectionType(ResourceConnectionType.IP_PORT);
		management.setHeartbeatStrategyClass("com.example.Ping");
		descriptor.setManagement(management);
		Map<String, MessageDescriptor> messages = new LinkedHashMap<String, MessageDescriptor>();
		messages.put("EN01", message("EN01", "encode", null));
		messages.put("EN02", message("EN02", "status", "ftp"));
		descriptor.setMessages(messages);

		ResourceType type = ResourceTypeDAO.toResourceType(descriptor);

		assertEquals("Encoder", type.getName());
		assertEquals("EN", type.getSystemId());
		assertEquals(4, type.getVersion());
		assertEquals(AdaptorType.CUSTOM, type.getAdaptorType());
		assertEquals("com.example.EncoderAdaptor", type.getAdaptorClassName());
		assertEquals(AdaptorScope.MESSAGE, type.getAdaptorScope());
		assertEquals("encoder1", type.getAdaptorParameters().get("host"));
		assertEquals(ResourceConnectionType.IP_PORT.getDisplayName(), type.getConnectionType().getName());
		assertEquals("com.example.Ping", type.getHeartbeatStrategyClass());
		assertFalse(type.isInitializationRequired());
		Map<String, Message> byUid = type.getMessagesMap();
		assertEquals(2, byUid.size());
		assertEquals("http", byUid.get("EN01").getProtocol());
		assertEquals("ftp", byUid.get("EN02").getProtocol());
		assertEquals(type, byUid.get("EN01").getResourceType());
	}

	@Test
	public void aTypeWithoutAdaptorHasNone() {
		ResourceTypeDescriptor descriptor = new ResourceTypeDescriptor();
		descriptor.setName("Manual");

		ResourceType type = ResourceTypeDAO.toResourceType(descriptor);

		assertEquals(AdaptorType.NONE, type.getAdaptorType());
		assertNull(type.getConnectionType());
		assertEquals(0, type.getMessages().size());
	}
}
