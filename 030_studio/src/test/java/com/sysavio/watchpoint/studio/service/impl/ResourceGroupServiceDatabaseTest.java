/*
 * Saves resource groups through ResourceGroupService into a JPA persistence unit backed by an
 * in-memory Derby database, then queries them the way export and lookup do. The anonymous
 * PersistenceContextFactory gives the service a new JPAPersistenceContext over the test's one
 * EntityManagerFactory on each call. The same group is saved twice and a second group once, and
 * the queries show that the repeated save neither adds a row nor raises the version.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContext;
import com.sysavio.watchpoint.studio.dto.ProtectionKey;
import com.sysavio.watchpoint.studio.dto.ResourceGroup;

import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;

/**
 * Resource groups as the builder indexes them from their files (ResourceGroupVisitor.saveOrUpdate) and as the
 * resource type export picks them (ResourceTypeExportOperation: the groups of the type's system id).
 */
public class ResourceGroupServiceDatabaseTest {

	/**
	 * The connection URL overrides the persistence unit's setting with an in-memory Derby database
	 * named groups, which create=true creates on first connection.
	 */
	private final EntityManagerFactory factory = Persistence.createEntityManagerFactory(
			JPAContext.FILESYSTEM_APPLICATION_PERSISTENCE_UNIT,
			Collections.singletonMap("hibernate.connection.url", "jdbc:derby:memory:groups;create=true"));

	@After
	public void close() {
		factory.close();
	}

	@Test
	public void groupSavedAgainFromItsFileIsExportedOnceWithItsType() {
		ResourceGroupService service = new ResourceGroupService();
		service.setPersistenceContextFactory(new PersistenceContextFactory() {
			@Override
			public IPersistenceContext createPersistenceContext() {
				return new JPAPersistenceContext(factory);
			}
		});
		service.saveResourceGroup(group("/Encoder/groups/Encoders/plugin.xml", "Encoders"));
		// The second save of the same path stands for the builder indexing the same file again.
		service.saveResourceGroup(group("/Encoder/groups/Encoders/plugin.xml", "Encoders"));
		service.saveResourceGroup(group("/Encoder/groups/Backup/plugin.xml", "Backup"));

		List<ResourceGroup> exported = service.getResourceGroupsByResourceType("05");
		// Both groups share system id 05, so two results means the repeated save added no row.
		assertEquals(2, exported.size());
		assertEquals(1, service.getResourceGroupByName("Encoders").size());
		// The group saved twice from its file still has version 1.
		assertEquals(1, service.getResourceGroupByPath("/Encoder/groups/Encoders/plugin.xml").getVersion());
		// Each group carries its own ProtectionKey object, but both are named public, and only one
		// key is stored.
		assertEquals(1, service.getAllProtectionKeys().size());
	}

	/** a group as ResourceGroupParser reads it from its descriptor file */
	private static ResourceGroup group(String path, String name) {
		ResourceGroup group = new ResourceGroup();
		group.setPath(path);
		group.setProjectName("Encoder");
		group.setName(name);
		group.setSystemId("05");
		group.setDirty(true);
		ProtectionKey key = new ProtectionKey();
		key.setName("public");
		group.setProtectionKey(key);
		return group;
	}
}
