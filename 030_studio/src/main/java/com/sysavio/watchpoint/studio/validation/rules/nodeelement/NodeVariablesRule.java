package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.ui.model.WPVariable;
import com.sysavio.watchpoint.studio.ui.properties.DataType;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Abstract superclass that allows multiple variables on a node to be validated.
 *
 * @param <NE> the class of the node to which the rule will be applied.
 */
public abstract class NodeVariablesRule<NE extends NodeElement> extends ValidationRule<NE> {
   /** The regex used to validate the name field. */
   private static final String NAME_REGEX        = "^.+$";

   /** The regex used to validate the mapped name field. */
   private static final String MAPPED_NAME_REGEX = "^.+$";

   /** The regex used to validate the type field. */
   private static final String TYPE_REGEX        = "^.+$";

   /** The pattern to represent the variable name regex. */
   private static final Pattern NAME_PATTERN = Pattern.compile(NAME_REGEX);

   /** The pattern to represent the mapped name regex. */
   private static final Pattern MAPPED_NAME_PATTERN = Pattern.compile(MAPPED_NAME_REGEX);

   /** The pattern to represent the variable type regex. */
   private static final Pattern TYPE_PATTERN = Pattern.compile(TYPE_REGEX);


   /**
    * {@inheritDoc}
    */
   @Override
   public List<ValidationMessage> validateRule(NE target) {
      // Messages are gathered in a fresh list per call, so a rule instance keeps no state between
      // targets and an empty list means the target passed.
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

      // Get the list of variables to be validated.  If no variables are returned, then return
      // without further validation.
      List<Variable> variables = getVariables(target);
      // Null means nothing to validate, while an empty list falls through to the loops below,
      // which then add nothing.
      if (variables == null) return messages;

      // First validate the metadata of all variables.
      validateVariables(target, variables, messages);

      // Now validate each individual variable.
      for (Variable variable : variables) {
         // Per-variable checks run after the list-level checks, so a blank name can be reported
         // twice: once by the list check without parameters and once by the per-variable check
         // with the name and mapped name.
         validateVariableProperties(target, variable, messages);
      }

      return messages;
   }


   /**
    * Returns a list of variables that will be validated.
    *
    * @param node the node to which this rule is currently being applied.  This is used to retrieve the
    *        variables that will be validated.
    * @return a list of 0 or more variables to be validated.  Null may be returned if no variables
    *         are to be validated.
    */
   protected abstract List<Variable> getVariables(NE node);


