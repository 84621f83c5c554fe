/*
 * Stores resource types, workflow templates and node definitions through the studio services,
 * using a persistence unit on an in-memory Derby database, and reads them back. Each test instance
 * builds its own EntityManagerFactory, closes it after the test, and hands every service the
 * shared contexts factory, which opens a new JPAPersistenceContext over it on each call. The tests
 * replay the builders' sequences: create and then find by system id; save a template twice under
 * one path; delete and recreate a node definition inside a type update; and update a type
 * repeatedly under its stored id with the versions read from its file.
 */
package com.sysavio.watchpoint.studio.service.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dataaccess.IPersistenceContext;
import com.sysavio.watchpoint.studio.dataaccess.PersistenceContextFactory;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAContext;
import com.sysavio.watchpoint.studio.dataaccess.jpa.JPAPersistenceContext;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionDTO;
import com.sysavio.watchpoint.studio.dto.NodeDefinitionType;
import com.sysavio.watchpoint.studio.dto.ResourceType;
import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;

import java.util.Collections;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.Test;

/**
 * A resource type created in the studio's cache database (the persistence unit on an in-memory
 * Derby) is found again by its system id through the service, its DAO and the named queries; a
 * template that the template builder saves is found again by its path; a node definition that the resource type
 * builder updates from its file is stored again; a type that the builder stores again keeps the version of its file.
 */
public class ResourceTypeServiceDatabaseTest {

	/**
	 * The URL overrides the persistence unit's connection with an in-memory Derby database named
	 * studio, which create=true creates on first connection.
	 */
	private final EntityManagerFactory factory = Persistence.createEntityManagerFactory(
			JPAContext.FILESYSTEM_APPLICATION_PERSISTENCE_UNIT,
			Collections.singletonMap("hibernate.connection.url", "jdbc:derby:memory:studio;create=true"));

	@After
	public void close() {
		factory.close();
	}

	/**
	 * Each service call that asks for a context gets a new JPAPersistenceContext, but all of them
	 * share the one factory of this test instance.
	 */
	private final PersistenceContextFactory contexts = new PersistenceContextFactory() {
		@Override
		public IPersistenceContext createPersistenceContext() {
			return new JPAPersistenceContext(factory);
		}
	};

	@Test
	public void createdResourceTypeIsFoundBySystemId() {
		ResourceTypeService service = new ResourceTypeService();
		service.setPersistenceContextFactory(contexts);
		ResourceType resourceType = new ResourceType();
		// The surrounding spaces are expected to be trimmed, since the stored name reads back as
		// Encoder.
		resourceType.setName(" Encoder ");
		resourceType.setSystemId("EN");
		assertTrue(service.isResourceTypeSystemIdUnique("EN"));

		long id = service.createResourceTypeInDataBase(resourceType).getId();

		ResourceType found = service.getResourceTypeBySystemId("EN");
		assertEquals(id, found.getId());
		assertEquals("Encoder", found.getName());
		// A newly created type is found with version 1.
		assertEquals(1, found.getVersion());
		assertFalse(service.isResourceTypeSystemIdUnique("EN"));
	}

	@Test
	public void savedTemplateIsFoundByPathAndSavedAgainInPlace() {
		WorkflowTemplateService service = new WorkflowTemplateService();
		service.setPersistenceContextFactory(contexts);
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName("ingest");
		template.setPath("/demo/ingest/ingest.jpdl");
		// The XML is padded with 300 spaces between the tags.
		template.setXml("<process-definition name=\"ingest\">" + new String(new char[300]).replace('\0', ' ')
				+ "</process-definition>");

		long id = service.saveTemplate(template).getId();
		// The second DTO has the same path but no id and no XML, so the save must find the
		// existing row by its path.
		WorkflowTemplateDTO again = new WorkflowTemplateDTO();
		again.setName("ingest");
		again.setPath("/demo/ingest/ingest.jpdl");
		service.saveTemplate(again);

		assertEquals(id, service.getTemplateByPath("/demo/ingest/ingest.jpdl").getId());
		// A single template in the list means the second save replaced the first rather than
		// adding a row.
		assertEquals(1, service.getTemplateList().size());
	}

	@Test
	public void nodeDefinitionUpdatedByTheBuilderIsStoredAgain() {
		ResourceTypeService types = new ResourceTypeService();
		types.setPersistenceContextFactory(contexts);
		ResourceType packager = new ResourceType();
		packager.setName("Packager");
		packager.setSystemId("PK");
		// The Packager type is stored first, then reloaded by name, so the node definition is
		// attached to a type that already has an id.
		types.createResourceTypeInDataBase(packager);
		NodeDefinitionService service = new NodeDefinitionService();
		service.setPersistenceContextFactory(contexts);
		ResourceType stored = types.getResourceTypeByName("Packager");
		stored.addNode(service.createNodeDefinition(node("encode", stored)));
		types.updateResourceTypeInDataBase(stored);

		// as WatchpointResourceTypeVisitor.nodeUpdated: the node read from its file replaces the stored row
		ResourceType rt = types.getResourceTypeByName("Packager");
		NodeDefinitionDTO updated = node("encode", rt);
		// The replacement node takes the stored node's id, which the delete and the removal from
		// the type both go by.
		updated.setId(rt.getNode("encode").getId());
		service.deleteNodeDefinition(updated.getId(), true);
		rt.removeNode(updated);
		// The node is recreated only after the old row is deleted and removed from the type, and
		// only then is it added back and the type updated.
		service.createNodeDefinition(updated);
		rt.addNode(updated);
		types.updateResourceTypeInDataBase(rt);

		// Exactly one node row must remain for the type after the delete and recreate.
		assertEquals(1, service.getNodeDefinitionsByResourceType(rt.getId()).size());
	}

	@Test
	public void typeStoredAgainByTheBuilderKeepsTheVersionOfItsFile() {
		ResourceTypeService service = new ResourceTypeService();
		service.setPersistenceContextFactory(contexts);
		ResourceType created = new ResourceType();
		created.setName("Transcoder");
		created.setSystemId("TR");
		// The type is created with version 2, as if read from a file at that version.
		created.setVersion(2);
		long id = service.createResourceTypeInDataBase(created).getId();

		// as WatchpointResourceTypeVisitor.clean on each build: the type read from plugin.xml, under the stored id
		for (int version : new int[] {2, 2, 3}) {
			ResourceType read = new ResourceType();
			read.setName("Transcoder");
			read.setSystemId("TR");
			read.setVersion(version);
			read.setId(id);
			service.updateResourceTypeInDataBase(read);
		}

		assertEquals(3, service.getResourceTypeBySystemId("TR").getVersion());
	}

	/**
	 * The node helper builds a super-state definition with minimal XML that carries only its name,
	 * linked to the given type.
	 */
	private static NodeDefinitionDTO node(String name, ResourceType resourceType) {
		NodeDefinitionDTO node = new NodeDefinitionDTO();
		node.setName(name);
		node.setType(NodeDefinitionType.SuperState);
		node.setXml("<nodeDefinition name=\"" + name + "\"/>");
		node.setResourceType(resourceType);
		return node;
	}
}
