package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationRule;
import com.sysavio.watchpoint.studio.validation.impl.ValidationMessageAdder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * Abstract superclass that allows a list of variables on a node to be
 * validated for uniqueness by their name and mapped name values.
 *
 * @param <NE> the class of the node to which the rule will be applied.
 */
public abstract class NodeVariablesUniqueRule<NE extends NodeElement> extends ValidationRule<NE> {
   /**
    * {@inheritDoc}
    */
   @Override
   public List<ValidationMessage> validateRule(NE target) {
      List<ValidationMessage> messages = new ArrayList<ValidationMessage>();

      // Get the list of variables to be validated.  If no variables are returned, then return
      // without further validation.
      List<Variable> variables = getVariables(target);
      // Null skips the check; an empty list still runs and reports no duplicates.
      if (variables == null) return messages;

      // Create a set that contains all the unique names.
      Set<String> names = new HashSet<String>();
      Set<String> mappedNames = new HashSet<String>();

      // Create a set of all the duplicate names found.
      Set<String> duplicateNames = new HashSet<String>();
      Set<String> duplicateMappedNames = new HashSet<String>();

      // Iterate through all of the variables.
      for (Variable variable : variables) {
         // First check the name.
         String name = variable.getName();

         // Blank names are left out of the uniqueness check, so any number of blank names never
         // count as duplicates; the blank-name rules report them instead.
         if ((name != null) && (name.trim().length() > 0)) {
            // Names are compared after trimming, so "a" and " a " count as duplicates. The
            // comparison is case-sensitive because it uses a HashSet of Strings.
            name = name.trim();
            if (names.contains(name)) {
               // Name is in the set already, so add it to the duplicate set.
               duplicateNames.add(name);
            } else {
               names.add(name);
            }
         }

         // Now check the mappedName.
         String mappedName = variable.getMappedName();

         // Mapped names are checked independently of names, so one variable can take part in both
         // kinds of duplicate.
         if ((mappedName != null) && (mappedName.trim().length() > 0)) {
            mappedName = mappedName.trim();
            if (mappedNames.contains(mappedName)) {
               // Name is in the set already, so add it to the duplicate set.
               duplicateMappedNames.add(mappedName);
            } else {
               mappedNames.add(mappedName);
            }
         }
      }

      // Generate validation messages for duplicates names.
      validateDuplicateNames(target, duplicateNames, messages);

      // Generate validation messages for duplicate mapped names.
      validateDuplicateMappedNames(target, duplicateMappedNames, messages);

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
    * Determines whether or not to perform validation of duplicate names for the given node.
    * This can be overridden by subclasses to change the default behavior of
    * always performing the duplicate uniqueness check.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this node, and false if it should not.
    */
   protected boolean isValidatingUniqueName(NE node) {
      return true;
   }


   /**
    * Validates that no two variables have the same name.
    *
    * This check can be excluded for a particular node or variable type by overriding the
    * {@link #isValidatingUniqueName(NodeElement)} method
    * for the given node.
    *
    * @param target the node being validated.
    * @param duplicates a set of duplicate names found.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateDuplicateNames(NE target, Set<String> duplicates,
                                         List<ValidationMessage> messages) {
      if (!isValidatingUniqueName(target)) return;
      // One message is added for each distinct duplicated name, and none for an empty set.
      for (String name : duplicates) {
         ValidationMessageCode code = getDuplicateNameCode(target);
         List<String> parameters = new ArrayList<String>();
         parameters.add(name);
         ValidationMessageAdder.getInstance().addValidationMessage(messages, target, code, parameters);
      }
   }


   /**
    * Returns the validation message code that should be used if duplicate name values
    * are detected.  By default the {@link ValidationMessageCode#NODE_VARIABLES_DUPLICATE_NAMES}
    * is returned.  This can be overridden if a different message code is desired.
    *
    * @param node the node being validated.
    * @return the validation message code to report when duplicate name values are
    *         reported.
    */
   protected ValidationMessageCode getDuplicateNameCode(NE node) {
      return ValidationMessageCode.NODE_VARIABLES_DUPLICATE_NAMES;
   }


   /**
    * Determines whether or not to perform validation of duplicate mapped names for the given node.
    * This can be overridden by subclasses to change the default behavior of
    * always performing the duplicate uniqueness check.
    *
    * @param node the node being validated.
    * @return true if the rule should be executed for this node, and false if it should not.
    */
   protected boolean isValidatingUniqueMappedName(NE node) {
      return true;
   }


   /**
    * Validates that no two variables have the same mapped name.
    *
    * This check can be excluded for a particular node or variable type by overriding the
    * {@link #isValidatingUniqueMappedName(NodeElement)} method for the
    * given node.
    *
    * @param target the node being validated.
    * @param duplicates a set of duplicate names found.
    * @param messages the current list of validation messages to append to.
    */
   protected void validateDuplicateMappedNames(NE target, Set<String> duplicates,
                                               List<ValidationMessage> messages) {
      if (!isValidatingUniqueMappedName(target)) return;
      // One message is added for each distinct duplicated mapped name.
      for (String name : duplicates) {
         ValidationMessageCode code = getDuplicateMappedNameCode(target);
         List<String> parameters = new ArrayList<String>();
         parameters.add(name);
         ValidationMessageAdder.getInstance().addValidationMessage(messages, target, code, parameters);
      }
   }


   /**
    * Returns the validation message code that should be used if duplicate mapped name values
    * are detected.  By default the {@link ValidationMessageCode#NODE_VARIABLES_DUPLICATE_MAPPED_NAMES}
    * is returned.  This can be overridden if a different message code is desired.
    *
    * @param node the node being validated.
    * @return the validation message code to report when duplicate mapped name values are
    *         reported.
    */
   protected ValidationMessageCode getDuplicateMappedNameCode(NE node) {
      return ValidationMessageCode.NODE_VARIABLES_DUPLICATE_MAPPED_NAMES;
   }
}
