package com.sysavio.watchpoint.studio.validation.impl;

import com.sysavio.watchpoint.studio.validation.IValidationService;
import com.sysavio.watchpoint.studio.validation.ValidationServiceFactory;

/**
 * Each call to createValidationService returns a new ValidationService, so callers never share one
 * instance through this factory.
 */
public class DefaultValidationServiceFactory extends ValidationServiceFactory {       
    
    /** 
     * Constructs a default validation service factory using the default
     * ValidationService as the implementation of IValidationService.
     */
    public DefaultValidationServiceFactory() {        
    }
    

    
    /**
     * Creates an instance of a the default implementation of IValidationService
     */
    @Override
    public IValidationService createValidationService() {
        return new ValidationService();
    }

}
