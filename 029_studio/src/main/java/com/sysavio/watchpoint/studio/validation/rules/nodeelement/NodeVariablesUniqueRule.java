package com.sysavio.watchpoint.studio.validation.rules.nodeelement;

import com.sysavio.watchpoint.studio.validation.IValidationRule;
import com.sysavio.watchpoint.studio.validation.ValidationMessage;
import com.sysavio.watchpoint.studio.validation.ValidationMessageCode;
import com.sysavio.watchpoint.studio.validation.ValidationMessageType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jbpm.gd.jpdl.model.NodeElement;
import org.jbpm.gd.jpdl.model.Variable;

/**
 * This class verifies that the names of the node variables
 * are unique.
 * @param <NE>
 */
public abstract class NodeVariablesUniqueRule<NE extends NodeElement> implements IValidationRule<NE> {

    /**
     * {@inheritDoc}
     */
	@Override
    public List<ValidationMessage> validateRule(NE target) {
        List<ValidationMessage> result = new ArrayList<ValidationMessage>();
        
        // A null list means there is nothing to check and yields an empty result; an empty list
        // does the same.
        List<Variable> variables = getVariables(target);
        if (variables != null) {
        	Set<String> names = new HashSet<String>();
        	Set<String> mappedNames = new HashSet<String>();
        	Set<String> duplicateNames = new HashSet<String>();
        	Set<String> duplicateMappedNames = new HashSet<String>();
            for (Variable variable : variables) {
            	String name = variable.getName();
            	// Names are compared after trimming, so " a" and "a" count as duplicates; blank or
            	// null names are skipped here and never reported by this rule.
            	if (name != null && name.trim().length() > 0) {
            		name = name.trim();
            		// Each duplicated name is reported once however often it repeats: three
            		// variables named "a" give one message for "a".
            		if (names.contains(name)) duplicateNames.add(name); else names.add(name);
            	}
            	
            	// Mapped names are tracked in their own sets, so a name equal to another
            	// variable's mapped name is not a duplicate.
            	String mappedName = variable.getMappedName();
            	if (mappedName != null && mappedName.trim().length() > 0) {
            		mappedName = mappedName.trim();
            		if (mappedNames.contains(mappedName)) duplicateMappedNames.add(mappedName); else mappedNames.add(mappedName);
            	}
                
            }
            // Names are reported before mapped names; subclasses may turn off either check through
            // the isValidating hooks.
            validateDuplicateNames(target, duplicateNames, result);
            validateDuplicateMappedNames(target, duplicateMappedNames, result);
        }
        
        return result;
    }
    
    /**
     * This method gets the node variables present on the node
     * element.
     * @param target The node element.
     * @return The node variables.
     */
    protected abstract List<Variable> getVariables(NE target);
    
    /**
     * @param target
     * @return true, if the rule should validate the unique names of the variables; false, otherwise.
     */
    protected boolean isValidatingUniqueName(NE target) {
    	return true;
    }
    
    /**
     * Validates whether the variables names are unique.
     * @param target The node element.
     * @param names The duplicated names.
     * @param result The validation messages.
     */
    protected void validateDuplicateNames(NE target, Set<String> names, List<ValidationMessage> result) {
    	if (!isValidatingUniqueName(target)) return;
    	for (String name : names) {
    		// The code is looked up per name so a subclass can supply its own message code for the
    		// target.
    		ValidationMessageCode code = getDuplicateNameCode(target);
        	List<String> parameters = new ArrayList<String>();
        	parameters.add(name);
        	result.add(new ValidationMessage(target, ValidationMessageType.Error, code, parameters));
    	}
    }
    
    /**
     * @param target The node element.
     * @return The code of the message that is displayed when a variable has a duplicated name.
     */
    protected ValidationMessageCode getDuplicateNameCode(NE target) {
    	return ValidationMessageCode.NODE_VARIABLES_DUPLICATE_NAMES;
    }
    
    /**
     * @param target
     * @return true, if the rule should validate the unique mappedName of the variables; false, otherwise.
     */
    protected boolean isValidatingUniqueMappedName(NE target) {
    	return true;
    }
    
    /**
     * Validates that the mapped names are unique.
     * @param target The node element.
     * @param mappedNames The duplicated mapped names.
     * @param result The validation messages.
     */
    protected void validateDuplicateMappedNames(NE target, Set<String> mappedNames, List<ValidationMessage> result) {
    	// When this returns false, duplicates are still collected but no message is added.
    	if (!isValidatingUniqueMappedName(target)) return;
    	for (String mappedName : mappedNames) {
    		ValidationMessageCode code = getDuplicateMappedNameCode(target);
        	List<String> parameters = new ArrayList<String>();
        	parameters.add(mappedName);
        	result.add(new ValidationMessage(target, ValidationMessageType.Error, code, parameters));
    	}
    }
    
    /**
     * @param target The node element.
     * @return The code of the message that is displayed when a variable has a duplicated mapped name.
     */
    protected ValidationMessageCode getDuplicateMappedNameCode(NE target) {
    	return ValidationMessageCode.NODE_VARIABLES_DUPLICATE_MAPPED_NAMES;
    }
}
