package com.sysavio.watchpoint.studio.util;

import com.sysavio.watchpoint.studio.ui.model.LoopNode;
import com.sysavio.watchpoint.studio.ui.model.WPTransition;
import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.model.ConditionExpression;
import com.sysavio.watchpoint.studio.validation.model.DecisionExpression;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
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

/**
 * This is a List of validation methods used in order to 
 * validate complex decision expression as well as conditions on a transition.
 *
 */
public class DecisionExprValidationUtil {
    
    /**
     * The trailing space makes this match only the word "empty" followed by a space, so that it is
     * skipped as an operator.
     */
    private static final String EMPTY_OPERATOR = "empty ";
    private static final String[] OPERATORS = { EMPTY_OPERATOR};
    private static final String[] KEYWORDS = { "null"};
    // patterns of invalid syntax in a decision/condition expression
    private static final String[] REGULAR_EXPRESSION = { "[(][\\s]*[)]",                       // ()
                                                         "[[a-z][A-Z][0-9]'][\\s]*[=|&][\\s]*[['[A-Z][a-z]][0-9]]", // Not able to add enclosed chars
                                                         "[|&][\\s]*[')]",                     
                                                         "[(][\\s]*[|<>&]", 
                                                         "[)][\\s]*[(]", 
                                                         "[=<>][\\s]*[)]", 
                                                         "[)][\\s]*[[a-z][A-Z][0-9]]",
                                                         "[|][\\s]*[&]",// check for | followed by &, ignoring blank spaces between the two operators.
                                                         "[&][\\s]*[|]",// check for & followed by |, ignoring blank spaces between the two operators.
                                                         "[|&][\\s]*[=]",// check for |= and &=, ignoring blank spaces between the two operators.
                                                         "[=][\\s]*[|&]",// check for =| and =&, ignoring blank spaces between the two operators.
                                                         "[|][\\s]*[|][\\s]*[|]", // three | operators, ignoring blank spaces between them.
                                                         "[&][\\s]*[&][\\s]*[&]", // three & operators, ignoring blank spaces between them.
                                                         "[=][\\s]*[=][\\s]*[=]", // three = operators, ignoring blank spaces between them.
                                                         "[\\w][\\s]*'[\\s]*[\\w]", // a single quote between two word characters, ignoring blank spaces.
                                                         "[\\w][\\s]*![\\s]*[\\w]",
                                                         "[&][!]", "[!][\\s]", "[|][!]", "[!][|]", "[&][!]", "[!][&]",
                                                         "[&][\\s]+[&]", "[(!][)]"
                                                       };

    private static final char[] ILLEGAL_CHARACTERS = {'+', '-', '*', '/', '?'};
    
    private static final String PREFIX = "(";
    private static final String SUFFIX = ")";
    private static final String SPACE = " ";
    private static final String EMPTY_STRING = "";
    private static final String SINGLE_QUOTE = "'";
    
    /**
     * validates Decision Expression with regular expressions and atomic validation.
     * @param decExprObject DecisionExpression
     * @return Object[] - validation message code
     */
    @SuppressWarnings("unused")
    public static Object[] validateDecisionExpr(DecisionExpression decExprObject) {
        
        Decision decision = decExprObject.getDecision();
        // list of message code and object
        Object[] valMsg = null;
         
        String expr = decision.getExpression();

        // no message if expression is NULL or Empty
        
        if(expr == null || EMPTY_STRING.equals(expr)){
            // Null or empty expressions yield null, meaning no validation message.
            return valMsg;
        }
        
        valMsg = isDecisionExprValid(expr, decExprObject);
        return valMsg;
    }
    
