/*
 * Runs one configured handler class against batches of file events on a thread pool. Callers
 * gather created, modified and deleted files through the add methods, which keep only the event
 * kinds named at construction. notifyProcessor then turns each pending file into a ProcessTask,
 * submits it and empties the pending sets. Each task resolves the handler class from the cached
 * classes, then the default classpath, then a plugin loader built by loadCustomProcessJar from a
 * directory of jars, and calls the method matching the change. The plugin loader and its class
 * cache are static and shared by every instance, guarded by one read-write lock.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Objects;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.stream.Stream;

import org.apache.log4j.Logger;

/**
 * This is a wrapper class around the implementations of the IProcess
 * interface.
 */
public class Processor {

    private static final Logger logger = Logger.getLogger(Processor.class);

    /**
     * Change codes carried by each ProcessTask and dispatched on in call().
     */
    private static final int DELETED = 0;
    private static final int CREATED = 1;
    private static final int MODIFIED = 2;

    private static final int DEFAULT_NUM_THREADS = 1;
    /**
     * Used when the events argument is null, so every event kind is accepted.
     */
    private static final String ALL_EVENTS = "create,update,delete";
    private static final String CREATE_EVENT = "create";
    private static final String UPDATE_EVENT = "update";
    private static final String DELETE_EVENT = "delete";
    private static final String JAR_SUFFIX = ".jar";

    private String processClassName;
    private int numThreads;
    /**
     * Event names as tokenized at construction; compared by exact, case-sensitive match in the add
     * methods.
     */
    private List<String> eventList = new ArrayList<>();
    private Map<String, String> parameterList;
    private static URLClassLoader customProcessClassLoader;
    /**
     * Classes found through the plugin loader; emptied whenever that loader is closed or rebuilt,
     * so no class from a closed loader is handed out.
     */
    private static final Map<String, Class<?>> customProcessCache = Collections.synchronizedMap(new HashMap<>());
    /**
     * Classes found on the default classpath; guarded by synchronizing on the map itself, separate
     * from the read-write lock.
     */
    private static final Map<String, Class<?>> processCache = new HashMap<>();
    /**
     * Read lock for class lookups through the plugin loader, write lock for closing or replacing
     * it.
     */
    private static final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();
    /**
     * Files waiting for the next notifyProcessor call; sets, so a file added twice yields one
     * task.
     */
    Set<FileInfo> createdFiles = new HashSet<>();
    Set<FileInfo> deletedFiles = new HashSet<>();
    Set<FileInfo> modifiedFiles = new HashSet<>();
    private ExecutorService execService;

    Processor(final String processClassName, Map<String, String> parameterList) {
        this(processClassName, DEFAULT_NUM_THREADS, ALL_EVENTS, parameterList);
    }

    Processor(final String processClassName, final int numThreads, String events, Map<String, String> parameterList) {
        this.processClassName = processClassName.trim();
        this.numThreads = numThreads;
        this.parameterList = parameterList;
        // The pool size is fixed here; setNumThreads later changes only the reported value, not
        // the pool.
        execService = Executors.newFixedThreadPool(numThreads);
        if (events == null) {
            events = ALL_EVENTS;
        }
        // Empty tokens are skipped by the tokenizer, so "create,,update" gives two events;
        // "create, update" gives ["create", "update"] after trimming, and deletions are then
        // ignored.
        StringTokenizer st = new StringTokenizer(events, ",");
        while (st.hasMoreTokens()) {
            String event = st.nextToken().trim();
            eventList.add(event);
        }
    }

    public int getNumThreads() {
        return numThreads;
    }

    public void setNumThreads(final int numThreads) {
        this.numThreads = numThreads;
    }

    public String getProcessClassName() {
        return processClassName;
    }

    public void setProcessClassName(final String processClassName) {
        this.processClassName = processClassName;
    }

    /**
     * Wrapper class around the call to the implementation of the IProcess
     * interface.
     */
    private static class ProcessTask implements Callable<FileInfo> {

        /**
         * The handler instance is built once per task in the constructor, on the submitting
         * thread, not inside call().
         */
        IProcess process;
        FileInfo fileInfo;
        int change;

        ProcessTask(final String processClassName, final FileInfo fileInfo, final int change, Map<String, String> parameterList) {
            logger.debug("ProcessTask constructor:  processClassName: " + processClassName
                    + " fileInfo's absolutePath: "
                    + fileInfo.getAbsolutePath() + " change: " + change);

            // May be null when the class cannot be found or instantiated; call() then does
            // nothing.
            process = createInstance(processClassName, parameterList);

            this.fileInfo = fileInfo;
            this.change = change;
        }

