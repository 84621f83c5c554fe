package com.sysavio.metadatamanager;

/**
 * Store of the rule sets that users define on top of a specification's default rule set (Spring
 * bean "ruleManagerDAOImpl", handed to every rule manager). No user-defined rule set is read yet,
 * so it has no members.
 */
public class RuleManagerDAO {
}
