package com.sysavio.watchpoint.pmm.title.validation;

import com.sysavio.watchpoint.pmm.entities.Title;
import com.sysavio.watchpoint.pmm.util.validation.ValidationException;
import com.sysavio.workflow.core.service.Service;

/**
 * Interface identifying title validation service. This service is responsible for validating titles which
 * are either created by user or submitted by providers.
 *
 */
public interface ITitleValidationService extends Service {

	/**
	 * This method is used to validate provided title instance.
	 * 
	 * @param title
	 * 		Title to be validated.
	 * 
	 * @throws ValidationException
	 * 		Exception is thrown whenever passed in title is not valid.
	 */
	public void validateTitle(Title title) throws ValidationException;
}
