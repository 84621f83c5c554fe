/*
 * Validates the text of decision and condition expressions, returning a ValidationMessage for the
 * first problem found, or null when the text is null, empty or passes every check. A decision
 * expression has the form "(logic) ? 'a' : 'b'". The part before '?' goes through
 * isExpressionValid, the same path a transition condition takes. The part after it goes through a
 * chain of transition checks that ends in a match against the decision's own transition names.
 * Operands are pulled out of the logic by scanning characters, skipping quoted literals and
 * all-digit numbers, and each must name one of the object's container variables; all methods are
 * static and keep no state.
 */
package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;
import com.sysavio.watchpoint.studio.validation.model.ContainerVariable;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jbpm.gd.jpdl.model.Condition;
import org.jbpm.gd.jpdl.model.Decision;
import org.jbpm.gd.jpdl.model.Transition;

/** Validation Utility class for decision expression and condition expressions.
 */
public class DecisionExprValidationUtil {

    /**
     * To validate the decision expression for invalid logical expression and invalid
     * container variables.
     * @param decExprObject the decision expression under validation.
     * @return ValidationMessage object, if decision expression is invalid.
     */
	public static ValidationMessage validateDecisionExpr(final DecisionExpression decExprObject) {
		ValidationMessage valMsg = null;
		Decision decision = decExprObject.getDecision();
		String expr = decision.getExpression();
		
        // A null or empty expression is not validated at all, so the method returns null, the same
        // result as a valid one.
        if (expr != null && !"".equals(expr)) {
        	valMsg = isDecisionExprValid(expr, decExprObject);
        }

        return valMsg;
	}
	
	 /**
     * To validate the condition expression for invalid logical expression and invalid
     * container variables.
     * @param conditionExprObject the condition expression under validation.
     * @return ValidationMessage object, if condition expression is invalid.
     */
	public static ValidationMessage validateConditionExpr(final ConditionExpression conditionExprObject) {
		ValidationMessage valMsg = null;
		Transition transition = conditionExprObject.getTransition();
		String expr;
		Condition condition = transition.getCondition();
		
		// A transition with no condition, or a condition with null or empty text, yields null, so
		// only transitions that carry condition text are checked.
		expr = condition != null ? condition.getExpression() : null;
		
        if (expr != null && !"".equals(expr)) {
        	valMsg = isConditionExprValid(expr, conditionExprObject);
        }

        return valMsg;
	}
	
	/**
	 * To get the list of operands present in the expression.
	 * @param expression Expression String
	 * 
	 * @return Map of operands and their position as key.
	 */
	public static Map<Integer , String> getOperands(String expression) {
		// Keys are the index where each operand starts, one past the last special character before
		// it. Example: "(a == 'x')" gives {1="a"}: the '(' sets the start to 1, the space after
		// 'a' ends the run, and "'x'" is dropped because it holds a quote.
		Map<Integer, String> operands = new HashMap<Integer, String>();
		// Unlike getLogicalOperands, space, '?', ':', '#' and '{' also end an operand here, so "a
		// b" yields two operands.
		char[] specialChars = new char[] {'=', '|', '!', '&', '(', ')', '>', '<', '#', '{', ' ', '?', ':'};
		boolean isValue;
		int startIndex = 0;
		String tempValue = "";
		char c;
		
		for (int index = 0; index < expression.length(); index++) {
			c = expression.charAt(index);
			isValue = true;
			for (int j = 0; j < specialChars.length; j++) {
				if (c == specialChars[j]) {
					isValue = false;
					break;
				}
			}
			if (isValue) {
				tempValue = tempValue +  c;
			}
			// A run is stored only when a special character follows it; a run that reaches the end
			// of the string without one is not added.
			if (!tempValue.equals("") && !isValue) {
				// Quoted literals and all-digit numbers are not treated as operands.
				if (tempValue.indexOf('\'') == -1 && !isConstant(tempValue)) {
					operands.put(startIndex, tempValue);
				}
				tempValue = "";
			}
			if (!isValue) {
				startIndex = index + 1;
			}
		}
		return operands;
	}
	
