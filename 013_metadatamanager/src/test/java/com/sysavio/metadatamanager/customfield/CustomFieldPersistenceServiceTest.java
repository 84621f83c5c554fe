/*
 * Saves one custom field group through the persistence service, then finds it again among all
 * groups by its UUID. It checks the field's name, its asset path, its listing in the DAO and the
 * data type the reader gives its path. The group is deleted in a finally block, and the test then
 * checks that it is gone. The test skips unless the database answers.
 */
package com.sysavio.metadatamanager.customfield;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.metadatamanager.MetadataManagerDAO;
import com.sysavio.metadatamanager.MetadataManagerStart;
import com.sysavio.metadatamanager.customfield.model.CustomField;
import com.sysavio.metadatamanager.customfield.model.CustomFieldGroup;
import com.sysavio.metadatamanager.customfield.persistence.CustomFieldPersistenceService;
import com.sysavio.metadatamanager.customfield.persistence.ICustomFieldPersistenceService;
import com.sysavio.metadatamanager.util.DataTypeMappingReader;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.junit.Assume;
import org.junit.Test;
import org.springframework.context.ApplicationContext;

/**
 * Custom field groups stored and read back through the custom field persistence service, and their
 * data types handed to the data type reader, as TitleActivator does at start. Needs the PostgreSQL
 * database of the metadata manager (skipped when it does not answer).
 */
public class CustomFieldPersistenceServiceTest {

	@Test
	public void savedGroupIsReadBackAndTypesItsFields() throws Exception {
		Assume.assumeTrue("PostgreSQL database cms not reachable", MetadataManagerStart.databaseIsUp());
		ApplicationContext context = MetadataManagerStart.start();
		MetadataManagerStart.schemaConnection().close();
		ICustomFieldPersistenceService service = CustomFieldPersistenceService.getInstance(context);

		// A random suffix keeps the name apart from the rows of earlier runs, for example
		// Episodes3f2a9c1b.
		String name = "Episodes" + UUID.randomUUID().toString().substring(0, 8);
		CustomFieldGroup group = new CustomFieldGroup();
		group.setUuid(UUID.randomUUID().toString());
		group.setName("Series facts");
		group.setDisplayName("Series facts");
		group.setAssetPath("Package");
		CustomField field = new CustomField();
		field.setName(name);
		field.setDisplayName("Episodes");
		field.setDataType("Integer");
		field.setFieldType(1);
		// The link is set both ways: the field points at its group, and the group's list holds the
		// field.
		field.setGroup(group);
		group.getCustomFieldList().add(field);
		service.saveGroups(Collections.singletonList(group));

		CustomFieldGroup stored = null;
		List<CustomFieldGroup> groups = service.getAllGroups();
		// All groups come back, including those left by other runs, so the saved one is picked out
		// by the UUID set above.
		for (CustomFieldGroup g : groups) {
			if (group.getUuid().equals(g.getUuid())) {
				stored = g;
			}
		}
		try {
			assertEquals(name, stored.getCustomFieldList().get(0).getName());
			assertEquals("Package", stored.getCustomFieldList().get(0).getGroup().getAssetPath());
			// The DAO map is keyed by asset path, here Package, and lists the field names under
			// each path.
			assertTrue(((MetadataManagerDAO) context.getBean("metadataManagerDAOImpl")).getAllCustomFieldNames()
					.get("Package").contains(name));

			DataTypeMappingReader reader = DataTypeMappingReader.getInstance(MetadataManagerStart.getPluginManager());
			// The reader learns the custom field types only when it is handed the groups. After
			// that, the data type saved as Integer is reported as integer for the path built from
			// the field name.
			reader.refreshCustomFieldDataTypeMap(groups);
			assertEquals("integer", reader.determineDataType("/Fields/CustomFields/CustomField[@name=" + name + "]/@value"));
		} finally {
			service.deleteCustomFieldGroups(Collections.singletonList(stored));
		}
		for (CustomFieldGroup g : service.getAllGroups()) {
			assertTrue(!group.getUuid().equals(g.getUuid()));
		}
	}
}
