/*
 * Runs the ingest jPDL processes in memory through ProcessRunner, on the folders and sample files
 * of the ContentFolders rule. Each test then checks the process variables and where the files
 * ended up. Most tests start from filePath, providerId TVN and a titlesMapped string that the
 * process parses.
 */
package com.sysavio.watchpoint.cms.action.content.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.cms.action.ActionException;
import com.sysavio.watchpoint.cms.workflow.ContentFolders;
import com.sysavio.watchpoint.cms.workflow.ProcessRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jbpm.graph.def.ProcessDefinition;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Rule;
import org.junit.Test;

public class IngestProcessTest {

	/**
	 * Supplies the drop and content folders, the sample files and the temporary root that the
	 * tests check against.
	 */
	@Rule
	public ContentFolders folders = new ContentFolders();

	/**
	 * titlesMapped is the mapping result string the process reads; its format differs between
	 * content and package ingest.
	 */
	private Map<String, Object> variables(String sample, String titlesMapped) throws Exception {
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("filePath", folders.sample(sample).getPath());
		variables.put("providerId", "TVN");
		variables.put("titlesMapped", titlesMapped);
		return variables;
	}

	@Test
	public void mappedFileIsMovedAndItsMappedFilesAreLooped() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/content-ingest.jpdl.xml",
				variables("movie.mpg", "titleId:7|Validation Success|mappedAssetFiles:/in/a.mpg=11,/in/b.MPG=12,;|"));

		assertTrue(process.hasEnded());
		Map<?, ?> result = process.getContextInstance().getVariables();
		assertFalse(new File(folders.drop, "movie.mpg").exists());
		assertTrue(new File((String) result.get("extractFilePath"), "movie.mpg").isFile());
		// There is no database, so the process id stays 0.
		assertEquals("0", result.get("processId"));
		assertEquals("http://localhost:8080/pmm/titleSearch.do?actionValue=CORRECT&titleId=7", result.get("titleURL"));
		assertEquals("/in/b.MPG", result.get("mapFilePath"));
		// The extension is taken from the mapped file and lower-cased: ".MPG" becomes ".mpg".
		assertEquals(".mpg", result.get("inputFileExtension"));
		assertEquals("12", result.get("fileAssetId"));
		assertEquals(2, result.get("mapFileCount"));
	}

	@Test
	public void unmappedFileGoesToUnmappedFolder() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/content-ingest.jpdl.xml",
				variables("movie.mpg", "titleId:|Validation Failure|"));

		assertTrue(process.hasEnded());
		File unmapped = new File((String) process.getContextInstance().getVariable("unmappedMapFilePath"));
		assertTrue(unmapped.isFile());
		// An empty titleId with Validation Failure sends the file to a sub-folder under
		// contentPath/TVN/unmapped-asset.
		assertEquals(new File(folders.content, "TVN/unmapped-asset"), unmapped.getParentFile().getParentFile());
	}

	@Test
	public void packageIsUntarredAndOriginalFilesOfMappedAssetsAreFound() throws Exception {
		// The package form is bracketed and pairs file names with asset ids: movie.mpg 11,
		// trailer.mpg 12.
		Map<String, Object> variables = variables("package.tar", "[titleId:7|Validation Success|movie.mpg:11,trailer.mpg:12]");
		ProcessInstance process = ProcessRunner.run("processes/package-ingest.jpdl.xml", variables);

		assertTrue(process.hasEnded());
		Map<?, ?> result = process.getContextInstance().getVariables();
		File extracted = new File((String) result.get("extractFilePath"));
		assertTrue(new File(extracted, "metadata.xml").isFile());
		assertEquals(extracted + File.separator + "metadata.xml", result.get("metadataFilePath"));
		assertEquals("11,12", result.get("mappedAssets"));
		assertEquals("21,22", result.get("fileAssetIds"));
		// The asset loop ends on its last entry: asset 12 with file asset 22.
		assertEquals("12", result.get("currentAssetId"));
		assertEquals("22", result.get("currentFileAssetId"));
	}

	@Test
	public void packageIngestNeedsTheContentFolder() throws Exception {
		// A system property takes the place of the contentPath file setting, here pointing at a
		// folder that does not exist.
		System.setProperty("contentPath", new File(folders.getRoot(), "missing").getPath());
		// The process is started and signalled in separate steps, so that only the failure of the
		// run is caught.
		ProcessInstance process = ProcessRunner.start("processes/package-ingest.jpdl.xml", variables("package.tar", ""));
		try {
			process.signal();
			fail("the content folder does not exist");
		} catch (RuntimeException e) {
			// The failing action's ActionException arrives as the cause of a RuntimeException.
			assertTrue(e.getCause() instanceof ActionException);
		}
	}

	@Test
	public void archiveIsExtractedIntoTheConfiguredFolder() throws Exception {
		File archive = folders.sample("package.tar");
		File target = new File(folders.getRoot(), "extracted");
		// The definition names the archive package.tar and the target folder package; both element
		// texts are replaced with real paths before parsing.
		String definition = FileUtils.readFileToString(new File(getClass().getResource("/processes/extract-archive.jpdl.xml").toURI()), "UTF-8")
				.replace(">package.tar<", ">" + archive.getPath() + "<").replace(">package<", ">" + target.getPath() + "<");
		ProcessInstance process = new ProcessInstance(ProcessDefinition.parseXmlString(definition));
		process.signal();

		assertTrue(process.hasEnded());
		// The archive holds three entries, trailer.mpg among them.
		assertEquals(3, target.list().length);
		assertTrue(new File(target, "trailer.mpg").isFile());
	}

	@Test
	public void allocatedResourceIsKeptAndHandedOn() throws Exception {
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("requestedResource", "encoder1");
		ProcessInstance process = ProcessRunner.run("processes/resource-assignment.jpdl.xml", variables);

		assertTrue(process.hasEnded());
		assertEquals("encoder1", process.getContextInstance().getVariable("allocatedHost"));
		// The allocated host is also handed on as metadataMapUser.
		assertEquals("encoder1", process.getContextInstance().getVariable("metadataMapUser"));
	}
}
