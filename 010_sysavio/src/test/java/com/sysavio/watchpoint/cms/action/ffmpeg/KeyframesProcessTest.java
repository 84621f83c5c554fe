/*
 * Runs the keyframes process definition with asset id 77 and checks that the process works out the
 * keyframe folder from that id into the variable dir.
 */
package com.sysavio.watchpoint.cms.action.ffmpeg;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.cms.workflow.ProcessRunner;

import java.util.Collections;

import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

public class KeyframesProcessTest {

	@Test
	public void keyframeFolderOfTheAsset() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/keyframes.jpdl.xml", Collections.singletonMap("assetId", "77"));

		assertEquals("/content/keyframes/77/keyframes/", process.getContextInstance().getVariable("dir"));
	}
}
