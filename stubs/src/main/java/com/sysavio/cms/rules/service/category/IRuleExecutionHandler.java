/* Stand-in for the rules engine's runner of the rule sets on a title (see NoRulesExecutionHandler).
 * The title is handed in as the engine receives it, as an object. */
package com.sysavio.cms.rules.service.category;

import com.sysavio.marvin.udt.RuleResults;
import com.sysavio.marvin.udt.TreEvent;
import com.sysavio.marvin.udt.TrePackage;

public interface IRuleExecutionHandler {

    RuleResults runNormalizeRule(Object title, TreEvent event, String requestId);

    RuleResults runValidateRuler(Object title);

    RuleResults runPrioritizationRuler(Object title);

    RuleResults runRuler(Object title, TreEvent event, TrePackage trePackage);
}
