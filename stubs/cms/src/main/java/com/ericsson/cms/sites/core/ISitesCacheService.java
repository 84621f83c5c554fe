/* Stand-in for the platform's cache of sites. */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.SiteCachable;
import com.sysavio.watchpoint.pmm.entities.ResourceStatus;

import java.util.List;
import java.util.Map;

public interface ISitesCacheService {

    SiteCachable getSite(Integer siteId);

    List<Integer> getAllDistributionSiteIds();

    /** The index of each distribution site in the order of site names, by site id. */
    Map<String, Integer> getDistSiteIdAndNameIndexMap();

    void updateResourceStatus(ResourceStatus status);
}
