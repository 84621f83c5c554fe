/*
 * Runs the content processing jPDL process in memory through ProcessRunner. setUp fills the start
 * variables and writes a sample ADI file plus one old file to delete. One test checks the derived
 * paths, the rewritten metadata and the deletion. Two tests each change one variable to check the
 * file extension and the failure on an unknown transcode format.
 */
package com.sysavio.watchpoint.cms.action.content.processing;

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
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class ProcessingProcessTest {

	@Rule
	public ContentFolders folders = new ContentFolders();

	/**
	 * A new map is made for each test; tests overwrite single entries before running.
	 */
	private Map<String, Object> variables = new HashMap<String, Object>();
	private File adi;
	private File oldFile;

	@Before
	public void setUp() throws Exception {
		// This copy is outputMetadataFile, which the process rewrites; the assertions read it
		// afterwards.
		adi = folders.sample("ADI.xml");
		// old.mpg gets a folder of its own because the test checks that this folder is removed
		// too.
		oldFile = new File(folders.newFolder("old"), "old.mpg");
		FileUtils.write(oldFile, "old", "UTF-8");
		// fileURI has an upper-case extension, while the fileExtension result is ".mpg".
		variables.put("fileURI", "/content/in/movie.MPG");
		variables.put("movieFilePath", "/content/in/movie.mpg");
		variables.put("outputDirectory", "/content/out");
		variables.put("transcodeFormat", "H264");
		variables.put("transcodeProfile", "hd.xml");
		variables.put("outputMetadataFile", adi.getPath());
		variables.put("posterFilePath", "/content/in/poster.jpg");
		variables.put("posterChecksum", "abc");
		variables.put("posterFileSize", "10");
		variables.put("previewFilePath", "/content/in/preview.mpg");
		variables.put("previewChecksum", "def");
		variables.put("previewFileSize", "20");
		variables.put("commaSeparatedLongAssetIds", "101,102,103");
		variables.put("listOfFiles", oldFile.getPath());
	}

	@Test
	public void movieIsPreparedPosterAndPreviewAddedAndFilesDeleted() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/content-processing.jpdl.xml", variables);

		assertTrue(process.hasEnded());
		Map<?, ?> result = process.getContextInstance().getVariables();
		assertEquals(".mpg", result.get("fileExtension"));
		// /content/in/movie.mpg maps to \\localhost\content\in\movie.mpg, the Java escapes being
		// doubled backslashes.
		assertEquals("\\\\localhost\\content\\in\\movie.mpg", result.get("movieFilePathUNC"));
		// The output name is the movie's base name, then the profile name hd from hd.xml, then
		// _0_0, with the .mp4 extension.
		assertEquals("/content/out/movie_hd_0_0.mp4", result.get("transcodedOutputFile"));
		assertEquals("\\\\localhost\\content\\out\\movie_hd_0_0.mp4", result.get("transcodedOutputFileNameUNC"));
		String metadata = FileUtils.readFileToString(adi, "UTF-8");
		assertTrue(metadata.contains("<Content Value=\"poster.jpg\"/>"));
		assertTrue(metadata.contains("<App_Data App=\"MOD\" Name=\"Content_CheckSum\" Value=\"def\"/>"));
		// The loop over 101,102,103 ends on the last id.
		assertEquals("103", result.get("loopAssetId"));
		assertEquals(Boolean.TRUE, result.get("allFilesDeleted"));
		assertFalse(oldFile.getParentFile().exists());
	}

	@Test
	public void dotInFolderIsNoFileExtension() throws Exception {
		// The only dot is in a folder name, so the file has no extension and the result is "".
		variables.put("fileURI", "/content/in.v2/movie");
		ProcessInstance process = ProcessRunner.run("processes/content-processing.jpdl.xml", variables);

		assertEquals("", process.getContextInstance().getVariable("fileExtension"));
	}

	@Test
	public void unknownTranscodeFormatFails() throws Exception {
		variables.put("transcodeFormat", "vp9");
		ProcessInstance process = ProcessRunner.start("processes/content-processing.jpdl.xml", variables);
		try {
			process.signal();
			fail("vp9 is no transcode format");
		} catch (RuntimeException e) {
			assertTrue(e.getCause() instanceof ActionException);
			// The process sets error-message before the failure reaches the caller.
			assertTrue(((String) process.getContextInstance().getVariable("error-message")).startsWith("Transcode format vp9"));
		}
	}
}
