package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A Validator for any Validation Object (VO) class that implements the List of IValidaionRule objects passed in.
 * <P>
 * The validate method will iterate through the list of IValidationRule objects and apply each rule to the VO instance
 * passed in and returns any errors as an List of ValidationMessage objects.
 * 
 * 
 * @see {@link IValidator}
 * {@link ValidationMessage}
 * {@link IValidationRule}
 * 
 * 
 */
public class RuleValidator<VO> implements IValidator<VO>
{
	List<IValidationRule<VO>> rules = new ArrayList<IValidationRule<VO>>();

	public RuleValidator()
	{

	}

	/**
	 * The given list is copied, so later changes to the caller's list do not affect this
	 * validator.
	 */
	public RuleValidator(List<IValidationRule<VO>> rules)
	{
		setRules(rules);
	}

	@Override
	public List<IValidationRule<VO>> getRules()
	{
		return rules;
	}

	@Override
	public void setRules(List<IValidationRule<VO>> validationRules)
	{
		// Replaces the rules rather than appending to them. Passing null leaves the validator with
		// no rules.
		rules.clear();
		if (validationRules != null)
		{
			rules.addAll(validationRules);
		}
	}

	@Override
	public List<ValidationMessage> validate(VO target)
	{
		List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
		for (IValidationRule<VO> rule : rules)
		{
			List<ValidationMessage> ruleMessages = rule.validateRule(target);
			if (ruleMessages != null)
				validationMessages.addAll(ruleMessages);
		}
		return validationMessages;
	}

}
