package com.sysavio.watchpoint.studio.ui.util;

/**
 * <p>
 * Provides common user interface validation services. This is simple utility
 * class with methods to a invoke a chain of one or more client specified data
 * validations against a single piece of data. The validation enumeration
 * contains the constants that represents the cases. There are currently three
 * validations supported but the enumeration should be extended as the need
 * arises.
 * </p>
 */
public class UIValidator {

    ////////////////////////////////////////////////////////////////////////////
    //                            Public Types                                //
    ////////////////////////////////////////////////////////////////////////////

    public static enum Validation {
        TRIMMED,
        NOT_BLANK,
        ALPHA_NUMERIC
    }

    ////////////////////////////////////////////////////////////////////////////
    //                            Service Methods                             //
    ////////////////////////////////////////////////////////////////////////////

    /**
     * Runs the validation(s) as defined by the passed <code>validations</code>
     * against the passed property value.
     * 
     * @param propertyName the name of the property being validated.
     * @param propertyValue the value of the property being validated.
     * @param validations the varargs of validations to run in order against the
     *        property value.
     * @return a <code>String</code> containing the reason for the validation
     *         error, or <code>null</code> if there are no validation errors.
     */
    public static String validateValue(
        String propertyName,
        String propertyValue,
        Validation... validations) {

        // No validations, or a null array, means the value always passes.
        if ((validations != null) && (validations.length > 0)) {
            // Cycle through the validations
            for (Validation validation : validations) {
                // Validations run in the order given and the first failure's message is returned;
                // for example NOT_BLANK then ALPHA_NUMERIC on "" reports the empty case.
                switch (validation) {
                    case ALPHA_NUMERIC:
                        // Make sure that the property is alpha-numeric only
                        for (char ch : propertyValue.toCharArray()) {
                            if (!Character.isLetterOrDigit(ch)) {
                                return propertyName + " is not valid. "
                                    + propertyName
                                    + " must contain only alpha numeric characters.";
                            }
                        }
                        break;
                    case NOT_BLANK:
                        // Make sure that the property is not empty
                        if (propertyValue.length() == 0) {
                            return propertyName + " cannot be empty.";
                        }
                        break;
                    case TRIMMED:
                        // Make sure that the property is trimmed
                        if (propertyValue.length() != propertyValue.trim().length()) {
                            return propertyName + " is not valid. "
                                + propertyName
                                + " must not start or end with a blank.";
                        }
                        break;
                    default:
                        break; // Continue to the next Validation
                }
            }
        }

        // All validations passed.
        return null;
    }
}
