package com.sysavio.watchpoint.studio.ui.editor.resourcetype.dailog;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.jface.dialogs.IInputValidator;

/**
 * An <code>IInputValidator</code> to ensure that a new, or updated,
 * ResourceTypeParameter name is valid and not a duplicate of an existing
 * ResourceTypeParameter.
 */
public class ResourceTypeParameterNameValidator implements IInputValidator
{
    //----------------------------------------
    //----------- Instance Data --------------
    //----------------------------------------

    private Set<String> usedNames = new HashSet<String>();
    /**
     * Null is kept as null here. The constructor replaces only its parameter, not this field.
     */
    private String currentName = null;

    //---------------------------------------------
    //-------------- Constructor/Init -------------
    //---------------------------------------------

    public ResourceTypeParameterNameValidator(Collection<String> existingNames)
    {
        this(existingNames, null);
    }

    /**
     * The existing names are copied into a set, so later changes to the caller's collection are
     * not seen here.
     */
    public ResourceTypeParameterNameValidator(Collection<String> existingNames, String currentName)
    {
        if (existingNames != null)
        {
            //Store the names of all existing ResourceTypeParameters:
            usedNames.addAll(existingNames);
        }

        //Set the Current Name:
        this.currentName = currentName;

        //Validate the current name input:
        if (currentName == null)
        {
            // This only changes the local parameter. The field keeps its null value.
            currentName = "";
        }
    }

    //-----------------------------------------
    //------------- Get/Set Methods -----------
    //-----------------------------------------

    public String getCurrentName()
    {
        //Return
        return currentName;
    }

    /**
     * Returns the live set, so a caller that changes it changes what counts as a duplicate.
     */
    public Set<String> getUsedNames()
    {
        //Return
        return usedNames;
    }

    //---------------------------------------
    //------------- Base Methods ------------
    //---------------------------------------

    public String isValid(String name)
    {
        //Set result
        String errorMessage = null;

        //Trim the input:
        name = (name != null? name.trim() : "");

        //Validate the name:
        if (name.length() == 0)
        {
            // Input is trimmed first, so null, empty and all-whitespace input are all rejected as
            // blank.
            errorMessage = "The Parameter Name cannot be blank.";
        }
        else if (name.equals(currentName) == false && usedNames.contains(name))
        {
            //The name conflicts with an existing Parameter Name:
            errorMessage = "A Parameter with the same name already exists.";
        }

        //Return
        return errorMessage;
    }
}
