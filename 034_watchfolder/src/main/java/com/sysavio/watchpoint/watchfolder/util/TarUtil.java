/*
 * Reads tar archives from disk in three ways: listing entry names, extracting every entry under a
 * directory, and fetching one entry's bytes by exact name. Each public call opens the file anew
 * and walks the entries in order with fast scanning. Any failure is rethrown as
 * WatchfolderProcessingException. unpack hands each entry to extract, which writes it out while
 * the stream still sits at that entry.
 */
package com.sysavio.watchpoint.watchfolder.util;

import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.tools.tar.n2.TarEntry;
import org.apache.tools.tar.n2.TarInputStream;

public class TarUtil
{
	private static final Logger	logger		= Logger.getLogger(TarUtil.class);
	private static TarUtil		instance	= null;

	private TarUtil()
	{
	}

	/**
	 * Lazily creates the one shared instance; synchronized so that concurrent first calls cannot
	 * create two.
	 */
	public static synchronized TarUtil getInstance()
	{
		if (instance == null)
		{
			instance = new TarUtil();
		}
		return instance;
	}

	/**
	 * Returns the names in archive order, duplicates included; an empty archive gives an empty
	 * array.
	 */
	public String[] list(String filePath)
	{
		File file = new File(filePath);

		List<String> names = new ArrayList<String>();
		TarEntry entry = null;

		try (TarInputStream tin = new TarInputStream(new FileInputStream(file)))
		{
			tin.setFastScan(true);
			tin.setDebug(false);
			while ((entry = tin.getNextEntry()) != null)
			{
				logger.debug("File " + entry.getName());
				names.add(entry.getName());
			}
		}
		catch (Exception ex)
		{
			throw new WatchfolderProcessingException(ex);
		}
		return names.toArray(new String[0]);
	}

	public void unpack(String filePath, String outputDirectory)
	{
		logger.debug("Extracting " + filePath + " to " + outputDirectory);

		TarEntry entry = null;
		try (final TarInputStream tin = new TarInputStream(new FileInputStream(new File(filePath))))
		{
			tin.setFastScan(true);
			tin.setDebug(false);

			while ((entry = tin.getNextEntry()) != null)
			{
				// Directory entries that lack a trailing slash get one, because extract tells
				// directories from files only by that suffix; for example "docs" becomes "docs/".
				extract(tin, outputDirectory, entry.isDirectory() && !entry.getName().endsWith("/") ? entry.getName() + "/" : entry.getName());
			}
		}
		catch (Exception ex)
		{
			throw new WatchfolderProcessingException(ex);
		}
	}

	/**
	 * Writes the entry the stream currently points at to dir/file and creates its parent folders;
	 * it must run before the next getNextEntry, since copying consumes the current entry's data.
	 */
	private void extract(TarInputStream tin, String dir, String file) throws IOException
	{
		logger.debug("File " + file);
		File target = new File(dir, file);
		// Refuse entries whose names would place them outside the output directory
		if (dir != null)
		{
			String basePath = new File(dir).getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			// Appending the separator keeps a sibling such as "/out2" from passing for base
			// "/out", while a name like "../x" resolves above the base and is rejected.
			if (!targetPath.equals(basePath) && !targetPath.startsWith(basePath + File.separator))
			{
				throw new IOException("Entry outside of output directory: " + file);
			}
		}
		if (file.endsWith("/"))
		{
			// For a directory entry only the folders are created and nothing is copied.
			target.mkdirs();
			return;
		}
		FileOutputStream fos = null;
		try
		{
			target.getParentFile().mkdirs();
			fos = new FileOutputStream(target);
			tin.copyEntryContents(fos);
			fos.flush();
		}
		finally
		{
			if (fos != null)
			{
				fos.close();
			}
		}
	}

	/**
	 * Returns the first entry whose name matches exactly, copied whole into memory so the stream
	 * stays readable after the archive closes; returns null when no entry matches.
	 */
	public InputStream getInputStream(String filePath, String name) throws FileNotFoundException
	{
		logger.debug("File path " + filePath);
		File file = new File(filePath);

		TarEntry entry = null;
		try (TarInputStream tin = new TarInputStream(new FileInputStream(file)))
		{
			tin.setFastScan(true);
			tin.setDebug(false);
			while ((entry = tin.getNextEntry()) != null)
			{
				if (name.equals(entry.getName()))
				{
					logger.debug("File " + entry.getName());
					ByteArrayOutputStream os = new ByteArrayOutputStream();
					tin.copyEntryContents(os);
					InputStream is = new ByteArrayInputStream(os.toByteArray());
					os.close();
					return is;
				}
			}
		}
		catch (Exception ex)
		{
			throw new WatchfolderProcessingException(ex);
		}
		return null;
	}

}
