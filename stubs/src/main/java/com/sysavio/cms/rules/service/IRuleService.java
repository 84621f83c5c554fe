/* Stand-in for the rules engine's hook that asks the program whether a rule set may change. */
package com.sysavio.cms.rules.service;

import java.util.List;

public interface IRuleService {

    RuleServiceStatus canDelete(long ruleSetId);

    RuleServiceStatus canRemoveSchedulable(long ruleSetId);

    RuleServiceStatus canDissociateFromSite(long ruleSetId, List<Integer> sites);
}
