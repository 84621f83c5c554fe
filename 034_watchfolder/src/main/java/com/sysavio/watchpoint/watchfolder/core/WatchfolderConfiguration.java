/*
 * Holds the list of directory entries read from the watch-folder configuration and renders them as
 * text, one entry per line.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.util.ArrayList;
import java.util.List;

public class WatchfolderConfiguration {

    /**
     * Package-visible; the setter replaces it with the caller's own list, and no copy is made.
     */
    List<DirectoryEntry> directories = new ArrayList<>();

    /**
     * @return the directories
     */
    public List<DirectoryEntry> getDirectories() {
        return this.directories;
    }

    /**
     * @param directories the directories to set
     */
    public void setDirectories(List<DirectoryEntry> directories) {
        this.directories = directories;
    }

    @Override
    public String toString() {
        StringBuilder result = new StringBuilder("");
        // A null list, possible after setDirectories(null), yields an empty string; otherwise each
        // entry's text is followed by a newline, so two entries give "a\nb\n".
        if(this.directories != null) {
            for(int i=0; i<directories.size(); i++)
                result.append(directories.get(i)).append("\n");
        }

        return result.toString();
    }
}
