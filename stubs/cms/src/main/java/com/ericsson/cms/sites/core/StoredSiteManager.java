/* Stand-in for the platform's site manager (cms/SiteManager/local): the titles on distribution sites are
 * read from the sites tables (sites_distsitetitle, status a DistributionStatus ordinal). Targeting and
 * distributing are the distribution host's work, which this build has not: they are refused, and there
 * are no distribution templates. */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;
import com.ericsson.cms.sites.core.entities.Site;
import com.sysavio.watchpoint.pmm.dao.hibernate.HibernateContext;
import com.sysavio.watchpoint.pmm.entities.Title;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class StoredSiteManager implements ISiteManager {

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitles(Long titleId) {
        return read("select titleid, siteid, status from sites_distsitetitle where titleid = ?", titleId);
    }

    @Override
    public List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status) {
        return read("select titleid, siteid, status from sites_distsitetitle where siteid = ? and status = ?",
                (long) siteId, (long) status.ordinal());
    }

    private static List<DistributionSiteTitle> read(String sql, Long... values) {
        List<DistributionSiteTitle> result = new ArrayList<>();
        HibernateContext.getContext().getCurrentSession().doWork(connection -> {
            try (PreparedStatement ps = connection.prepareStatement(sql)) {
                for (int i = 0; i < values.length; i++) {
                    ps.setLong(i + 1, values[i]);
                }
                try (ResultSet rs = ps.executeQuery()) {
                    while (rs.next()) {
                        DistributionSiteTitle siteTitle = new DistributionSiteTitle();
                        siteTitle.setTitle(new Title(rs.getLong(1)));
                        Site site = new Site();
                        site.setId(rs.getInt(2));
                        siteTitle.setDistributionSite(site);
                        siteTitle.setStatus(DistributionStatus.values()[rs.getInt(3)]);
                        result.add(siteTitle);
                    }
                }
            }
        });
        return result;
    }

    @Override
    public void target(Long titleId, List<Integer> siteIds) throws SiteManagementException {
        throw new SiteManagementException("NO_DISTRIBUTION_HOST", "title " + titleId + " is not targeted to " + siteIds);
    }

    @Override
    public void distributeImmediately(int siteId, List<Long> titleIds) {
        throw new UnsupportedOperationException("no distribution host: site " + siteId);
    }

    @Override
    public void distributeReadyTitlesImmediately(int siteId) {
        throw new UnsupportedOperationException("no distribution host: site " + siteId);
    }

    @Override
    public Set<String> getDistributionTemplateNames() {
        return Collections.emptySet();
    }
}
