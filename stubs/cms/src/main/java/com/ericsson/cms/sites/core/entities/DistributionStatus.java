/* Stand-in for the platform's distribution states of a title on a distribution site (the ordinal is
 * what the site tables store). */
package com.ericsson.cms.sites.core.entities;

public enum DistributionStatus {
    NONE, WAITING, READY_FOR_DISTRIBUTION, IN_PROGRESS, DISTRIBUTED, FAILED
}
