package com.sysavio.watchpoint.studio.validation;

import java.util.List;

/**
 * Validates an object of the specified type
 * 
 *
 * @param <VO> validation object
 */
public interface IValidationRule<VO> {
	
	/**
	 * Validates your object
	 * 
	 * @param obj object that needs validation
	 * @return list of validation messages
	 */
	List<ValidationMessage> validateRule(VO obj);
}