	/**
	 * Checks whether the condition expression is valid or not.
	 * @param expr Expression String.
	 * @param conditionExprObject ConditionExpression object.
	 * @return ValidationMessage object, if condition expression is invalid.
	 */
private static ValidationMessage isConditionExprValid(final String expr, final ConditionExpression conditionExprObject) {
	// The transition is passed as the message source, so any error is attached to it.
	final Transition transition = conditionExprObject.getTransition();
		ValidationMessage valMsg = null;
		valMsg = isExpressionValid(expr, conditionExprObject.getContainerVariables(), transition);
		
        return valMsg;
    }
	
	/**
	 * Only ASCII digits count, so a sign or decimal point makes the text non-constant; the empty
	 * string counts as constant because the loop never runs.
	 */
	private static boolean isConstant(String operand) {
		char c;
		for (int i = 0; i < operand.length(); i++) {
			c = operand.charAt(i);
			if (c > '9' || c < '0') {
				return false;
			}
		}
		return true;
	}
	
	private static ValidationMessage isDecisionExprValid(final String expr, final DecisionExpression decExprObject) {
		
        final Decision decision = decExprObject.getDecision();
		ValidationMessage valMsg = null;
		// String.split drops trailing empty parts, so "(a)?" gives one part and fails like a
		// missing '?', and "(a)?'x'?'y'" gives three and fails too.
		String[] decisionExpr = expr.split("\\?");
		
		
		if (decisionExpr.length != 2) {
			valMsg = new ValidationMessage(decision, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_DECISION_EXPRESSION);
            return valMsg;
		}
		// Only the part before '?' is checked as logic, and its message is returned unchanged, so
		// these error codes are shared with conditions.
		valMsg = isExpressionValid(decisionExpr[0], decExprObject.getContainerVariables(), decision);
		if (valMsg != null) {
			return valMsg;
		}
		
		//Validating the transition variables.
		if (!isValidTransitionState(decisionExpr[1])) {
			valMsg = new ValidationMessage(decision, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_NUMBER_OF_VARIABLES);
			return valMsg;
		}
		
		//Checks that each transition variables has single quotes before and after the variable.
		if (!isValidTransitionExpression(decisionExpr[1])) {
			valMsg = new ValidationMessage(decision, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_TRANSITION_QUOTES);
			return valMsg;
		}
		
		//Checks whether there are exactly two single quotes for each transition variable.
		if (!isValidTransExprQuotes(decisionExpr[1])) {
			// This runs after the start and end quote check, so a lone "'" part passes that check
			// and is caught here with a count of 1.
			valMsg = new ValidationMessage(decision, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_TRANSITION_EXTRA_QUOTES);
			return valMsg;
		}
		
		//Checks whether the transition variable is empty or not.
		if (!isTransVariableEmpty(decisionExpr[1])) {
			valMsg = new ValidationMessage(decision, ValidationMessageType.Error, 
					ValidationMessageCode.TRANSITION_VARIABLE_EMPTY);
			return valMsg;
		}
		
		// Reached only when both parts are well quoted and non-empty; names are compared, with
		// quotes stripped and trimmed, against the decision's transitions.
		String invalidNames = getInvalidTransitionVariables(decisionExpr[1], decExprObject);
        if (invalidNames != null) {
            final List<String> parameters = new ArrayList<String>();
            parameters.add(invalidNames);
            valMsg = new ValidationMessage(decision,
                                           ValidationMessageType.Error,
                                           ValidationMessageCode.INVALID_TRANSITION_VARIABLES,
                                           parameters);
            return valMsg;
        }
        
        return valMsg;
    }

