package com.sysavio.watchpoint.studio.validation;

import java.util.List;

/**
 * Implementations run a list of IValidationRule objects against an object of type VO and gather
 * their messages.
 */
public interface IValidator<VO> {
	
	/**
	 * Performs the validation
	 * 
	 * @param obj the object you need to validate
	 * @return List of validation messages
	 */
	List<ValidationMessage> validate(VO obj);
	
	/**
	 * Returns the validation rules
	 * @return the list of rules
	 */
	List<IValidationRule<VO>> getRules();
	
	/**
	 * Sets the internal list of rules with a new one provided as argument
	 * @param rules the list of rules
	 */
	void setRules(List<IValidationRule<VO>> rules);

	}
