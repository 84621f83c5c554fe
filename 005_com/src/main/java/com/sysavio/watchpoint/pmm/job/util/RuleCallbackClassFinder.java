/*
 * Chooses the callback class name for a rule. Rules not tied to titles get a fixed default class.
 * Otherwise the rule parameter whose order matches the first PARAMETERREF rule type parameter
 * supplies a reference. Its parent group is then looked up, with the entity type, in a
 * ParameterReferenceFileParser built from spec. Failures, and rules without such a parameter,
 * yield an empty string.
 */
package com.sysavio.watchpoint.pmm.job.util;

import com.sysavio.watchpoint.pmm.entities.EntityType;
import com.sysavio.watchpoint.pmm.entities.RuleParameter;
import com.sysavio.watchpoint.pmm.entities.RuleParameterDataType;
import com.sysavio.watchpoint.pmm.entities.RuleTypeParameter;
import com.sysavio.watchpoint.pmm.job.conf.ParameterReferenceFileParser;

import java.util.List;

import org.apache.log4j.Logger;

public class RuleCallbackClassFinder {

	private static String DEFAULT_CALLBACK_CLASS = "com.sysavio.watchpoint.pmm.job.callback.DefaultCallback";
	private static final Logger logger=Logger.getLogger(RuleCallbackClassFinder.class);  
	
	//rule type parameters are only used if the rule is associated with titles
	public String getCallbackClass(boolean isAssociatedWithTitles, 
								   EntityType type, List<RuleParameter> ruleParams, 
							       List<RuleTypeParameter> ruleTypeParams, String spec) {
		try { 
			if(!isAssociatedWithTitles) {
				return DEFAULT_CALLBACK_CLASS;
			} 
			int order = getParameterRefOrder(ruleTypeParams);
			if (order != -1) {
				// This returns null when no rule parameter has that order, and the
				// NullPointerException that follows is caught below, which yields the empty
				// string.
				RuleParameter ruleParameter = getRuleParameter(ruleParams, order);
				 
				String groupName = ParameterReferenceHelper.getGroupName(ruleParameter.getValue());
				// For a value "$Site.Area.x" the group is "Site.Area" and the parent group is
				// "Site".
				String parentGroup = ParameterReferenceHelper.getParentGroup(groupName);
				
				ParameterReferenceFileParser helper = new ParameterReferenceFileParser(spec);
				return helper.getCallback(type, parentGroup);
			}
		}
		catch(Exception e) {
			logger.error("Error while getting callback class for type: " + type + e.toString());
		}
		
		//return empty string
		return new String();
	}
	
	private int getParameterRefOrder(List<RuleTypeParameter> ruleTypeParams) {
		for(RuleTypeParameter parameter: ruleTypeParams) {
			if(parameter.getType() == RuleParameterDataType.PARAMETERREF) {
				return parameter.getOrder();
			}
		}
		return -1;
	}
	
	private RuleParameter getRuleParameter(List<RuleParameter> ruleParams, int order) {
		for(RuleParameter param: ruleParams) {
			if(param.getOrder() == order) {
				return param;
			}
		}
		return null;
	}
}
