/* Stand-in for the platform's record of a title on a distribution site. */
package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.Title;

public class DistributionSiteTitle {

    private Title title;
    private Site distributionSite;
    private DistributionStatus status;

    public Title getTitle() {
        return title;
    }

    public void setTitle(Title title) {
        this.title = title;
    }

    public Site getDistributionSite() {
        return distributionSite;
    }

    public void setDistributionSite(Site distributionSite) {
        this.distributionSite = distributionSite;
    }

    public DistributionStatus getStatus() {
        return status;
    }

    public void setStatus(DistributionStatus status) {
        this.status = status;
    }
}
