package com.sysavio.watchpoint.studio.validation;

import com.sysavio.watchpoint.studio.util.ClassLoaderUtil;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageCodeAndTypeMapper;

/**
 * The factory for a initialized IValidator object. This class acts
 * as a proxy for the ValidatorFactory which is loaded from the 
 * package path com.sysavio.watchpoint.studio.validation.impl
 * (DefaultValidartorFactory)
 * 
 *
 */
public abstract class ValidatorFactory
{
    /** The path of the implementing class of ValidatorFactory */
    private static final String DEFAULT_FACTORY = "com.sysavio.watchpoint.studio.validation.impl.DefaultValidatorFactory";

    /**
     * Default constructor for the ValidatorFactory. Created to 
     * avoid default constructor creation, that might become public.
     */
    protected ValidatorFactory()
    {
        // Default constructor
    }

    /**
     * This does creation of a new ValidatorFactory. The factory
     * works with the types being validated as type parameters.
     * @return The new ValidatorFactory.
     */
    public static ValidatorFactory createFactory()
    {
        // The implementation is loaded by its fully qualified class name at run time. Renaming or
        // moving DefaultValidatorFactory therefore compiles cleanly but fails here, unless
        // DEFAULT_FACTORY is changed to match.
        return ClassLoaderUtil.<ValidatorFactory>createFactoryInstance(DEFAULT_FACTORY, ValidatorFactory.class);
    }

    /**
     * This does creation of a new ValidatorFactory. The factory
     * works with the types being validated as type parameters.
     * @param validationTypeMapper The Map between ValidationMessageCode and Class<?>
     * @return The new ValidatorFactory.
     */
    public static ValidatorFactory createFactory(ValidationMessageCodeAndTypeMapper validationTypeMapper)
    {
        // This uses the same reflective lookup as the no-argument version, and also forwards the
        // mapper to the created factory.
        return ClassLoaderUtil.<ValidatorFactory>createFactoryInstance(DEFAULT_FACTORY, ValidatorFactory.class, validationTypeMapper);
    }

    /**
     * Create a new IValidator for the provided validated type. 
     * @param <T> The type of the Validator.
     * @param type The type to be validated
     * @return The new validator.
     */
    abstract public <T> IValidator<T> createValidator(final Class<T> type);

    /**
     * Create a new IValidator for the provided validated object.
     * @param <T> The type of the Validator.
     * @param objToValidate The value to be validated.
     * @return The new validator.
     */
    abstract public <T> IValidator<T> createValidator(final T objToValidate);

    /**
     * This does creation of an IValidationRule class instance.
     * 
     * @param ruleClassName The class which implements IValidationRule interface.
     * @return The new {@link IValidationRule} instance.
     * @throws ValidationRuleInstantiationException in case of error during instantiation. 
     */
    public IValidationRule<?> createValidationRule(String ruleClassName) throws ValidationRuleInstantiationException
    {
        try
        {
            final Class<?> clazz = Class.forName(ruleClassName);
            
            // The interface is checked before newInstance, so a class that is not a rule is
            // rejected without its constructor ever running.
            if (! (IValidationRule.class.isAssignableFrom(clazz)))
            {
                final String msg = new StringBuilder("The Class: ").append(ruleClassName).
                                    append(" does not implement interface: ").append(IValidationRule.class.getName()).
                                    append(", cannot instantiate as Validation Rule.").toString();
                throw new ValidationRuleInstantiationException(msg);
            }
            // This needs an accessible no-argument constructor. Its failures, including exceptions
            // thrown by the constructor itself, fall into the generic catch below.
            return (IValidationRule<?>) clazz.newInstance();
        }
        catch(ValidationRuleInstantiationException vrie)
        {
            // Rethrown as-is so that the specific "does not implement" message is not wrapped
            // again by the generic handler.
            throw vrie;
        }
        catch (Exception ex)
        {
            final String msg = new StringBuilder("Validation Rule class: ").append(ruleClassName).
                                    append(" could not be instantiated.").toString();
            // The original exception is kept as the cause, so class-not-found and constructor
            // failures can still be told apart.
            throw new ValidationRuleInstantiationException(msg, ex);
        }
    }
}
