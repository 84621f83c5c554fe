package com.sysavio.watchpoint.studio.util;

public class TimerExpressionMarshaller {

	public static String marshall(TimerExpression timerExpr) {
		// Null operator or operand is appended as the text "null", so a unary expression does not
		// round-trip through unmarshall.
		return new StringBuilder().append(timerExpr.getOperand1()).append(timerExpr.getOperator()).append(timerExpr.getOperand2()).toString();
	}

	public static TimerExpression unmarshall(String expression) {
		if (expression == null) {
			return new TimerExpression();
		}
		
		// Only the first "+" splits, so "a+b+c" gives operand2 "b+c", which then fails validation;
		// "+" is checked before "*".
		int index = expression.indexOf("+");
		if (index != -1) {
			return new TimerExpression(expression.substring(0, index), "+", expression.substring(index + "+".length()));
		}
		
		index = expression.indexOf("*");
		if (index != -1) {
			return new TimerExpression(expression.substring(0, index), "*", expression.substring(index + "*".length()));		
		}
		
		// No operator found, so the whole text is the single operand.
		return new TimerExpression(expression, null,  null);
	}

	
}