	/*Performs the following checks, in order:
	  1) The expression begins with "(" and ends with ")".
	  2) Every '(' matches a ')'.
	  3) The number of single quotes is even.
	  4) The expression matches none of the invalid operator/operand patterns.
	  5) The operands do not contain "+,-,*,/,?" characters.
	  6) Each operand is in the variable list.
	 */
	private static ValidationMessage isExpressionValid(final String expr, final List<ContainerVariable> variables, final Object source) {
        ValidationMessage valMsg = null;
        // Every check, including the operand scan, uses the trimmed text, so leading or trailing
        // spaces do not fail the parenthesis test.
        String exprStr = expr.trim();
		String invalidNames = null;
		
		if (!exprStr.startsWith(PREFIX) || !exprStr.endsWith(SUFFIX)) {
			valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_OPEN_CLOSE_PARENTHESIS);
            return valMsg;
		}
		
		if (!checkBrackets(exprStr)) {
			valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_BRACKETS);
            return valMsg;
		}
		
		if (!checkQuotes(exprStr)) {
			valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
				ValidationMessageCode.INVALID_QUOTES);
		        return valMsg;
		}

		// A pattern hit means the text is malformed; the code is chosen by the runtime type of
		// source, a Decision getting the decision code and a WPTransition the condition code.
		if (checkExpr(exprStr)) {
			if (source instanceof Decision) {
				valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_DECISION_EXPRESSION);
			} else if (source instanceof WPTransition) {
				valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
					ValidationMessageCode.INVALID_CONDITION_EXPRESSION);
			}
	        return valMsg;
		}

	    if (checkIllegalCharacters(exprStr)) {
			valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
					ValidationMessageCode.ILLEGAL_CHARACTERS);
	        return valMsg;
		}

		// Operands are scanned from the whole expression again, and quoted literals are skipped,
		// so text inside quotes is never looked up as a variable.
		invalidNames = getInvalidVariables(getLogicalOperands(exprStr), variables);
		if (invalidNames != null) {
			List<String> parameters = new ArrayList<String>();
			parameters.add(invalidNames);
			valMsg = new ValidationMessage(source, ValidationMessageType.Error, 
				ValidationMessageCode.INVALID_VARIABLES, parameters);
		        return valMsg;
		}
		
		return valMsg;
	}
	
	private static boolean checkBrackets(String expr) {
	
		int inBracket = 0;
		int sLength = expr.length();
		for (int i = 0; i < sLength; i++) {
			// Once the count goes negative, later '(' are not counted, so a ')' before its '(' can
			// never balance: ")(" ends at -1 and fails. Parentheses inside quoted literals are
			// counted too.
			if (expr.charAt(i) == '(' && inBracket >= 0) {
				inBracket += 1;
			} else if (expr.charAt(i) == ')') {
				inBracket -= 1;
			}
		}
		if (inBracket != 0) {
			return false;
		}
		return true;

	}
	
	private static boolean checkQuotes(String expr) {
		int sLength = expr.length();
		
		int inQuote = 0;
		for (int i = 0; i < sLength; i++) {
			if (expr.charAt(i) == '\'') {
				inQuote += 1;
			}
		}
		// Only parity is tested, so "''" and "'a''b'" both pass.
		if (inQuote % 2 != 0) {
			return false;
		}
		return true;
		
	}

	/**
	 * True means invalid: the first pattern of REGULAR_EXPRESSION found anywhere in the text ends
	 * the scan. Each pattern is compiled again on every call.
	 */
	private static boolean checkExpr(String expr) {
		for (String regExpr: REGULAR_EXPRESSION) {
			Pattern pattern = Pattern.compile(regExpr);
			Matcher matcher = pattern.matcher(expr);
			
			if (matcher.find()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Only comparison, logic and parenthesis characters split operands here, so spaces stay inside
	 * an operand and "a+b" stays one operand for checkIllegalCharacters to find. A copy with
	 * spaces stripped decides whether the run is empty, quoted or numeric, while the trimmed
	 * original is stored. Example: "(a == 1)" gives ["a"], and "1" is dropped as a constant.
	 */
	private static String[] getLogicalOperands(String expression) {
		int exprLength = 0;
		String tempValue = "";
		char c;
		StringBuffer operandValue = new StringBuffer();
		boolean isValue;
		
		char[] operators = {'=', '|', '!', '&', '(', ')', '>', '<'};
		exprLength = expression.length();
		List<String> tempOperands = new ArrayList<String>();

		for (int index = 0; index < exprLength; index++) {
			c = expression.charAt(index);
			isValue = true;
			for (int j = 0; j < operators.length; j++) {
				if (c == operators[j]) {
					isValue = false;
					break;
				}
			}
			if (isValue) {
				operandValue.append(expression.charAt(index));
				tempValue = operandValue.toString().replaceAll(" ", "");
			}
			// The second clause flushes a run that ends on the last character, since no operator
			// follows it to trigger the flush.
			if (!tempValue.equals("") && !isValue || (index == exprLength - 1 && isValue)) {
				if (tempValue.indexOf("'") == -1 && !isConstant(tempValue)) {
					tempOperands.add(operandValue.toString().trim());
				}
				operandValue.delete(0, operandValue.length());
				tempValue = "";
			}
		}
		return tempOperands.toArray(new String[tempOperands.size()]);
	}
	
	private static boolean checkIllegalCharacters(String expr) {
		boolean illegal = false;
		// Operands are joined before searching, so a hit names no operand and only marks the whole
		// expression as illegal.
		String[] operands = getLogicalOperands(expr);
		if (operands == null || operands.length <=  0) {
			return illegal;
		}

		StringBuffer tempString = new StringBuffer();
			for (String operand: operands) {
				tempString.append(operand.trim());
			}
			String operandsString = tempString.toString();
			for (int j = 0; j <ILLEGAL_CHARACTERS.length; j++) {
				int index = operandsString.indexOf(ILLEGAL_CHARACTERS[j]);
				if (index != -1) {
					illegal = true;
					return illegal;
				}
			}
		return illegal;
	}
	
	private static String getInvalidVariables(String[] exprVariables, List<ContainerVariable> variables) {
		// A set drops repeated unknown names, and its iteration order, not expression order, sets
		// their order in the message. Matching is exact and case-sensitive after trimming.
		Set<String> invalidNames = new HashSet<String>();
		boolean isValidVariable = false;
		for (String exprVariable: exprVariables) {
			isValidVariable = false;
			for (ContainerVariable variable: variables) {
				if (exprVariable.trim().equals(variable.getName())) {
					isValidVariable = true;
					break;
				}
			}
			if (!isValidVariable) {
				invalidNames.add(exprVariable.trim());
			}
		}
		return buildCSVString(invalidNames);
	}

	
	private static boolean isValidTransitionState(String expr) {
		/*There can be only one ":" in the expr. Otherwise it is invalid.*/
		String[] transitionStates = expr.split(":");
		// split drops trailing empty parts, so "'a':" has one part and fails, as do "'a'" and
		// "'a':'b':'c'".
		if (transitionStates.length != 2) {
			return false;
		}
		return true;
	}
	
	
	private static String getInvalidTransitionVariables(String expr, final DecisionExpression exprObject) {
		Set<String> invalidNames = new HashSet<String>();
		boolean isValidVariable = false;
		List<Transition> transVariables = getTransitionVariables(exprObject.getDecision());
		
		/*Get all the transition states in the expression.*/
		expr = expr.replaceAll("'", "");
		
		// Quotes were removed just above, so "'yes' : 'no'" splits into "yes " and " no", which
		// are trimmed before comparing with each transition's name.
		String[] transitionStates = expr.split(":");
		for (String transitionState: transitionStates) {
			isValidVariable = false;
			for (Transition variable: transVariables) {
				if (transitionState.trim().equals(variable.getName())) {
					isValidVariable = true;
					break;
				}
			}
			if (!isValidVariable) {
				invalidNames.add(transitionState.trim());
			}
		}
		return buildCSVString(invalidNames);
	}
	

	private static String buildCSVString(final Collection<String> values) {

		final StringBuilder buf = new StringBuilder();

		boolean first = true;
		for (String name: values) {
			buf.append(first ? "" : ", ");
			first = false;
			buf.append(name);
		}

		// Returns null for an empty collection, which callers read as no invalid names; otherwise
		// the names are joined with ", ".
		return buf.length() == 0 ? null : buf.toString();
	}
	
	/**
	 * Copies the decision's transition array into a list for name lookup.
	 */
	private static List<Transition> getTransitionVariables(Decision decision) {
		List<Transition> variables = new ArrayList<Transition>();
		
		Transition[] transitionVariables = decision.getTransitions();
		
		for (Transition variable: transitionVariables) {
				variables.add(variable);
		}
		return variables;
		
	}
	
	/**
	 * Counts every single quote in the text; isValidTransExprQuotes needs exactly 2 per part.
	 */
	private static int checkQuoteCount(String expr) {
		
		int sLength = expr.length();
		int inQuote = 0;
		for (int i = 0; i < sLength; i++) {
			if (expr.charAt(i) == '\'') {
				inQuote += 1;
			}
		}
		return inQuote;
	}
	
	private static boolean isValidTransitionExpression(String expr) {
		String[] transVariables = expr.split(":");
		for (String transVariable: transVariables) {
			// Each ':' part, trimmed, must open and close with a quote, so "'yes' : no" fails on
			// its second part.
			if (!transVariable.trim().startsWith("'") || !transVariable.trim().endsWith("'")) {
				return false;
			}
		}
		return true;
	}
	
	private static boolean isTransVariableEmpty(String expr) {
		String[] transVariables = expr.split(":");
		for (String transVariable: transVariables) {
			// Trimmed, so "'' " with surrounding spaces is also seen as empty here.
			if (transVariable.trim().equals("''")) {
				// Returns false when a part is exactly two quotes with nothing between, so the
				// caller's negation reports an empty transition name.
				return false;
			}
		}
		return true;
	}
	
	private static boolean isValidTransExprQuotes(String expr) {
		String[] transVariables = expr.split(":");
		for (String transVariable: transVariables) {
			if (checkQuoteCount(transVariable) != 2) {
				return false;
			}
		}
		return true;
	}

	private static final String SINGLE_QUOTE = "'";
	private static final String EMPTY_STRING = "";
	private static final String SPACE = " ";
	private static final String SUFFIX = ")";
	private static final String PREFIX = "(";
	/**
	 * Any of these inside an operand makes checkIllegalCharacters report the expression.
	 */
	private static final char ILLEGAL_CHARACTERS[] = new char[] { '+', '-', '*', '/', '?'
	};
	/**
	 * Any match flags the expression as malformed. For example, "( )" is an empty group, ")(" is
	 * two adjacent groups, "|&" mixes operators, "===" triples an operator, and "! " is a '!'
	 * followed by whitespace.
	 */
	private static final String REGULAR_EXPRESSION[] = new String[] { "[(][\\s]*[)]",
			"[[a-z][A-Z][0-9]'][\\s]*[=|&][\\s]*[['[A-Z][a-z]][0-9]]",
			"[|&][\\s]*[')]", "[(][\\s]*[|&]", "[)][\\s]*[(]", "[=][\\s]*[)]", "[)][\\s]*[[a-z][A-Z][0-9]]", "[|][\\s]*[&]",
			"[&][\\s]*[|]", "[|&][\\s]*[=]", "[=][\\s]*[|&]", "[|][\\s]*[|][\\s]*[|]", "[&][\\s]*[&][\\s]*[&]",
			"[=][\\s]*[=][\\s]*[=]", "[\\w][\\s]*'[\\s]*[\\w]", "[\\w][\\s]*![\\s]*[\\w]", "[&][!]", "[!][\\s]",
			"[|][!]", "[!][|]", "[&][!]", "[!][&]", "[&][\\s]+[&]", "[(!][)]",
	};
}
