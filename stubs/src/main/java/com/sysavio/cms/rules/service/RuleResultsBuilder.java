/* Stand-in for the rules engine's helper that turns rule results into a normalized item. */
package com.sysavio.cms.rules.service;

public final class RuleResultsBuilder {

    private RuleResultsBuilder() {
    }
}
