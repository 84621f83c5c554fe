package com.sysavio.watchpoint.studio.util;

/**
 * Converts the expressions that the studio's editors write into the form the workflow engine (jBPM 3) reads when a
 * template is exported: decision, loop and condition expressions become "#{...}" expressions, and timer
 * expressions ("[days]THH:mm:ss" durations, joined by "+" or "*" with another duration, a variable or a number)
 * become a duration in seconds.
 */
public class ConvertExprUtility {

	private static final String EXPRESSION_PREFIX = "#{";
	private static final String EXPRESSION_SUFFIX = "}";
	private static final String SECONDS = " seconds";

	/** a decision, loop or transition condition expression as the engine evaluates it */
	public static String convertDecisionExpression(String expression) {
		String value = expression.trim();
		if (value.startsWith(EXPRESSION_PREFIX) && value.endsWith(EXPRESSION_SUFFIX)) {
			return value;
		}
		return EXPRESSION_PREFIX + value + EXPRESSION_SUFFIX;
	}

	/**
	 * a timer expression as a duration in seconds: a constant is counted out; a sum or product that names a variable
	 * becomes an expression that the engine evaluates to the number of seconds
	 */
	public static String convertTimerExpression(String expression) {
		TimerExpression timer = TimerExpressionMarshaller.unmarshall(expression.trim());
		if (timer.getOperator() == null) {
			return toSeconds(timer.getOperand1()) + SECONDS;
		}
		String operand1 = toSeconds(timer.getOperand1());
		String operand2 = "+".equals(timer.getOperator()) ? toSeconds(timer.getOperand2()) : timer.getOperand2().trim();
		return EXPRESSION_PREFIX + operand1 + " " + timer.getOperator() + " " + operand2 + EXPRESSION_SUFFIX + SECONDS;
	}

	/** a "[days]THH:mm:ss" constant as its number of seconds; anything else (a variable name) as it is */
	private static String toSeconds(String operand) {
		String value = operand.trim();
		if (!TimeoutValidation.isTimeoutExpressionValid(value)) {
			return value;
		}
		long days = 0;
		int t = value.indexOf('T');
		if (t >= 0) {
			days = Long.parseLong(value.substring(0, t));
			value = value.substring(t + 1);
		}
		String[] parts = value.split(":");
		long seconds = ((days * 24 + Long.parseLong(parts[0])) * 60 + Long.parseLong(parts[1])) * 60
				+ Long.parseLong(parts[2]);
		return String.valueOf(seconds);
	}
}
