/*
 * Runs the targeting jBPM process over a comma list of three site ids. The final variables show
 * that the loop reached the last site and the process ended.
 */
package com.ericsson.cms.actions.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sysavio.watchpoint.cms.workflow.ProcessRunner;

import java.util.Collections;

import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

public class TargetingProcessTest {

	@Test
	public void everySiteIsVisitedOnce() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/targeting.jpdl.xml", Collections.singletonMap("siteIds", "S1, S2,S3"));

		assertTrue(process.hasEnded());
		assertEquals("S3", process.getContextInstance().getVariable("siteId"));
		// assertEquals compares boxed Integers here, so the process must store siteIndex and
		// siteCount as ints. The zero-based index of the last of 3 sites is 2.
		assertEquals(2, process.getContextInstance().getVariable("siteIndex"));
		assertEquals(3, process.getContextInstance().getVariable("siteCount"));
	}
}
