/*
 * Checks a timer expression string and returns null when it is acceptable, or a message supplied
 * by the subclass when it is not. validate(String) splits the text with
 * TimerExpressionMarshaller.unmarshall, and the operator picks the check. With no operator the
 * operand must be a short or long duration. "+" needs two short durations, and "*" needs a short
 * duration times a positive number. Durations and multipliers may also be names of the container
 * variables given at construction, matched by their type.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public abstract class TimerExprValidator {
	/**
	 * Hours must be 00 to 23, while minutes and seconds are any two digits, e.g. "08:45:00".
	 * Operands are not trimmed, so "08:45:00 " does not match.
	 */
	private static final String REGEX_SHORT_DURATION = "(?:[01]\\d|2[0-3]):\\d\\d:\\d\\d";
	/**
	 * Two digits and "T" before a short duration, e.g. "02T08:00:00"; accepted only in unary
	 * expressions.
	 */
	private static final String REGEX_LONG_DURATION = "\\d\\dT(?:[01]\\d|2[0-3]):\\d\\d:\\d\\d";

	private List<ContainerVariable> variables;

	protected TimerExprValidator(List<ContainerVariable> variables) {
		// A null list becomes an empty one, so the variable lookups need no null check.
		this.variables = variables != null ? variables : new ArrayList<ContainerVariable>();
	}

	protected ValidationMessage validate(String expression) {
		// Blank input yields no message.
		if (expression == null || expression.trim().length() == 0) {
			return null;
		}
		
		return validate(TimerExpressionMarshaller.unmarshall(expression));
	}
	
	protected ValidationMessage validate(TimerExpression te) {
		if (te == null) {
			return null;
		}
		
		if (te.getOperator() == null) { // Unary
			// An expression with no operator but a second operand gets the generic message rather
			// than the unary one.
			if (te.getOperand2() != null) {
				return getGenericInvalidTimerExprVM();
			}
			return validateUnaryExpression(te.getOperand1());
		}
		
		if (te.getOperator().equals("+")) {
			return validateAdditionExpression(te.getOperand1(), te.getOperand2());
		}
		
		if (te.getOperator().equals("*")) {
			return validateMultiplicationExpression(te.getOperand1(), te.getOperand2());
		}

		// Operators other than "+" and "*" produce no message.
		return null;
	}
	
	protected abstract ValidationMessage getInvalidAdditionExprVM();
	
	protected abstract ValidationMessage getInvalidMultiplicationExprVM();

	protected abstract ValidationMessage getInvalidUnaryExprVM();
	
	protected abstract ValidationMessage getGenericInvalidTimerExprVM();
	
	private ValidationMessage validateAdditionExpression(String operand1, String operand2) {		
		// Each operand must be a short duration or a DURATION variable, e.g.
		// "01:00:00+shiftLength".
		if (isValidShortDuration(operand1) && isValidShortDuration(operand2)) {
			return null;
		}
		
		return getInvalidAdditionExprVM();
	}

	private ValidationMessage validateMultiplicationExpression(String operand1, String operand2) {	
		// Order matters: "01:00:00*2" passes, but "2*01:00:00" fails because the first operand
		// must be the duration.
		if (isValidShortDuration(operand1) && isValidMultiplier(operand2)) {
			return null;
		}
		
		return getInvalidMultiplicationExprVM();
	}

	private ValidationMessage validateUnaryExpression(String operand) {	
		if (isValidShortDuration(operand) || isLongDurationConstant(operand)) {
			return null;
		}
		
		return getInvalidUnaryExprVM();
	}

	private boolean isValidShortDuration(String operand) {
		if (isShortDurationConstant(operand) || isVariableOfTypeDuration(operand)) {
			return true;
		}	
		return false;
	}
	
	private boolean isShortDurationConstant(String constant) {
		return Pattern.matches(REGEX_SHORT_DURATION, constant);
	}
	
	private boolean isVariableOfTypeDuration(String varName) {
		// Only the first variable with a matching name is examined; if its type is not DURATION,
		// the search stops there even when a later one would match.
		for (ContainerVariable variable : variables) {
			if (variable.getName() != null && variable.getName().equals(varName)) {
				if (variable.getType() != null && variable.getType().equals("DURATION")) {
					return true;
				}
				return false;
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
			// Any positive decimal passes, e.g. "1.5"; "0", "-2" and non-numeric text fail.
			double value = Double.parseDouble(constant);
			if (value > 0) {
				return true;
			} else {
				return false;
			}
		} catch(NumberFormatException ex) {
			return false;
		}
	}

	private boolean isVariableOfTypeStringOrInt(String varName) {
		// Same first-name-wins lookup as isVariableOfTypeDuration, but it accepts the STRING or
		// INT types.
		for (ContainerVariable variable : variables) {
			if (variable.getName() != null && variable.getName().equals(varName)) {
				if (variable.getType() != null && (variable.getType().equals("STRING") || variable.getType().equals("INT"))) {
					return true;
				}
				return false;
			}
		}
		return false;
	}

	private boolean isLongDurationConstant(String constant) {
		return Pattern.matches(REGEX_LONG_DURATION, constant);
	}
}
