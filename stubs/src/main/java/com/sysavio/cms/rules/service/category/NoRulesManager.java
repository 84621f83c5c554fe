/* Stand-in for the rules engine's rule manager (a separate product that is not rebuilt here), bound at
 * cms/RuleManagerImpl/local: an engine in which no rule set is deployed, so no rule uses a field and no
 * rule set can be scheduled. */
package com.sysavio.cms.rules.service.category;

public class NoRulesManager implements IRuleManager {

    @Override
    public boolean isFieldUsedInRules(String field) {
        return false;
    }
}
