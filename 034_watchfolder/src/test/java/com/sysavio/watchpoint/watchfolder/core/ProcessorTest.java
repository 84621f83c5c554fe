package com.sysavio.watchpoint.watchfolder.core;

import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.ToolProvider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Processors whose process class comes from a jar of the plugin folder. */
public class ProcessorTest {
    /** Counted down by the plugin class while it initializes. */
    public static final CountDownLatch LOADING = new CountDownLatch(1);

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anotherProcessorLoadsItsPluginClassWhileOneShutsDown() throws Exception {
        // a plugin process that takes a moment to initialize and then uses a second class of its jar
        File classes = tmp.newFolder("classes");
        File source = new File(tmp.getRoot(), "SlowProcess.java");
        Files.write(source.toPath(), ("import com.sysavio.watchpoint.watchfolder.core.*;\n"
                + "public class SlowProcess implements IProcess {\n"
                + "  static { " + getClass().getName() + ".LOADING.countDown();"
                + " try { Thread.sleep(500); } catch (InterruptedException e) { } new Helper(); }\n"
                + "  public void fileCreated(FileInfo f) { }\n  public void fileUpdated(FileInfo f) { }\n"
                + "  public void fileDeleted(FileInfo f) { }\n}\nclass Helper { }\n").getBytes());
        String classPath = new File(IProcess.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                + File.pathSeparator + new File(getClass().getProtectionDomain().getCodeSource().getLocation().toURI());
        ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classPath, "-d", classes.getPath(), source.getPath());
        File plugins = tmp.newFolder("plugins");
        try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(new File(plugins, "slow.jar")))) {
            for (String name : new String[] {"SlowProcess.class", "Helper.class"}) {
                jar.putNextEntry(new JarEntry(name));
                jar.write(Files.readAllBytes(new File(classes, name).toPath()));
            }
        }
        Processor.loadCustomProcessJar(plugins.getPath());

        Processor stopped = new Processor("SlowProcess", null);
        Processor running = new Processor("SlowProcess", null);
        FileInfo file = new FileInfo("clip.mxf", 4, 0, "/in/clip.mxf", FileInfo.FileType.FILE);
        running.addCreatedFiles(Collections.singleton(file));
        CompletableFuture<List<Future<FileInfo>>> notified = CompletableFuture.supplyAsync(running::notifyProcessor);
        LOADING.await();
        stopped.shutdown();
        assertSame(file, notified.get(10, TimeUnit.SECONDS).get(0).get(10, TimeUnit.SECONDS));
    }
}