        public IProcess createInstance(String processClassName, Map<String, String> parameterList) {
            try {
                Class<?> processClass = getProcessClass(processClassName);
                if (processClass == null) {
                    logger.error("fail to load the class " + processClassName);
                    throw new MissingResourceException("failed to load class " + processClassName, processClassName, processClassName);
                }
                    // A constructor taking exactly one Map parameter is preferred so the handler
                    // receives the processor's parameters; the first such constructor found is
                    // used.
                    Constructor<?>[] allConstructors = processClass.getDeclaredConstructors();

                    for (Constructor<?> ctor : allConstructors) {
                        Class<?>[] pType = ctor.getParameterTypes();

                        for (Class<?> aClass : pType) {
                            if (aClass.equals(Map.class) && pType.length == 1) { // to check of this prcs takes a map
                                logger.debug("Creating Instance with argument as Map " + processClassName);
                                // returns first constructor found which takes map has its argument
                                return (IProcess) ctor.newInstance(parameterList);
                            }
                        }
                    }
                    logger.debug("Creating Instance without argument " + processClassName);

                // Without a Map constructor the class needs an accessible no-argument constructor,
                // or an exception is logged and null returned.
                return (IProcess) processClass.newInstance(); // default constructor returned
            } catch (Exception t) {
                logger.error("Exception caught while creating the instance of a process", t);
                return null;
            }
        }

        /**
         * Lookup order: classpath cache, plugin cache under the read lock, a fresh classpath load
         * that is then cached, and only on ClassNotFoundException the plugin loader.
         */
        private Class<?> getProcessClass(String processClassName) {
            Class<?> processClass;

            try {
                synchronized (processCache) {
                    processClass = processCache.get(processClassName);
                }
                if (processClass == null) {
                    Lock readLock = null;
                    try {
                        readLock = readWriteLock.readLock();
                        readLock.lock();
                        processClass = customProcessCache.get(processClassName);
                        if (processClass != null) {
                            return processClass;
                        }
                    } finally {
                        if (readLock != null) {
                            readLock.unlock();
                        }
                    }
                }
                if (processClass == null) {
                    synchronized (processCache) {
                        // The classpath load happens while holding the processCache monitor, so
                        // two threads cannot load and insert the same name at once.
                        if (processClass == null) {
                            processClass = Class.forName(processClassName);
                            processCache.put(processClassName, processClass);
                        }
                    }
                }

            } catch (ClassNotFoundException e) {
                logger.info("can not find " + processClassName + " in classpath , will try load class from watchfolder plugin");
                processClass = getProcessFromPluginFolder(processClassName);
            }

            return processClass;
        }

        private Class<?> getProcessFromPluginFolder(String processClassName) {
            Class<?> processClass = null;
            Lock readLock = null;
            try {
                readLock = readWriteLock.readLock();
                // The read lock lets several threads load plugin classes together while keeping
                // loadCustomProcessJar and shutdown from swapping the loader mid-load.
                readLock.lock();

                processClass = customProcessCache.get(processClassName);
                if (processClass != null) {
                    return processClass;
                } else {
                    // The class is initialized on load; putting into the synchronized map is
                    // allowed under the shared read lock.
                    processClass = Class.forName(processClassName, true, customProcessClassLoader);
                    customProcessCache.put(processClassName, processClass);
                }

            } catch (ClassNotFoundException e) {
                logger.error("can not find " + processClassName + "  in external path", e);
            } finally {
                if (readLock != null) {
                    readLock.unlock();
                }
            }
            return processClass;
        }

        /**
         * Handler exceptions are logged, not rethrown, so the Future completes normally with the
         * file info; a null result marks a task whose handler could not be created.
         */
        @Override
        public FileInfo call() {
            if (process == null) {
                return null;
            }
            switch (change) {
                case DELETED:
                    try {
                        process.fileDeleted(fileInfo);
                    } catch (Exception t) {
                        logger.error(
                                "Exception caught while calling the process's fileDeleted() method",
                                t);
                    }
                    break;
                case CREATED:
                    try {
                        process.fileCreated(fileInfo);
                    } catch (Exception t) {
                        logger.error(
                                "Exception caught while calling the process's fileCreated() method",
                                t);
                    }
                    break;
                case MODIFIED:
                    try {
                        process.fileUpdated(fileInfo);
                    } catch (Exception t) {
                        logger.error(
                                "Exception caught while calling the process's fileModified() method",
                                t);
                    }
                    break;
                default:
                    logger.error("Unsupported event:" + change);
            }
            return fileInfo;
        }
    }

    /**
     * Files for an event kind not named at construction are silently discarded.
     */
    public void addCreatedFiles(Set<FileInfo> files) {
        if (eventList.contains(CREATE_EVENT)) {
            createdFiles.addAll(files);
        }
    }

    public void addDeletedFiles(Set<FileInfo> files) {
        if (eventList.contains(DELETE_EVENT)) {
            deletedFiles.addAll(files);
        }
    }

    public void addModifiedFiles(Set<FileInfo> files) {
        if (eventList.contains(UPDATE_EVENT)) {
            modifiedFiles.addAll(files);
        }
    }

