/* Stand-in for the platform's states of a title on a tracking site (the ordinal is what the site
 * tables store). */
package com.ericsson.cms.sites.core.entities;

public enum TrackingStatus {
    NONE, TARGETED, INGESTED
}
