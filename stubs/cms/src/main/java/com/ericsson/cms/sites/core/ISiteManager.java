/* Stand-in for the platform's site manager interface (sites and the titles distributed to them). */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.DistributionSiteTitle;
import com.ericsson.cms.sites.core.entities.DistributionStatus;

import java.util.List;
import java.util.Set;

public interface ISiteManager {

    void target(Long titleId, List<Integer> siteIds) throws SiteManagementException;

    List<DistributionSiteTitle> getDistributionSiteTitlesBySiteAndStatus(int siteId, DistributionStatus status);

    List<DistributionSiteTitle> getDistributionSiteTitles(Long titleId);

    void distributeImmediately(int siteId, List<Long> titleIds);

    void distributeReadyTitlesImmediately(int siteId);

    Set<String> getDistributionTemplateNames();
}
