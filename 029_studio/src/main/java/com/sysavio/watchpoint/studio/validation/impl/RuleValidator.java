package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.IValidator;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple validator that can implement a list of IValidationRules to validate
 * a Value Object.  It expects that the Value Object is an instance of type VO and has not been
 * type erased. 
 * 
 * @see IValidationRule
 */
public class RuleValidator<VO> implements IValidator<VO> {
    
    // Collection of type specific IValidationRules
    List<IValidationRule<VO>> rules = new ArrayList<IValidationRule<VO>>();
    
    /**
     * Default Constructor
     */
    public RuleValidator() {
        
    }
    
    
    /** 
     * Constructor that creates a RuleValidator for the specified List of validation rules.
     * @param validationRules The rules for performing validation
     */
    public RuleValidator(List<IValidationRule<VO>> validationRules) {
        // The given list is copied, so later changes to the caller's list do not affect this
        // validator.
        setRules(validationRules);
    }

    /**
     * @see com.sysavio.watchpoint.studio.validation.IValidator#getRules()
     */
    @Override
    public List<IValidationRule<VO>> getRules() {
        // This returns the live internal list; changes made to it alter the rules used by
        // validate.
        return rules;
    }

    /**
     * @see com.sysavio.watchpoint.studio.validation.IValidator#setRules(java.util.List)
     */
    @Override
    public void setRules(List<IValidationRule<VO>> validationRules) {
        // Clearing first makes a null argument leave the validator with no rules, so validate
        // returns an empty list.
        rules.clear();
        if (validationRules !=null)
            rules.addAll(validationRules);
    }

    /**
     * Method which performs the validation on the target object.
     *  
     * @param target The object to validate;  
     * @return The list of messages indicating any validation errors that were found.  This value will never
     *   be null, but may be empty if no validation errors are found-- 
     */
    public List<ValidationMessage> validate(VO target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        
        // Rules run in list order and messages keep that order; every rule runs even after earlier
        // ones report errors.
        for(IValidationRule<VO> rule : rules) {
            List<ValidationMessage> ruleMessages = rule.validateRule(target);
            // A rule may return null to mean no messages.
            if (ruleMessages != null) {                
                validationMessages.addAll(ruleMessages);
            }                
        }
        return validationMessages;
    }
}
