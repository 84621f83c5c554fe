package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;

/**
 * Factory class for clients to obtain created implementations of types of IValidators. Validators can also
 * be obtained from an implementation of IValidationService, this is provided for clients that may repeatedly 
 * perform validation on documents and require only the services of an IValidator, as opposed to an IValidationService.
 * 
 *
 */
public abstract class ValidatorFactory
{

	/**
	 * Loaded by reflection; the name must match the implementation class exactly, or createFactory
	 * fails at run time.
	 */
	private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.validation.impl.DefaultValidatorFactory";
	
	protected ValidatorFactory() {
	}

	/**
	 * Creates and returns an instance of the default ValidatorFactory implementation.
	 * @return the created ValidatorFactory implementation.
	 */
	public static ValidatorFactory createFactory() {
		// Each call goes through ClassLoaderUtil, so callers that validate repeatedly should keep
		// the returned factory.
		return ClassLoaderUtil.createFactoryInstance(DEFAULT_FACTORY, ValidatorFactory.class);
	}
	
	/**
	 * Creates an IValidator implementation that will validate a document of the type that passed in as an argument. 
	 * @param type the class of the document that the IValidator created by this method will be used to validate. 
	 * @return an IValidator implementation that will validate a document of the type that passed in as an argument.
	 */
	public abstract <T> IValidator<T> createValidator(Class<T> type);
	
	/**
	 * Creates an IValidator implementation that will validate a document of the type that passed in as an argument. 
	 * @param document the document that will be validated by the IValidator created by this method.
	 * @return an IValidator implementation that will validate a document of the type that passed in as an argument.
	 */
	public abstract <T> IValidator<T> createValidator(T document);
	
	
	/**
	 * Finds and instantiates an implementation of the validation rule interface identified by the
	 * passed in String parameter.  
	 * @param ruleClassName - class name of the appropriate validation rule implementation
	 * @return - reference to validation rule specified by the passed in class name.
	 * @throws ValidationRuleInstantiationException thrown if unable to create the appropriate validation 
	 * rule from the class name passed in (class doesn't exist, cannot be instantiated or is not an
	 * implementation of the appropriate validation rule)
	 */
	public IValidationRule<?> createValidationRule(String ruleClassName) throws ValidationRuleInstantiationException {

		// Any failure is reported as ValidationRuleInstantiationException, so callers handle one
		// checked type.
		try {
			// Uses the class loader of this class; a null name or unknown class throws here and is
			// wrapped below.
			Class<?> clazz = Class.forName(ruleClassName);
			// Checked before instantiation so an unrelated class is rejected without running its
			// constructor.
			if(!IValidationRule.class.isAssignableFrom(clazz)) {
				String msg = new StringBuilder("The Class: ").append(ruleClassName).append(" does not implement interface: ")
						.append(IValidationRule.class.getName()).append(", cannot instantiate as Validation Rule.").toString();
				throw new ValidationRuleInstantiationException(msg);
			}
			// Needs an accessible no-argument constructor; a constructor that throws, or an
			// abstract class or interface, ends in the generic catch.
			return (IValidationRule<?>) clazz.newInstance();
		} catch (ValidationRuleInstantiationException vrie) {
			// Rethrown as is so the interface-mismatch message is not wrapped inside the generic
			// one.
			throw vrie;		//Send ValidationRuleInstantiationException unaltered
		} catch (Exception ex) {
			// Covers ClassNotFoundException, InstantiationException, IllegalAccessException and
			// runtime errors such as NullPointerException; the original stays as the cause.
			String msg = new StringBuilder("Validation Rule class: ").append(ruleClassName)
					.append(" could not be instantiated.").toString();
			throw new ValidationRuleInstantiationException(msg, ex);
		}
	}

}
