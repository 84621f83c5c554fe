package com.sysavio.watchpoint.watchfolder.core;

import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.directory;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.newFolder;
import static com.sysavio.watchpoint.watchfolder.WatchfolderTestSupport.writeConfiguration;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sysavio.watchpoint.watchfolder.RecordingProcess;
import com.sysavio.watchpoint.watchfolder.util.ProcessUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.sshd.common.config.keys.PublicKeyEntry;
import org.apache.sshd.common.file.virtualfs.VirtualFileSystemFactory;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.apache.sshd.sftp.server.SftpSubsystemFactory;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Polling of ftp:, sftp: and blob folders (local FTP and SFTP servers on 127.0.0.1, the blob store
 * in a local folder), configured in watchfolder.xml and started by the manager.
 */
public class RemoteFolderPollingTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static FtpServer ftpServer;
    private static SshServer sshServer;
    private static int ftpPort;
    private static final List<FileInfo> received = Collections.synchronizedList(new ArrayList<>());

    @BeforeClass
    public static void start() throws Exception {
        File ftpHome = newFolder(tmp.getRoot(), "ftp");
        Files.write(new File(newFolder(ftpHome, "in"), "ftp-clip.mxf").toPath(), "ftp".getBytes());
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(0);
        ftpFactory.addListener("default", listener.createListener());
        BaseUser user = new BaseUser();
        user.setName("wf");
        user.setPassword("secret");
        user.setHomeDirectory(ftpHome.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        ftpFactory.getUserManager().save(user);
        ftpServer = ftpFactory.createServer();
        ftpServer.start();
        ftpPort = ((DefaultFtpServer) ftpServer).getListener("default").getPort();

        File sftpRoot = newFolder(tmp.getRoot(), "sftp");
        Files.write(new File(newFolder(sftpRoot, "in"), "sftp-clip.mxf").toPath(), "sftp".getBytes());
        Files.write(new File(newFolder(sftpRoot, "new clips"), "clip 1.mxf").toPath(), "sftp".getBytes());
        sshServer = startSftpServer(sftpRoot);
        // the server's host key is trusted as a user trusts it: listed in known_hosts
        File knownHosts = new File(tmp.getRoot(), "known_hosts");
        Files.write(knownHosts.toPath(), ("[127.0.0.1]:" + sshServer.getPort() + " " + PublicKeyEntry.toString(
                sshServer.getKeyPairProvider().loadKeys(null).iterator().next().getPublic()) + "\n").getBytes());
        System.setProperty("sftp.known.hosts", knownHosts.getPath());

        File blobRoot = newFolder(tmp.getRoot(), "blob");
        System.setProperty("blob.store.root", blobRoot.getPath());
        Files.write(new File(newFolder(blobRoot, "media/in"), "blob clip.mxf").toPath(), "blob".getBytes());

        String recorder = RecordingProcess.class.getName();
        writeConfiguration(
                directory("ftp://wf:secret@127.0.0.1:" + ftpPort + "/in", "", recorder, null),
                directory("sftp://wf:secret@127.0.0.1:" + sshServer.getPort() + "/in", "", recorder, null),
                directory("blob://media/in", "", recorder, null));
        WatchFolderManager.getInstance().initialize();
    }

    private static SshServer startSftpServer(File root) throws Exception {
        SshServer server = SshServer.setUpDefaultServer();
        server.setHost("127.0.0.1");
        server.setPort(0);
        server.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        server.setPasswordAuthenticator((u, p, s) -> "wf".equals(u) && "secret".equals(p));
        server.setSubsystemFactories(Collections.singletonList(new SftpSubsystemFactory()));
        server.setFileSystemFactory(new VirtualFileSystemFactory(root.toPath()));
        server.start();
        return server;
    }

    @AfterClass
    public static void stop() throws Exception {
        WatchFolderManager.getInstance().shutdown();
        ftpServer.stop();
        sshServer.stop();
    }

    private static FileInfo receive(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            synchronized (received) {
                for (FileInfo f : received) {
                    if (f.getName().equals(name)) {
                        return f;
                    }
                }
            }
            FileInfo f = RecordingProcess.CREATED.poll(200, TimeUnit.MILLISECONDS);
            if (f != null) {
                received.add(f);
            }
        }
        return null;
    }

    @Test
    public void pollsAnFtpFolder() throws Exception {
        FileInfo file = receive("ftp-clip.mxf");
        assertNotNull("file on the FTP server not handed to the process", file);
        assertEquals(3, file.getSize());
        assertEquals(FileInfo.FileType.FILE, file.getFileType());
    }

    @Test
    public void pollsAnSftpFolder() throws Exception {
        FileInfo file = receive("sftp-clip.mxf");
        assertNotNull("file on the SFTP server not handed to the process", file);
        assertEquals(4, file.getSize());
        assertEquals(FileInfo.FileType.FILE, file.getFileType());
    }

    @Test
    public void waitsForAnSftpFolderWithSpacesInItsNames() throws Exception {
        String folder = "sftp://wf:secret@127.0.0.1:" + sshServer.getPort() + "/new clips";
        assertTrue(ProcessUtil.newInstance().waitTillFileCopyComplete(folder, 1, 10));
    }

    @Test
    public void refusesAnSftpServerWhoseHostKeyIsNotKnown() throws Exception {
        SshServer unknown = startSftpServer(tmp.getRoot());
        try {
            new SFTPClient("127.0.0.1:" + unknown.getPort(), "wf", "secret", null, null).close();
            fail("connected to an SFTP server whose host key is not in known_hosts");
        } catch (IllegalStateException e) {
            assertTrue(e.getCause().getMessage(), e.getCause().getMessage().startsWith("reject HostKey"));
        } finally {
            unknown.stop();
        }
    }

    @Test
    public void keepsPollingWhenAnotherMonitorOfTheAccountIsCancelled() throws Exception {
        String sftp = "sftp://wf:secret@127.0.0.1:" + sshServer.getPort();
        SFTPDirectoryMonitor sftpMonitor = new SFTPDirectoryMonitor(sftp + "/in", Collections.emptySet(), null);
        new SFTPDirectoryMonitor(sftp + "/new clips", Collections.emptySet(), null).cancel();
        assertEquals(Collections.singleton("sftp-clip.mxf"), sftpMonitor.getFiles().keySet());
        String ftp = "ftp://wf:secret@127.0.0.1:" + ftpPort;
        FTPDirectoryMonitor ftpMonitor = new FTPDirectoryMonitor(ftp + "/in", Collections.emptySet(), null);
        new FTPDirectoryMonitor(ftp + "/", Collections.emptySet(), null).cancel();
        assertEquals(Collections.singleton("ftp-clip.mxf"), ftpMonitor.getFiles().keySet());
    }

    @Test
    public void pollsABlobFolder() throws Exception {
        FileInfo file = receive("blob clip.mxf");
        assertNotNull("blob not handed to the process", file);
        assertEquals("blob://media/in/blob clip.mxf", file.getAbsolutePath());
        assertEquals(4, file.getSize());
    }

    @Test
    public void keepsOnePoolPerFtpAccount() {
        // user "ab" with password "c" and user "a" with password "bc" are two accounts
        assertNotSame(FTPClientWrapper.get("127.0.0.1", "ab", "c"), FTPClientWrapper.get("127.0.0.1", "a", "bc"));
    }
}
