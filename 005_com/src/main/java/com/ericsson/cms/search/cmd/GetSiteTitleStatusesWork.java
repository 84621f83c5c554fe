/*
 * Reads every saved status for one title, from both the distribution-site and tracking-site
 * tables, as a Hibernate Work run on a JDBC connection. execute fills the SiteStatusCollection
 * that getStatuses returns, so getStatuses gives an empty collection until the work has run.
 */
package com.ericsson.cms.search.cmd;

import com.ericsson.cms.search.util.SiteStatusCollection;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.TrackingStatus;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Date;

import org.hibernate.jdbc.Work;

/**
 * This command will get all the statuses for a distributed title (all sites and associated tracking sites with saved status for the title).
 */
public class GetSiteTitleStatusesWork implements Work
{
	private long siteTitleId;
	private SiteStatusCollection statuses;

	public GetSiteTitleStatusesWork(long siteTitleId)
	{
		this.siteTitleId = siteTitleId;
		this.statuses = new SiteStatusCollection();
	}

	public SiteStatusCollection getStatuses()
	{
		return this.statuses;
	}

	@Override
	public void execute(Connection connection) throws SQLException
	{
		// The union tags each row with 'D' or 'T', and the tracking select pads status_detail and
		// failure_reason with 0 and '' so both selects yield the same six columns.
		String sql = "select 'D', siteid, status, status_updated_time, status_detail, failure_reason from sites_distsitetitle where titleid = ? " +
				"union all " +
				"select 'T', siteid, status, status_updated_time, 0, '' from sites_tracksitetitle where titleid = ?";

		// try-with-resources closes the result set and then the statement, even when mapping a row
		// throws.
		try (PreparedStatement st = connection.prepareStatement(sql);
				ResultSet rs = executeQuery(st, this.siteTitleId))
		{
			int statusId;
			Date statusUpdatedTime;
			int siteId;
			String status;
			String type;

			DistributionStatus[] distStatuses = DistributionStatus.values();
			TrackingStatus[] trackingStatuses = TrackingStatus.values();

			while (rs.next())
			{
				type = rs.getString(1);
				siteId = rs.getInt(2);
				statusId = rs.getInt(3);
				statusUpdatedTime = new Date(rs.getTimestamp(4).getTime());

				// Status columns hold enum ordinals; a row whose ordinal is negative or not less
				// than its enum's length matches neither branch and is skipped. Example: a 'D' row
				// with status 2 becomes distStatuses[2].name().
				boolean isDistSiteRecord = "D".equals(type) && statusId >= 0 && statusId < distStatuses.length;
				boolean isTrackingSiteRecord = "T".equals(type) && statusId >= 0 && statusId < trackingStatuses.length;

				if (isDistSiteRecord)
				{
					status = distStatuses[statusId].name();
					int statusDetail = rs.getInt(5);
					String failureReason = rs.getString(6);
					statuses.setDistributionStatus(siteId, status, statusUpdatedTime, statusDetail, failureReason);
				}
				else if (isTrackingSiteRecord)
				{
					status = trackingStatuses[statusId].name();
					statuses.addTrackingSiteStatus(siteId, status, statusUpdatedTime);
				}
			}
		}
	}

	private ResultSet executeQuery(PreparedStatement st, long siteTitleId) throws SQLException
	{
		// The same title id is bound twice, once for each select of the union.
		st.setLong(1, siteTitleId);
		st.setLong(2, siteTitleId);
		return st.executeQuery();
	}
}
