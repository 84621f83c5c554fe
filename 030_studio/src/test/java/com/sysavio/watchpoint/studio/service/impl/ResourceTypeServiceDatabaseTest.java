package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContext;
import com.sysavio.watchpoint.studio.dto.ResourceType;

import java.util.Collections;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;

/**
 * A resource type created in the studio's cache database (the persistence unit on an in-memory
 * Derby) is found again by its system id through the service, its DAO and the named queries.
 */
public class ResourceTypeServiceDatabaseTest {

	private final EntityManagerFactory factory = Persistence.createEntityManagerFactory(
			JPAContext.FILESYSTEM_APPLICATION_PERSISTENCE_UNIT,
			Collections.singletonMap("hibernate.connection.url", "jdbc:derby:memory:studio;create=true"));

	@After
	public void close() {
		factory.close();
	}

	@Test
	public void createdResourceTypeIsFoundBySystemId() {
		ResourceTypeService service = new ResourceTypeService();
		service.setPersistenceContextFactory(new PersistenceContextFactory() {
			@Override
			public IPersistenceContext createPersistenceContext() {
				return new JPAPersistenceContext(factory);
			}
		});
		ResourceType resourceType = new ResourceType();
		resourceType.setName(" Encoder ");
		resourceType.setSystemId("EN");
		assertTrue(service.isResourceTypeSystemIdUnique("EN"));

		long id = service.createResourceTypeInDataBase(resourceType).getId();

		ResourceType found = service.getResourceTypeBySystemId("EN");
		assertEquals(id, found.getId());
		assertEquals("Encoder", found.getName());
		assertEquals(1, found.getVersion());
		assertFalse(service.isResourceTypeSystemIdUnique("EN"));
	}
}
