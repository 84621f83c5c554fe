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
 * JDBC work to execute the native SQL query to obtain the distribution and tracking statuses
 * for a site title. The statuses are encapsulated in a SiteStatusCollection object, and it
 * is provided to the caller through the getStatuses method.
 * 
 */
public class GetSiteTitleStatusesWork implements Work
{
    private long siteTitleId;
    private SiteStatusCollection statuses;
    
    
    public GetSiteTitleStatusesWork(long siteTitleId)
    {
        this.siteTitleId = siteTitleId;
        statuses = new SiteStatusCollection();
    }
    

    /**
     * Return the collection of statuses obtained from the site tables in the database.
     */
    public SiteStatusCollection getStatuses()
    {
        return statuses;
    }
    
    
    @Override
    public void execute(Connection connection) throws SQLException
    {
        // Both branches return six columns in the same order, so tracking rows pad the detail and
        // failure reason with constants. The leading 'D' or 'T' is what the loop uses to tell the
        // two tables apart.
        String sql = "select 'D', siteid, status, status_updated_time, status_detail, failure_reason"
                + " from sites_distsitetitle where titleid = ?"
                + " union all select 'T', siteid, status, status_updated_time, 0, ''"
                + " from sites_tracksitetitle where titleid = ?";
        
        try (PreparedStatement st = connection.prepareStatement(sql);
             ResultSet rs = executeQuery(st, siteTitleId);
        ) {
            // The stored status is an ordinal into these enum arrays, so reordering the enum
            // constants would change which name each stored number maps to.
            DistributionStatus[] distStatuses = DistributionStatus.values();
            TrackingStatus[] trackingStatuses = TrackingStatus.values();

            while (rs.next())
            {
                String type = rs.getString(1);
                int siteId = rs.getInt(2);
                int statusId = rs.getInt(3);
                // A null status_updated_time would throw here and abort the whole read.
                Date statusUpdatedTime = new Date(rs.getTimestamp(4).getTime());
                
                // only add the status to the collection if it has a recognized status
                boolean isDistSiteRecord = "D".equals(type) && statusId >= 0 && statusId < distStatuses.length;
                // Rows whose type is unknown or whose status number falls outside the enum range
                // are skipped silently. For example, a status of 7 against a five-value enum is
                // dropped.
                boolean isTrackingSiteRecord = "T".equals(type) && statusId >= 0 && statusId < trackingStatuses.length;
                
                if (isDistSiteRecord)
                {
                    String status = distStatuses[statusId].name();
                    int statusDetail = rs.getInt(5);
                    String failureReason = rs.getString(6);
                    
                    statuses.setDistributionStatus(siteId, status, statusUpdatedTime, statusDetail, failureReason);
                }
                else if (isTrackingSiteRecord)
                {
                    String status = trackingStatuses[statusId].name();
                    
                    statuses.addTrackingSiteStatus(siteId, status, statusUpdatedTime);
                }
            }
        }
    }
    
    
    private ResultSet executeQuery(PreparedStatement st, long siteTitleId) throws SQLException
    {
        // The same title id binds both placeholders, one for each side of the union.
        st.setLong(1, siteTitleId);
        st.setLong(2, siteTitleId);
        
        return st.executeQuery();
    }
}