    /**
     * validates Transition Expression with regular expressions and atomic validation.
     * @param conditionExprObject ConditionExpression
     * @return Object[] - validation message code
     */
    @SuppressWarnings("unused")
    public static Object[] validateConditionExpr(ConditionExpression conditionExprObject) {
        
        
        Transition transition = conditionExprObject.getTransition();
        Condition condition = transition.getCondition();
        // A transition without a condition counts as having no expression, so it passes.
        String expr = ((condition != null) ? condition.getExpression() : null);
        // list of message code and object
        Object[] valMsg = null;
                  
        // no message if expression is NULL or Empty
        
        if(expr == null || EMPTY_STRING.equals(expr)){
            return valMsg;
        }
        
        valMsg = isConditionExprValid(expr, conditionExprObject);
        return valMsg;
    }
    
    /**
     * <p>
     * This expression removes the operators from an input JPDL decision
     * expression and return all of its operands.
     * </p>
     * @param expression the JPDL expression string.
     * @return A <code>Map</code> with key-value pairs for operands and their
     *         respective positions in the expression string.
     */

    public static Map<Integer, String> getOperands(String expression) {

        // stores all the operands
        Map<Integer, String> operands = new HashMap<Integer, String>();
        // Any of these characters ends the current operand. Quotes, spaces and dots do not, so
        // "a.b c" stays one token.
        char specialChars[] = {'=', '|', '!', '&', '(', ')', '[', ']', '>', '<', 
                               '#', '{', '?', ':' };
        boolean isValue = true;
        int startIndex = 0;
        // used to iterate through the expression
        int index = 0;
        String temp = "";
        while (index < expression.length()) {
            char c = expression.charAt(index);
            isValue = true;
            // if the string does not have any special character
            // then it is an operand
            for (int j = 0; j < specialChars.length; j++) {
                if (c == specialChars[j]) {
                    isValue = false;
                    break;
                }
            }

            // to remove operator "empty" that has any special character
            if (expression.startsWith(EMPTY_OPERATOR, index)) {
                index += EMPTY_OPERATOR.length();
                // Keeps the recorded start position in step with the skipped keyword.
                startIndex += EMPTY_OPERATOR.length();
                continue;
            }

            if (isValue == true)
                temp = temp + c;
            // moves the start position past leading white-space
            // so that it marks the starting position of the operand
            if (!temp.trim().equals("") && isValue == false) {
                // Strips leading spaces one by one, advancing startIndex with each, so the key is
                // the position of the first non-blank character.
                for (int i = 0, n = temp.length(); i < n; i++) {
                    if (temp.charAt(0) == ' ') {
                        startIndex++;
                        temp = temp.substring(1);
                    }
                }
                // Quoted literals, keywords such as null, and numbers are not treated as operands.
                if ((temp.indexOf('\'') == -1) && (isTokenOperand(temp.trim())))
                    operands.put(startIndex, temp.trim());
                temp = "";
            }
            if (!isValue) {
                // The next operand can begin at the earliest right after this special character.
                startIndex = index + 1;
            }
            index++;
        }
        return operands;
    }
    
    
    /**
     * Validates transition expression with regular expressions and atomic validation.
     * @param expr expression
     * @param conditionExprObject ConditionExpression
     * @return Object[] having validationMessageCode
     */
    private static Object[] isConditionExprValid(String expr, ConditionExpression conditionExprObject) {

        Transition transition = conditionExprObject.getTransition();
        return isExpressionValid(expr, conditionExprObject.getContainerVariables(),transition);
    }
    /**
     * Validates decision expression with regular expressions and atomic validation.
     * @param expr expression
     * @param decExprObject DecisionExpression
     * @return Object[] having validationMessageCode
     */
    private static Object[] isDecisionExprValid(String expr, DecisionExpression decExprObject) {
        

        Decision decision = decExprObject.getDecision();
        
        // A valid decision has the form "(condition) ? 'a' : 'b'". Any count of "?" other than one
        // gives a length other than 2; a trailing "?" gives length 1.
        String[] decisionExpr = expr.split("\\?");
        
        // check the decision expression if it has "?" and ":" that should be 
        // there only once.
        if (decisionExpr.length != 2) {
            return new Object[] {decision, ValidationMessageCode.INVALID_DECISION_EXPRESSION};
        }
        
        // checks the first part of decision expression i.e. before the "?"
        Object[] valMsg = isExpressionValid(decisionExpr[0],decExprObject.getContainerVariables(),
                                            decision);
        if (valMsg != null) {
            return valMsg;
        }
        
        // checks the transition(i.e. TYPE) present in the second part of decision
        // expression.
        if (!isValidTransitionState(decisionExpr[1])) {
            // A colon count other than one fails here, under this message code.
            return new Object[] {decision, ValidationMessageCode.INVALID_NUMBER_OF_VARIABLES};
        }

        // checks the valid transition expression present in the decision expression. 
        if (!isValidTransitionExpression(decisionExpr[1])) {
            // The order of checks matters: quoting, then quote count, then emptiness, then names.
            // Each later check assumes the earlier ones passed.
            return new Object[] {decision, ValidationMessageCode.INVALID_TRANSITION_QUOTES};
        }
           
        // checks if there is any invalid quote present in the decision expression.  
        if (!isValidTransExprQuotes(decisionExpr[1])) {
            return new Object[] {decision, ValidationMessageCode.INVALID_TRANSITION_EXTRA_QUOTES};
        }

        // checks whether the Transition Variables(between quotes) are empty or not.
        if (!isTransVariableEmpty(decisionExpr[1])) {
            return new Object[] {decision, ValidationMessageCode.TRANSITION_VARIABLE_EMPTY};
        }
        
        // checks if the Transition Variables in the decision expression are
        // valid or not.
        // Ex: if Transition Variable = "Approve", only "Approve" should be valid.        
        String invalidNames = getInvalidTransitionNames(decisionExpr[1], decExprObject);
        if(invalidNames != null) {
            List<String> parameters = new ArrayList<String>();
            parameters.add(invalidNames);
            return new Object[] {decision, ValidationMessageCode.INVALID_TRANSITION_VARIABLES, parameters};
        }
        
        return null;
    }
    
