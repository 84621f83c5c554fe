/*
 * Holds a single distribution site status entry and an ordered list of tracking site status
 * entries. Each setDistributionStatus call replaces the distribution entry, while
 * addTrackingSiteStatus appends to the list.
 */
package com.ericsson.cms.search.util;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SiteStatusCollection 
{
	/**
	 * The fields are public and mutable. Only this entry type carries statusDetail and
	 * failureReason.
	 */
	public static class DistributionSiteStatusEntry
	{
		public int siteId;
		public String status;
		public Date statusUpdatedTime;
		public int statusDetail;
		public String failureReason;
		
		public DistributionSiteStatusEntry(
				int siteId, 
				String status, 
				Date statusUpdatedTime, 
				int statusDetail, 
				String failureReason)
		{
			this.siteId = siteId;
			this.status = status;
			this.statusUpdatedTime = statusUpdatedTime;
			this.statusDetail = statusDetail;
			this.failureReason = failureReason;
		}
	}
	
	public static class TrackingSiteStatusEntry
	{
		public int siteId;
		public String status;
		public Date statusUpdatedTime;
		
		public TrackingSiteStatusEntry(int siteId, String status, Date statusUpdatedTime)
		{
			this.siteId = siteId;
			this.status = status;
			this.statusUpdatedTime = statusUpdatedTime;
		}
	}

	// EndPoint distribution status
	private DistributionSiteStatusEntry distributionStatus;

	// Tracking list of status for site
	private List<TrackingSiteStatusEntry> trackingSiteStatuses = new ArrayList<>();

	/**
	 * Overwrites any earlier entry, so only the last site set is kept. Until the first call,
	 * getDistributionSiteStatus returns null.
	 */
	public void setDistributionStatus(
			int siteId, 
			String status, 
			Date statusUpdatedTime, 
			int statusDetail, 
			String failureReason)
	{
		this.distributionStatus = new DistributionSiteStatusEntry(
				siteId, 
				status, 
				statusUpdatedTime, 
				statusDetail, 
				failureReason);
	}
	
	public DistributionSiteStatusEntry getDistributionSiteStatus()
	{
		return distributionStatus;
	}

	/**
	 * Entries stay in insertion order, and repeated site ids are kept as separate entries.
	 */
	public void addTrackingSiteStatus(int siteId, String status, Date statusUpdatedTime)
	{
		this.trackingSiteStatuses.add(new TrackingSiteStatusEntry(siteId, status, statusUpdatedTime));
	}
	
	/**
	 * Returns the live list itself, so changes the caller makes to it alter this collection.
	 */
	public List<TrackingSiteStatusEntry> getTrackingSiteStatuses()
	{
		return this.trackingSiteStatuses;
	}
}
