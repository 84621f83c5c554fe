/* Stand-in for the platform's link of a site to a partner context. */
package com.ericsson.cms.sites.core.entities;

public class SiteContext {
}
