/* Stand-in for the platform's kinds of site. */
package com.ericsson.cms.sites.core.entities;

public enum SiteType {
    DISTRIBUTION, TRACKING, LOGICAL
}
