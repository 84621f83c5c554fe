package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.DurationExpression;

/** Validation Utility class for duration expression validity.
 */
public class DurationExprValidator extends TimerExprValidator {

    private DurationExpression de;

    /**
     * Constructor for the DurationExprValidator class.
     * @param de DurationExpression object under validation.
     */
    public DurationExprValidator(final DurationExpression de) {
        // Container variables go to the base validator before de is set, so base-class code run by
        // the constructor cannot rely on de.
        super(de.getContainerVariables());
        this.de = de;
    }

    /**
     * To validate the duration expression for invalid logical expression and invalid
     * variables.
     * @return ValidationMessage object holding the Duration expression validity result.
     */
    public ValidationMessage validate() {
        // All validation messages created by the overrides below are attached to the duration
        // element.
        return validate(de.getDurationElement().getDuration());
    }

    @Override
    protected ValidationMessage getInvalidAdditionExprVM() {
        return createValidationMessage(
                ValidationMessageCode.DURATION_OPERANDS_TYPE_DURATION);
    }

    @Override
    protected ValidationMessage getInvalidMultiplicationExprVM() {
        return createValidationMessage(
                ValidationMessageCode.DURATION_OPERAND_TYPE_DURATION_INTEGER);
    }

    @Override
    protected ValidationMessage getInvalidUnaryExprVM() {
        return createValidationMessage(
                ValidationMessageCode.DURATION_INVALID_DURATION_FORMAT);
    }

    @Override
    protected ValidationMessage getGenericInvalidTimerExprVM() {
        return createValidationMessage(
                ValidationMessageCode.DURATION_INVALID_TIMER_EXPRESSION);
    }

    /*
     * @param code ValidationMessageCode used to set the validation message Code.
     * @return ValidationMessage validation message with the given parameter.
     */
    private ValidationMessage createValidationMessage(final ValidationMessageCode code) {
        // Every message from this validator is an Error.
        return new ValidationMessage(de.getDurationElement(),
                                     ValidationMessageType.Error, code);
    }
}