   /**
    * Allows for the variable metadata to be validated in terms of all variables, rather than at
    * the single variable level.  By default this checks whether any of the variables has a
    * blank name or a blank mapped name.
    * This can be overridden or added to by subclasses.
    *
    * @param node the node being validated.
    * @param variables the list of variables that are being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateVariables(NE node, List<Variable> variables,
                                    List<ValidationMessage> messages) {
      // Each list-level check adds at most one message, however many variables are blank.
      validateBlankNames(node, variables, messages);
      validateBlankMappedNames(node, variables, messages);
   }


   /**
    * Allows all properties of a single variable to be validated.
    *
    * @param node the node being validated.
    * @param variable the variable to be validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateVariableProperties(NE node, Variable variable,
                                             List<ValidationMessage> messages) {
      // The blank and format checks are complementary: the format checks skip blank values, so a
      // blank field only yields the blank message, never both.
      validateNameBlank(node, variable, messages);
      validateNameValue(node, variable, messages);

      validateMappedNameBlank(node, variable, messages);
      validateMappedNameValue(node, variable, messages);

      // Variables that are not WPVariable count as having no type, so with the default switches
      // they always get a blank-type message.
      validateTypeBlank(node, variable, messages);
      validateTypeValue(node, variable, messages);

      validateAccess(node, variable, messages);
      // The value check runs last and assumes every variable is a WPVariable; the class cast
      // throws ClassCastException for any other Variable implementation.
      validateValue(node, variable, messages);
   }


   /**
    * Validates that none of the variables has a blank name.  At most one message is reported.
    *
    * This check can be excluded for a particular node or variable type by overriding the
    * {@link #isValidatingBlankNames(NodeElement)} method
    * for the given node.
    *
    * @param node the node being validated.
    * @param variables the list of variables that are being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateBlankNames(NE node, List<Variable> variables,
                                     List<ValidationMessage> messages) {
      // The switch is checked before the null guard, so a disabled check does nothing even for a
      // null list.
      if (!isValidatingBlankNames(node)) return;
      if (variables != null) {
         boolean hasBlanks = false;

         // Iterate over the variables and determine if any of them are blank.  If so, then
         // set a flag and exit.
         for (Variable variable : variables) {
            String name = variable.getName();
            // Blank means null, empty or only whitespace, as defined by isBlank.
            if (isBlank(name)) {
               hasBlanks = true;
               break;
            }
         }

         if (hasBlanks) {
            ValidationMessageCode code = getBlankNamesCode(node);
            // This message carries no parameters because it describes the whole list rather than
            // one variable.
            ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code);
         }
      }
   }


   /**
    * Validates that none of the variables has a blank mapped name.  At most one message is
    * reported.
    *
    * This check can be excluded for a particular node or variable type by overriding the
    * {@link #isValidatingBlankMappedNames(NodeElement)} method
    * for the given node.
    *
    * @param node the node being validated.
    * @param variables the list of variables that are being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateBlankMappedNames(NE node, List<Variable> variables,
                                           List<ValidationMessage> messages) {
      if (!isValidatingBlankMappedNames(node)) return;
      if (variables != null) {
         boolean hasBlanks = false;

         // Iterate over the variables and determine if any of them are blank.  If so, then
         // set a flag and exit.
         for (Variable variable : variables) {
            String mappedName = variable.getMappedName();
            // Same rule as for names: the first blank mapped name ends the scan and one message
            // covers all of them.
            if (isBlank(mappedName)) {
               hasBlanks = true;
               break;
            }
         }

         if (hasBlanks) {
            ValidationMessageCode code = getBlankMappedNamesCode(node);
            ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code);
         }
      }
   }


   /**
    * Validates that the name of the variable is not blank.
    *
    * This check can be excluded for a particular type of node or variable type by overriding the
    * {@link #isValidatingNameBlank(NodeElement)} method.
    *
    * @param node the node being validated.
    * @param variable the variable being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateNameBlank(NE node, Variable variable,
                                    List<ValidationMessage> messages) {
      if (!isValidatingNameBlank(node)) return;
      if (isBlank(variable.getName())) {
         ValidationMessageCode code = getNameBlankCode(node);
         List<String> parameters = generateParameters(node, variable);
         ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
      }
   }


   /**
    * Validates that the name of the variable is in a valid format.
    *
    * This check can be excluded for a particular type of node or variable type by overriding the
    * {@link #isValidatingNameValue(NodeElement)} method.
    *
    * @param node the node being validated.
    * @param variable the variable being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateNameValue(NE node, Variable variable,
                                    List<ValidationMessage> messages) {
      if (!isValidatingNameValue(node)) return;
      String name = variable.getName();
      if (!isBlank(name)) {
         // NAME_PATTERN matches any run of one or more characters other than line terminators, so
         // only a non-blank name containing a line break fails here, for example "a\nb".
         if (!matchesPattern(NAME_PATTERN, name)) {
            ValidationMessageCode code = getNameInvalidCode(node);
            List<String> parameters = generateParameters(node, variable);
            ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
         }
      }
   }


   /**
    * Validates that the mapped name of the variable is not blank.
    *
    * This check can be excluded for a particular type of node or variable type by overriding the
    * {@link #isValidatingMappedNameBlank(NodeElement)} method.
    *
    * @param node the node being validated.
    * @param variable the variable being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateMappedNameBlank(NE node, Variable variable,
                                          List<ValidationMessage> messages) {
      if (!isValidatingMappedNameBlank(node)) return;
      if (isBlank(variable.getMappedName())) {
         ValidationMessageCode code = getMappedNameBlankCode(node);
         List<String> parameters = generateParameters(node, variable);
         ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
      }
   }


   /**
    * Validates that the mapped name of the variable is in a valid format.
    *
    * This check can be excluded for a particular type of node or variable type by overriding the
    * {@link #isValidatingMappedNameValue(NodeElement)} method.
    *
    * @param node the node being validated.
    * @param variable the variable being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateMappedNameValue(NE node, Variable variable,
                                          List<ValidationMessage> messages) {
      if (!isValidatingMappedNameValue(node)) return;
      String mappedName = variable.getMappedName();
      if (!isBlank(mappedName)) {
         // MAPPED_NAME_PATTERN uses the same one-or-more-characters rule, so this fails only when
         // the mapped name contains a line break.
         if (!matchesPattern(MAPPED_NAME_PATTERN, mappedName)) {
            ValidationMessageCode code = getMappedNameInvalidCode(node);
            List<String> parameters = generateParameters(node, variable);
            ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
         }
      }
   }


   /**
    * Validates that the variable type is not blank.
    *
    * This check can be excluded for a particular type of node or variable type by overriding the
    * {@link #isValidatingTypeBlank(NodeElement)} method.
    *
    * @param node the node being validated.
    * @param variable the variable being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateTypeBlank(NE node, Variable variable,
                                    List<ValidationMessage> messages) {
      if (!isValidatingTypeBlank(node)) return;

      // If the variable being validated is of type WPVariable, then we can obtain the type
      // directly.  If not then it has no type so the value can be set to null.
      String type = (variable instanceof WPVariable) ? ((WPVariable)variable).getType() : null;

      if (isBlank(type)) {
         ValidationMessageCode code = getTypeBlankCode(node);
         List<String> parameters = generateParameters(node, variable);
         ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
      }
   }


   /**
    * Validates that the type of the variable is in a valid format.
    *
    * This check can be excluded for a particular type of node or variable type by overriding the
    * {@link #isValidatingTypeValue(NodeElement)} method.
    *
    * @param node the node being validated.
    * @param variable the variable being validated.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateTypeValue(NE node, Variable variable,
                                    List<ValidationMessage> messages) {
      if (!isValidatingTypeValue(node)) return;

      // If the variable being validated is of type WPVariable, then we can obtain the type
      // directly.  If not then it has no type so the value can be set to null.
      String type = (variable instanceof WPVariable) ? ((WPVariable)variable).getType() : null;

      if (!isBlank(type)) {
         // TYPE_PATTERN has the same form, so a non-blank type is only rejected when it spans more
         // than one line.
         if (!matchesPattern(TYPE_PATTERN, type)) {
            ValidationMessageCode code = getTypeInvalidCode(node);
            List<String> parameters = generateParameters(node, variable);
            ValidationMessageAdder.getInstance().addValidationMessage(messages, node, code, parameters);
         }
      }
   }


   /**
    * Validates that the access property is correctly set on the variable.
    * This checks that it is readable or writable.
    *
    */
   protected void validateAccess(NE node, Variable variable,
                                 List<ValidationMessage> messages){
	   // A variable is rejected only when it is neither readable nor writable; either flag alone
	   // is enough to pass.
	   if ( ! (variable.isReadable() || variable.isWritable()) )
	   {
		   List<String> parameters = new ArrayList<String>();
		   // A null name becomes an empty string so the message always has its parameter.
		   parameters.add(variable.getName()!=null?variable.getName():"");
           ValidationMessageAdder.getInstance().addValidationMessage(messages, node,
        		   ValidationMessageCode.VARIABLE_ACCESS_INVALID, parameters);
           
	   }
   }
   
