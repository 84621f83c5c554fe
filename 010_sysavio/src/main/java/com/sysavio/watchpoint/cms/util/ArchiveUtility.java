package com.sysavio.watchpoint.cms.util;

import de.schlichtherle.io.ArchiveDetector;
import de.schlichtherle.io.ArchiveException;
import de.schlichtherle.io.File;

import org.apache.log4j.Logger;

/**
 * Opens archive files (zip, jar, tar, tar.gz, tar.bz2) as folders through TrueZIP.
 */
public class ArchiveUtility {

	private static final Logger logger = Logger.getLogger(ArchiveUtility.class);

	private ArchiveUtility() {
	}

	public static File openArchive(String archivePath) {
		return new File(archivePath, ArchiveDetector.ALL);
	}

	/**
	 * Releases what TrueZIP holds open for the archive.
	 */
	public static void closeArchive(File archive) {
		try {
			File.umount(archive);
		} catch (ArchiveException e) {
			logger.warn("Failed to close archive: " + archive, e);
		}
	}
}
