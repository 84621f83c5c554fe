package com.sysavio.watchpoint.watchfolder.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.SftpATTRS;
import com.mirovio.neptune.cloudstorage.client.CompositeCloudStorageClientBuilder;
import com.mirovio.neptune.cloudstorage.client.ICloudFile;
import com.mirovio.neptune.cloudstorage.client.ICloudStorageClient;
import com.mirovio.neptune.common.util.BlobContentUtility;
import com.sysavio.watchpoint.watchfolder.core.FTPClientWrapper;
import com.sysavio.watchpoint.watchfolder.core.FTPUrl;
import com.sysavio.watchpoint.watchfolder.core.FileUpdateInfo;
import com.sysavio.watchpoint.watchfolder.core.SFTPClientWrapper;
import com.sysavio.watchpoint.watchfolder.core.SFTPUrl;
import com.sysavio.watchpoint.watchfolder.exception.ConfigurationException;
import com.sysavio.watchpoint.watchfolder.exception.WatchfolderProcessingException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.nio.file.StandardCopyOption;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

public class ProcessUtil {
    
    private static final Logger logger = Logger.getLogger(ProcessUtil.class);
    private static final String FILE_MSG = "File: ";
    private static final String SLEEP_FOR_SECONDS_MSG = "Sleeping for %s seconds";
    private static final String ERROR_INTERRUPTED = "Interrupted exception caught while sleeping";
    private static final String ATTEMPT_TO_DOWNLOAD_FILE_MSG = "Attempting to download file %s on host %s to path %s";
    private static final String DOWNLOADED_FILE_MSG = "Downloaded file %s on host %s to path %s";
    private static final String ATTEMPT_TO_DELETE_FILE_MSG = "Attempting to delete file %s on host %s";
    private static final String DELETED_FILE_MSG = "Deleted file %s on host %s";
    /**
     * This message is used when a remote stat or listing returns nothing, or when the extracted
     * FTP path is empty; FILE_NOT_EXIST below is used only for a missing blob.
     */
    private static final String EMPTY_LIST_MSG = "Empty listing for %s";
    private static final String FILE_NOT_EXIST = "File %s not exist";
    private static final String FTP_PATH_PREFIX = "ftp://";
    private static final String SFTP_PATH_PREFIX = "sftp://";
    /**
     * The map is keyed by the exact path string passed in, so two differently written URLs for one
     * file get separate histories. Entries are only ever added and updated here, never removed, so
     * the map grows with every path this instance polls.
     */
    private final Map<String, FileUpdateInfo> filePathAndUpdateInfoMap = new HashMap<>();
    /**
     * The client is static and built lazily by getStorageClient, so after the first blob operation
     * every instance shares one client.
     */
    private static ICloudStorageClient cloudStorageClient;


    /**
     * Each call returns an instance with an empty update history, although the storage client
     * stays shared.
     */
    public static ProcessUtil newInstance() {
        return new ProcessUtil();
    }

    public boolean waitTillFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {
        if (isFTPPath(filePath)) {
            return waitTillFTPFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
        }
        if (isSFTPPath(filePath)) {
            return waitTillSFTPFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
        }
        if (BlobContentUtility.isBlob(filePath)) {
            return waitTillCloudFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
        }
        return waitTillRegularFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
    }
    /**
     * Unlike the remote waits, this loop tests the deadline after each check, so at least one
     * check runs even when maxCopyTime is zero or negative. The expression maxCopyTime * 1000L
     * multiplies in long, so a large value such as 3,000,000 seconds does not overflow int.
     */
    public boolean waitTillRegularFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {
        long endTime = System.currentTimeMillis() + maxCopyTime * 1000L;
        while (true) {
            try {
                // Success needs both a stable reading and a full pass of isFileIntact, and an
                // IOException from either one lands in the catch below.
                if (!isFileOrFolderUpdating(filePath)) {
                    logger.debug("No Update. Checking if file is intact...");
                    isFileIntact(filePath);
                    logger.debug("File is intact...");
                    return true;
                }
                logger.debug("File is being updated");
            } catch (IOException e) {
                logger.debug("IOException caught: " + e.getMessage(), e);
                // A missing path ends the wait at once. An IOException on a path that still exists
                // is retried until the deadline passes.
                if (!new File(filePath).exists()) {
                    logger.error("File does not exist");
                    return false;
                }
                logger.debug("File exists");
            }
            if (System.currentTimeMillis() >= endTime) {
                logger.debug("Timeout");
                return false;
            }
            // If the sleep is interrupted, the wait ends with false; see sleepSeconds.
            if (!sleepSeconds(threadSleepTime)) {
                return false;
            }
        }
    }

