/*
 * Deletes a file or a whole directory tree, then removes the parent directory if it is left empty.
 * deleteFile passes the file to deleteFileAndParent, which runs the recursive internalDeleteFile
 * first and only then lists the parent, so the parent check sees the finished delete. Failures are
 * logged, never thrown, and at most one parent level is removed.
 */
package com.sysavio.watchpoint.pmm.title.resource;

import java.io.File;

import org.apache.log4j.Logger;

public class FileManager
{
	private static final Logger logger = Logger.getLogger(FileManager.class);
	
	public void deleteFile(File file)
	{
		deleteFileAndParent(file);
	}

	private void deleteFileAndParent(File file)
	{
		// The result is ignored, so the parent check runs even when the delete failed; in that
		// case the parent still holds the file and is kept.
		internalDeleteFile(file);
		//remove parent directory if empty
		File parentFile = file.getParentFile();		
		if (parentFile != null && parentFile.isDirectory())
		{
			String[] siblingFiles = parentFile.list();
			// A null listing means the parent could not be listed, and it is handled like an empty
			// one; File.delete then just returns false if the directory still has entries.
			if (siblingFiles == null || siblingFiles.length == 0)
			{
				try
				{
					parentFile.delete();
				}
				catch (Exception e)
				{
					String fileId = getFileIdentification(file);
					logger.error("Failure deleting parent folder for " + fileId);
				}
			}
		}
	}		
	
	/**
	 * Works depth-first: children are removed before their directory, because File.delete cannot
	 * remove a non-empty directory. Returns true for a file that is already gone, and false if its
	 * existence cannot be checked or the delete fails.
	 */
	private boolean internalDeleteFile(File file)
	{
		boolean deleted = false;
		String fileIdentification = getFileIdentification(file);
		
		try
		{
			//don't check if deleted if it isn't there
			if(!file.exists())
			{
				return true;
			}
		}
		catch (Exception e)
		{
			logger.warn("Unable to determine if " + fileIdentification + " is an existing file.");
			return false;
		}
		
		//on error we still try to delete
		File[] childFiles = null;
		try
		{
			if(file.isDirectory())
			{
				childFiles = file.listFiles();
			}
		}
		catch (Exception e)
		{
			logger.warn("Failed to get listing for directory: " + fileIdentification);
		}
		
		// Child results are not checked; if any child remains, the directory delete below fails
		// and is logged.
		if(childFiles != null)
		{
			for(File f: childFiles)
			{
				internalDeleteFile(f);
			}
		}
		
		//do deletes
		try
		{
			deleted = file.delete();
			if(!deleted)
			{
				logger.warn("Unable to delete " + fileIdentification);
			}
		}
		catch (Exception e)
		{
			logger.warn("Failure deleting " + fileIdentification);
		}		
		
		return deleted;
	}

	private String getFileIdentification(File file)
	{		
		return "file["+file.getAbsolutePath()+"]";
	}	
}