   /**
    * Validates that the value property is correctly set
    *
    */
   protected void validateValue(NE node, Variable variable,
                                List<ValidationMessage> messages){
	   // The cast throws ClassCastException unless the variable is a WPVariable, so subclasses
	   // must supply only WPVariable instances when this check is active.
	   WPVariable v = WPVariable.class.cast(variable);
	   DataType datatype=DataType.STRING;
	   // A missing type falls back to STRING. A type that does not name a DataType constant,
	   // including a blank one, cannot be value-checked, so the value check is skipped.
	   if (v.getType()!=null) {
		   try {
			   datatype = DataType.valueOf(v.getType());
		   } catch (IllegalArgumentException e) {
			   return;
		   }
	   }
	   
	   String value = v.getValue();
	   
	   // An empty or whitespace-only value is never type-checked, so an unset value passes for
	   // every data type.
	   if (value==null || value.trim().length()==0 )
		   return;
	   
	   // The untrimmed value is matched against the data type and also reported as given.
	   if (!datatype.match(value))
	   {
		   List<String> parameters = new ArrayList<String>();
		   // Parameters are the name first, with null shown as an empty string, then the raw
		   // value.
		   parameters.add(variable.getName()!=null?variable.getName():"");
		   parameters.add(value);
           ValidationMessageAdder.getInstance().addValidationMessage(messages, node,
        		   ValidationMessageCode.VARIABLE_VALUE_INVALID, parameters);
	   }
	         
   }


