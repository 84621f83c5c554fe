package com.sysavio.watchpoint.watchfolder.util;

import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.SftpATTRS;
import com.sysavio.watchpoint.watchfolder.core.FTPClientWrapper;
import com.sysavio.watchpoint.watchfolder.core.FTPUrl;
import com.sysavio.watchpoint.watchfolder.core.SFTPClientWrapper;
import com.sysavio.watchpoint.watchfolder.core.SFTPUrl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.log4j.Logger;

/**
 * Utility class for file operations.
 */
public class ProcessUtil {

    /* Log4j logger */
    private static final Logger logger = Logger.getLogger(ProcessUtil.class);

    private static final String FTP_PATH_PREFIX = "ftp://";
    private static final String SFTP_PATH_PREFIX = "sftp://";

    /**
     * Last seen size and timestamp, shared by all the wait methods; -1 means nothing has been
     * observed yet, so the first check always reports a change.
     */
    private long size = -1;
    private long lastModified = -1;

    /**
     * Creates a new instance of this class.
     * 
     * @return A new instance of this class.
     * 
     */
    public static ProcessUtil newInstance() {
        return new ProcessUtil();
    }

    /**
     * Wait till copy completes
     * 
     * @param filePath
     *            of the file
     * @param threadSleepTime
     *            time out
     * @param maxCopyTime
     *            time out
     * @return true if copy completes
     * 
     */
    public boolean waitTillFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {

        if (filePath.toLowerCase().startsWith(FTP_PATH_PREFIX)) {
            return waitTillFTPFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
        } else if (filePath.toLowerCase().startsWith(SFTP_PATH_PREFIX)) {
            return waitTillSFTPFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
        } else {
            return waitTillRegularFileCopyComplete(filePath, threadSleepTime, maxCopyTime);
        }

    }

    /**
     * Wait till copy completes
     * 
     * @param filePath
     *            of the file
     * @param threadSleepTime
     *            time out
     * @param maxCopyTime
     *            time out
     * @return true if copy completes
     * 
     */
    public boolean waitTillRegularFileCopyComplete(String filePath, int threadSleepTime, int maxCopyTime) {

        // Reset so a previous file's values cannot make the first poll look unchanged.
        size = -1;
        lastModified = -1;

        // Seconds to milliseconds in int arithmetic: maxCopyTime above about 2147483 seconds
        // overflows before it is widened to long.
        long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);

        while (true) {

            try {

                // The first poll always reports an update, so the earliest possible success is on
                // the second poll, at least one sleep later.
                if (isUpdated(filePath)) {

                    logger.debug("File is being updated");

                } else {

                    logger.debug("No Update. Checking if file is intact...");

                    // A full read after the size and timestamp settle; an IOException here lands
                    // in the catch below and keeps polling while the file exists.
                    isFileIntact(filePath);

                    logger.debug("File is intact...");

                    return true;

                }

            } catch (IOException e) {

                logger.debug("IOException caught: " + e.getMessage(), e);

                // A vanished file ends the wait at once; any other IOException is retried until
                // the timeout.
                if (new File(filePath).exists()) {

                    logger.debug("File exists");

                } else {

                    logger.error("File does not exist");
                    return false;

                }

            }

            // The timeout is checked after a poll, so even a zero maxCopyTime gets one check.
            if (System.currentTimeMillis() >= endTime) {
                break;
            }

            logger.debug("Sleeping for " + threadSleepTime + " seconds");
            try {
                // On interrupt the thread's interrupt flag is restored and the wait ends without
                // success.
                Thread.sleep(threadSleepTime * 1000);
            } catch (InterruptedException e) {
                logger.error("Interrupted exception caught while sleeping", e);
                Thread.currentThread().interrupt();
                return false;
            }

        }

        logger.debug("Timeout");

