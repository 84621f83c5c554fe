/* Stand-in for the platform's cache of sites. */
package com.ericsson.cms.sites.core;

public interface ISitesCacheService {
}
