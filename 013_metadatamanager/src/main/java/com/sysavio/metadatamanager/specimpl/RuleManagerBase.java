package com.sysavio.metadatamanager.specimpl;

import com.sysavio.metadatamanager.RuleManagerDAO;
import com.sysavio.metadatamanager.spec.IRuleManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Rule manager of one specification, created by SpecificationBuilder from the ruleManager class
 * a plug-in names; holds the plug-in's default rule set.
 */
public class RuleManagerBase implements IRuleManager {

	private String spec;

	private RuleManagerDAO ruleManagerDAO;

	private Map<String, Boolean> defaultRuleSet = new HashMap<String, Boolean>();

	public void setSpec(String spec) {
		this.spec = spec;
	}

	public void setRuleManagerDAO(RuleManagerDAO ruleManagerDAO) {
		this.ruleManagerDAO = ruleManagerDAO;
	}

	public void setDefaultRuleSet(Map<String, Boolean> defaultRuleSet) {
		this.defaultRuleSet = defaultRuleSet;
	}

	/**
	 * Returns the default rule set of the specification, whatever set is named, since the store
	 * holds no other sets.
	 */
	@Override
	public Map<String, Boolean> getRuleSet(String ruleSet) {
		return defaultRuleSet;
	}
}
