/* Stand-in for the platform's link of a partner context to a site (the context's container). */
package com.ericsson.cms.sites.core.entities;

import com.sysavio.watchpoint.pmm.entities.Context;

public class SiteContext extends Context {
}
