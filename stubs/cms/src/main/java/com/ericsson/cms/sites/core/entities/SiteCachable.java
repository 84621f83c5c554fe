/* Stand-in for the platform's cached view of a site. */
package com.ericsson.cms.sites.core.entities;

public interface SiteCachable {

    Integer getId();

    String getName();
}
