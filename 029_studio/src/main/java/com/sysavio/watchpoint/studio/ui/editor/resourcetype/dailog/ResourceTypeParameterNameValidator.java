package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * When parameter names are used, they must be validated to ensure
 * that:
 * <ul>
 * <li>No empty string names are allowed.</li>
 * <li>No duplicate names are allowed.</li>
 * </ul> 
 * This parameter name validator provides a container for
 * preloading the current state of a parameter set so that
 * duplicates can later be checked for.
 */
public class ResourceTypeParameterNameValidator implements IInputValidator {
	
	/*
	 * Properties.
	 */
	private Set<String> usedNames = new HashSet<String>();
	/**
	 * The current name is left out of the duplicate check, so an edited parameter may keep its own
	 * name.
	 */
	private String currentName = null;
	
	/**
	 * Class constructor.
	 * @param existingNames Initial parameter names.
	 */
	public ResourceTypeParameterNameValidator(Collection<String> existingNames) {
		
		this(existingNames, null);
		
	} // constructor
	
	/**
	 * Class constructor.
	 * @param existingNames Initial parameter names.
	 * @param currentName Current name.
	 */
	public ResourceTypeParameterNameValidator(Collection<String> existingNames, String currentName) {
		
		if (existingNames != null) {
			// A null collection leaves the set empty, so no name counts as a duplicate.
			usedNames.addAll(existingNames);
		} // if
		this.currentName = currentName;
		if (this.currentName == null) {
			// This line assigns the constructor parameter, not the field, so the field stays null
			// when no current name is given; a null field never equals a trimmed name, so every
			// name in use is then rejected.
			currentName = "";
		} // if
		
	} // constructor

	// Public Section
	//
	
	/**
	 * Get current name.
	 * @return Current name.
	 */
	public String getCurrentName() {
		return currentName;
	} // getCurrentName
	
	/**
	 * Get used names.
	 * @return Set of used names.
	 */
	public Set<String> getUsedNames() {
		// This returns the live set, so callers that change it change later duplicate checks.
		return usedNames;
	} // getUsedNames
	
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IInputValidator#isValid(java.lang.String)
	 */
	public String isValid(String name) {
		
		String errorMessage = null;
		
		// A null input is treated as blank. Names are trimmed first, so " a " clashes with a
		// stored "a".
		name = (name != null) ? name.trim() : "";
		
		if (name.length() == 0) {
			errorMessage = "The Parameter Name cannot be blank.";
		} else {
			if (name.equals(currentName) == false) {
				if (usedNames.contains(name)) {
					errorMessage = "A Parameter with the same name already exists.";
				} // if
			} // if
		} // if
		
		return errorMessage;
		
	} // isValid

} // ResourceTypeParameterNameValidator
