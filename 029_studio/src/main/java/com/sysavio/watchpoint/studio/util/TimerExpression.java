package com.sysavio.watchpoint.studio.util;

/**
 * A timer expression: one operand, or two operands joined by an operator ("+" or "*").
 */
public class TimerExpression {

	private String operand1;
	private String operator;
	private String operand2;

	public TimerExpression() {
	}

	public TimerExpression(String operand1, String operator, String operand2) {
		this.operand1 = operand1;
		this.operator = operator;
		this.operand2 = operand2;
	}

	public String getOperand1() {
		return operand1;
	}

	public String getOperator() {
		return operator;
	}

	public String getOperand2() {
		return operand2;
	}
}