    /**
     * Common method for decision and transition expression validation.
     * @param expr expression
     * @param variables List<WPVariable
     * @param target Object
     * @return Object[] having validationMessageCode
     */
    public static Object[] isExpressionValid(String expr, List<WPVariable> variables, Object target) {      
        expr = expr.trim();
        // check for opening and closing parenthesis bracket
        if (!(expr.startsWith(PREFIX) && expr.endsWith(SUFFIX))) {
            return new Object[] {target, ValidationMessageCode.INVALID_OPEN_CLOSE_PARENTHESIS};
        }
        
        // check for number of brackets in the start and end of the expression
        if (!checkBrackets(expr)) {
            return new Object[] {target, ValidationMessageCode.INVALID_BRACKETS};
        }
        
        // check for number of single quotes in the start and end of the decExpr 
        if (!checkQuotes(expr)) {
            return new Object[] {target, ValidationMessageCode.INVALID_QUOTES};
        }
        
        // checks the decision expression with regular expressions for the validation
        if (checkExpr(expr)) {
            if (target instanceof Decision) {
                return new Object[] {target, ValidationMessageCode.INVALID_DECISION_EXPRESSION};
            }
            else if (target instanceof WPTransition) {
                return new Object[] {target, ValidationMessageCode.INVALID_CONDITION_EXPRESSION};
            }
            else if (target instanceof LoopNode) {
                return new Object[] { target, ValidationMessageCode.LOOPNODE_INVALID_EXPRESSION };
            }
            // A target of any other type gets no message even when a pattern matched, so the
            // expression counts as valid.
            return null;
        }
        
        // checks for the illegal characters like (+ - * / ?) in the logical operands
        if (checkIllegalCharacters(expr)) {
            return new Object[] {target, ValidationMessageCode.ILLEGAL_CHARACTERS};
        }
        
        // checks if the operands between the brackets are
        // valid or not.
        // Ex: if Operand = "Approve", only "Approve" should be valid.
        String invalidNames = getInvalidVariables(getLogicalOperands(expr), variables);
        if(invalidNames != null) {
            List<String> parameters = new ArrayList<String>();
            parameters.add(invalidNames);
                return new Object[] { target, ValidationMessageCode.INVALID_VARIABLES, parameters };
        }
        
        return null;        
    }

