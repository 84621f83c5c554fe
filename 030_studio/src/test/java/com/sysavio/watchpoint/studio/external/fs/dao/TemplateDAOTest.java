package com.sysavio.watchpoint.studio.external.fs.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.FileSystemContext;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The templates of an import location: every jPDL file below the folder, with its diagram, queried
 * by name, version, message usage and sub-process usage.
 */
public class TemplateDAOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void listsAndQueriesTheTemplatesOfAFolder() throws Exception {
		write("ingest.jpdl", "<process-definition name=\"ingest\" version=\"2\">"
				+ "<nodeDefinition name=\"encode it\" definitionName=\"encode\">"
				+ "<auto-task><action><send>01EN01.k1</send></action></auto-task></nodeDefinition>"
				+ "<process-state name=\"sub\"><sub-process name=\"publish\"/></process-state></process-definition>");
		write("ingest.gpd", "<root-container/>");
		write("more/ingest-old.jpdl", "<process-definition name=\"ingest\" version=\"1\"/>");
		write("more/publish.jpdl", "<process-definition name=\"publish\"/>");
		write("notes.txt", "not a template");
		write("broken.jpdl", "<process-definition");

		TemplateDAO dao = new TemplateDAO(new FileSystemContext(folder.getRoot().getPath()));
		List<WorkflowTemplateDTO> all = dao.findAll();

		assertEquals(3, all.size());
		assertEquals(2, dao.getCountByName("ingest"));
		assertEquals(Integer.valueOf(2), dao.getCurrentVersionNumberByName("ingest"));
		WorkflowTemplateDTO newest = dao.find(dao.getTemplateIdByName("ingest"));
		assertEquals(2, newest.getVersion());
		assertEquals("<root-container/>", newest.getGpd());
		assertEquals(1, dao.find(dao.getTemplateIdByNameForOldestVersion("ingest")).getVersion());
		assertEquals(newest.getPath(), dao.findByPath(newest.getPath()).getPath());
		assertTrue(newest.getPath().endsWith("ingest.jpdl"));

		assertEquals(1, dao.findByResourceTypeUsage("EN").size());
		assertEquals(0, dao.findByResourceTypeUsage("XX").size());
		assertEquals("ingest", dao.findByTemplateUsage("publish").get(0).getName());
		assertNull(dao.getCurrentVersionNumberByName("absent"));
	}

	@Test(expected = UnsupportedOperationException.class)
	public void isReadOnly() {
		new TemplateDAO(new FileSystemContext(folder.getRoot().getPath())).create(new WorkflowTemplateDTO());
	}
}