   /**
    * Determines whether or not to perform validation of blank names for the given node.
    * If this method returns false no validation will be performed for this node.  By default
    * this method returns true indicating that validation will occur.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this node, and false if it should not.
    */
   protected boolean isValidatingBlankNames(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation of blank mapped names for the given node.
    * If this method returns false no validation will be performed for this node.  By default
    * this method returns true indicating that validation will occur.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this node, and false if it should not.
    */
   protected boolean isValidatingBlankMappedNames(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation on the blank state of name fields for the
    * given variable. By default this method
    * returns true.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this variable, and false if it should not.
    */
   protected boolean isValidatingNameBlank(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation of the value of name fields for the given
    * variable.  By default
    * this method returns true.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this variable, and false if it should not.
    */
   protected boolean isValidatingNameValue(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation on the blank state of mapped name fields for the
    * given variable. By default this method
    * returns true.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this variable, and false if it should not.
    */
   protected boolean isValidatingMappedNameBlank(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation of the value of
    * mapped name fields for the given variable.  By default
    * this method returns true.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this variable, and false if it should not.
    */
   protected boolean isValidatingMappedNameValue(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation of the blank state of type fields for the
    * given variable. By default this method
    * returns true.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this variable, and false if it should not.
    */
   protected boolean isValidatingTypeBlank(NE node) {
      return true;
   }


   /**
    * Determines whether or not to perform validation of the value of
    * type fields for the given variable.  By default
    * this method returns true.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this variable, and false if it should not.
    */
   protected boolean isValidatingTypeValue(NE node) {
      return true;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where
    * blank names are detected.  By default the
    * {@link ValidationMessageCode#NODE_VARIABLES_BLANK_NAMES} code is returned.
    *
    * @param node the node that contains the variable with the blank name.
    * @return the validation message code representing the blank name.
    */
   protected ValidationMessageCode getBlankNamesCode(NE node) {
      return ValidationMessageCode.NODE_VARIABLES_BLANK_NAMES;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where
    * blank mapped names are detected.  By default the
    * {@link ValidationMessageCode#NODE_VARIABLES_BLANK_MAPPED_NAMES} code is returned.
    *
    * @param node the node that contains the variable with the blank mapped name.
    * @return the validation message code representing the blank mapped name.
    */
   protected ValidationMessageCode getBlankMappedNamesCode(NE node) {
      return ValidationMessageCode.NODE_VARIABLES_BLANK_MAPPED_NAMES;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where a blank name is
    * detected.  By default the
    * {@link ValidationMessageCode#VARIABLE_NAME_BLANK} code is returned.
    *
    * @param node the node that contains the variable with the blank name.
    * @return the validation message code representing the blank name.
    */
   protected ValidationMessageCode getNameBlankCode(NE node) {
      return ValidationMessageCode.VARIABLE_NAME_BLANK;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where an invalid name is
    * detected.  By default the
    * {@link ValidationMessageCode#VARIABLE_NAME_INVALID} code is returned.
    *
    * @param node the node that contains the variable with the invalid name.
    * @return the validation message code representing the invalid name.
    */
   protected ValidationMessageCode getNameInvalidCode(NE node) {
      return ValidationMessageCode.VARIABLE_NAME_INVALID;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where a blank mapped name is
    * detected.  By default the
    * {@link ValidationMessageCode#VARIABLE_MAPPED_NAME_BLANK} code is returned.
    *
    * @param node the node that contains the variable with the blank mapped name.
    * @return the validation message code representing the blank mapped name.
    */
   protected ValidationMessageCode getMappedNameBlankCode(NE node) {
      return ValidationMessageCode.VARIABLE_MAPPED_NAME_BLANK;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where an invalid mapped name is
    * detected.  By default the
    * {@link ValidationMessageCode#VARIABLE_MAPPED_NAME_INVALID} code is returned.
    *
    * @param node the node that contains the variable with the invalid mapped name.
    * @return the validation message code representing the invalid mapped name.
    */
   protected ValidationMessageCode getMappedNameInvalidCode(NE node) {
      return ValidationMessageCode.VARIABLE_MAPPED_NAME_INVALID;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where a blank type is
    * detected.  By default the
    * {@link ValidationMessageCode#VARIABLE_TYPE_BLANK} code is returned.
    *
    * @param node the node that contains the variable with the blank type.
    * @return the validation message code representing the blank type.
    */
   protected ValidationMessageCode getTypeBlankCode(NE node) {
      return ValidationMessageCode.VARIABLE_TYPE_BLANK;
   }


   /**
    * Returns the {@link ValidationMessageCode} for an error reported where an invalid type is
    * detected.  By default the
    * {@link ValidationMessageCode#VARIABLE_TYPE_INVALID} code is returned.
    *
    * @param node the node that contains the variable with the invalid type.
    * @return the validation message code representing the invalid type.
    */
   protected ValidationMessageCode getTypeInvalidCode(NE node) {
      return ValidationMessageCode.VARIABLE_TYPE_INVALID;
   }


   /**
    * Returns true if the specified string is blank (null, empty or only whitespace) or false
    * otherwise.
    *
    * @param value the string to examine.
    * @return true if the string is blank, otherwise false.
    */
   private boolean isBlank(String value) {
      // Trimming means a string of spaces counts as blank, the same test the value check uses
      // inline.
      if ((value == null) || (value.trim().length() == 0)) {
         return true;
      }
      return false;
   }


   /**
    * Tests whether the specified input data matches the provided pattern.
    *
    * @param pattern the pattern to validate against.
    * @param input the input data to validate.
    * @return true if the input data matches the pattern, or false otherwise.
    */
   private boolean matchesPattern(Pattern pattern, String input) {
      return pattern.matcher(input).matches();
   }


   /**
    * Generates a basic list of parameters to be substituted into validation
    * messages: the variable name and its mapped name.
    *
    * @param node the node that is being validated.
    * @param variable the variable that needs a parameter list.
    * @return a list of parameters that should be substituted into the validation message.
    */
   private List<String> generateParameters(NE node, Variable variable) {
      List<String> parameters = new ArrayList<String>();
      // The parameter order is name then mapped name, with nulls replaced by empty strings;
      // message texts rely on that position.
      parameters.add((variable.getName() != null) ? variable.getName() : "");
      parameters.add((variable.getMappedName() != null) ? variable.getMappedName() : "");
      return parameters;
   }
}
