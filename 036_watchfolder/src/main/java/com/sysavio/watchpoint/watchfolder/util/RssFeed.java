package com.sysavio.watchpoint.watchfolder.util;

import java.util.ArrayList;
import java.util.List;

/**
 * The items read from one feed request, with the channel title and description and, for a paged
 * feed, the total number of items the server holds.
 */
public class RssFeed {

	private final List<RssFeedItem> items = new ArrayList<>();
	private String title;
	private String description;
	private int totalItemCount;

	public List<RssFeedItem> getItems() {
		return items;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getTotalItemCount() {
		return totalItemCount;
	}

	public void setTotalItemCount(int totalItemCount) {
		this.totalItemCount = totalItemCount;
	}
}
