/*
 * Checks a string against a caller-chosen list of rules and returns the first failure as a message
 * naming the property, or null when every rule passes.
 */
package com.sysavio.watchpoint.studio.ui.util;

/**
 * The <code>UIValidator</code> is used by other components of the Studio who need to 
 * validate UI elements 
 *
 */
public class UIValidator {
  

    /**
     * Rules are applied in the order they are passed to validateValue.
     */
    public enum Validation {
        TRIMMED,
        NOT_BLANK,
        ALPHA_NUMERIC,
        MAX_STRING_LENGTH,
        SLASH_BACK_SLASH
    }
    
    /**
     * Validate the given propertyValue value
     * 
     * @param propertyName
     * @param propertyValue
     * @param validations
     * @return null if the property is considered valid, an error message if the 
     * property is determined invalid
     */
    public static String validateValue(String propertyName, String propertyValue, Validation ... validations) {

        // With no rules the value counts as valid, even if it is null; with any rule,
        // propertyValue must not be null.
        if (validations == null || validations.length <= 0) {
            return null;
        }

        // Stops at the first failing rule; for example, validateValue("Name", " a", NOT_BLANK,
        // TRIMMED) passes NOT_BLANK and returns the TRIMMED message.
        for (final Validation validation : validations) {

            switch (validation) {

            case TRIMMED:
                if (propertyValue.length() != propertyValue.trim().length()) {
                    return propertyName + " is not valid. " + propertyName + " must not start or end with a blank.";
                }
                break;
                
            case NOT_BLANK:
                // Checks only for length zero, so "  " passes here and is caught only by TRIMMED.
                if (propertyValue.length() == 0) {
                    return propertyName + " cannot be empty.";
                }
                break;
                
            case ALPHA_NUMERIC:
                // Character.isLetterOrDigit also accepts non-ASCII letters and digits, and an
                // empty value passes.
                for (char ch : propertyValue.toCharArray()) {
                    if (!Character.isLetterOrDigit(ch)) {
                        return propertyName + " is not valid. " + propertyName + " must contain only alpha numeric characters.";
                    }
                }
                break;


            case MAX_STRING_LENGTH:
                // A 50-character value passes; one of 51 characters fails.
                if (propertyValue.length() > 50) {
                    return propertyName + " is not valid. " + propertyName + " cannot exceed 50 characters.";
                }
                break;
                
            case SLASH_BACK_SLASH:
                for (char ch : propertyValue.toCharArray()) {
                    if(ch == '/' || ch == '\\') {
                        return propertyName + " is not valid. " + propertyName + " cannot contain \\ or / .";
                    }
                }
                break;
                
            default:
                break;
            }
        }
        
        return null;
    }


}
