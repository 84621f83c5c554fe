package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Checks basic configuration for node variables.
 * 
 * @param <NE> {@link NodeElement} sub-type.
 */
public abstract class NodeVariablesRule<NE extends NodeElement> implements IValidationRule<NE> {

    /**
     * Each pattern needs one or more characters with no line terminator. Blank values are checked
     * before the pattern is applied, so only names containing a line break fail here.
     */
    private static final String NAME_REGEX = "^.+$";
    private static final String MAPPED_NAME_REGEX = "^.+$";
    private static final String TYPE_REGEX = "^.+$";
    
    private static final Pattern NAME_PATTERN = Pattern.compile(NAME_REGEX);
    private static final Pattern MAPPED_NAME_PATTERN = Pattern.compile(MAPPED_NAME_REGEX);
    private static final Pattern TYPE_PATTERN = Pattern.compile(TYPE_REGEX);
    
    /**
     * A null variable list yields no messages. List-level checks run before the per-variable
     * checks, which fixes the order of the messages.
     */
    public List<ValidationMessage> validateRule(NE target) {
        List<ValidationMessage> validationMessages = new ArrayList<ValidationMessage>();
        List<Variable> variables = getVariables(target);
        if ( variables != null ) {
            validateVariables(target, variables, validationMessages);
            for (Variable variable : variables) {
                validateVariableProperties(target, variable, validationMessages);
            }
        }
        return validationMessages;
    }

    /**
     * Fetches the variables for the node.
     * @param target The node element.
     * @return List of {@link Variable} objects that belong to the node.
     */
    protected abstract List<Variable> getVariables(NE target);