    /**
     * checks the number of brackets in the decision/transExpr. It should be same number
     * for beginning and end.
     * @param expr
     *            the Decision expression string.
     * @return true if it is valid or else false.
     */
    private static boolean checkBrackets(String expr) {
        int sLength = expr.length();
        int inBracket = 0;
        for (int i = 0; i < sLength; i++) {
            // The inBracket >= 0 guard never stops counting once a ")" has driven the count
            // negative. The result depends only on the net count of opening versus closing
            // brackets.
            if (expr.charAt(i) == '(' && inBracket >= 0) {
                inBracket++;
            } else if (expr.charAt(i) == ')') {
                inBracket--;
            }
        }
        if (inBracket != 0) {
            return false;
        }
        return true;
    }

    /**
     * checks the number of single quotes in the decision/transExpr string. It
     * should be even.
     * 
     * @param expr
     *            the decision/transition expression string.
     * @return true if the single quotes are even number or else false.
     */
    private static boolean checkQuotes(String expr) {
        int sLength = expr.length();
        int inQuote = 0;
        for (int i = 0; i < sLength; i++) {
            if (expr.charAt(i) == '\'') {
                inQuote++;
            }
        }
        // Only parity is checked, e.g. 3 quotes fails and 2 passes. Quote placement is left to the
        // regex checks.
        if (inQuote % 2 != 0) {
            return false;
        }
        return true;
    }

