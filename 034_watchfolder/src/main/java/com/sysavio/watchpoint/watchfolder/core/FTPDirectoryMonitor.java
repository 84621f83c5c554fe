/*
 * Turns a remote FTP directory into the file map that the DirectoryMonitor base class works with.
 * The constructor parses the ftp URL, requires a username and password, and takes the wrapper
 * shared by all monitors with the same host and login. Each getFiles() call checks that the path
 * is a directory, lists it through that wrapper, and converts every listed entry into a FileInfo
 * keyed by its name.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public class FTPDirectoryMonitor extends DirectoryMonitor {
    private static final Logger logger = Logger.getLogger(FTPDirectoryMonitor.class);

    private static final String FTP_PATH_PREFIX = "ftp://";

    private static final String SLASH = "/";

    private final String dirPath;

    private final String host;


    private final String username;

    private final String password;

    /**
     * Obtained from FTPClientWrapper.get, so monitors with equal host, username and password use
     * the same object.
     */
    private final FTPClientWrapper ftpClientWrapper;

    public FTPDirectoryMonitor(String path, Set<WPFileFilter> fileFilters, Processor processor)
            throws ConfigurationException {
        super(fileFilters, processor);
        FTPUrl ftpUrl = new FTPUrl(path);
        this.username = ftpUrl.getUsername();
        this.password = ftpUrl.getPassword();
        this.host = ftpUrl.getHost();
        // Ending the path with "/" lets getFileInfo append a name directly: "/in" becomes "/in/",
        // and a file "a.mp4" then gets a path ending in "/in/a.mp4".
        this.dirPath = StringUtils.appendIfMissing(ftpUrl.getFilePath(), SLASH);
        // Checked before the wrapper is fetched, so a URL without credentials never creates a
        // pool.
        if (StringUtils.isAnyBlank(this.username, this.password)) {
            throw new ConfigurationException("ftp auth params missing for %s", path);
        }

        this.ftpClientWrapper = FTPClientWrapper.get(host, username, password);
    }


    /**
     * Returns files present in the FTP directory
     *
     * @return map of file name to {@code FileInfo}
     */
    @Override
    protected Map<String, FileInfo> getFiles() {
        Map<String, FileInfo> files = new HashMap<>();

        FTPFile[] filesArray = null;
        try {
            // Two separate requests are made: the directory probe, then the listing. A path that
            // is a file or is missing gives a warning and an empty map, not an error.
            boolean isDir = ftpClientWrapper.isDirectory(dirPath);
            if (isDir) {
                filesArray = ftpClientWrapper.listFiles(dirPath);
            } else {
                logger.warn(dirPath + " on server " + host + " is not a directory or that path does not exist");
            }
        } catch (Exception e) {
            // Any failure, including failing to borrow a client, is rethrown as the unchecked
            // WatchfolderProcessingException, since getFiles declares no checked exceptions.
            logger.error("IOException Caught: ", e);
            throw new WatchfolderProcessingException(e);
        }

        collectFiles(files, filesArray);

        return files;
    }

    @Override
    public boolean cancel() {
        // The wrapper's pool is shared by every monitor with the same credentials and stays cached,
        // so it is left open here; the manager closes it when it reloads or shuts down.
        return super.cancel();
    }

    @Override
    protected String getPathForLog() {
        // Unlike the absolute paths built in getFileInfo, this form leaves out the password.
        return FTP_PATH_PREFIX + username + "@" + host + ":" + dirPath;
    }


    private void collectFiles(Map<String, FileInfo> files, FTPFile[] filesArray) {
        // A null array comes from the non-directory branch in getFiles; both it and an empty array
        // leave the map empty.
        if (filesArray == null || filesArray.length == 0) {

            logger.debug(dirPath + " on server " + host + " does not exist or there are no files in directory");

        } else {
            logger.debug("Files: " + Arrays.toString(filesArray));
            for (FTPFile file : filesArray) {
                logger.debug("File: " + file);
                if (file != null) {

                    // Keyed by name alone, so the map holds one entry per listed name.
                    files.put(file.getName(), getFileInfo(file));

                } else {
                    logger.warn("Unrecognized file. File ignored. FTPFile object is null for server: " + host + " | path: "
                            + dirPath + " | user: "
                            + username);

                }

            }
        }
    }


    /**
     * Creates {@code FileInfo} object from {@code FTPFile} object
     *
     * @param file - {@code FTPFile} object
     * @return {@code FileInfo} object
     */
    protected FileInfo getFileInfo(final FTPFile file) {

        String absolutePath = FTP_PATH_PREFIX + username + ":" + password + "@" + host + dirPath + file.getName();

        FileInfo.FileType fileType;
        // Entries that are neither a file nor a directory, such as symbolic links, become OTHER.
        if (file.isFile()) {
            fileType = FileInfo.FileType.FILE;
        } else if (file.isDirectory()) {
            fileType = FileInfo.FileType.DIRECTORY;
        } else {
            fileType = FileInfo.FileType.OTHER;
        }
        // The FTP timestamp is converted to epoch milliseconds for lastModified.
        return new FileInfo(file.getName(),
                file.getSize(),
                file.getTimestamp().getTimeInMillis(),
                absolutePath,
                fileType);
    }
}