    /**
     * Validates rules for a list of connoted variables.
     * @param target The node element for which the validation is occurring.
     * @param variables List of variables to validate.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateVariables(NE target, List<Variable> variables, List<ValidationMessage> validationMessages) {
        // These give at most one message per kind for the whole list, without naming a variable.
        // They differ from the per-variable checks, which report every offending variable.
        validateBlankNames(target, variables, validationMessages);
        validateBlankMappedNames(target, variables, validationMessages);
    }
    
    /**
     * Validates rules for a specific variable.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateVariableProperties(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        // Each property has a blank check and a value check that never both fire on one value.
        // Value checks skip blank input, so one variable gives at most one message per property.
        validateNameBlank(target, variable, validationMessages);
        validateNameValue(target, variable, validationMessages);
        validateMappedNameBlank(target, variable, validationMessages);
        validateMappedNameValue(target, variable, validationMessages);
        validateTypeBlank(target, variable, validationMessages);
        validateTypeValue(target, variable, validationMessages);
    }
    
    /**
     * Checks for blank names amongst the variables.
     * @param target The node element for which the validation is occurring.
     * @param variables The list of variables to validate.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateBlankNames(NE target, List<Variable> variables, List<ValidationMessage> validationMessages) {
        // Subclasses can switch off any check through the isValidating hooks, which default to
        // true.
        if ( !isValidatingBlankNames(target) ) return;
        if ( variables != null ) {
            boolean blankFound = false;
            for (Variable variable : variables) {
                String name = variable.getName();
                // Stops at the first blank name, since a single message is produced no matter how
                // many are blank.
                if ( isBlank(name) ) {
                    blankFound = true;
                    break;
                }
            }
            if ( blankFound ) {
                ValidationMessageCode code = getBlankNamesCode(target);
                ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
                validationMessages.add(message);
            }
        }
    }
    
    /**
     * Checks for blank mapped names amongst the variables.
     * @param target The node element for which the validation is occurring.
     * @param variables The list of variables to validate.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateBlankMappedNames(NE target, List<Variable> variables, List<ValidationMessage> validationMessages) {
        if ( !isValidatingBlankMappedNames(target) ) return;
        if ( variables != null ) {
            boolean blankFound = false;
            for (Variable variable : variables) {
                String mappedName = variable.getMappedName();
                if ( isBlank(mappedName) ) {
                    blankFound = true;
                    break;
                }
            }
            if ( blankFound ) {
                ValidationMessageCode code = getBlankMappedNamesCode(target);
                ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code);
                validationMessages.add(message);
            }
        }
    }
    
    /**
     * Validates that a variable name is defined.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateNameBlank(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        if ( !isValidatingNameBlank(target) ) return;
        String name = variable.getName();
        if ( isBlank(name) ) {
            ValidationMessageCode code = getNameBlankCode(target);
            // Parameters are always [name, mappedName], with null replaced by "".
            List<String> parameters = generateParameters(target, variable);
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }
    
    /**
     * Validates the variable name's value.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateNameValue(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        if ( !isValidatingNameValue(target) ) return;
        String name = variable.getName();
        // Runs only on non-blank values, so a blank value never produces both a blank error and an
        // invalid error.
        if ( !isBlank(name) && !matchesPattern(NAME_PATTERN, name) ) {
            ValidationMessageCode code = getNameInvalidCode(target);
            List<String> parameters = generateParameters(target, variable);
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }

    /**
     * Validates that a variable mapped name is defined.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateMappedNameBlank(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        if ( !isValidatingMappedNameBlank(target) ) return;
        String mappedName = variable.getMappedName();
        if ( isBlank(mappedName) ) {
            ValidationMessageCode code = getMappedNameBlankCode(target);
            List<String> parameters = generateParameters(target, variable);
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }

    /**
     * Validates the variable mapped name's value.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateMappedNameValue(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        if ( !isValidatingMappedNameValue(target) ) return;
        String mappedName = variable.getMappedName();
        if ( !isBlank(mappedName) && !matchesPattern(MAPPED_NAME_PATTERN, mappedName) ) {
            ValidationMessageCode code = getMappedNameInvalidCode(target);
            List<String> parameters = generateParameters(target, variable);
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }

    /**
     * Validates that a variable type is defined.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateTypeBlank(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        if ( !isValidatingTypeBlank(target) ) return;
        // A variable that is not a WPVariable has no type, so it always fails this check unless a
        // subclass turns it off.
        String type = null;
        if ( variable instanceof WPVariable ) {
            WPVariable wpVariable = (WPVariable)variable;
            type = wpVariable.getType();
        }
        if ( isBlank(type) ) {
            ValidationMessageCode code = getTypeBlankCode(target);
            List<String> parameters = generateParameters(target, variable);
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }

    /**
     * Validates the variable type's value.
     * @param target The node element for which the validation is occurring.
     * @param variable The variable being validated.
     * @param validationMessages The collection into which the messages will be added.
     */
    protected void validateTypeValue(NE target, Variable variable, List<ValidationMessage> validationMessages) {
        if ( !isValidatingTypeValue(target) ) return;
        // A variable that is not a WPVariable never reaches the pattern check, since its type is
        // null.
        String type = null;
        if ( variable instanceof WPVariable ) {
            WPVariable wpVariable = (WPVariable)variable;
            type = wpVariable.getType();
        }
        if ( !isBlank(type) && !matchesPattern(TYPE_PATTERN, type) ) {
            ValidationMessageCode code = getTypeInvalidCode(target);
            List<String> parameters = generateParameters(target, variable);
            ValidationMessage message = new ValidationMessage(target, ValidationMessageType.Error, code, parameters);
            validationMessages.add(message);
        }
    }
    
