package com.sysavio.watchpoint.studio.validation.rules.nodeelement.nodedefinition;

import com.sysavio.watchpoint.studio.ui.model.NodeDefinition;

import java.util.Set;

/**
 * Provides names of variable used within 
 * a node definition instance
 *
 *
 */
public interface IRequiredVariableFinder {
	
	/**
	 * Extract a set of variables names from
	 * a node definition instance.
	 * 
	 * @param nodeDef - node definition
	 * 
	 * @return Set of variable names
	 */
	Set<String> getRequiredVariableNames(NodeDefinition nodeDef);

}
