package com.sysavio.watchpoint.watchfolder.core;

import java.util.regex.Pattern;

public class WPFileFilter {
	private String filter;
	private static final String DEFAULT_FILTER = "";

	public WPFileFilter() {
		this.filter = DEFAULT_FILTER;
	}

	/**
	 * The pattern is kept as given and matched case-insensitively against the name, so the match
	 * ignores case.
	 */
	public WPFileFilter(String filter) {
		if (filter == null) {
			this.filter = DEFAULT_FILTER;
		} else {
			this.filter = filter;
		}
	}

	public boolean accept(String fileName) {
		// An empty pattern accepts every file name.
		if (DEFAULT_FILTER.equals(this.filter)) {
			return true;
		} else {
			// The whole name must match the pattern; an invalid regex throws on every poll.
			return Pattern.compile(this.filter, Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE)
					.matcher(fileName.toLowerCase()).matches();
		}
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(String filter) {
		// This changes hashCode, so a filter changed while it is a map key
		// can no longer be found.
		this.filter = filter;
	}

	/**
	 * to string
	 */
	public String toString() {
		return "(" + filter + ")";
	}

	/**
	 * Two filters are equal when their stored pattern strings are equal, so registering the same
	 * pattern again adds to the same processor list.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof WPFileFilter)) {
			return false;
		} else {
			if (this.getFilter().equals(((WPFileFilter) obj).getFilter())) {
				return true;
			} else {
				return false;
			}
		}
	}

	public int hashCode() {
		return filter.hashCode();
	}

}
