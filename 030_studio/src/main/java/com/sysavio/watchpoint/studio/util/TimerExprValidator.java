/*
 * Checks timer expression strings and returns null when an expression is accepted, or a
 * ValidationMessage from a subclass when it is rejected. The string is parsed by
 * TimerExpressionMarshaller, and the result is routed on its operator. With no operator, the
 * single operand goes to TimeoutValidation. With "+", both operands must be HH:mm:ss constants or
 * DURATION variables. With "*", the first operand must be such a duration and the second a
 * positive number or a STRING or INT variable. Subclasses only supply the four rejection messages;
 * variable lookups search the list given at construction.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class TimerExprValidator {
	/**
	 * Holds the variables that operands are matched against by name; the constructor replaces null
	 * with an empty list, so loops over it need no null check.
	 */
	private List<WPVariable> variables;

	protected TimerExprValidator(List<WPVariable> variables) {
		if (variables != null) {
			this.variables = variables;
		}
		else {
			this.variables = new ArrayList<WPVariable>();
		}
	}
	
	protected ValidationMessage validate(String expression) {
		// Null, empty or whitespace-only input counts as valid and yields null, so callers need
		// not pre-check optional fields.
		if (expression == null || expression.trim().length() == 0) return null;
		TimerExpression te = TimerExpressionMarshaller.unmarshall(expression);
		return validate(te);
	}
	
	protected ValidationMessage validate(TimerExpression te) {
		if (te == null) return null;
		if (te.getOperator() == null) {
			// An expression with no operator but with a second operand is malformed, and it gets
			// the generic message rather than the unary one.
			if (te.getOperand2() != null) {  
				return getGenericInvalidTimerExprVM();
			}
			return validateUnaryExpression(te.getOperand1());
		} else if (te.getOperator().equals("+")) {
			return validateAdditionExpression(te.getOperand1(), te.getOperand2());
		} else if (te.getOperator().equals("*")) {
			return validateMultiplicationExpression(te.getOperand1(), te.getOperand2());
		}
		return null;
	}
	
	protected abstract ValidationMessage getInvalidAdditionExprVM();
	
	protected abstract ValidationMessage getInvalidMultiplicationExprVM();
	
	protected abstract ValidationMessage getInvalidUnaryExprVM();
	
	protected abstract ValidationMessage getGenericInvalidTimerExprVM();
	
	private ValidationMessage validateAdditionExpression(String operand1, String operand2) {
		// For example, "01:00:00 + d" passes only if d is an HH:mm:ss constant or the first
		// variable named d has type DURATION.
		if (isValidShortDuration(operand1) && isValidShortDuration(operand2)) {
			return null;
		}
		return getInvalidAdditionExprVM(); 
	}
	
	private ValidationMessage validateMultiplicationExpression(String operand1, String operand2) {
		// Operand order matters: "00:30:00 * 2.5" passes, while "2.5 * 00:30:00" fails because 2.5
		// is not a duration.
		if (isValidShortDuration(operand1) && isValidMultiplier(operand2)) {
			return null;
		}
		return getInvalidMultiplicationExprVM();
	}
	
	private ValidationMessage validateUnaryExpression(String operand) {
		if (!TimeoutValidation.isTimeoutExpressionValid(operand)) {
			return getInvalidUnaryExprVM();
		}
		return null;
	}
	
	private boolean isValidShortDuration(String operand) {
		if (isShortDurationConstant(operand) || isVariableOfTypeDuration(operand)) {
			return true;
		}
		return false;
	}

	private boolean isShortDurationConstant(String constant) {
		// Only constants matching the HH:mm:ss pattern count as short durations here.
		return TimeoutValidation.isTimeOutFormatValid("HH:mm:ss", constant);
	}
	
	// The first variable with a matching name decides the result
	private boolean isVariableOfTypeDuration(String varName) {
		for (WPVariable v : variables) {
			if (v.getName() != null && v.getName().equals(varName)) {
				// The type comparison is case-sensitive, so only the exact text "DURATION"
				// matches.
				if (v.getType() != null && v.getType().equals("DURATION")) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}
	
	private boolean isValidMultiplier(String operand) {
		if (isValidMultiplicativeConstant(operand) || isVariableOfTypeStringOrInt(operand)) {
			return true;
		}
		return false;
	}
	
	private boolean isValidMultiplicativeConstant(String constant) {
		try {
			double d = Double.parseDouble(constant);
			// Zero and negative values are rejected, so "0.5" passes but "0" and "-1" do not; a
			// non-numeric string is caught below and also rejected.
			if (d > 0) {
				return true;
			}
			return false;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	// The first variable with a matching name decides the result
	private boolean isVariableOfTypeStringOrInt(String varName) {
		for (WPVariable v : variables) {
			if (v.getName() != null && v.getName().equals(varName)) {
				// A STRING or INT variable is accepted on its declared type alone; its value is
				// not checked.
				if (v.getType() != null && (v.getType().equals("STRING") || v.getType().equals("INT"))) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

}
