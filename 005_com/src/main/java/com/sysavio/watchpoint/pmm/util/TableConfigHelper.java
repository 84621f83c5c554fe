package com.sysavio.watchpoint.pmm.util;

import com.mirovio.neptune.common.log.TitleWoContextLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

/**
 * This class is to consolidate the complexities of getting the table-config file.
 * It uses conf/pmm/table-config.xml under the
 * "com.sysavio.cms.product.dir" directory if present, otherwise it copies
 * the bundled table-config.xml resource to a temp file.
 */
public class TableConfigHelper {

	private static final Logger logger = new TitleWoContextLogger(Logger.getLogger(TableConfigHelper.class));

	private static final String PACKAGE_NAME = "com/sysavio/watchpoint/pmm/util/";
	private static final String TMP_TABLE_CONFIG_FILE = "pmm-table-config.xml";
	private static final String TABLE_CONFIG_FILE = "table-config.xml";
	private static final String PRODUCT_DIR = "com.sysavio.cms.product.dir";
	private static final String PMM_CONFIG_DIR = "pmm";

	/**
	 * Holds the temp file names written by this JVM. A file left over from an earlier run is not
	 * in the set, so it is rewritten once on first use. The set is not synchronized.
	 */
	static final Set<String> REFRESHED_FILES = new HashSet<>();

	/*  Utility class should not be instantiated */
	private TableConfigHelper() {
	}

	/**
	 * obtain the temp file
	 * 
	 * @example /tmp/pmm-table-config.xml
	 * 
	 * @param tempFileName
	 *            temp file name in a general sense
	 * @param in
	 *            InputStream for the temp file generation
	 * @return the File handle of the temp file
	 * @throws UncheckedIOException
	 *             if the temp file cannot be written
	 */
	public static File getTempFile(String tempFileName, InputStream in) {

		// The path depends only on the name, so callers passing the same name share one file under
		// java.io.tmpdir.
		final File file = new File(System.getProperty("java.io.tmpdir") + File.separator + tempFileName);
		boolean fileExists = file.exists();
		// An existing file is reused only if this process has already written it.
		if (fileExists && fileRefreshed(tempFileName)) {
			return file;
		}

		// we require that the file is up-to-date, so delete any existing file
		if (fileExists) {
			FileUtils.deleteQuietly(file);
		}

		try(OutputStream out = new FileOutputStream(file)) {
			IOUtils.copy(in, out);
		} catch (IOException e) {
			logger.error("fail to create temp file " + file.getAbsolutePath(), e);
			throw new UncheckedIOException(e);
		} finally {
			IOUtils.closeQuietly(in);
			REFRESHED_FILES.add(tempFileName);
		}

		return file;
	}
	
	private static boolean fileRefreshed(String tempFileName) {
		return REFRESHED_FILES.contains(tempFileName);
	}

	/**
	 * obtain the table configuration file
	 * 
	 * @return table configuration file for caller
	 */
	public static File getTableConfigFile() {
		// check whether table-config.xml has been placed in the conf/pmm
		// directory of the product, if so, use that file
		final String dir = System.getProperty(PRODUCT_DIR) + File.separator + "conf";
		final String filename = dir + File.separator + PMM_CONFIG_DIR + File.separator + TABLE_CONFIG_FILE;
		final File file = new File(filename);
		if (file.exists()) {
			return file;
		}

		// file doesn't exist, let's generate it
		return getTempFile(TMP_TABLE_CONFIG_FILE,
				TableConfigHelper.class.getClassLoader().getResourceAsStream(PACKAGE_NAME + TABLE_CONFIG_FILE));
	}
}
