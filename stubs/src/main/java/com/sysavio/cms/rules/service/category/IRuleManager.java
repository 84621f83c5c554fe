/* Stand-in for the rules engine's rule manager: whether a metadata field is used by a rule. */
package com.sysavio.cms.rules.service.category;

import java.util.Collections;
import java.util.List;

import com.sysavio.marvin.udt.ShallowRuleSet;

public interface IRuleManager {

    boolean isFieldUsedInRules(String field);

    /** @return the rule sets a scheduled job may run: none are deployed to this stand-in */
    default List<ShallowRuleSet> getSchedulableRuleSets() {
        return Collections.emptyList();
    }

    /** @return the rule sets a scheduled job of that site may run: none are deployed to this stand-in */
    default List<ShallowRuleSet> getSchedulableRuleSets(Integer siteId) {
        return Collections.emptyList();
    }
}
