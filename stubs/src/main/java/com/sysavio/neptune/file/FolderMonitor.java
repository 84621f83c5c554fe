/* Stand-in for the platform's folder monitor: polls each watcher's folder on a daemon thread and reports created, modified and deleted files. */
package com.sysavio.neptune.file;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.apache.log4j.Logger;

public class FolderMonitor {
    private static final Logger logger = Logger.getLogger(FolderMonitor.class);
    /** Poll interval in milliseconds (system property folder.monitor.interval, default 1000). */
    private static final long INTERVAL = Long.getLong("folder.monitor.interval", 1000L);

    private final List<Watcher> watchers;
    private final Map<Watcher, Map<File, Long>> snapshots = new HashMap<>();
    private ScheduledExecutorService service;

    public FolderMonitor(List<Watcher> watchers) {
        this.watchers = new ArrayList<>(watchers);
    }

    public synchronized void start() {
        for (Watcher watcher : watchers) {
            snapshots.put(watcher, snapshot(watcher));
        }
        service = Executors.newSingleThreadScheduledExecutor(r -> {
            Thread t = new Thread(r, "folder-monitor");
            t.setDaemon(true);
            return t;
        });
        service.scheduleWithFixedDelay(this::poll, INTERVAL, INTERVAL, TimeUnit.MILLISECONDS);
    }

    public synchronized void stop() {
        if (service != null) {
            service.shutdownNow();
        }
    }

    private Map<File, Long> snapshot(Watcher watcher) {
        Map<File, Long> files = new HashMap<>();
        File[] list = new File(watcher.getFolder()).listFiles();
        if (list != null) {
            for (File f : list) {
                if (f.isFile() && watcher.accept(f)) {
                    files.put(f, f.lastModified() * 31 + f.length());
                }
            }
        }
        return files;
    }

    private void poll() {
        for (Watcher watcher : watchers) {
            try {
                Map<File, Long> old = snapshots.get(watcher);
                Map<File, Long> now = snapshot(watcher);
                Event event = new Event();
                for (Map.Entry<File, Long> e : now.entrySet()) {
                    Long before = old.get(e.getKey());
                    if (before == null) {
                        event.created.add(e.getKey());
                    } else if (!before.equals(e.getValue())) {
                        event.modified.add(e.getKey());
                    }
                }
                for (File f : old.keySet()) {
                    if (!now.containsKey(f)) {
                        event.deleted.add(f);
                    }
                }
                snapshots.put(watcher, now);
                if (!event.isEmpty()) {
                    watcher.onFileChanged(event);
                    watcher.onFolderContentsChanged(new File(watcher.getFolder()).toPath());
                }
            } catch (Exception e) {
                logger.error("folder watcher failed for " + watcher.getFolder(), e);
            }
        }
    }

    public static class Event {
        private final List<File> created = new ArrayList<>();
        private final List<File> modified = new ArrayList<>();
        private final List<File> deleted = new ArrayList<>();

        public List<File> getCreatedFiles() { return created; }
        public List<File> getModifiedFiles() { return modified; }
        public List<File> getDeletedFiles() { return deleted; }

        boolean isEmpty() {
            return created.isEmpty() && modified.isEmpty() && deleted.isEmpty();
        }
    }
}
