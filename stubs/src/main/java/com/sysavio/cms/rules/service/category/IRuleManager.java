/* Stand-in for the rules engine's rule manager. */
package com.sysavio.cms.rules.service.category;

public interface IRuleManager {
}
