/*
 * Validates a due-date expression by passing the due date of the wrapped DueDateExpression's
 * element to the inherited validate overload of TimerExprValidator, whose parent is built from the
 * expression's container variables. The four overridden hooks supply the messages the parent
 * reports for bad addition, multiplication, unary and general timer expressions. Each hook
 * attaches its own due-date message code to the same due-date element.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;
import com.sysavio.watchpoint.studio.validation.model.DueDateExpression;

/**
 * Validates the dueDate Expression.
 * 
 */
public class DueDateExprValidator extends TimerExprValidator {

    /**
     * Set once by the constructor and read by validate and by every message hook.
     */
    private DueDateExpression dde;
    /**
     * Constructor.
     * 
     * @param dde
     *            - DueDateExpression - dueDate expression object
     */
    public DueDateExprValidator(DueDateExpression dde) {
        super(dde.getContainerVariables());
        this.dde = dde;
    }

    /**
     * Validates the due date of the dueDate element.
     * 
     * @return the validation message
     */
    public ValidationMessage validate() {
        // Reads the element's due date on each call, so a change made after construction is seen.
        return validate(dde.getDueDateElement().getDueDate());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessage getInvalidAdditionExprVM() {
        // Each hook builds a new message through the shared ValidationMessageAdder instance
        // instead of reusing one.
        return ValidationMessageAdder.getInstance().createValidationMessage(
            dde.getDueDateElement(),
            ValidationMessageCode.DUEDATE_OPERANDS_TYPE_DURATION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessage getInvalidMultiplicationExprVM() {
        return ValidationMessageAdder.getInstance().createValidationMessage(
            dde.getDueDateElement(),
            ValidationMessageCode.DUEDATE_OPERAND_TYPE_DURATION_INTEGER);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessage getInvalidUnaryExprVM() {
        return ValidationMessageAdder.getInstance().createValidationMessage(
            dde.getDueDateElement(),
            ValidationMessageCode.DUEDATE_INVALID_DURATION_FORMAT);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected ValidationMessage getGenericInvalidTimerExprVM() {
        return ValidationMessageAdder.getInstance().createValidationMessage(
            dde.getDueDateElement(),
            ValidationMessageCode.DUEDATE_INVALID_TIMER_EXPRESSION);
    }
}
