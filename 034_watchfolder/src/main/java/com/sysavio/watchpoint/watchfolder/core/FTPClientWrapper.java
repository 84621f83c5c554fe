/*
 * Gives the watchfolder one shared set of FTP operations per server login. The static get() hands
 * out a cached wrapper, and each wrapper owns its own client pool; clean() closes all the wrappers
 * and forgets them. Every remote operation borrows a client from the pool and hands it back in a
 * finally block. Any method that changes the working directory puts it back first, so pooled
 * clients stay in the same state. download() and delete() first probe the path with isDirectory(),
 * then either handle one file or walk the tree recursively, borrowing a fresh client for each
 * listing and each file.
 */
package com.sysavio.watchpoint.watchfolder.core;

import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.io.FileUtils;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPFileFilter;
import org.apache.commons.net.ftp.FTPFileFilters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FTPClientWrapper {
    private static final Logger log = LoggerFactory.getLogger(FTPClientWrapper.class);

    /**
     * Owned by this wrapper alone and closed only through close(), which clean() calls for every
     * cached wrapper.
     */
    private final FTPClientPool ftpClientPool;
    /**
     * Read and replaced only inside the synchronized get() and clean(), so get() never hands out a
     * wrapper from a map that clean() is tearing down.
     */
    private static ConcurrentHashMap<String, FTPClientWrapper> wrapperCache = new ConcurrentHashMap<>();

    /**
     * get or create wrapper instance accord to host, user and passwd
     */
    public static synchronized FTPClientWrapper get(String host, String user, String passwd) {
        // The key prefixes host and user with their lengths, so one wrapper and one pool
        // exist per distinct host, user and password triple.
        String key = host.length() + ":" + host + user.length() + ":" + user + passwd;
        return wrapperCache.computeIfAbsent(key, k -> new FTPClientWrapper(host, user, passwd));
    }

    public static synchronized void clean() {
        // The cache is swapped out before the old wrappers are closed, so get() calls, which wait for
        // the loop, build fresh wrappers instead of receiving closed ones.
        ConcurrentHashMap<String, FTPClientWrapper> temp = wrapperCache;
        wrapperCache = new ConcurrentHashMap<>();
        for (FTPClientWrapper clientWrapper : temp.values()) {
            clientWrapper.close();
        }
        temp.clear();
    }

    private FTPClientWrapper(String host, String user, String passwd) {
        try {
            // A host written as "name:2121" is split, and the port is passed to the factory; a
            // host without a colon goes to the factory constructor that takes no port. Only the
            // first two parts are used. A non-numeric port throws NumberFormatException, which is
            // rethrown as IllegalStateException, like any other pool setup failure.
            String[] hostAndPort = host.split(":");
            if (hostAndPort.length > 1){
                ftpClientPool = new FTPClientPool(2, new FTPClientFactory(hostAndPort[0], Integer.parseInt(hostAndPort[1]), user, passwd));
            } else{
                ftpClientPool = new FTPClientPool(2, new FTPClientFactory(host, user, passwd));
            }
        } catch (Exception e) {
            throw new IllegalStateException("initialize ftp pool failed.", e);
        }
    }

    /**
     * Every client borrowed here must go back through returnFTPClient, and each caller in this
     * class does that in a finally block.
     */
    private FTPClient getFTPClient() throws Exception {
        return ftpClientPool.borrowObject();
    }

    private void returnFTPClient(FTPClient client) {
        ftpClientPool.returnObject(client);
    }

    /**
     * Probes the path by trying to change into it: true means the server accepted the change, and
     * false means the path is a file or does not exist. The original working directory is restored
     * before the client goes back to the pool, so later relative paths on that client still
     * resolve the same way.
     */
    public boolean isDirectory(String path) throws Exception {
        FTPClient client = getFTPClient();
        String currentWorkingDir = null;
        try {
            currentWorkingDir = client.printWorkingDirectory();
            return client.changeWorkingDirectory(path); //Try to change to the path
        } finally {
            try {
                // If printWorkingDirectory failed or returned null, there is nothing to restore,
                // but the inner finally still returns the client.
                if (currentWorkingDir != null) {
                    client.changeWorkingDirectory(currentWorkingDir); //Back to the origin
                }
            } finally {
                returnFTPClient(client);
            }
        }
    }

    /**
     * The probe and the transfer use separately borrowed clients. The local target is always
     * inside toDir and is named after the last component of the remote path.
     */
    public void download(String fromPath, String toDir) throws Exception {
        log.info(String.format("Downloading path: %s to folder: %s.", fromPath, toDir));

        if (isDirectory(fromPath)) {
            downloadDirectory(fromPath, toDir);
        } else {
            downloadFile(fromPath, toDir);
        }

        log.info(String.format("Finished Downloading path: %s to folder: %s.", fromPath, toDir));
    }

    /**
     * Directories are emptied depth-first before they are removed, and a single file is deleted
     * directly. Failures from the delete helpers surface as WatchfolderProcessingException.
     */
    public void delete(String path) throws Exception {
        if (isDirectory(path)) {
            deleteDirectory(path);
        } else {
            deleteFile(path);
        }
    }

    private void downloadDirectory(String fromDir, String toDir) throws Exception {
        log.info(String.format("Downloading directory: %s to folder: %s.", fromDir, toDir));

        // The local copy is nested under toDir by the remote directory's last name: fromDir
        // "/in/batch" with toDir "/tmp" gives "/tmp/batch". Each subdirectory then recurses with
        // that folder as its new toDir.
        String toNewDir = toDir + File.separator + new File(fromDir).getName();
        FileUtils.forceMkdir(new File(toNewDir));

        // List files in Folder:
        log.debug(String.format("Listing folder files: %s.", fromDir));
        // The listing borrows and returns its own client, so this recursion never holds more than
        // one client at a time.
        FTPFile[] files = listFiles(fromDir, FTPFileFilters.ALL);

        log.debug(String.format("%d Files Found in directory: %s.", files.length, fromDir));

        for (FTPFile file : files) {
            // Remote paths are always joined with "/", whatever the local separator is.
            String fileToDownloadName = fromDir + "/" + file.getName();

            if (file.isDirectory()) {
                //Recursive part:
                downloadDirectory(fileToDownloadName, toNewDir);
            } else {
                downloadFile(fileToDownloadName, toNewDir);
            }
        }

        log.debug(String.format("Finished Downloading directory: %s to folder: %s.", fromDir, toNewDir));
    }

    private void downloadFile(String fromFile, String toDir) throws Exception {
        FTPClient client = getFTPClient();
        File from = new File(fromFile);
        // Opening the stream creates or truncates the local file before any transfer, so a failed
        // download can leave an empty or partial file behind.
        File toFile = new File(toDir + File.separator + from.getName());
        try (FileOutputStream out = new FileOutputStream(toFile)) {
            // Set on each borrowed client so the bytes are copied unchanged rather than with
            // line-ending translation.
            client.setFileType(FTP.BINARY_FILE_TYPE);

            //Show file size
            FTPFile[] ftpFiles = client.listFiles(fromFile);
            double fileSize = 0;
            // The size is used only for the log. An empty listing logs a warning and 0 MB, but
            // retrieveFile is still attempted. Worked value: 5242880 bytes / 1024 / 1024 = 5.000
            // MB.
            if (ftpFiles.length == 0) {
                log.warn(String.format("Remote File %s seems to dont exists.", fromFile));
            } else {
                //Mb:
                fileSize = ftpFiles[0].getSize() / 1024.0 / 1024;
            }

            log.info(String.format("Downloading %.3f (MB) of file: %s to folder: %s.", fileSize, fromFile, toDir));

            // Download file from From Dir then output to to Dir:
            boolean result = client.retrieveFile(fromFile, out);
            // A false result becomes an IOException, which the catch below wraps again; the new
            // message names the local target path and the host.
            if (!result) {
                log.error("Fail to download file {} from host {}, reply code: {}, reply string: {}", fromFile,
                        client.getPassiveHost(), client.getReplyCode(), client.getReplyString());
                throw new IOException("It wasn't possible to download the file " + fromFile + " to " + toDir);
            }
        } catch (IOException e) {
            throw new IOException(String.format("Failure downloading file: %s from host %s. Cause: %s", toFile,
                    client.getPassiveHost(), e.getMessage()), e);
        } finally {
            returnFTPClient(client);
        }

        log.debug(String.format("Finished Downloading file: %s to folder: %s.", fromFile, toDir));
    }

    private void deleteDirectory(String path) throws Exception {
        log.info(String.format("Deleting folder: %s.", path));

        // List files in Folder:
        FTPFile[] files = listFiles(path, FTPFileFilters.ALL);
        log.debug(String.format("%d files in Folder: %s.", files.length, path));

        // Children go first so that the directory is empty when removeEmptyDir sends the remove
        // command, which FTP servers typically refuse for a non-empty directory.
        for (FTPFile file : files) {
            if (file.isDirectory()) {
                deleteDirectory(path + "/" + file.getName());
            } else {
                deleteFile(path + "/" + file.getName());
            }
        }
        //Remove Folder:
        removeEmptyDir(path);

        log.debug(String.format("Finished Deleting folder: %s.", path));
    }

    private void removeEmptyDir(String dir) throws Exception {
        // Borrowing happens outside the try, so a pool failure propagates unchanged rather than as
        // WatchfolderProcessingException.
        FTPClient client = getFTPClient();
        try {
            // Remove empty folder:
            boolean result = client.removeDirectory(dir);
            // A false reply is logged with the server's reply code and text. The IOException
            // thrown next is caught just below and wrapped as WatchfolderProcessingException.
            if (!result) {
                log.error("Fail to delete empty directory {} from host {}, reply code: {}, reply string: {}", dir,
                        client.getPassiveHost(), client.getReplyCode(), client.getReplyString());
                throw new IOException("FTP delete operation results false.");
            }
        } catch (Exception e) {
            throw new WatchfolderProcessingException("Fail to delete empty directory " + dir, e);
        } finally {
            returnFTPClient(client);
        }
    }

    private void deleteFile(String path) throws Exception {
        log.debug("Deleting filePath: {}", path);

        FTPClient client = getFTPClient();
        try {
            boolean result = client.deleteFile(path);//File Path
            // Same reporting as removeEmptyDir, but here the wrapping exception's message also
            // carries the path, the host and the cause text.
            if (!result) {
                log.error("Fail to delete file {} from host {}, reply code: {}, reply string: {}", path, client.getPassiveHost(),
                        client.getReplyCode(), client.getReplyString());
                throw new IOException("FTP delete operation results false.");
            }
        } catch (Exception e) {
            throw new WatchfolderProcessingException(String.format("Failure deleting file: %s from host %s. Cause: %s", path,
                    client.getPassiveHost(), e.getMessage()), e);
        } finally {
            returnFTPClient(client);
        }

        log.debug(String.format("Finished Deleting file: %s.", path));
    }

    /**
     * Closes only this wrapper's pool. The wrapper stays in the cache, so a later get() with the
     * same login returns this closed wrapper unless clean() has replaced the cache.
     */
    public void close() {
        ftpClientPool.close();
    }

    /**
     * Casting null to FTPFileFilter selects the filter overload rather than listFiles(String,
     * String), and the null filter then leads to the unfiltered server listing.
     */
    public FTPFile[] listFiles(String filePath) throws Exception {
        return listFiles(filePath, (FTPFileFilter) null);
    }

    /**
     * Please be cautious about using this method
     *
     * @param parent directory to change into before listing
     * @param fileName name to list, relative to the parent directory
     */
    public FTPFile[] listFiles(String parent, String fileName) throws Exception {
        // Lists fileName relative to parent by changing into parent on the borrowed client. The
        // previous working directory is restored before the client is returned, so the directory
        // change never carries over to other pool users.
        FTPClient client = getFTPClient();
        String currentWorkingDir = null;
        try {
            currentWorkingDir = client.printWorkingDirectory();
            client.changeWorkingDirectory(parent);
            return client.listFiles(fileName);
        } finally {
            try {
                if (currentWorkingDir != null) {
                    client.changeWorkingDirectory(currentWorkingDir);
                }
            } finally {
                returnFTPClient(client);
            }
        }
    }

    public FTPFile[] listFiles(String filePath, FTPFileFilter filter) throws Exception {
        FTPClient client = getFTPClient();
        try {
            if (filter == null) {
                return client.listFiles(filePath);
            }
            return client.listFiles(filePath, filter);
        } finally {
            returnFTPClient(client);
        }
    }

    /**
     * Anything borrowed from this pool directly must be returned to it, as every method here does
     * in a finally block.
     */
    public FTPClientPool getFtpClientPool() {
        return ftpClientPool;
    }

}