        return false;

    }

    /**
     * Wait till ftp file copy completes.
     * 
     * @param ftpFilePath
     *            url of ftp file.
     * @param threadSleepTime
     *            time out
     * @param maxCopyTime
     *            time out
     * @return true if copy completes
     * 
     */
    public boolean waitTillFTPFileCopyComplete(String ftpFilePath, int threadSleepTime, int maxCopyTime) {

        size = -1;
        lastModified = -1;

        long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);

        // Unlike the local variant, a zero or negative maxCopyTime returns false without checking
        // at all.
        while (System.currentTimeMillis() < endTime) {

            try {

                // Each poll opens and closes a new FTP session; stable size and timestamp across
                // two polls count as complete.
                if (!isFTPFileUpdated(ftpFilePath)) {
                    return true;
                }

            } catch (Exception e) {

                // Any remote error, including a missing file, ends the wait with false rather than
                // retrying.
                logger.error("Exception while trying to get ftp file info | " + ftpFilePath, e);
                return false;

            }

            logger.debug("Sleeping for " + threadSleepTime + " seconds");
            try {
                Thread.sleep(threadSleepTime * 1000);
            } catch (InterruptedException e) {
                logger.error("Interrupted exception caught while sleeping", e);
                Thread.currentThread().interrupt();
                return false;
            }

        }

        return false;

    }

    /**
     * Wait till sftp file copy completes.
     * 
     * @param sftpFilePath
     *            url of sftp file.
     * @param threadSleepTime
     *            time out
     * @param maxCopyTime
     *            time out
     * @return true if copy completes
     * 
     */
    public boolean waitTillSFTPFileCopyComplete(String sftpFilePath, int threadSleepTime, int maxCopyTime) {

        size = -1;
        lastModified = -1;

        long endTime = System.currentTimeMillis() + (maxCopyTime * 1000);

        while (System.currentTimeMillis() < endTime) {

            try {

                // Each poll opens and closes a new SFTP session; the first call always reports a
                // change because the stored values start at -1.
                if (!isSFTPFileUpdated(sftpFilePath)) {
                    return true;
                }

            } catch (Exception e) {

                logger.error("Exception while trying to get sftp file info | " + sftpFilePath, e);
                return false;

            }

            logger.debug("Sleeping for " + threadSleepTime + " seconds");
            try {
                Thread.sleep(threadSleepTime * 1000);
            } catch (InterruptedException e) {
                logger.error("Interrupted exception caught while sleeping", e);
                Thread.currentThread().interrupt();
                return false;
            }

        }

        return false;

    }

    /**
     * Checks if sftp file is updated
     * 
     * @param sftpFilePath
     *            url of the sftp file
     * @return true if file is being updated false otherwise.
     * @throws Exception
     *             if the file info cannot be fetched
     * 
     */
    private boolean isSFTPFileUpdated(String sftpFilePath) throws Exception {

        SFTPUrl sftpUrl = new SFTPUrl(sftpFilePath);

        SFTPClientWrapper sftpClient = null;
        ChannelSftp sftpChannel = null;

        try {

            sftpClient = new SFTPClientWrapper(sftpUrl.getHost(), sftpUrl.getUsername(), sftpUrl.getPassword());
            sftpChannel = sftpClient.createSftpConnection();

            if (!sftpChannel.isConnected()) {

                throw new RuntimeException("Connection/Login failed to sftp server: " + sftpUrl.getHost()
                        + " | Username: " + sftpUrl.getUsername());

            }

            // Fetch file attributes
            SftpATTRS fileAttrs = sftpChannel.lstat(sftpUrl.getFilePath());
            if (fileAttrs == null) {

                throw new RuntimeException("Empty listing for " + sftpFilePath);

            }

            long currentSize = fileAttrs.getSize();
            // getMTime is in seconds, so a write finishing within the same second as the previous
            // poll and not changing size goes unnoticed.
            long currentLastModified = fileAttrs.getMTime();

            if (currentSize != size || currentLastModified != lastModified) {

                logger.debug("File " + sftpFilePath + " is getting updated");
                size = currentSize;
                lastModified = currentLastModified;
                return true;

            }

            logger.debug("File " + sftpFilePath + " is not getting updated");

            return false;

        } finally {

            // If the client constructor or createSftpConnection throws, sftpChannel is still null
            // here and there is nothing to close.
            if (sftpChannel != null && sftpChannel.isConnected()) {

                try {

                    sftpClient.closeSftpConnection();

                } catch (Exception e) {

                    logger.error("Exception while logout/disconnection | " + sftpFilePath, e);

                }

            }

        }

    }

    /**
     * Checks if ftp file is updated
     * 
     * @param ftpFilePath
     *            url of the ftp file
     * @return true if file is being updated false otherwise.
     * @throws Exception
     *             if the file info cannot be fetched
     * 
     */
    private boolean isFTPFileUpdated(String ftpFilePath) throws Exception {

        FTPUrl ftpUrl = new FTPUrl(ftpFilePath);

        FTPClientWrapper ftpClient = new FTPClientWrapper();
        // Passive mode is set before connecting, so data connections are opened by the client.
        ftpClient.enterLocalPassiveMode();

        try {

            if (!ftpClient.connLogin(ftpUrl.getHost(), ftpUrl.getUsername(), ftpUrl.getPassword())) {

                throw new RuntimeException("Connection/Login failed to ftp server: " + ftpUrl.getHost()
                        + " | Username: " + ftpUrl.getUsername());

            }

            // Fetch list of files
            FTPFile[] ftpFiles = ftpClient.listFiles(ftpUrl.getFilePath());
            if (null == ftpFiles || ftpFiles.length == 0) {

                throw new RuntimeException("Empty listing for " + ftpFilePath);

            }

            // Only the first entry is used; for a file path the listing is expected to hold just
            // that file.
            logger.debug("FTP LIST: " + ftpFiles[0].getRawListing());

            long currentSize = ftpFiles[0].getSize();
            // Millisecond precision depends on what the server's LIST output provides, often only
            // minutes for older files.
            long currentLastModified = ftpFiles[0].getTimestamp().getTimeInMillis();

            if (currentSize != size || currentLastModified != lastModified) {

                logger.debug("File " + ftpFilePath + " is getting updated");
                size = currentSize;
                lastModified = currentLastModified;
                return true;

            }

            logger.debug("File " + ftpFilePath + " is not getting updated");

            return false;

        } finally {

            if (ftpClient.isConnected()) {

                try {

                    ftpClient.logout();
                    ftpClient.disconnect();

                } catch (Exception e) {

                    logger.error("Exception while logout/disconnection | " + ftpFilePath, e);

                }

            }

        }

    }

    /**
     * Checks if file is updated
     * 
     * @param filePath
     *            path of the file
     * @return true if file is being updated false otherwise.
     * @throws FileNotFoundException
     *             if file does not exist
     * 
     */
    private boolean isUpdated(String filePath) throws FileNotFoundException {

        File file = new File(filePath);
        long currentSize = 0;
        long currentLastModified = 0;

        if (file.exists()) {
            currentSize = file.length();
            currentLastModified = file.lastModified();
        } else {
            throw new FileNotFoundException("File: " + filePath + " does not exist");
        }

        // An unchanged pair means no growth since the previous poll; any difference records the
        // new pair and counts as an update.
        if (currentSize == size && currentLastModified == lastModified) {
            return false;
        }
        size = currentSize;
        lastModified = currentLastModified;

        return true;

    }

    /**
     * Checks if file is intact
     * 
     * @param filePath
     *            path of the file
     * @throws IOException
     * 
     */
    private void isFileIntact(String filePath) throws IOException {

        FileInputStream fis = new FileInputStream(filePath);
        logger.debug("FileInputStream obtained");

        try {

            File file = new File(filePath);
            logger.debug("File Size: " + file.length());
            logger.debug("Available Data: " + fis.available());
            logger.debug("Skipping...");
            // Skips what available() reports, then the read loop below consumes the rest to EOF,
            // so a read error anywhere in the file surfaces as an IOException.
            while (fis.available() > 0 && fis.skip(fis.available()) != 0) {
            }

            logger.debug("Reading...");
            // A 512 KB buffer, read only to force I/O and not kept.
            byte[] buffer = new byte[512 * 1024];
            while (fis.read(buffer) != -1) {
            }
            logger.debug("Finished reading till EOF...");

        } catch (IOException ioe) {

            logger.error("IOException caught while reading FileInputStream" + ioe);
            throw ioe;

        } finally {

            try {
                fis.close();
            } catch (IOException e) {
                logger.error("IOException caught while closing FileInputStream" + e);
            }

        }

    }

    /**
     * Deletes the file
     * 
     * @param filePath
     *            path of the file
     * 
     */
    public void deleteFile(String filePath) throws RuntimeException {

        if (new File(filePath).delete()) {

            logger.debug("File: " + filePath + " is deleted");

        } else {

            throw new RuntimeException("Failed to delete");

        }

    }

    /**
     * Copies content of input file to output file.
     * 
     * @param srcFilePath path to input file.
     * @param destDirectory path to directory where an input file be copied to.
     *         
     */
    public void copyFile(String srcFilePath, String destDirectory) {

        File srcFile = new File(srcFilePath);

        // The destination is a plain string concatenation, so destDirectory needs a trailing
        // separator; "/out" and "a.mxf" give "/outa.mxf".
        File destFile = new File(destDirectory + srcFile.getName());

        FileInputStream in = null;
        FileOutputStream out = null;

        try {

            try {
                in = new FileInputStream(srcFile);
            } catch (FileNotFoundException ex) {
                String msg = "Failed to open file: " + srcFile + " for copying.";
                throw new RuntimeException(msg, ex);
            }

            try {
                out = new FileOutputStream(destFile);
            } catch (FileNotFoundException ex) {
                String msg = "Cannot open destination file: " + destFile + " for copying.";
                throw new RuntimeException(msg, ex);
            }

            FileChannel inputChannel = in.getChannel();
            FileChannel outputChannel = out.getChannel();
            // Each transferTo call is capped at 64 MB minus 32 KB (67076096 bytes); the loop
            // advances by what each call actually moved.
            long maxCount = (64L * 1024 * 1024) - (32 * 1024);
            long size = inputChannel.size();
            long position = 0;
            while (position < size) {
                position += inputChannel.transferTo(position, maxCount, outputChannel);
            }

        } catch (IOException ioe) {
            String msg = "Failed while copying the contents of file: " + srcFile + " to destination: " + destFile;
            throw new RuntimeException(msg, ioe);

        } finally {

            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {
                    logger.warn("Failed to close input stream for file: " + srcFile + " after reading the file contents.",
                            ioe);
                }
            }

            if (out != null) {
                try {
                    out.close();
                } catch (IOException ioe) {
                    logger.warn("Failed to close output stream for file: " + destFile
                            + " after writing the copied file contents.", ioe);
                }
            }

        }

        logger.info("Copied File: " + srcFile.getAbsolutePath() + " to: " + destFile.getAbsolutePath());

    }

    /**
     * Moves file to destination path.
     * 
     * @param srcFilePath path to a file to be moved.
     *         
     * @param destDirectory path to the destination directory.
     *         
     * @throws RuntimeException when failed to move the file.
     * 
     */
    public void moveFile(String srcFilePath, String destDirectory) throws RuntimeException {

        // The move is copy then delete; if the delete fails the copy stays at the destination and
        // the source remains.
        copyFile(srcFilePath, destDirectory);
        deleteFile(srcFilePath);

    }

}
