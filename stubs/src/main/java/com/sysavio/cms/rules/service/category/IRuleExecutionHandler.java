/* Stand-in for the rules engine's runner of the rule sets on a title. */
package com.sysavio.cms.rules.service.category;

public interface IRuleExecutionHandler {
}
