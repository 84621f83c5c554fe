/*
 * Runs the file-backed preference manager against a temporary product directory named by a system
 * property, with each user's preferences stored in workflow/preferences/<user>.xml.
 */
package com.sysavio.workflow.core.service.preferences.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DefaultUserPreferenceManagerTest {
	@Rule
	public TemporaryFolder productDir = new TemporaryFolder();

	@Test
	public void keepsEachUsersPreferencesInTheirFile() throws Exception {
		// The manager reads the product directory from this global property, so each test sets it
		// before creating one.
		System.setProperty("com.sysavio.cms.product.dir", productDir.getRoot().getPath());
		DefaultUserPreferenceManager manager = new DefaultUserPreferenceManager();
		manager.start();
		File file = new File(productDir.getRoot(), "workflow/preferences/ann.xml");

		manager.setUserPreference("ann", "pageSize", "50");
		manager.setUserPreferences("ann", Collections.singletonMap("sort", "title"));
		assertTrue(file.isFile());
		// A fresh manager that was never started reads the value back, so the preferences persist
		// in the file, not only in memory.
		assertEquals("50", new DefaultUserPreferenceManager().getUserPreference("ann", "pageSize"));
		assertEquals(2, manager.getUserPreferences("ann").size());
		// A user with no file yields null rather than an exception.
		assertNull(manager.getUserPreference("bob", "pageSize"));

		manager.deleteUserPreference("ann", "pageSize");
		assertEquals(Collections.singletonMap("sort", "title"), manager.getUserPreferences("ann"));
		manager.deleteUserPreferences("ann");
		// Deleting all of a user's preferences removes the file itself.
		assertFalse(file.exists());
	}

	@Test(expected = IllegalArgumentException.class)
	public void refusesAUserNameOutsideThePreferencesFolder() {
		System.setProperty("com.sysavio.cms.product.dir", productDir.getRoot().getPath());
		// This name resolves two levels above the preferences folder, so it is rejected with
		// IllegalArgumentException.
		new DefaultUserPreferenceManager().setUserPreference("../../escape", "k", "v");
	}
}
