package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * Factory that returns an implementation of IValidationService.
 *
 */
public abstract class ValidationServiceFactory
{

	/**
	 * Fully qualified name loaded by reflection, so renaming or moving that class breaks
	 * createFactory only at run time.
	 */
	private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.validation.impl.DefaultValidationServiceFactory";
	
	/**
	 * Protected so instances come from createFactory or subclasses.
	 */
	protected ValidationServiceFactory() {
	}

	/**
	 * Creates and returns an instance of the default ValidationServiceFactory implementation.
	 * @return the created ValidationServiceFactory implementation.
	 */
	public static ValidationServiceFactory createFactory() {
		// Returns a new instance on each call through ClassLoaderUtil, cast to this type.
		return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, ValidationServiceFactory.class);
	}
	
	/**
	 * Creates an IValidationService implementation.
	 * @return the created IValidationService.
	 */
	public abstract IValidationService createValidationService();

}
