/* Stand-in for the rules engine's helper that hands on the normalized item of a rule run. */
package com.sysavio.cms.rules.service;

import com.sysavio.marvin.udt.RuleResults;

public final class RuleResultsBuilder {

    private RuleResultsBuilder() {
    }

    public static <T> T composeNormalizedItem(RuleResults results) {
        return results.getNormalizedItem();
    }
}
