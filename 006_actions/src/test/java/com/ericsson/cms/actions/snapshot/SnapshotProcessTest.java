/*
 * Runs the snapshot jBPM process from the class path with a video path and a provider id. It then
 * checks the variables the process leaves behind: the per-provider timestamped image folder, the
 * image path inside it, the frame count and the process id.
 */
package com.ericsson.cms.actions.snapshot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.cms.workflow.ProcessRunner;

import java.util.HashMap;
import java.util.Map;

import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

public class SnapshotProcessTest {

	@Test
	public void imagePathsOfTheVideo() throws Exception {
		Map<String, Object> variables = new HashMap<String, Object>();
		// The name has two dots and a Windows path. The expected image name shows that only the
		// part after the last backslash is kept and only the last extension is dropped.
		variables.put("videoFilePath", "C:\\incoming\\clip.v2.avi");
		variables.put("providerId", "TVN");
		ProcessInstance process = ProcessRunner.run("processes/snapshot.jpdl.xml", variables);

		Map<?, ?> result = process.getContextInstance().getVariables();
		String folder = (String) result.get("imageFolder");
		// The folder ends in a four-digit year and five dash-separated two-digit parts, so only
		// its shape is checked.
		assertTrue(folder.matches("/content/derived/TVN/\\d{4}(-\\d\\d){5}/"));
		assertEquals(folder + "clip.v2-1.jpg", result.get("imageFilePath"));
		assertEquals("1", result.get("numOfFrames"));
		assertEquals("0", result.get("processId"));
	}
}
