/*
 * Wraps a location string that is either a URL or a filesystem path and answers name, parent and
 * root questions for it. The constructor tries URL parsing first and keeps whichever form
 * succeeded, and every accessor branches on isUrl, counting slashes in the URL's path component in
 * one case and using java.nio Path methods in the other.
 */
package com.sysavio.watchpoint.pmm.util;

import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.apache.commons.lang3.StringUtils;

public class CommonPath {
	
	private final String pathStr;
	private Path path = null;
	private URL url = null;
	private boolean isUrl = false;
	
	public CommonPath(String path) {
		this.pathStr = path;
		parse(path);
	}
	
	private void parse (String path) {
		try {
			url = new URL(path);
			isUrl = true;
			
		} catch (MalformedURLException e) {
			// Any string the URL constructor rejects, such as one with no protocol or an unknown
			// one, is taken as a filesystem path; Paths.get can still throw for strings that are
			// invalid on this platform.
			this.path = Paths.get(path);
		}
	}
	
	public boolean isRoot() {
		if (isUrl == true) {
			if (StringUtils.countMatches(url.getPath(), "/") == 0)
				return true;
			else
				return false;
		} else {
			if (path.getNameCount() == 0) return true;
			else return false;
		}
	}
	
	public boolean isURL() {
		return isUrl;
	}
	
	/**
	 * Get the leaf name of the full path
	 * @return
	 */
	public String getFileName() {
		if (isUrl == true) {
			String fileName = StringUtils.substringAfterLast(url.getPath(), "/");
			return fileName.isEmpty()? null : fileName;
		} else {
			Path f = path.getFileName();
			return f == null? null : f.toString();
		}
	}
	
	/**
	 * Get the parent of this item.
	 * @return
	 */
	public String getParentName() {
		if (isUrl == true) {
			String p = url.getPath();
			int count = StringUtils.countMatches(p, '/');
			if (count > 1) {
				// For path "/a/b/c", count is 3 and the second slash is at index 2, so the name
				// runs from index 3 to the last slash at 4, giving "b".
				int firstIdx = StringUtils.ordinalIndexOf(p, "/", count -1);
				firstIdx +=1;
				int lastIdx = p.lastIndexOf("/");
				return StringUtils.substring(p, firstIdx, lastIdx);
			} else return null;
			
		} else {
			Path parent = path.getParent();
			if (parent == null) return null;
			Path t = parent.getFileName();
			return t == null? null : t.toString();
		}
	}
	
	/**
	 * Get the parent path of this item
	 * @return
	 */
	public String getParentPath() {
		if (isUrl == true) {
			String fileName = getFileName();
			if (fileName == null) {
				if (this.isRoot())
					return null;
				return this.pathStr;
			}
			
			String base = StringUtils.substringBefore(StringUtils.substringBefore(pathStr, "#"), "?");
			return StringUtils.substringBeforeLast(base, fileName);
			
		} else {
			Path parent = path.getParent();
			return parent == null? null : parent.toString();
		}
	}
	
	public String getAbsolutePath() {
		if (isUrl) {
			return this.pathStr;
		} else {
			return this.path.toFile().getAbsolutePath();
		}
	}
}
