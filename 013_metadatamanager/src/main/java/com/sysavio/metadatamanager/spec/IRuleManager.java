package com.sysavio.metadatamanager.spec;

import java.util.Map;

/**
 * Rule sets of a specification: field xpath to whether the field is required.
 */
public interface IRuleManager {

	public Map<String, Boolean> getRuleSet(String ruleSet);
}
