/* Stand-in for the platform's folder watcher: a watched folder with an optional file filter; FolderMonitor calls it back on changes. */
package com.sysavio.neptune.file;

import java.io.File;
import java.nio.file.Path;
import java.util.function.Predicate;

public class Watcher {
    private final String folder;
    private final Predicate<File> filter;

    public Watcher(String folder, Predicate<File> filter) {
        this.folder = folder;
        this.filter = filter;
    }

    public String getFolder() {
        return folder;
    }

    boolean accept(File file) {
        return filter == null || filter.test(file);
    }

    /** Called once for each poll in which the folder's matching files changed. */
    public void onFolderContentsChanged(Path path) {
    }

    /** Called with the matching files created, modified and deleted since the previous poll. */
    public void onFileChanged(FolderMonitor.Event event) {
    }
}
