/*
 * Carries one site status update, tagged as distribution or tracking, normally built through the
 * two factory methods.
 */
package com.ericsson.cms.search.util;

import java.util.Date;

public class UpdateSiteStatusInfo
{
	public enum SiteType
	{
		DISTRIBUTION,
		TRACKING
	}
			
	public SiteType siteType;
	public int siteId;
	public String status;
	public Date statusUpdatedTime;
	public int statusDetail;
	public String failureReason;
	
	/**
	 * Sets only the site type. All other fields keep their defaults until assigned directly.
	 */
	public UpdateSiteStatusInfo(SiteType siteType)
	{
		this.siteType = siteType;
	}
	
	public static UpdateSiteStatusInfo createDistributionSiteInfo(
			int siteId, 
			String status, 
			Date statusUpdatedTime, 
			int statusDetail, 
			String failureReason)
	{
		UpdateSiteStatusInfo info = new UpdateSiteStatusInfo(SiteType.DISTRIBUTION);
		info.siteId = siteId;
		info.status = status;
		info.statusUpdatedTime = statusUpdatedTime;
		info.statusDetail = statusDetail;
		info.failureReason = failureReason;
		return info;
	}
	
	/**
	 * Tracking updates leave statusDetail at 0 and failureReason null, because only the
	 * distribution factory sets them.
	 */
	public static UpdateSiteStatusInfo createTrackingSiteInfo(int siteId, String status, Date statusUpdatedTime)
	{
		UpdateSiteStatusInfo info = new UpdateSiteStatusInfo(SiteType.TRACKING);
		info.siteId = siteId;
		info.status = status;
		info.statusUpdatedTime = statusUpdatedTime;
		return info;
	}
}
