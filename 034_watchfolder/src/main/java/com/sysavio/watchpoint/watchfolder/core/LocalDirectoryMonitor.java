package com.sysavio.watchpoint.watchfolder.core;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A LocalDirectoryMonitor instance is a subclass of the DirectoryMonitor class that lists the files of a local
 * directory for its processors.
 */
public class LocalDirectoryMonitor extends DirectoryMonitor{
    private static final Logger logger = Logger.getLogger(LocalDirectoryMonitor.class);
    String path;

    /**
     * The constructor for LocalDirectoryMonitor class.
     *
     * @param path
     * @param fileFilters
     * @param processor
     */
    public LocalDirectoryMonitor(String path, Set <WPFileFilter> fileFilters, Processor processor) {
        super(fileFilters, processor);
        this.path = path;
        logger.debug("Local Directory Monitor constructor called | path: " + path);
    }

    @Override
    protected String getPathForLog() {
        return path;
    }

    /**
     * Returns a map of {@link FileInfo} objects for each entry in the directory, keyed by file name
     *
     * If directory is not found log a warning instead of failing
     *
     * @throws IOException if the directory listing cannot be read
     * @see com.sysavio.watchpoint.watchfolder.core.DirectoryMonitor#getFiles()
     */
    @Override
    protected Map<String, FileInfo> getFiles() throws IOException {
        logger.debug("Local Directory Monitor's getFiles()");

        Map<String, FileInfo> files = new HashMap<>();
        File directory = new File(path);

        // A missing directory gives an empty map instead of an error.
        if (!directory.exists()) {
            logger.warn("Directory with path: " + path + " does not exist");
            return files;
        }

        // listFiles returns null when the path is not a directory or cannot be read.
        File[] list = directory.listFiles();
        if (list == null) {
            throw new IOException("Failed to get list of files for directory "
                    + directory.getAbsolutePath());
        }

        for (File f : list) {
            // Keyed by name, which is unique within one directory.
            files.put(f.getName(), getFileInfo(f));
        }

        return files;
    }

    /**
     * Entries that are neither a regular file nor a directory are typed OTHER. lastModified is
     * epoch millis, or 0 when unavailable.
     */
    private FileInfo getFileInfo(File file) {
        FileInfo.FileType fileType;
        if (file.isFile()) fileType = FileInfo.FileType.FILE;
        else if (file.isDirectory()) fileType = FileInfo.FileType.DIRECTORY;
        else fileType = FileInfo.FileType.OTHER;

        return new FileInfo(file.getName(), file.length(),
                file.lastModified(), file.getAbsolutePath(), fileType);
    }

}