    /**
     * The deadline is tested before each check, so a maxCopyTime of zero or less returns false
     * without contacting the server. Any exception, including one for a file that has vanished,
     * ends the wait with false at once rather than retrying.
     */
    public boolean waitTillFTPFileCopyComplete(String ftpFilePath, int threadSleepTime, int maxCopyTime) {
        long endTime = System.currentTimeMillis() + maxCopyTime * 1000L;
        while (System.currentTimeMillis() < endTime) {
            try {
                if (!isFTPFileOrFolderUpdating(ftpFilePath)) {
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception while trying to get ftp file info | " + ftpFilePath, e);
                return false;
            }
            if (!sleepSeconds(threadSleepTime)) {
                return false;
            }
        }
        return false;
    }

    /**
     * This loop has the same shape as the FTP wait: the deadline is tested before each poll, and
     * the first exception returns false.
     */
    public boolean waitTillSFTPFileCopyComplete(String sftpFilePath, int threadSleepTime, int maxCopyTime) {
        long endTime = System.currentTimeMillis() + maxCopyTime * 1000L;
        while (System.currentTimeMillis() < endTime) {
            try {
                if (!isSFTPFileOrFolderUpdating(sftpFilePath)) {
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception while trying to get sftp file info | " + sftpFilePath, e);
                return false;
            }
            if (!sleepSeconds(threadSleepTime)) {
                return false;
            }
        }
        return false;
    }

    /**
     * This loop has the same shape as the FTP wait. A blob that does not exist throws inside
     * isCloudFileUpdating, so the wait returns false.
     */
    public boolean waitTillCloudFileCopyComplete(String cloudFilePath, int threadSleepTime, int maxCopyTime) {
        long endTime = System.currentTimeMillis() + maxCopyTime * 1000L;
        while (System.currentTimeMillis() < endTime) {
            try {
                if (!isCloudFileUpdating(cloudFilePath)) {
                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception while trying to get cloud file info | " + cloudFilePath, e);
                return false;
            }
            if (!sleepSeconds(threadSleepTime)) {
                return false;
            }
        }
        return false;
    }

    private boolean isCloudFileUpdating(String cloudFilePath) {
        // A path already found stable is answered from the map without calling the storage client
        // again.
        if (completeUpdateFile(cloudFilePath)) {
            logger.debug("complete Update for file:" + cloudFilePath);
            return false;
        }
        // The existence check runs before getFile, so a missing blob raises the FILE_NOT_EXIST
        // message rather than whatever getFile would do.
        final boolean fileExist = getStorageClient().exists(cloudFilePath);
        if (!fileExist) {
            throw new WatchfolderProcessingException(String.format(FILE_NOT_EXIST, cloudFilePath));
        }
        final ICloudFile cloudFile = getStorageClient().getFile(cloudFilePath);
        // Both properties are read as strings and parsed as longs. A missing or non-numeric value
        // makes Long.parseLong throw NumberFormatException, which the wait loop turns into false.
        final long currentSize = Long.parseLong((String) cloudFile.getFileProperties().get("size"));
        final long currentLastModified = Long.parseLong((String) cloudFile.getFileProperties().get("lastModified"));
        logger.debug(String.format("file: %s, currentSize: %d, currentLastModified: %d", cloudFilePath, currentSize, currentLastModified));
        return fileUpdateInfoStatus(cloudFilePath, currentSize, currentLastModified);
    }

    /**
     * The client is built once and cached in the static field, and later calls return that same
     * client.
     */
    public static ICloudStorageClient getStorageClient() {
        if(cloudStorageClient == null) {
            cloudStorageClient = (new CompositeCloudStorageClientBuilder()).buildClient();
        }
        return cloudStorageClient;
    }

    /**
     * The destination directory, including any missing parents, is created before the wrapper
     * writes into it. A remotePath with neither prefix does nothing and returns normally.
     */
    public void downloadFileFromRemote(String remotePath, String toPath) throws Exception {
        if (isFTPPath(remotePath)) {
            createDirectoryIfNotExist(toPath);
            FTPUrl ftpUrl = new FTPUrl(remotePath);
            ftpDownloadFileOrDirectory(ftpUrl.getFilePath(), toPath, ftpUrl.getHost(), ftpUrl.getUsername(), ftpUrl.getPassword());
        } else if (isSFTPPath(remotePath)) {
            createDirectoryIfNotExist(toPath);
            SFTPUrl sftpUrl = new SFTPUrl(remotePath);
            sftpDownloadFileOrDirectory(sftpUrl.getFilePath(), toPath, sftpUrl.getHost(), sftpUrl.getUsername(), sftpUrl.getPassword(), sftpUrl.getPrivateKeyPath(), sftpUrl.getPassphrase());
        }
    }

    /**
     * As with the download, a path with neither prefix is silently ignored.
     */
    public void deleteFileOnRemote(String remotePath) throws Exception {
        if (isFTPPath(remotePath)) {
            FTPUrl ftpUrl = new FTPUrl(remotePath);
            ftpDeleteFileOrDirectory(ftpUrl.getFilePath(), ftpUrl.getHost(), ftpUrl.getUsername(), ftpUrl.getPassword());
        } else if (isSFTPPath(remotePath)) {
            SFTPUrl sftpUrl = new SFTPUrl(remotePath);
            sftpDeleteFileOrDirectory(sftpUrl.getFilePath(), sftpUrl.getHost(), sftpUrl.getUsername(), sftpUrl.getPassword(), sftpUrl.getPrivateKeyPath(), sftpUrl.getPassphrase());
        }
    }

    /**
     * A directory is checked entry by entry, and a plain path is checked as one file. An empty or
     * null listing counts as not updating, so an empty folder is reported complete on the first
     * poll.
     */
    private boolean isSFTPFileOrFolderUpdating(String filePath) throws Exception {
        final SFTPUrl sftpUrl = new SFTPUrl(filePath);
        final SFTPClientWrapper sftpClientWrapper = SFTPClientWrapper.get(sftpUrl.getHost(), sftpUrl.getUsername(), sftpUrl.getPassword(), sftpUrl.getPrivateKeyPath(), sftpUrl.getPassphrase());
        boolean isUpdating = false;
        if (sftpClientWrapper.isDirectory(sftpUrl.getFilePath())) {
            final Collection<?> filesList = sftpClientWrapper.ls(sftpUrl.getFilePath());
            if (filesList != null && !filesList.isEmpty()) {
                isUpdating = isSFTPFolderUpdating(filePath, filesList, sftpClientWrapper);
            } else {
                logger.info("filePath " + sftpUrl.getFilePath() + " does not exist or there are no files in directory");
            }

        } else {
            isUpdating = isSFTPFileUpdating(filePath, sftpClientWrapper);
        }
        return isUpdating;
    }

    /**
     * Each child is keyed by the full sftp URL plus "/" and the entry name, and "." and ".." are
     * skipped. The scan stops at the first updating child, and a newly seen child always reports
     * updating, so each poll registers at most one new file. For example, a folder of three files
     * needs at least four polls: A seen; A stable and B seen; B stable and C seen; C stable.
     */
    private boolean isSFTPFolderUpdating(String sftpFolderPath, Collection<?> filesList, SFTPClientWrapper sftpClientWrapper) throws Exception {
        boolean isUpdating = false;
        for (final Object obj : filesList) {
            if (!(obj instanceof ChannelSftp.LsEntry)) {
                logger.warn("Exists unrecognized file under folder: " + sftpFolderPath + ". This File would be ignored.");
                continue;
            }
            final ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) obj;
            final String sftpFilePath = sftpFolderPath + "/" + file.getFilename();
            if (!isDotFile(file.getFilename()) && isSFTPFileUpdating(sftpFilePath, sftpClientWrapper)) {
                logger.debug("File: " + file.getFilename() + " is being updated");
                isUpdating = true;
                break;
            }
        }
        return isUpdating;
    }

    private boolean isSFTPFileUpdating(String sftpFilePath, SFTPClientWrapper sftpClientWrapper) throws Exception {
        if (completeUpdateFile(sftpFilePath)) {
            logger.debug("complete Update for file:" + sftpFilePath);
            return false;
        }
        // The URL prefix is stripped for the lstat call, while the map key stays the full URL.
        // lstat reports on the path itself rather than following a symbolic link.
        final SftpATTRS fileAttrs = sftpClientWrapper.lstat(getFilePathFromPathWithFtpOrSftpPrefix(sftpFilePath));
        if (fileAttrs == null) {
            throw new WatchfolderProcessingException(String.format(EMPTY_LIST_MSG, sftpFilePath));
        }
        final long currentSize = fileAttrs.getSize();
        final long currentLastModified = fileAttrs.getMTime();
        logger.debug(String.format("file: %s, currentSize: %d, currentLastModified: %d", sftpFilePath, currentSize, currentLastModified));
        return fileUpdateInfoStatus(sftpFilePath, currentSize, currentLastModified);
    }

    private boolean isFTPFileOrFolderUpdating(String filePath) throws Exception {
        final FTPUrl ftpUrl = new FTPUrl(filePath);
        final FTPClientWrapper ftpClientWrapper = FTPClientWrapper.get(ftpUrl.getHost(), ftpUrl.getUsername(), ftpUrl.getPassword());
        // A path that is not a directory is checked as a single file.
        if (!ftpClientWrapper.isDirectory(ftpUrl.getFilePath())) {
            return isFTPFileUpdating(filePath, ftpClientWrapper);
        }
        boolean isUpdating = false;
        final FTPFile[] ftpFiles = ftpClientWrapper.listFiles(ftpUrl.getFilePath());
        // An empty or null listing counts as not updating, just as in the SFTP branch.
        if (ftpFiles == null || ftpFiles.length == 0) {
            logger.info("filePath " + ftpUrl.getFilePath() + " does not exist or there are no files in the directory");
            return isUpdating;
        }
        // Unlike the SFTP scan, entries are not filtered for "." and "..". The scan still stops at
        // the first updating child, so each poll registers at most one new file.
        for (final FTPFile child : ftpFiles) {
            final String ftpFilePath = filePath + "/" + child.getName();
            if (isFTPFileUpdating(ftpFilePath, ftpClientWrapper)) {
                isUpdating = true;
                break;
            }
        }
        return isUpdating;
    }

    private boolean isFTPFileUpdating(String ftpFilePath, FTPClientWrapper wrapper) throws Exception {
        if (completeUpdateFile(ftpFilePath)) {
            return false;
        }
        final String filepath = getFilePathFromPathWithFtpOrSftpPrefix(ftpFilePath);
        // A null result from a malformed URL, or an empty path, is raised as a processing
        // exception.
        if (StringUtils.isEmpty(filepath)) {
            throw new WatchfolderProcessingException(String.format(EMPTY_LIST_MSG, ftpFilePath));
        }
        // The path is split at its last '/'. For example, "/in/job/a.mp4" gives directory
        // "/in/job" and name "a.mp4". A path with no '/' makes substring(0, -1) throw, which the
        // wait loop reports as false.
        final String fileDir = filepath.substring(0, filepath.lastIndexOf('/'));
        final String fileName = filepath.substring(filepath.lastIndexOf('/') + 1);
        logger.debug(String.format("ftpFilePath: %s, fileDir: %s, fileName: %s", ftpFilePath, fileDir, fileName));
        // The listing is filtered to the one name, and only the first match supplies the size and
        // timestamp. The timestamp is converted to epoch milliseconds.
        final FTPFile[] ftpFiles = wrapper.listFiles(fileDir, fileName);
        logger.debug(String.format("Ftp files length: %s", ftpFiles.length));
        if (ftpFiles.length == 0) {
            throw new WatchfolderProcessingException(String.format(EMPTY_LIST_MSG, ftpFilePath));
        }
        logger.debug("FTP LIST: " + ftpFiles[0].getRawListing());
        final long currentSize = ftpFiles[0].getSize();
        final long currentLastModified = ftpFiles[0].getTimestamp().getTimeInMillis();
        return fileUpdateInfoStatus(ftpFilePath, currentSize, currentLastModified);
    }
    private boolean isFileOrFolderUpdating(String filePath) throws FileNotFoundException {
        final File file = new File(filePath);
        // A path that is not a directory is checked as a single file.
        if (!file.isDirectory()) {
            return isFileUpdating(filePath);
        }
        boolean isUpdating = false;
        // An unreadable folder counts as still updating, so polling continues until the deadline.
        if (file.canRead()) {
            logger.debug(String.format("Folder %s can be read", filePath));
            // A null listing throws NullPointerException here. That is not an IOException, so the
            // regular wait loop does not catch it.
            for (final File child : Objects.requireNonNull(file.listFiles())) {
                if (isFileUpdating(child.getAbsolutePath())) {
                    isUpdating = true;
                    break;
                }
            }
        } else {
            isUpdating = true;
        }
        return isUpdating;
    }

    private boolean isFileUpdating(String filePath) throws FileNotFoundException {
        // A path already found stable skips the existence check entirely.
        if (completeUpdateFile(filePath)) {
            return false;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            // A missing file raises FileNotFoundException, which waitTillRegularFileCopyComplete
            // turns into a false result.
            throw new FileNotFoundException(FILE_MSG + filePath + " does not exist");
        }
        long currentSize = file.length();
        long currentLastModified = file.lastModified();
        return fileUpdateInfoStatus(filePath, currentSize, currentLastModified);
    }

    /**
     * The method walks directories recursively and, for each file, opens it and skips through the
     * available bytes. A file that cannot be opened or advanced through raises IOException.
     * Nothing is returned or kept, and an empty directory or a null listing passes.
     */
    public void isFileIntact(String filePath) throws IOException {
        final File file = new File(filePath);
        if (file.isDirectory()) {
            final File[] listedFiles = file.listFiles();
            if (listedFiles != null) {
                for (final File child : listedFiles) {
                    isFileIntact(child.getAbsolutePath());
                }
            }
            return;
        }

        logger.debug("FileInputStream obtained");
        try (final FileInputStream fis = new FileInputStream(filePath)) {
            logger.debug("File Size: " + file.length());
            logger.debug("Available Data: " + fis.available());
            logger.debug("Skipping...");
            // Skipping repeats while available() reports remaining bytes, and it stops early if
            // skip makes no progress, so the loop cannot spin on a stream that will not advance.
            while (fis.available() > 0) {
                if (fis.skip(fis.available()) == 0) {
                    break;
                }
            }
            logger.debug("Reading...");
            logger.debug("Finished reading till EOF...");
        } catch (final IOException ioe) {
            logger.error("IOException caught while reading FileInputStream" + ioe);
            throw ioe;
        }
    }

    public void createFile(final String filePath, String fileContent) throws IOException {
        // Text is encoded as ISO-8859-1 for both targets, matching readFileToString. Each
        // character below 256 becomes one byte and reads back unchanged, while other characters
        // are not preserved.
        if (BlobContentUtility.isBlob(filePath)) {
            getStorageClient().upload(filePath,
                new ByteArrayInputStream(fileContent.getBytes(StandardCharsets.ISO_8859_1)), null);
        } else {
            FileUtils.writeStringToFile(new File(filePath), fileContent, StandardCharsets.ISO_8859_1);
        }
    }

    public void createFile(final String filePath, final InputStream content) throws IOException {
        // The routing is the same as the string overload, but the bytes are written exactly as
        // given, with no charset step.
        if (BlobContentUtility.isBlob(filePath)) {
            getStorageClient().upload(filePath, content, null);
        } else {
            FileUtils.copyInputStreamToFile(content, new File(filePath));
        }
    }

    public String readFileToString(final String filePath) throws IOException {
         // The download is decoded as ISO-8859-1 to mirror createFile, and the local branch uses
         // the same charset.
         if (BlobContentUtility.isBlob(filePath)) {
             char[] buffer = new char[1024];
             StringBuilder out = new StringBuilder();
             try (final Reader in = new InputStreamReader(getStorageClient().download(filePath),
                 StandardCharsets.ISO_8859_1)) {
                 // The loop reads up to 1024 characters at a time until read returns -1. The
                 // try-with-resources then closes the reader and the downloaded stream.
                 for (int rsz =0; (rsz = in.read(buffer, 0, buffer.length)) >= 0;) {
                     out.append(buffer, 0, rsz);
                 }
             }
             return out.toString();
         } else {
             return FileUtils.readFileToString(new File(filePath), StandardCharsets.ISO_8859_1);
         }
    }

    public void deleteFile(final String filePath) {
        if (BlobContentUtility.isBlob(filePath)) {
            getStorageClient().delete(filePath);
        } else {
            // A local delete that returns false, for example on a missing file or a non-empty
            // directory, throws WatchfolderProcessingException.
            if (!new File(filePath).delete()) {
                throw new WatchfolderProcessingException("Failed to delete");
            }
        }
        logger.debug(FILE_MSG + filePath + " is deleted");
    }

    /**
     * The copy writes into destDirectory under the source's own name, and FileOutputStream
     * truncates any existing file of that name. Both ends are opened as local File streams.
     */
    public void copyFile(final String srcFilePath, final String destDirectory) {
        final File srcFile = new File(srcFilePath);
        final File destFile = new File(destDirectory, srcFile.getName());
        try (final FileInputStream in = new FileInputStream(srcFile);
            final FileOutputStream out = new FileOutputStream(destFile);) {
            final FileChannel inputChannel = in.getChannel();
            final FileChannel outputChannel = out.getChannel();
            long position = 0;
            //Transfer in chunks of 64 MiB minus 32 KiB.
            final long maxCount = 64 * 1024 * 1024 - (32 * 1024);
            final long inputChannelSize = inputChannel.size();
            // The position advances by the bytes actually transferred, so short transfers are
            // repeated. For example, a 150,000,000-byte file moves in chunks of at most 67,076,096
            // bytes: twice to 134,152,192, then the remaining 15,847,808.
            while (position < inputChannelSize) {
                position += inputChannel.transferTo(position, maxCount, outputChannel);
            }
        } catch (FileNotFoundException e) {
            String msg = "Cannot open source / destination file  for copying.";
            throw new WatchfolderProcessingException(msg, e);
        } catch (IOException ioe) {
            final String msg = "Failed while copying the contents of file: " + srcFile + " to destination: " + destFile;
            throw new WatchfolderProcessingException(msg, ioe);
        }
        logger.info("Copied File: " + srcFile.getAbsolutePath() + " to: " + destFile.getAbsolutePath());
    }

    public void moveFile(final String srcFilePath, final String destDirectory) {
        // The source is deleted only after the copy succeeds, so if copyFile throws, the source
        // stays in place.
        copyFile(srcFilePath, destDirectory);
        deleteFile(srcFilePath);
    }

    /**
     * Moves a local or blob file into destDirectory under newName; destDirectory ends with its
     * separator.
     */
    public void moveAnyFile(final String srcFilePath, final String destDirectory, final String newName) {
        // For example, destDirectory "out/" with newName "a.txt" gives "out/a.txt". When either
        // end is a blob, the content is streamed through createFile. When both ends are local,
        // FileUtils.moveFile performs one move that replaces an existing target.
        final String destFilePath = destDirectory + newName;
        try {
            if (BlobContentUtility.isBlob(srcFilePath) || BlobContentUtility.isBlob(destFilePath)) {
                try (InputStream in = BlobContentUtility.isBlob(srcFilePath) ? getStorageClient().download(srcFilePath)
                        : new FileInputStream(srcFilePath)) {
                    createFile(destFilePath, in);
                }
                // The delete runs only after the input stream has been closed and the copy has
                // finished, so a failed copy leaves the source in place.
                deleteFile(srcFilePath);
            } else {
                FileUtils.moveFile(new File(srcFilePath), new File(destFilePath), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException e) {
            throw new WatchfolderProcessingException("Failed to move " + srcFilePath + " to " + destFilePath, e);
        }
        logger.info("Moved File: " + srcFilePath + " to: " + destFilePath);
    }

    /**
     * Only IOException and JSchException are wrapped with the host name; any other exception
     * propagates as thrown.
     */
    public void sftpDownloadFileOrDirectory(String sourceFile, String destinationPath, String host, String username, String password, String privateKeyPath, String passphrase) throws Exception {
        final SFTPClientWrapper sftpClientWrapper = SFTPClientWrapper.get(host, username, password, privateKeyPath, passphrase);
        try {
            logger.debug(String.format(ATTEMPT_TO_DOWNLOAD_FILE_MSG, sourceFile, host, destinationPath));
            sftpClientWrapper.downloadFileOrDirectory(sourceFile, destinationPath);
            logger.debug(String.format(DOWNLOADED_FILE_MSG, sourceFile, host, destinationPath));
        } catch (IOException | JSchException e) {
            throw new WatchfolderProcessingException(getExceptionStringForHost(host, "sftp downloading", e.getMessage()), e);
        }
    }

    /**
     * Every exception from the wrapper is wrapped with the host name.
     */
    public void sftpDeleteFileOrDirectory(String filePath, String host, String username, String password, String privateKeyPath, String passphrase) {
        final SFTPClientWrapper sftpClientWrapper = SFTPClientWrapper.get(host, username, password, privateKeyPath, passphrase);
        try {
            logger.debug(String.format(ATTEMPT_TO_DELETE_FILE_MSG, filePath, host));
            sftpClientWrapper.deleteFileOrDirectory(filePath);
            logger.debug(String.format(DELETED_FILE_MSG, filePath, host));
        } catch (Exception e) {
            throw new WatchfolderProcessingException(getExceptionStringForHost(host, "sftp deleting", e.getMessage()), e);
        }
    }

    /**
     * Every exception from the wrapper is wrapped with the host name, so this method declares no
     * checked exception.
     */
    public void ftpDownloadFileOrDirectory(String sourceFile, String destinationPath, String host, String username, String password) {
        final FTPClientWrapper ftpClientWrapper = FTPClientWrapper.get(host, username, password);
        try {
            logger.debug(String.format(ATTEMPT_TO_DOWNLOAD_FILE_MSG, sourceFile, host, destinationPath));
            ftpClientWrapper.download(sourceFile, destinationPath);
            logger.debug(String.format(DOWNLOADED_FILE_MSG, sourceFile, host, destinationPath));
        } catch (Exception e) {
            throw new WatchfolderProcessingException(getExceptionStringForHost(host, "ftp downloading", e.getMessage()), e);
        }
    }

    /**
     * Only IOException is wrapped with the host name; anything else propagates through the throws
     * clause.
     */
    public void ftpDeleteFileOrDirectory(String path, String host, String username, String password) throws Exception {
        final FTPClientWrapper ftpClientWrapper = FTPClientWrapper.get(host, username, password);
        try {
            logger.debug(String.format(ATTEMPT_TO_DELETE_FILE_MSG, path, host));
            ftpClientWrapper.delete(path);
            logger.debug(String.format(DELETED_FILE_MSG, path, host));
        } catch (IOException e) {
            throw new WatchfolderProcessingException(getExceptionStringForHost(host, "ftp deleting", e.getMessage()), e);
        }
    }

    /**
     * An existing non-directory throws. A missing path is created together with its parents, and
     * an existing directory is left untouched.
     */
    public void createDirectoryIfNotExist(String path) {
        final File directory = new File(path);
        if (directory.exists() && !directory.isDirectory()) {
            throw new WatchfolderProcessingException("File path: " + path + " exists and is not a directory.");
        }
        if (!directory.exists()) {
            try {
                FileUtils.forceMkdir(directory);
            } catch (IOException e) {
                throw new WatchfolderProcessingException(e.getLocalizedMessage(), e);
            }
        }
    }

    /**
     * Only the exact names "." and ".." match, so hidden files such as ".env" are still checked.
     */
    public boolean isDotFile(String fileName) {
        return ".".equals(fileName) || "..".equals(fileName);
    }

    /**
     * Suppose "in/a.mp4" is polled with size 100 then 120 then 120, and the mtime stays unchanged
     * on the last poll. The first poll stores an entry and returns true, the second sees a changed
     * size and returns true, and the third returns false. From then on, completeUpdateFile
     * short-circuits every later check of that path.
     */
    private boolean fileUpdateInfoStatus(String filePath, long currentSize, long currentLastModified) {
        boolean isUpdating;
        if (!filePathAndUpdateInfoMap.containsKey(filePath)) {
            isUpdating = true;
            FileUpdateInfo updateInfo = new FileUpdateInfo(currentSize, currentLastModified, isUpdating);
            filePathAndUpdateInfoMap.put(filePath, updateInfo);
        } else {
            FileUpdateInfo updateInfo = filePathAndUpdateInfoMap.get(filePath);
            isUpdating = currentSize != updateInfo.getSize() || currentLastModified != updateInfo.getLastModified();
            updateInfo.setSize(currentSize);
            updateInfo.setLastModified(currentLastModified);
            updateInfo.setUpdating(isUpdating);
        }
        logger.debug(String.format("file: %s, isUpdating: %s", filePath, isUpdating));
        return isUpdating;
    }

    private boolean completeUpdateFile(String filePath) {
        // This returns true only for a path that was seen and found unchanged on its last check.
        // Such a path is never re-read by this instance, even if it changes afterwards.
        return filePathAndUpdateInfoMap.containsKey(filePath) && !filePathAndUpdateInfoMap.get(filePath).isUpdating();
    }

    private String getExceptionStringForHost(String host, String method, String errorMsg) {
        return String.format("Exception while %s on host %s. Error: %s", method, host, errorMsg);
    }

    private boolean isFTPPath(String filePath) {
        return filePath.toLowerCase().startsWith(FTP_PATH_PREFIX);
    }

    private boolean isSFTPPath(String filePath) {
        return filePath.toLowerCase().startsWith(SFTP_PATH_PREFIX);
    }

    /**
     * The method is package-private. A threadSleepTime of zero or less returns true without
     * sleeping.
     */
    boolean sleepSeconds(int threadSleepTime) {
        logger.debug(String.format(SLEEP_FOR_SECONDS_MSG, threadSleepTime));
        try {
            TimeUnit.SECONDS.sleep(threadSleepTime);
            return true;
        } catch (InterruptedException e) {
            logger.error(ERROR_INTERRUPTED,e);
            // The interrupt flag is restored and false ends the waiting loop without success.
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private String getFilePathFromPathWithFtpOrSftpPrefix(String pathWithFtpOrSftpPrefix) {
        // The path is taken as written, like FTPUrl does for the folder, so names with spaces or
        // '#' are kept.
        try {
            return new FTPUrl(pathWithFtpOrSftpPrefix).getFilePath();
        } catch (ConfigurationException e) {
            logger.error("invalid path:" + pathWithFtpOrSftpPrefix, e);
            // Null signals a malformed URL. The FTP check turns it into an exception through
            // isEmpty.
            return null;
        }
    }
}
