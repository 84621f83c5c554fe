/* Stand-in for the rules engine (a separate product that is not rebuilt here): an engine in which no
 * rule set is configured. Normalizing and validating produce no results, events run no rule, and
 * prioritizing leaves the priority unset. */
package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;

public class NoRulesExecutionHandler implements IRuleExecutionHandler {

    @Override
    public RuleResults runNormalizeRule(Object title, TreEvent event, String requestId) {
        return null;
    }

    @Override
    public RuleResults runValidateRuler(Object title) {
        return null;
    }

    @Override
    public RuleResults runPrioritizationRuler(Object title) {
        return new RuleResults();
    }

    @Override
    public RuleResults runRuler(Object title, TreEvent event, TrePackage trePackage) {
        return null;
    }
}
