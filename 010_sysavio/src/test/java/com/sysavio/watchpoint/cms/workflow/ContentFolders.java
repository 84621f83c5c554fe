package com.sysavio.watchpoint.cms.workflow;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.junit.rules.TemporaryFolder;

/**
 * Temporary content, temp and drop folders for a test; the path settings point at them while the
 * test runs.
 */
public class ContentFolders extends TemporaryFolder {

	public File content;
	public File drop;

	@Override
	protected void before() throws Throwable {
		super.before();
		content = newFolder("content");
		drop = newFolder("in");
		System.setProperty("contentPath", content.getPath());
		System.setProperty("tempContentPath", newFolder("temp").getPath());
	}

	@Override
	protected void after() {
		System.clearProperty("contentPath");
		System.clearProperty("tempContentPath");
		super.after();
	}

	/** Copies a file of src/test/resources/samples into the drop folder. */
	public File sample(String name) throws IOException {
		File file = new File(drop, name);
		FileUtils.copyURLToFile(getClass().getResource("/samples/" + name), file);
		return file;
	}
}