    private void clearFileLists() {
        deletedFiles.clear();
        createdFiles.clear();
        modifiedFiles.clear();
    }

    /**
     * Synchronized so two callers cannot submit the same pending files twice; tasks are submitted
     * created, then modified, then deleted, but with more than one thread they may finish in any
     * order.
     */
    public synchronized List<Future<FileInfo>> notifyProcessor() {
        List<Future<FileInfo>> futures = new ArrayList<>();
        if (createdFiles.isEmpty() && deletedFiles.isEmpty()
                && modifiedFiles.isEmpty()) {
            // Returns an empty list, not null, when nothing is pending.
            return futures;
        }

        logger.debug("Process: " + getProcessClassName() + " Adding "
                + (createdFiles.size() + deletedFiles.size() + modifiedFiles.size())
                + " ProcessTask(s) to Executor Service");

        try {
            for (FileInfo fileInfo : createdFiles) {
                futures.add(execService
                        .submit(new ProcessTask(processClassName, fileInfo,
                                CREATED, parameterList)));
            }

            for (FileInfo fileInfo : modifiedFiles) {
                futures.add(execService
                        .submit(new ProcessTask(processClassName, fileInfo,
                                MODIFIED, parameterList)));
            }

            for (FileInfo fileInfo : deletedFiles) {
                futures.add(execService
                        .submit(new ProcessTask(processClassName, fileInfo,
                                DELETED, parameterList)));
            }
        } catch (Exception e) {
            logger.error(
                    "Exception while submitting process task to executor service",
                    e);
        } finally {
            // The sets are emptied even if submission failed part way, so files whose task was not
            // submitted are not retried.
            logger.debug("Clearing the file lists for process: " + getProcessClassName());
            clearFileLists();
        }

        return futures;
    }

    /**
     * Stops this processor's pool, interrupting running tasks, and also tears down the shared
     * plugin loader used by every other processor.
     */
    public synchronized void shutdown() {
        logger.info("Shutdown called for Process: " + getProcessClassName()
                + ". Forcing shutdown on Executor Service.");
        Lock writeLock = null;
        try {
            execService.shutdownNow();
            // The plugin loader is shared: it is closed under the write lock, so that no other
            // processor is loading a class from it, and dropped with its cached classes until
            // loadCustomProcessJar loads the jars again.
            writeLock = readWriteLock.writeLock();
            writeLock.lock();
            if (customProcessClassLoader != null) {
                customProcessClassLoader.close();
                customProcessClassLoader = null;
            }
            customProcessCache.clear();
        } catch (Exception e) {
            logger.error("Exception while shutting down executor service for process: " + getProcessClassName(), e);
            // On failure the final shutdown message is not logged.
            return;
        } finally {
            if (writeLock != null) {
                writeLock.unlock();
            }
        }

        logger.info("Executor Service shutdown.");
    }


    public Map<String, String> getParameterList() {
        return parameterList;
    }

    public void setParameterList(Map<String, String> parameterList) {
        this.parameterList = parameterList;
    }

    /**
     * Replaces the shared plugin loader under the write lock: the old loader is closed and the
     * plugin cache emptied before the directory is checked.
     */
    static void loadCustomProcessJar(String directory) {
        logger.info("start to load jar files from " + directory);
            Lock writeLock = null;
            Stream<File> jarFilesStream = null;
            try {
                writeLock = readWriteLock.writeLock();
                writeLock.lock();
                if (customProcessClassLoader != null) {
                    customProcessClassLoader.close();
                }
                customProcessCache.clear();
                File file = new File(directory);
                // On a missing directory the method returns after the old loader is closed,
                // without creating a new one.
                if (!file.exists() || !file.isDirectory()) {
                    logger.error("plugin path is not exist or not a directory:" + directory);
                    return;
                }
                // The suffix check is case-sensitive, so "a.JAR" is skipped; listFiles returns
                // null on an I/O error.
                File[] jarFiles = file.listFiles(f -> f.getName().endsWith(JAR_SUFFIX));

                if (jarFiles == null) {
                    return;
                }
                jarFilesStream = Arrays.stream(jarFiles);
                // A jar whose path cannot become a URL is logged and left out instead of stopping
                // the load.
                URL[] jars = jarFilesStream.map(f -> {
                    try {
                        return f.toURI().toURL();
                    } catch (MalformedURLException e1) {
                        logger.error("jar file error", e1);
                    }
                    return null;
                }).filter(Objects::nonNull).toArray(URL[]::new);

                // The loader's parent is Processor's own loader, so plugin classes can resolve the
                // IProcess types, and names on the main classpath resolve there first.
                customProcessClassLoader = new URLClassLoader(jars, Processor.class.getClassLoader());

            } catch (IOException e) {
                logger.error("Close customProcessClassLoader error", e);
            } finally {
                if (writeLock != null) {
                    writeLock.unlock();
                }
                if (jarFilesStream != null) {
                    jarFilesStream.close();
                }
            }

    }
}
