/* Stand-in for the platform's site manager interface (sites and the titles distributed to them). */
package com.ericsson.cms.sites.core;

public interface ISiteManager {
}
