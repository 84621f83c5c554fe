/*
 * Converts timer expressions to and from text made of an operand, an optional operator and an
 * optional operand. For example, "01:30:00*2" splits into "01:30:00", "*" and "2".
 */
package com.sysavio.watchpoint.studio.util;

public class TimerExpressionMarshaller {

	public static String marshall(TimerExpression timerExpr) {
		// A null operator or second operand is left out, so a unary expression round-trips
		// through unmarshall.
		StringBuilder builder = new StringBuilder().append(timerExpr.getOperand1());
		if (timerExpr.getOperator() != null) {
			builder.append(timerExpr.getOperator());
		}
		if (timerExpr.getOperand2() != null) {
			builder.append(timerExpr.getOperand2());
		}
		return builder.toString();
	}

	public static TimerExpression unmarshall(String expression) {
		if (expression == null) {
			return new TimerExpression();
		}
		
		// "+" is searched first, and only its first occurrence splits, so "01:00:00*2+x" gives
		// "01:00:00*2" and "x".
		int index = expression.indexOf("+");
		if (index != -1) {
			return new TimerExpression(expression.substring(0, index), "+", expression.substring(index + "+".length()));
		}
		
		index = expression.indexOf("*");
		if (index != -1) {
			return new TimerExpression(expression.substring(0, index), "*", expression.substring(index + "*".length()));		
		}
		
		// Text with neither operator becomes a unary expression.
		return new TimerExpression(expression, null,  null);
	}

	
}
