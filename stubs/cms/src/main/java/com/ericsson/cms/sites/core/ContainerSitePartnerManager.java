/* Stand-in for the platform's site-partner manager (cms/SitePartnerManager/local): the site of a partner
 * context is the container the program keeps under that context id (its container cache: a distribution
 * partner or a service), taken as a physical distribution site whose id is the container's id, the site
 * id of its rows in sites_distsitetitle. A context the cache does not hold has no site. */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;
import com.ericsson.cms.sites.core.entities.SiteType;
import com.sysavio.watchpoint.pmm.entities.IContainer;
import com.sysavio.workflow.core.service.ServiceRegistry;
import com.sysavio.workflow.core.service.cache.ICacheService;

public class ContainerSitePartnerManager implements ISitePartnerManager {

    @Override
    @SuppressWarnings("unchecked")
    public Site getSiteByContextId(Long contextId) {
        ICacheService<IContainer> cache = (ICacheService<IContainer>) ServiceRegistry.getDefault().lookup("Container Cache");
        IContainer container = contextId == null || cache == null ? null : cache.get(contextId);
        if (container == null) {
            return null;
        }
        Site site = new Site();
        site.setId((int) container.getContainerId());
        site.setName(container.getContainerName());
        site.setType(SiteType.DISTRIBUTION);
        return site;
    }
}
