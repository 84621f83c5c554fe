package com.ericsson.cms.search.cmd;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.hibernate.jdbc.Work;

/**
 * Reads the ids of the titles on a distribution site and hands each one to onTitleId, in id order.
 */
public abstract class GetSiteTitleIdsWork implements Work
{
	private final int distributionSiteId;

	public GetSiteTitleIdsWork(int distributionSiteId)
	{
		this.distributionSiteId = distributionSiteId;
	}

	/**
	 * Called once for each title id of the site.
	 */
	public abstract void onTitleId(long siteTitleId);

	@Override
	public void execute(Connection connection) throws SQLException
	{
		String sql = "select titleid from sites_distsitetitle where siteid = ? order by titleid";
		try (PreparedStatement st = connection.prepareStatement(sql))
		{
			st.setInt(1, this.distributionSiteId);
			try (ResultSet rs = st.executeQuery())
			{
				while (rs.next())
				{
					onTitleId(rs.getLong(1));
				}
			}
		}
	}
}
