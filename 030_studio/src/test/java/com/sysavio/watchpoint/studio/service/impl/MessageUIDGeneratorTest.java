package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.dto.Message;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.service.ServiceFactory;
import com.sysavio.watchpoint.studio.ui.WatchPointStudioPlugin;
import com.sysavio.watchpoint.studio.ui.preferences.PreferenceConstants;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.jbpm.gd.jpdl.Plugin;
import org.junit.After;
import org.junit.Test;

/**
 * The deployment key set on the WatchPoint preference page ends the UIDs of the messages the message wizard creates.
 */
public class MessageUIDGeneratorTest {

	/** the plug-in's shared instance, set by the constructor below, is cleared for the later test classes */
	@After
	public void clearThePlugin() throws Exception {
		java.lang.reflect.Field plugin = Plugin.class.getDeclaredField("plugin");
		plugin.setAccessible(true);
		plugin.set(null, null);
	}

	@Test
	public void theDeploymentKeyOfThePreferencePageEndsTheGeneratedUid() {
		final PreferenceStore store = new PreferenceStore();
		// the workbench keeps the plug-in's preferences; here they are held in memory
		new WatchPointStudioPlugin() {
			public IPreferenceStore getPreferenceStore() {
				return store;
			}
		};
		store.setValue(PreferenceConstants.DEPLOYMENT_KEY, "k1");
		ResourceType resourceType = new ResourceType();
		resourceType.setSystemId("EN");
		Message message = new Message();
		message.setIncoming(true);
		message.setUIDGenerationRequired(true);
		resourceType.addMessage(message);

		ServiceFactory.createFactory().createResourceTypeService().generateMessageUID(resourceType, message);

		assertEquals("EN0100.k1", message.getUid());
	}
}
