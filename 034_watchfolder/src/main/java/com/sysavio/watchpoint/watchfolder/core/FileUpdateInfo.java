package com.sysavio.watchpoint.watchfolder.core;

/**
 * Size and modification time of a file at its last check, and whether it was still changing.
 */
public class FileUpdateInfo {
	private long size;
	private long lastModified;
	private boolean updating;

	public FileUpdateInfo(long size, long lastModified, boolean updating) {
		this.size = size;
		this.lastModified = lastModified;
		this.updating = updating;
	}

	public long getSize() {
		return size;
	}

	public void setSize(long size) {
		this.size = size;
	}

	public long getLastModified() {
		return lastModified;
	}

	public void setLastModified(long lastModified) {
		this.lastModified = lastModified;
	}

	public boolean isUpdating() {
		return updating;
	}

	public void setUpdating(boolean updating) {
		this.updating = updating;
	}
}
