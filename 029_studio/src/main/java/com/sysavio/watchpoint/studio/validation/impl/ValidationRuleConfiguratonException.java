package com.sysavio.watchpoint.studio.validation.impl;

import java.util.List;
import java.util.Map;
import com.sysavio.watchpoint.studio.validation.IValidationRule;

/**
 * Thrown when the validation rule configuration cannot be read in full; carries the rules that could be read.
 */
public class ValidationRuleConfiguratonException extends Exception {

    private static final long serialVersionUID = 1L;

    private final Map<Class<?>, List<IValidationRule<?>>> validationRules;

    public ValidationRuleConfiguratonException(String message, Throwable cause,
            Map<Class<?>, List<IValidationRule<?>>> validationRules) {
        super(message, cause);
        this.validationRules = validationRules;
    }

    public Map<Class<?>, List<IValidationRule<?>>> getValidationRules() {
        return validationRules;
    }
}

