package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidatorFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Every instance shares one static rule map, loaded once by the first constructor call and reused
 * by all later validators.
 */
public class DefaultValidatorFactory extends ValidatorFactory {
    
    private static final Logger logger = Logger.getLogger(DefaultValidatorFactory.class);
    
    // Map of validation classes to rules
    private static final Map<Class<?>,List<IValidationRule<?>>> VALIDATION_RULE_MAP = new HashMap<Class<?>, List<IValidationRule<?>>>();
    
    // Flag to indicate if the static
    // initialization of the validation map has been done
    private static boolean MAP_INITIALIZED = false;
    
    /**
     * Constructor which initializes the default validator factory.
     */
    public DefaultValidatorFactory() {
        // The load runs under the class lock, so concurrent constructors cannot load the map
        // twice.
        initializeValidationRuleMap();
    }
    
    /**
     * Creates a RuleValidator for the specified class.
     * @see com.sysavio.watchpoint.studio.validation.ValidatorFactory#createValidator(java.lang.Class)
     */
    @SuppressWarnings("unchecked")
    @Override
    public <T> IValidator<T> createValidator(Class<T> targetClass) {
        IValidator<T> validator = new RuleValidator<T>();
        // Only the exact runtime class is looked up; a subclass of a configured class has no entry
        // and is rejected.
        if (VALIDATION_RULE_MAP.containsKey(targetClass)) {
            List<?> rules = VALIDATION_RULE_MAP.get(targetClass);
            // The validator copies the rule list, so the shared map entry is not changed by later
            // setRules calls.
            validator.setRules((List<IValidationRule<T>>)rules);
        } else {
          String msg = new StringBuilder().append("Class: ")
              .append(targetClass.getName())
              .append(" is not specified in validation rule configuration,")
              .append(" cannot create validator.").toString();
          // Unconfigured classes fail here rather than getting a validator with no rules.
          throw new ValidatorUndefinedException(msg);
        }
        
        return validator;
    }

    /**
     * @see com.sysavio.watchpoint.studio.validation.ValidatorFactory#createValidator(java.lang.Object)
     */
    @Override
    public <T> IValidator<T> createValidator(T target) {
        // A null target fails here with a NullPointerException before any lookup.
        @SuppressWarnings("unchecked")
        Class<T> targetClass = (Class<T>)target.getClass();
        return createValidator(targetClass);
    }

    

    /**
     * Initializes the validation rule map from a configuation file.  Because a validation
     * configuration issue might exist in the configuration, it is possible that 
     * this method may partially load the VALIDATION_RULE_MAP.
     */
    private synchronized static void initializeValidationRuleMap() {
        if (MAP_INITIALIZED)
            return;

        // A configuration error is logged, not rethrown, so construction still succeeds with
        // whatever rules parsed.
        try {
            VALIDATION_RULE_MAP.putAll(ValidationRuleReader.readValidationRules());
        } catch (ValidationRuleConfiguratonException vrce) {
            Map<Class<?>,List<IValidationRule<?>>> parsedRules = vrce.getValidationRules();
            if (parsedRules != null)
                VALIDATION_RULE_MAP.putAll(parsedRules);
                
            logger.error("Failed to load validation rule configuration.", vrce);
        }
        

         
        // The flag is set even after a failed or partial load, so a broken configuration is never
        // reread.
        MAP_INITIALIZED = true;
    }

}
