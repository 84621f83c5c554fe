/*
 * Fills a temporary folder with two jPDL files, one diagram, a text file, an unreadable jPDL file
 * and a zipped process archive. It then points a WorkflowTemplateService at the folder through a
 * file-system persistence context and checks which templates are listed and what each carries.
 */
package com.sysavio.watchpoint.studio.external.fs.dao;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.fs.FileSystemContextFactory;
import com.sysavio.watchpoint.studio.service.impl.WorkflowTemplateService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The templates offered by the template import: the template service pointed at a folder, as the
 * import's data provider sets it up, lists every jPDL file below the folder with its diagram, every process archive, and
 * skips what does not read as a template.
 */
public class TemplateDAOTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Missing parent folders are created, so paths such as more/publish.jpdl work.
	 */
	private void write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void listsTheTemplatesOfTheImportFolder() throws Exception {
		write("ingest.jpdl", "<process-definition name=\"ingest\" version=\"2\">"
				+ "<process-state name=\"sub\"><sub-process name=\"publish\"/></process-state></process-definition>");
		// This diagram sits beside ingest.jpdl with the same base name, and the test expects it
		// back as that template's GPD.
		write("ingest.gpd", "<root-container/>");
		// Placed in a subfolder to show that the listing reaches below the top level.
		write("more/publish.jpdl", "<process-definition name=\"publish\"/>");
		write("notes.txt", "not a template");
		// The tag is never closed. The listing must skip this file without failing, as it must
		// skip notes.txt.
		write("broken.jpdl", "<process-definition");
		// The archive holds the definition and the diagram under the entry names
		// processdefinition.xml and gpd.xml.
		ZipOutputStream archive = new ZipOutputStream(new FileOutputStream(new File(folder.getRoot(), "archive.par")));
		archive.putNextEntry(new ZipEntry("processdefinition.xml"));
		archive.write("<process-definition name=\"archived\"/>".getBytes(StandardCharsets.UTF_8));
		archive.putNextEntry(new ZipEntry("gpd.xml"));
		archive.write("<root-container name=\"archived\"/>".getBytes(StandardCharsets.UTF_8));
		archive.close();

		// The service is wired by hand with the data access factory and a context rooted at the
		// temporary folder.
		WorkflowTemplateService service = new WorkflowTemplateService();
		service.setDataAccessFactory(new DataAccessFactoryImpl());
		service.setPersistenceContextFactory(new FileSystemContextFactory(folder.getRoot().getPath()));
		List<WorkflowTemplateDTO> templates = service.getTemplateList();

		// Three templates come out: the archive, ingest and publish. The assertions expect them in
		// the order archived, ingest, publish, which is alphabetical.
		assertEquals(3, templates.size());
		assertEquals("archived", templates.get(0).getName());
		// For an archive, the GPD is the text of its gpd.xml entry, unchanged.
		assertEquals("<root-container name=\"archived\"/>", templates.get(0).getGpd());
		assertEquals("ingest", templates.get(1).getName());
		// The version attribute "2" is expected as the number 2.
		assertEquals(2, templates.get(1).getVersion());
		assertEquals("<root-container/>", templates.get(1).getGpd());
		assertEquals("publish", templates.get(2).getName());
	}
}