    /**
     * Validation checks for decision/transition expression with regular expressions. 
     * @param expr the decision/transition expression string.
     * @return true when there is a match of expression with invalid syntax or else return false.
     */
    private static boolean checkExpr(String expr) {
        for (String regExpr : REGULAR_EXPRESSION) {
            // Each pattern is recompiled on every call.
            Pattern pattern = Pattern.compile(regExpr);
            Matcher matcher = pattern.matcher(expr);
            if (matcher.find()) {
                // the expression matches one of the invalid patterns
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * This expression removes Logical operators like (= | ! & ( ) > < [ ])
     * and checks for other valid token operands
     * </p>
     * @param expression the Decision/Transition expression string.
     * @return A <code>String array</code> with logical operands identified for
     *         validation of individual operands.
     */
    private static String[] getLogicalOperands(String expression) {
        // constant array contains delimiters
        char delimiters[] = {'=', '|', '!', '&', '(', ')', '>', '<',
                             '[', ']'};
        int index = 0;
        int exprLength = expression.length();
        boolean isValue = true;
        String temp = EMPTY_STRING;
        // stores the contents of value
        StringBuffer buffer = new StringBuffer();
        List<String> operandlist = new ArrayList<String>();
        
        while (index < exprLength) {
            char c = expression.charAt(index);
            isValue = true;
            // if the string does not have delimiters
            // then it is an operand
            for (int j = 0; j < delimiters.length; j++) {
                if (c == delimiters[j]) {
                    isValue = false;
                    break;
                }
            }
            // to remove operator "empty" that has any special character
            if (expression.startsWith(EMPTY_OPERATOR, index)) {
                index += EMPTY_OPERATOR.length();
                continue;
            }

            if (isValue) {
                buffer.append(expression.charAt(index));
                // temp is the buffer with spaces removed, used only to decide whether real content
                // was collected.
                temp = buffer.toString().replaceAll(SPACE, EMPTY_STRING);
            }
            if ((!temp.equals(EMPTY_STRING) && !isValue)
                || ((index == exprLength - 1) && isValue)) {
                // Drops quoted literals and numeric constants, so "(x == 5)" yields only "x".
                if (temp.indexOf(SINGLE_QUOTE) == -1 && !isConstant(temp)) {
                    operandlist.add(buffer.toString().trim());
                }
                buffer.delete(0, buffer.length());
                temp = EMPTY_STRING;
            }
            index++;
        }
        return operandlist.toArray(new String[operandlist.size()]);
    }
    
    /**
     * checks for the illegal characters present in the logical operands.
     * @param expr the decision/transition expression string.
     * @return true if it is invalid or else false.
     */
    private static boolean checkIllegalCharacters(String expr) {         
        boolean illegal = false;
        int index;
        String[] operands = getLogicalOperands(expr);
        if (operands != null && operands.length > 0) {
            StringBuffer tempString = new StringBuffer();
            for (String operand : operands) {
                tempString.append(operand.trim());
            }
            // All operands are joined before searching, so any illegal character in any operand
            // marks the whole expression.
            String operandsString = tempString.toString();
            for (int j = 0; j < ILLEGAL_CHARACTERS.length; j++) {
                index = operandsString.indexOf(ILLEGAL_CHARACTERS[j]);
                if (index != -1) {
                    illegal = true;
                    break;
                }
            }            
        }
        return illegal;
    }

    /**
     * checks the Operand(between brackets) of expression;
     * whether it is a valid Operand or not.
     * @param  exprVariables  the decision/transition expression string.
     * @param variables the WPVariable list.
     * @return invalid variables name in CSV format or NULL if its valid
     * */
    private static String  getInvalidVariables(String[]  exprVariables, 
                                               List<WPVariable> variables) {   
       List<String> validExceptions = Arrays.asList(KEYWORDS);
       // A set, so repeated unknown names are reported once. HashSet gives no fixed order in the
       // message.
       Set<String> invalidNames = new HashSet<String>();
       boolean isValidVariable = false;
        
        for (String exprVariable : exprVariables) {
            // Keywords are matched untrimmed, while variable names are trimmed before comparing.
            if (validExceptions.contains(exprVariable))  {
                continue;
            }    
            isValidVariable = false;       
            for (WPVariable variable : variables) {
                
               if(exprVariable.trim().equals(variable.getName())){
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
    
    /**
     * checks the transition count present in the decision expression.
     * Example: only one(1) ':' character is allowed in the second part of
     *          decision expression.
     * @param  expr       the decision expression string.
     * @return true if it is a valid number of transition variables or else false.
     * */
    private static boolean isValidTransitionState(String expr) {
      
        // A trailing ":" is dropped by split, so "'a':" gives one part and fails.
        String[] transitionStates = expr.split(":");
        // only one ':' i.e. two strings are allowed.
        if (transitionStates.length != 2) {
            return false;
        }
        return true;        
    }
    
    /**
     * checks the Transitions(two parts before and after ':'); whether it is a valid
     * transition or not.
     * @param  expr       the decision expression string.
     * @param exprObject DecisionExpression
     * @return invalid variables name in CSV format or NULL if its valid 
     * */
    private static String getInvalidTransitionNames(String expr, DecisionExpression exprObject) {
        Set<String> invalidNames = new HashSet<String>();
        boolean isValid = false;
        List<Transition> transitions = getTransitionVariables(exprObject.getDecision());
        String[] transitionStates = expr.split(":");
        for (String transitionState : transitionStates) {
            // the operand chosen might have a "'" also, replace it with an empty string.
            transitionState = transitionState.trim().replaceAll(SINGLE_QUOTE, EMPTY_STRING);
            isValid = false;
            for (Transition transition : transitions) {
                if (transitionState.equals(transition.getName())) {
                    isValid = true;
                    break;
                }
            }
            if (!isValid) {
                invalidNames.add(transitionState.trim());
            }
        }
        return buildCSVString(invalidNames);
    }

    /**
     * Build comma seperated list (CSV) of the values passed in.
     *
     * @param values The names to be included
     * @return The CSV string or null if the list is empty.
     */
    private  static  String buildCSVString(Collection<String> values) {
        StringBuilder buf =  new StringBuilder();
        boolean first = true;
        for(String name : values) {
            buf.append(first ? EMPTY_STRING : ", ");
            first = false;
            buf.append(name);
        }
        // Returns null rather than an empty string when there is nothing to report, which callers
        // treat as valid.
        return (buf.length() == 0)  ? null : buf.toString();
    }
    
    /**
     * Gets the Transitions(two parts before and after ':') variables of the decision;
     * @param  decision   Decision
     * @return List of the Decision Transitions
     * */
    private static List<Transition> getTransitionVariables(Decision decision) {
        List<Transition> variables = new ArrayList<Transition>();
        for (Transition variable : decision.getTransitions()) {
            variables.add(variable);
        }
        return variables;     
    }
    
    /**
     * checks for the number of singleQuotes in the Transition(between two ':'s).
     * @param expr          :the transition string.
     * @return  number of quotes in the transition.
     * */
    private static int checkQuoteCount(String expr) {
        int sLength = expr.length();
        int inQuote = 0;
        for (int i = 0; i < sLength; i++) {
            if (expr.charAt(i) == '\'') {
                inQuote++;
            }
        }
        return inQuote;
    }
    
    /**
     * checks for the valid Transition Expression. The expression should be
     * in-between single quotes.
     * @param expr          :the decision expression string.
     * @return  true or false depending on the validationcheck.
     * */
    private static boolean isValidTransitionExpression(String expr) {
        String[] transVariables = expr.split(":");
        for (String transVariable : transVariables) {
            if (!transVariable.trim().startsWith(SINGLE_QUOTE) 
                || !transVariable.trim().endsWith(SINGLE_QUOTE)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * checks for the transition variable whether it is empty and should
     * be between two quotes.
     * @param expr          :the transition string.
     * @return  true or false depending on validation.
     * */
    private static boolean isTransVariableEmpty(String expr) {
        String[] transVariables = expr.split(":");
        for (String transVariable : transVariables) {
            // Compared trimmed, so surrounding spaces do not hide an empty name.
            if (transVariable.trim().equals("''")) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * checks for the valid number of quotes present in the transExpr.
     * Example: there should be two quotes for each part in transExpr.
     * @param expr          :the decisionExpr string.
     * @return  true or false depending on validation.
     * */
    private static boolean isValidTransExprQuotes(String expr) {
        String[] transVariables = expr.split(":");
        for (String transVariable : transVariables) {            
            // Exactly two quotes per side; an embedded quote, as in 'it''s', fails.
            if(checkQuoteCount(transVariable) != 2) { // two quotes for each
                                                      // transition are required.
                return false;
            }
        }
        return true;
    }

    /**
     * <p>
     * Checks to see if the specified token is an operand (not an operator, key 
     * word or a constant).
     * </p>
     * 
     * @param s The token to check
     * @return true if the specified token is an operand.
     */
    private static boolean isTokenOperand(String s) {
        return (!(isOperator(s) || isKeyWord(s) || isConstant(s)));
    }

    /**
     * <p>
     * Checks to see if the specified s is a unary or binary operator.
     * </p>
     * 
     * @param s The token to check
     * @return true if the specified s is an operator.
     */
    private static boolean isOperator(String s) {
        for (String op : OPERATORS) {
            if (op.equals(s)) {
                return true;
            }
        }
        return false;
    }

    /**
     * <p>
     * Checks to see if the specified s is a reserved key word
     * </p>
     * 
     * @param s The token to check
     * @return true if the specified s is an key word.
     */
    private static boolean isKeyWord(String s) {
        for (String keyword : KEYWORDS) {
            if (keyword.equals(s)) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * <p>
     * Checks to see if the specified string is numeric or not.
     * </p>
     * @param operand The token to check
     * @return true if operand is constant or else return false.
     */
    private static boolean isConstant(String operand) {
        try {
            // Any BigDecimal literal, including "1e5" or "-3", counts as a constant.
            new BigDecimal(operand);
        } catch (NumberFormatException e) {               
            return false;
        }
        return true;    

    }
}
