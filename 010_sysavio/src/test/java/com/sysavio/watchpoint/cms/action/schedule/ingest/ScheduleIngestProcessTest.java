/*
 * Drives the schedule-ingest process on sample files copied into a temporary drop folder through
 * the ContentFolders rule, which also points the content path settings at temporary folders for
 * the test. One test runs an Excel schedule to the end and checks the archived file, the converted
 * planner, the titles counted per day and where the title loop stops. The other starts an XML
 * schedule and expects the conversion step to fail with a recorded message. Both start from the
 * same variable map that variables builds.
 */
package com.sysavio.watchpoint.cms.action.schedule.ingest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.cms.workflow.ContentFolders;
import com.sysavio.watchpoint.cms.workflow.ProcessRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Rule;
import org.junit.Test;

public class ScheduleIngestProcessTest {

	@Rule
	public ContentFolders folders = new ContentFolders();

	private Map<String, Object> variables(String sample) throws Exception {
		Map<String, Object> variables = new HashMap<String, Object>();
		variables.put("filePath", folders.sample(sample).getPath());
		variables.put("providerId", "TVN");
		variables.put("type", "planner");
		// Three titles with a trailing comma; the loop is expected to stop on the last id, 103,
		// with moreTitles false.
		variables.put("titleIdsList", "Pilot:101,Second:102,Third:103,");
		return variables;
	}

	@Test
	public void excelScheduleBecomesPlannerAndTitlesAreLooped() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/schedule-ingest.jpdl.xml", variables("schedule.xls"));

		assertTrue(process.hasEnded());
		Map<?, ?> result = process.getContextInstance().getVariables();
		assertTrue(new File((String) result.get("archiveFilepath")).isFile());
		// Asserts that the temporary conversion output no longer exists once the run has ended.
		assertFalse(new File((String) result.get("convertedTempFilepath")).exists());
		String planner = FileUtils.readFileToString(new File((String) result.get("convertedFilepath")), "UTF-8");
		assertTrue(planner.contains("<title><asset><![CDATA[<?xml"));
		assertTrue(planner.contains("Asset_ID=\"TVNT0003\""));
		assertEquals("2009-03-15:2 TITLE(S),2009-03-16:1 TITLE(S)", result.get("titleStats"));
		assertEquals("CL1_1", result.get("spec"));
		assertEquals(Boolean.TRUE, result.get("extractMetadata"));
		assertEquals("103", result.get("loopTitleId"));
		assertEquals(Boolean.FALSE, result.get("moreTitles"));
	}

	@Test
	public void scheduleWithoutConverterFails() throws Exception {
		Map<String, Object> variables = variables("ADI.xml");
		// The signal is sent here rather than through run, so the RuntimeException from the
		// conversion step surfaces in this try block and the instance stays at hand to read the
		// error message from.
		ProcessInstance process = ProcessRunner.start("processes/schedule-ingest.jpdl.xml", variables);
		try {
			process.signal();
			fail("an XML schedule has no converter");
		} catch (RuntimeException e) {
			assertEquals("No suitable converter found for file: " + process.getContextInstance().getVariable("archiveFilepath"),
					process.getContextInstance().getVariable("conversionErrorMsg"));
		}
	}
}
