/*
 * Runs the att-ingest jPDL process with no input variables through ProcessRunner and checks that
 * its finished context holds an Aspera download timeout of 3600.
 */
package com.sysavio.watchpoint.att;

import static org.junit.Assert.assertEquals;

import com.sysavio.watchpoint.cms.workflow.ProcessRunner;

import java.util.Collections;

import org.jbpm.graph.exe.ProcessInstance;
import org.junit.Test;

public class AttIngestProcessTest {

	@Test
	public void downloadTimeoutIsRead() throws Exception {
		ProcessInstance process = ProcessRunner.run("processes/att-ingest.jpdl.xml", Collections.<String, Object>emptyMap());

		assertEquals(3600, process.getContextInstance().getVariable("AsperaDownloadTimeout"));
	}
}
