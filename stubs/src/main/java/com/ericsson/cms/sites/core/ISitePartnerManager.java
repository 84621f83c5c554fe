/* Stand-in for the platform's site-partner manager interface. */
package com.ericsson.cms.sites.core;

public interface ISitePartnerManager {
}
