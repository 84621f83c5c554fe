package com.sysavio.watchpoint.studio.external.wpexport.impl;

import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.studio.dto.WorkflowTemplateDTO;
import com.sysavio.watchpoint.studio.external.wpexport.ExporterInputAttributes;
import com.sysavio.watchpoint.studio.external.wpexport.WatchPointDTOExporterFactory;
import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The template export writes the template as the engine deploys it, with its decision and condition expressions
 * converted, into a folder named after the template.
 */
public class WorkflowTemplateFileExporterTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheTemplateWithConvertedExpressions() throws Exception {
		WorkflowTemplateDTO template = new WorkflowTemplateDTO();
		template.setName("ingest");
		template.setXml("<process-definition name=\"ingest\">"
				+ "<start-state name=\"start\"><transition name=\"go\" to=\"check\"/></start-state>"
				+ "<decision name=\"check\" expression=\"size == 'big'\">"
				+ "<transition name=\"big\" to=\"end\"><condition expression=\"size == 'big'\"/></transition></decision>"
				+ "<end-state name=\"end\"/></process-definition>");

		WatchPointDTOExporterFactory.createFactory().getExporter(WorkflowTemplateDTO.class).export(template,
				Collections.<String, Object>singletonMap(ExporterInputAttributes.EXPORT_FOLDER_PATH,
						folder.getRoot().getPath()));

		String written = new String(Files.readAllBytes(new File(folder.getRoot(), "ingest/ingest.jpdl").toPath()), "UTF-8");
		assertTrue(written, written.contains("expression=\"#{size == 'big'}\""));
		assertTrue(written, written.indexOf("#{size == 'big'}") != written.lastIndexOf("#{size == 'big'}"));
	}
}