    /**
     * Determines rule should be applied for blank name check.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingBlankNames(NE target) {
        // This and the seven hooks below are override points; returning false skips the check for
        // that target.
        return true;
    }
    
    /**
     * Determines rule should be applied for blank mapped name check.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingBlankMappedNames(NE target) {
        return true;
    }
    
    /**
     * Determines rule should be applied for blank name in a variable.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingNameBlank(NE target) {
        return true;
    }
    
    /**
     * Determines rule should be applied for content of name in a variable.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingNameValue(NE target) {
        return true;
    }
    
    /**
     * Determines rule should be applied for blank mapped name in a variable.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingMappedNameBlank(NE target) {
        return true;
    }
    
    /**
     * Determines rule should be applied for content of mapped name in a variable.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingMappedNameValue(NE target) {
        return true;
    }
    
    /**
     * Determines rule should be applied for blank type in a variable.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingTypeBlank(NE target) {
        return true;
    }
    
    /**
     * Determines rule should be applied for content of type in a variable.
     * @param target The node element for which the validation is occurring.
     * @return true if validation should occur, false otherwise.
     */
    protected boolean isValidatingTypeValue(NE target) {
        return true;
    }
    
    /**
     * Fetches the validation message code for blank name check for all variables.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for blank name check.
     */
    protected ValidationMessageCode getBlankNamesCode(NE target) {
        // The code getters are override points, so subclasses can report node-specific codes.
        return ValidationMessageCode.NODE_VARIABLES_BLANK_NAMES;
    }
    
    /**
     * Fetches the validation message code for blank mapped name check for all variables.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for blank mapped name check.
     */
    protected ValidationMessageCode getBlankMappedNamesCode(NE target) {
        return ValidationMessageCode.NODE_VARIABLES_BLANK_MAPPED_NAMES;
    }
    
    /**
     * Fetches the validation message code for blank name in a variable.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for blank name check.
     */
    protected ValidationMessageCode getNameBlankCode(NE target) {
        return ValidationMessageCode.VARIABLE_NAME_BLANK;
    }
    
    /**
     * Fetches the validation message code for invalid name of a variable.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for invalid name check.
     */
    protected ValidationMessageCode getNameInvalidCode(NE target) {
        return ValidationMessageCode.VARIABLE_NAME_INVALID;
    }
    
    /**
     * Fetches the validation message code for blank mapped name in a variable.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for blank mapped name check.
     */
    protected ValidationMessageCode getMappedNameBlankCode(NE target) {
        return ValidationMessageCode.VARIABLE_MAPPED_NAME_BLANK;
    }
    
    /**
     * Fetches the validation message code for invalid mapped name of a variable.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for invalid mapped name check.
     */
    protected ValidationMessageCode getMappedNameInvalidCode(NE target) {
        return ValidationMessageCode.VARIABLE_MAPPED_NAME_INVALID;
    }
    
    /**
     * Fetches the validation message code for blank type in a variable.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for blank type check.
     */
    protected ValidationMessageCode getTypeBlankCode(NE target) {
        return ValidationMessageCode.VARIABLE_TYPE_BLANK;
    }
    
    /**
     * Fetches the validation message code for invalid type of a variable.
     * @param target The node element for which the validation is occurring.
     * @return {@link ValidationMessageCode} for invalid type check.
     */
    protected ValidationMessageCode getTypeInvalidCode(NE target) {
        return ValidationMessageCode.VARIABLE_TYPE_INVALID;
    }
    
    private boolean isBlank(String value) {
        return (value == null || value.trim().length() == 0 );
    }
    
    /**
     * matches() tests the whole string, not a substring.
     */
    private boolean matchesPattern(Pattern pattern, String value) {
        Matcher matcher = pattern.matcher(value);
        return matcher.matches();
    }
    
    /**
     * Returns [name, mappedName] with null replaced by "", so message formatting never receives
     * null here.
     */
    private List<String> generateParameters(NE nodeElement, Variable variable) {
        List<String> parameters = new ArrayList<String>();
        String name = ( variable.getName() != null ? variable.getName() : "" );
        String mappedName = ( variable.getMappedName() != null ? variable.getMappedName() : "" );
        parameters.add(name);
        parameters.add(mappedName);
        return parameters;
    }

}
