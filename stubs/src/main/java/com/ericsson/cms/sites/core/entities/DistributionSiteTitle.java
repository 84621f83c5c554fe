/* Stand-in for the platform's record of a title on a distribution site. */
package com.ericsson.cms.sites.core.entities;

public class DistributionSiteTitle {

    private Long titleId;
    private Site distributionSite;
    private DistributionStatus status;

    public Long getTitleId() {
        return titleId;
    }

    public void setTitleId(Long titleId) {
        this.titleId = titleId;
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
