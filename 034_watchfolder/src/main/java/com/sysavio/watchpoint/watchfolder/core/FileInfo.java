/*
 * Describes one listed file by name, size, modification time, absolute path and type, plus a
 * failure flag that callers can set. Equality and hash code cover all of these except the parent
 * and the flag, so the same name with a new size or timestamp compares unequal.
 */
package com.sysavio.watchpoint.watchfolder.core;

import java.util.Objects;

public class FileInfo {

    public enum FileType {
        FILE, DIRECTORY, OTHER
    }

    private final String name;
    private final long size;
    private final long lastModified;
    /**
     * absolutePath and fileType are mutable yet part of equals and hashCode, so changing them
     * while the object sits in a hash-based collection hides it from lookups.
     */
    private String absolutePath;
    private FileType fileType;

    private String parent;

    private boolean failureDetected;

    public FileInfo(String name, long size, long lastModified, String absolutePath, FileType fileType) {
        this.name = name;
        this.size = size;
        this.lastModified = lastModified;
        this.absolutePath = absolutePath;
        this.fileType = fileType;
    }

    public String getParent(){
        // Recomputed from absolutePath on every call, overwriting any value given to setParent. It
        // cuts at the last backslash: "C:\in\a.mp4" gives "C:\in". A path without a backslash
        // makes substring(0, -1) throw StringIndexOutOfBoundsException.
        int loc = absolutePath.lastIndexOf('\\');
        parent = absolutePath.substring(0, loc);
        return parent;
    }
    void setParent(String parent){
        this.parent = parent;
    }

    public long getLastModified() {
        return lastModified;
    }

    public String getName() {
        return name;
    }

    public String getExtension() {
        String extension = null;

        if (name != null) {
            // Returns the text after the last dot: "clip.final.mp4" gives "mp4", "clip." gives an
            // empty string, and a name with no dot gives null.
            int index = name.lastIndexOf('.');
            if (index != -1) {
                extension = name.substring(index + 1);
            }
        }

        return extension;
    }

    /**
     * Orders by lastModified only, oldest first. The class does not declare Comparable, so callers
     * invoke this method directly.
     */
    public int compareTo(FileInfo fileInfo) {
        return Long.compare(this.getLastModified(), fileInfo.getLastModified());
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public void setFileType(FileType fileType) {
        this.fileType = fileType;
    }

    public boolean isFile() {
        return fileType == FileType.FILE;
    }

    public boolean isDirectory() {
        return fileType == FileType.DIRECTORY;
    }

    public boolean isOther() {
        return fileType == FileType.OTHER;
    }

    /**
     * The flag is never cleared and is ignored by equals and hashCode.
     */
    public void markAsFailed() {
        failureDetected = true;
    }

    public boolean hasFailed() {
        return failureDetected;
    }

    public FileType getFileType() {
        return fileType;
    }

    public long getSize() {
        return size;
    }

    @Override
    public String toString() {
        return absolutePath;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        FileInfo fileInfo = (FileInfo) o;
        return size == fileInfo.size && lastModified == fileInfo.lastModified &&
                name.equals(fileInfo.name)
                && absolutePath.equals(fileInfo.absolutePath) && fileType == fileInfo.fileType;
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, size, lastModified, absolutePath, fileType);
    }
}
