/* Stand-in for the platform's site-partner manager interface: the site of a partner context. */
package com.ericsson.cms.sites.core;

import com.ericsson.cms.sites.core.entities.Site;

public interface ISitePartnerManager {

    Site getSiteByContextId(Long contextId);
}
